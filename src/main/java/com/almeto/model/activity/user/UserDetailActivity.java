/*
 * Shows the profile that getUserInfo returns for id 0: avatar, cover image, verification text,
 * follow, fan and post counts, and a menu of links to other screens. A UserDetailBean cached in
 * BaseSharedPreUtils draws the screen first. getUserData then fetches fresh details, stores them
 * back in the cache and redraws them through initUserData, and onResume redraws from the cache.
 * Tapping the avatar or the cover calls userCarema with a new image file. The results that come
 * back in onActivityResult are uploaded by uploadImage, and the returned picture address is saved
 * by changeImg, which fetches the profile again. photoFile and isUserIcon carry which image is
 * being replaced through these steps and are kept in the saved instance state.
 */
package com.almeto.model.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.base.ModelUtils;
import com.almeto.model.bean.UserDetailBean;
import com.almeto.model.bean.wrapper.EntityWrapper;
import com.almeto.model.bean.wrapper.UploadFileWrapper;
import com.almeto.model.bean.wrapper.UserDetailWrapper;
import com.almeto.model.utils.UIHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class UserDetailActivity extends BaseActivity implements View.OnClickListener {
    String tag = UserDetailActivity.class.getSimpleName();
    ImageView backIV, userIconIV, reFreshIV, backGroundIV;
    TextView authInfTV, userNameTV, isVTV, focusNumTV, fansNumTV, modellineTV, noticeTV, noticeNumTV,
            myModelCardRLLine, userDetailRLLine, jobAuthRLLine, makeModelCardRLLine;
    /**
     * Current profile. The cache replaces it in onCreate and onResume, and getUserData replaces it
     * from the server. initView, initUserData and the model-card link read it.
     */
    UserDetailBean userDetailBean;
    RelativeLayout shareRL, userDetailRL, userModelNoticedRL, userMessageListRL, makeModelCardRL,
            realNameAuthRL, jobAuthRL, settingRL, userAlreadyPublishRL, myModelCardRL;

    /**
     * Id of the shown user, parsed from the server reply. It stays 0 until getUserData succeeds,
     * and it is 0 when the reply has no id. The follow and fan lists open with it.
     */
    private int uid;
    /**
     * File for the picture being taken. Each avatar or cover tap creates a new one, and
     * onActivityResult reads it when the results arrive.
     */
    private File photoFile = null;
    /**
     * True when the avatar is being replaced and false for the cover. It is passed to updateImg to
     * choose which image changes.
     */
    private boolean isUserIcon;
    private String mCurrentPhotoPath;
    /**
     * The upload's onStart shows it, and it is hidden in onFailure and when a non-empty upload
     * reply is parsed.
     */
    private View httpProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        // Recreated while the camera was open: its answer goes to the same file and image.
        if (savedInstanceState != null) {
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
            isUserIcon = savedInstanceState.getBoolean("isUserIcon");
        }
        // Initialised with this context before the cache reads that follow.
        BaseSharedPreUtils.init(this);
        // initView reads the user type from this cached bean. initView runs only here, so the menu
        // layout follows the cached type for the life of this activity, even after fresh data
        // arrives.
        userDetailBean = (UserDetailBean) BaseSharedPreUtils.getObject("userdetailbean");

        // Assigns only when the cached value is a UserDetailBean, so an absent entry keeps the
        // result of the line above.
        Object cachedUser = BaseSharedPreUtils.getObject("userdetailbean");
        if (cachedUser != null && cachedUser instanceof UserDetailBean) {
            userDetailBean = (UserDetailBean) cachedUser;
        }

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The device id read here is sent with each image upload.
        deviceId = tm.getDeviceId();

        // Order matters. initView finds the views and reads userDetailBean, bindEvent attaches
        // listeners to those views, and the reply to getUserData draws into them.
        initView();
        bindEvent();
        getUserData();
        // Paired with the null set in onDestroy.
        setCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the cache each time the screen comes back and redraws it. Because onResume
        // follows onCreate, the cached profile shows before the network reply arrives.
        userDetailBean = (UserDetailBean) BaseSharedPreUtils.getObject("userdetailbean");
        initUserData();
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so no reference to this finishing screen is left behind.
        setCurrentActivity(null);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the photo file and the image it is for. The top of onCreate restores them.
        outState.putSerializable("photoFile", photoFile);
        outState.putBoolean("isUserIcon", isUserIcon);
    }

    private void getUserData() {
        // Only a reply with code 100 changes state. Other codes log the message and show it if it
        // is not empty.
        ModelManager.getInstance().getDefaultUser().getUserInfo(0, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(tag, "error=" + responseString + "/Throwable=" + throwable);
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                String back = responseString.trim();
                UserDetailWrapper userDetailWrapper = JSON.parseObject(back, UserDetailWrapper.class);
                if (userDetailWrapper != null) {
                    if (userDetailWrapper.getCode() == 100) {
                        userDetailBean = userDetailWrapper.getResult();
                        if (userDetailBean != null && !ModelUtils.isNullOrEmpty(userDetailBean.getId())) {
                            // Example: an id of "25" sets uid to 25, and an empty or missing id
                            // sets it to 0.
                            uid = Integer.valueOf(userDetailBean.getId());
                        } else {
                            uid = 0;
                        }
                        // The fresh bean is drawn and then written to the cache, so later onResume
                        // calls show it.
                        if (userDetailBean != null) {
                            initUserData();
                            //存储用户信息
                            BaseSharedPreUtils.putObject("userdetailbean", userDetailBean);
                        }
                    } else {
                        Log.i("dev", String.valueOf(userDetailWrapper.getMessage()));
                        if (!ModelUtils.isNullOrEmpty(userDetailWrapper.getMessage())) {
                            Toast.makeText(UserDetailActivity.this, userDetailWrapper.getMessage() + "", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Draws the bean's fields. onResume calls it with the cached bean, and getUserData calls it
     * with the fresh one.
     */
    private void initUserData() {
        ImageLoader.getInstance().displayImage(userDetailBean.getAvatar(),
                userIconIV, UIHelper.getHearderImageOptions());
        ImageLoader.getInstance().displayImage(userDetailBean.getFace_pic(),
                backGroundIV, UIHelper.getDynamicImageOpt());
        // A non-empty renzheng text wins. Only when it is empty does shiming choose between the
        // two fixed labels and whether the isVTV badge shows. With renzheng set, the badge keeps
        // whatever visibility it already had.
        if (!TextUtils.isEmpty(userDetailBean.getRenzheng())) {
            authInfTV.setText(userDetailBean.getRenzheng());
        } else {
            if (!TextUtils.isEmpty(userDetailBean.getShiming())) {
                authInfTV.setText("已实名认证");
                isVTV.setVisibility(View.VISIBLE);
            } else {
                authInfTV.setText("未实名认证");
                isVTV.setVisibility(View.GONE);
            }
        }

        userNameTV.setText(userDetailBean.getName());
        focusNumTV.setText(userDetailBean.getFollow_num() + "");
        fansNumTV.setText(userDetailBean.getFans_num() + "");
        noticeNumTV.setText(userDetailBean.getEntry_num() + "");

        boolean isModel = ("1".equals(userDetailBean.getUser_type()));
    }

    private void initView() {
        backIV = (ImageView) findViewById(R.id.backIV);
        shareRL = (RelativeLayout) findViewById(R.id.shareRL);
        userDetailRL = (RelativeLayout) findViewById(R.id.userDetailRL);
        userModelNoticedRL = (RelativeLayout) findViewById(R.id.userNoticedRL);
        userMessageListRL = (RelativeLayout) findViewById(R.id.userMessageListRL);
        makeModelCardRL = (RelativeLayout) findViewById(R.id.makeModelCardRL);
        realNameAuthRL = (RelativeLayout) findViewById(R.id.realNameAuthRL);
        jobAuthRL = (RelativeLayout) findViewById(R.id.jobAuthRL);
        settingRL = (RelativeLayout) findViewById(R.id.settingRL);
        userAlreadyPublishRL = (RelativeLayout) findViewById(R.id.userAlreadyPublishRL);
        myModelCardRL = (RelativeLayout) findViewById(R.id.myModelCardRL);

        userIconIV = (ImageView) findViewById(R.id.userIconIV);
        authInfTV = (TextView) findViewById(R.id.authInfTV);
        userNameTV = (TextView) findViewById(R.id.userNameTV);
        isVTV = (TextView) findViewById(R.id.isVTV);
        focusNumTV = (TextView) findViewById(R.id.focusNumTV);
        fansNumTV = (TextView) findViewById(R.id.fansNumTV);
        backGroundIV = (ImageView) findViewById(R.id.backGroundIV);
        reFreshIV = (ImageView) findViewById(R.id.reFreshIV);
        modellineTV = (TextView) findViewById(R.id.modellineTV);
        httpProgress = (View) findViewById(R.id.progressBar1);

        noticeTV = (TextView) findViewById(R.id.noticeTV);
        noticeNumTV = (TextView) findViewById(R.id.noticeNumTV);

        myModelCardRLLine = (TextView) findViewById(R.id.myModelCardRLLine);
        userDetailRLLine = (TextView) findViewById(R.id.userDetailRLLine);
        jobAuthRLLine = (TextView) findViewById(R.id.jobAuthRLLine);
        makeModelCardRLLine = (TextView) findViewById(R.id.makeModelCardRLLine);

        // User type "0" keeps the card, auth and notice items and hides the published item. Any
        // other type hides those items and their divider lines, shows the published item and
        // relabels the notice text.
        if(userDetailBean.getUser_type().equals("0")) {
            userAlreadyPublishRL.setVisibility(View.GONE);
            modellineTV.setVisibility(View.GONE);
            userModelNoticedRL.setVisibility(View.VISIBLE);
        } else {
            myModelCardRLLine.setVisibility(View.GONE);
            userDetailRLLine.setVisibility(View.GONE);
            jobAuthRLLine.setVisibility(View.GONE);
            makeModelCardRLLine.setVisibility(View.GONE);
            userModelNoticedRL.setVisibility(View.GONE);
            userAlreadyPublishRL.setVisibility(View.VISIBLE);
            myModelCardRL.setVisibility(View.GONE);
            makeModelCardRL.setVisibility(View.GONE);
            jobAuthRL.setVisibility(View.GONE);
            noticeTV.setText("发布");
        }
    }

    /**
     * Every clickable view sends its clicks to onClick, which switches on the view id.
     */
    private void bindEvent() {
        backIV.setOnClickListener(this);
        shareRL.setOnClickListener(this);
        userDetailRL.setOnClickListener(this);
        userModelNoticedRL.setOnClickListener(this);
        userMessageListRL.setOnClickListener(this);
        makeModelCardRL.setOnClickListener(this);
        realNameAuthRL.setOnClickListener(this);
        jobAuthRL.setOnClickListener(this);
        settingRL.setOnClickListener(this);
        userAlreadyPublishRL.setOnClickListener(this);
        myModelCardRL.setOnClickListener(this);
        reFreshIV.setOnClickListener(this);
        focusNumTV.setOnClickListener(this);
        fansNumTV.setOnClickListener(this);
        backGroundIV.setOnClickListener(this);
        userIconIV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIV:
                finish();
                break;
            case R.id.userIconIV:
                // The avatar and cover taps differ only in isUserIcon. Both create a new file,
                // replacing any earlier photoFile.
                isUserIcon = true;
                photoFile = ModelUtils.createImageFile();// 创建用于保存照片的文件
                userCarema(photoFile);
                break;
            case R.id.reFreshIV:
                getUserData();
                break;
            case R.id.backGroundIV:
                isUserIcon = false;
                photoFile = ModelUtils.createImageFile();// 创建用于保存照片的文件
                userCarema(photoFile);
                break;
            case R.id.focusNumTV:
                // uid is 0 until getUserData has succeeded, so an early tap opens the list with 0.
                UserAttentionActivity.enterActivity(this, uid);
                break;
            case R.id.fansNumTV:
                UserFollowMeListActivity.enterActivity(this, uid);
                break;
            case R.id.shareRL: {
                Intent myShare = new Intent(UserDetailActivity.this, MyShareActivity.class);
                startActivity(myShare);
            }
            break;
            case R.id.userDetailRL: {
                Intent modifyUserDetail = new Intent(UserDetailActivity.this, ModifyUserDetialActivity.class);
                startActivity(modifyUserDetail);
            }
            break;
            case R.id.userNoticedRL: {
                Intent myNotice = new Intent(UserDetailActivity.this, EnrollNoticeActivity.class);
                startActivity(myNotice);
            }
            break;
            case R.id.userAlreadyPublishRL: {
                Intent myPublish = new Intent(UserDetailActivity.this, MyPublishActivity.class);
                startActivity(myPublish);
            }
            break;
            case R.id.userMessageListRL: {
                Intent myMsg = new Intent(UserDetailActivity.this, MyMessageListActivity.class);
                startActivity(myMsg);
            }
            break;
            case R.id.myModelCardRL: {
                Intent myModelCard = new Intent(UserDetailActivity.this, MyModelCardActivity.class);
                // Passes the bean's id under the "userId" key.
                myModelCard.putExtra("userId", userDetailBean.getId());
                startActivity(myModelCard);
            }
            break;
            case R.id.makeModelCardRL: {
                Intent makeModelCard = new Intent(UserDetailActivity.this, MakeModelCardActivity.class);
                startActivity(makeModelCard);
            }
            break;
            case R.id.realNameAuthRL: {
                Intent autoIntent = new Intent(this, RealNameAuthActivity.class);
                startActivity(autoIntent);
            }
            break;
            case R.id.jobAuthRL: {
                Intent jobAuth = new Intent(this, JobAuthActivity.class);
                startActivity(jobAuth);
            }
            break;
            case R.id.settingRL: {
                Intent setting = new Intent(this, SettingActivity.class);
                startActivity(setting);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch needs RESULT_OK. Any other result does nothing here but still reaches super.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            // After a code 5 result, the image at photoFile goes to crop, and a non-null crop
            // intent starts with code 25, whose result the last branch handles.
            Intent caremaIntent = crop(1,
                    Uri.fromFile(photoFile.getAbsoluteFile()));
            if (caremaIntent != null) {
                startActivityForResult(caremaIntent, 25);
            }
        } else if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            // Code 7 uploads the copy that saveSmallBitmap makes from photoFile, not photoFile
            // itself.
            String img_url = ModelUtils.saveSmallBitmap(photoFile.getAbsolutePath());
            List filePaths = new ArrayList();
            filePaths.add(img_url);
            uploadImage(deviceId, filePaths);
        } else if (requestCode == 25 && resultCode == Activity.RESULT_OK) {
            // Code 25 uploads photoFile's path as it is. The null check skips the upload when no
            // file is set.
            if (photoFile != null) {
                List filePaths = new ArrayList();
                filePaths.add(photoFile.getPath());
                uploadImage(deviceId, filePaths);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads the listed files with the device id. On code 100 it turns the returned result back
     * into JSON text and passes it to changeImg. Any other code shows the server message.
     */
    private void uploadImage(String deviceId, List filePaths) {
        ModelManager.getInstance().getDefaultUploadClient().uploadMutilImage(deviceId, filePaths, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                httpProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String back = responseInfo.result;
                if (!TextUtils.isEmpty(back)) {
                    UploadFileWrapper uploadFileWrapper = JSON.parseObject(back, UploadFileWrapper.class);
                    if (uploadFileWrapper.getCode() == 100) {
                        httpProgress.setVisibility(View.GONE);
                        // The result is serialised as JSON so that changeImg can strip the array
                        // brackets from the text.
                        String pic = JSON.toJSONString(uploadFileWrapper.getResult());
                        changeImg(pic);
                    } else {
                        httpProgress.setVisibility(View.GONE);
                        showToast(uploadFileWrapper.getMessage());
                    }
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                httpProgress.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void changeImg(String face_pic) {
        // Removing the [" and "] sequences turns a one-element JSON array such as ["p/1.jpg"] into
        // p/1.jpg before it is sent with isUserIcon.
        ModelManager.getInstance().getDefaultUser().updateImg(isUserIcon, face_pic.replace("[\"", "").replace("\"]", "")
                , new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Log.e(tag, "error=" + responseString + "/Throwable=" + throwable);
                        Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        String back = responseString.trim();
                        EntityWrapper entityWrapper = JSON.parseObject(back, EntityWrapper.class);
                        if (entityWrapper != null) {
                            if (entityWrapper.getCode() == 100) {
                                showToast(R.string.operatote_success);
                                // After a successful save the profile is fetched again, so the new
                                // image arrives through getUserData and initUserData.
                                getUserData();
                            } else {
                                if (!ModelUtils.isNullOrEmpty(entityWrapper.getMessage())) {
                                    showToast(entityWrapper.getMessage() + "");
                                }
                            }
                        }

                    }

                });
    }
}
