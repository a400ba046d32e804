/*
 * Handles the first registration screen: it collects email, password and an avatar, uploads the
 * avatar, then opens RegisteStepTwoActivity. Tapping the avatar area creates an image file and
 * starts a cropping picker that writes into it under request code 7. onActivityResult then shows
 * that file, and onSaveInstanceState keeps its path across recreation. Next validates the fields,
 * requires the file to exist and uploads it with the device id. On code 100 it passes
 * register_type, email, password and the avatar result to step two and stores a UserDetailBean
 * under two keys. A stored "registeruser" prefills the fields on open.
 */
package com.almeto.model.activity.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.almeto.model.bean.wrapper.UploadVideoWrapper;
import com.almeto.model.utils.UIHelper;
import com.almeto.model.view.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class RegisteStepOneActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout userIconLL;
	private ImageView backIV;
	private ImageView addIV;
	private CircleImageView userIconIV;
	private TextView nextStepTV;
	private EditText emailET;
	private EditText passwordET;
	private TextView explainTV;
	private ProgressBar httpProgress;
	/**
	 * From the register_type extra, default 0; 0 and 1 choose the explanation text, and other
	 * values leave explainTV as the layout sets it.
	 */
	private int type;
	/**
	 * 网络图片加载工具
	 */
	BitmapUtils bitmapUtils;
	private String avatar;
	/**
	 * Shared by the picker launch, onActivityResult and the upload; each tap on the avatar area
	 * replaces it.
	 */
	private File avatarFile;
	String deviceId;
	UserDetailBean registerUser;
     String tag = "RegisteStepOneActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.model_register_step_one);
		// Read before initView, which uses it to choose the explanation text.
		type = getIntent().getIntExtra("register_type", 0);
		// Restores the file the picker was told to write to if the activity was recreated
		// meanwhile.
		if (savedInstanceState != null) {
			avatarFile = (File) savedInstanceState.getSerializable("avatarFile");
		}
		initView();
		bindEvent();
		BaseSharedPreUtils.init(this);
		bitmapUtils = UIHelper.imageConfig(this);
		final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The device id is sent with the avatar upload.
		deviceId = tm.getDeviceId();
	}

	private void initView() {
		explainTV = (TextView) findViewById(R.id.explainTV);
		if (type == 0) {
			explainTV.setText(getResources().getString(R.string.model_register_type));
		} else if (type == 1) {
			explainTV.setText(getResources().getString(R.string.not_model_register_type));
		}
		userIconLL = (RelativeLayout) findViewById(R.id.userIconLL);
		backIV = (ImageView) findViewById(R.id.backIV);
		addIV = (ImageView) findViewById(R.id.addIV);
		userIconIV = (CircleImageView) findViewById(R.id.userIconIV);
		nextStepTV = (TextView) findViewById(R.id.nextStepTV);
		emailET = (EditText) findViewById(R.id.emailET);
		passwordET = (EditText) findViewById(R.id.passwordET);
		httpProgress = (ProgressBar) findViewById(R.id.httpProgress);
		// Fills email and password from a stored registeruser bean, which step one saves on a
		// successful upload.
		if(BaseSharedPreUtils.getObject("registeruser") != null){
			registerUser = (UserDetailBean) BaseSharedPreUtils.getObject("registeruser");
		}
		if(registerUser !=null){
			emailET.setText(registerUser.getUser());
			passwordET.setText(registerUser.getPwd());
		}
	}

	private void bindEvent() {
		backIV.setOnClickListener(this);
		nextStepTV.setOnClickListener(this);
		userIconLL.setOnClickListener(this);
	}

	/**
	 * Checks run in order and only the first failure is reported. Example: "ab@c" with password
	 * "12345" passes the empty and "@" checks but fails the 6 to 20 length rule.
	 */
	private boolean checkData() {
		boolean isOk = false;
		if (TextUtils.isEmpty(emailET.getText().toString()) || TextUtils.isEmpty(passwordET.getText().toString())) {
			showToast(R.string.text_not_empty);
		} else if (passwordET.getText().toString().length() < 6 || passwordET.getText().toString().length() > 20) {
			Toast.makeText(getApplicationContext(), "密码限制在6到20个字符", Toast.LENGTH_LONG).show();
		} else if (!emailET.getText().toString().contains("@")) {
			Toast.makeText(getApplicationContext(),"邮箱格式错误",Toast.LENGTH_LONG).show();
		} else {
			isOk = true;
		}
		return isOk;
	}

	private void nextStep() {
		if (checkData()) {
			// The file must exist on disk, so a pick that wrote nothing is rejected with the
			// select-avatar toast.
			if (avatarFile != null && avatarFile.exists()) {
				// Shown until either callback hides it.
				httpProgress.setVisibility(View.VISIBLE);
				ModelManager.getInstance().getDefaultUploadClient().uploadSingleImage(deviceId,avatarFile.getAbsolutePath(), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> stringResponseInfo) {
						  String back = stringResponseInfo.result.trim();
						 // An empty body skips everything but hiding the progress bar.
						 if(!TextUtils.isEmpty(back)){
		                 EntityWrapper entityWrapper = JSON.parseObject(back,EntityWrapper.class);
							 if(entityWrapper != null){	
							// The same body is parsed again as UploadVideoWrapper, whose code and
							// result drive the next step.
							UploadVideoWrapper uploadVideoWrapper = JSON.parseObject(back,UploadVideoWrapper.class);
							 if(uploadVideoWrapper.getCode() == 100){
                                    // The result is serialized back to a JSON string and used as
                                    // the avatar value both in the extra and in the saved bean.
                                    String avatarUrl = JSON.toJSONString(uploadVideoWrapper.getResult());
								 Intent nextStepIntent = new Intent(RegisteStepOneActivity.this, RegisteStepTwoActivity.class);
								 nextStepIntent.putExtra("register_type", type);
								 nextStepIntent.putExtra("user",emailET.getText().toString());
								 nextStepIntent.putExtra("pwd",passwordET.getText().toString());
								 nextStepIntent.putExtra("avatar", avatarUrl);
                                 UserDetailBean user = new UserDetailBean();
                                  user.setUser(emailET.getText().toString());
                                  user.setAvatar(avatarUrl);
                                  // Both keys receive the same bean, holding only the user name
                                  // and avatar.
                                  BaseSharedPreUtils.putObject("userdetailbean",user); //注册完上传数据保存到本地
                                  BaseSharedPreUtils.putObject("registeruser",user);//用户登录上传数据保存到本地
								 startActivity(nextStepIntent);
								 // finish() removes this screen so it is not left under step two.
								 finish();
							 }else{
								 showToast(uploadVideoWrapper.getMessage()+"请重新上传头像");
							 }
						 }
						 }
						 // Hidden after every success path, including non-100 codes.
						 httpProgress.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(HttpException e, String s) {
						httpProgress.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(),"网络异常",Toast.LENGTH_LONG).show();
					}
				});
				
				
			} else {
				showToast("请选择头像");
			}
		}
	}

	private void selectUserIcon(Uri uri) {
		// The picker crops into the given uri through EXTRA_OUTPUT; with return-data false the
		// image arrives as that file rather than in the result intent.
		final Intent intent2 = new Intent("android.intent.action.GET_CONTENT");
		intent2.setDataAndType(uri, "image/*");
		intent2.putExtra("crop", "true");
		intent2.putExtra("scale", true);
		intent2.putExtra("aspectX", 1);
		intent2.putExtra("aspectY", 1);
		// Together with the 1:1 aspect extras this asks for a 100 by 100 square crop.
		intent2.putExtra("outputX",100);
		intent2.putExtra("outputY",100);
		intent2.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent2.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent2.putExtra("noFaceDetection", true); // no face detection
		intent2.putExtra("return-data", false);
		startActivityForResult(intent2, 7);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The picker writes to avatarFile, so it must outlive a recreation while the picker is open.
		outState.putSerializable("avatarFile", avatarFile);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The image is loaded from avatarFile's path, not from data, since the picker writes
			// it to that file.
			if (requestCode == 7) {
				userIconIV.setVisibility(View.VISIBLE);
				bitmapUtils.display(userIconIV, avatarFile.getAbsolutePath());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIV:
			finish();
			break;
		case R.id.nextStepTV:
			nextStep();
			break;
		case R.id.userIconLL:
			// A fresh file is made on every tap, and its uri becomes the picker's output target.
			avatarFile=ModelUtils.createImageFile();
			selectUserIcon(Uri.fromFile(avatarFile));
			break;
		}
	}
}
