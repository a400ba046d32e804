/*
 * Shows the saved user profile, has the user fill five photo slots from the camera, and submits a
 * model card once every slot is filled. A click on a slot sets selectIndex and a fresh photoFile
 * before the camera opens. onActivityResult turns the returned photo into a gallery path and
 * records it in imageMap through showImage. The produce button uploads all five paths first. Only
 * after the upload reports code 100 does addModelCard send the returned picture data, the backup
 * list and modelCardType. photoFile and selectIndex survive recreation so that a late camera
 * result still reaches the right slot.
 */
package com.almeto.model.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.activity.ModelActivity;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.base.ModelUtils;
import com.almeto.model.bean.UserDetailBean;
import com.almeto.model.bean.wrapper.EntityWrapper;
import com.almeto.model.bean.wrapper.UploadFileWrapper;
import com.almeto.model.utils.ImageUtils;
import com.almeto.model.utils.SaveImage;
import com.almeto.model.utils.UIHelper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class ComputerTypeOneActivity extends BaseActivity implements View.OnClickListener {

	ImageView backIV;
	ImageView bigImageIV;
	ImageView midImageOneIV;
	ImageView midImageTwoIV;
	ImageView midImageThreeIV;
	ImageView midImageFourIV;

	TextView nameTV;
	TextView tallTV;
	TextView weightTV;
	TextView shoseCodeTV;
	TextView bwhTV;
	TextView professionTV;
	TextView backupTV;
	TextView introTV;

	FrameLayout bigImageFL;
	LinearLayout publicBackupLL;
	LinearLayout produceModelCardLL;

	ProgressBar httpProgress;

	/**
	 * File the camera writes into for the slot being filled. Each slot click replaces it, and
	 * onActivityResult reads it back.
	 */
	File photoFile;
	/**
	 * Maps slot index (0 to 4) to the saved gallery path. Re-shooting a slot overwrites its key,
	 * so the size counts distinct filled slots.
	 */
	Map imageMap = new HashMap<>();
	/**
	 * Slot being filled: 0 is the big image, 1 to 4 are the four middle images in order.
	 */
	int selectIndex = 0;
	BitmapUtils bitmapUtils;

	UserDetailBean userDetailBean;
	String deviceId;

	String picJson;
	/**
	 * Stays null unless the backup screen returned a list, and is then passed as null to the card
	 * request.
	 */
	String otherJson;
	UploadFileWrapper uploadFileWrapper;
	ArrayList<String> uploadBackup;
	TextView explainTV;

	/**
	 * Read from the launching intent and sent as the card template. The value 4 also switches the
	 * heading to the phone-version label.
	 */
	int modelCardType = 0;

	String showBackUpStr = "";
	
	String tag = ComputerTypeOneActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_computer_type_one);
		// Recreated while the camera was open: its answer goes to the same file and slot.
		if (savedInstanceState != null) {
			photoFile = (File) savedInstanceState.getSerializable("photoFile");
			selectIndex = savedInstanceState.getInt("selectIndex");
		}
		// The intent is read before initView because initView picks the heading text from
		// modelCardType.
		Intent intent = getIntent();
		if (intent != null) {
			modelCardType = intent.getIntExtra("modelCardType", 0);
		}
		initView();
		bindEvent();
		// bitmapUtils must exist before any showImage call, and the preference store must be
		// initialised before initData reads the saved profile.
		bitmapUtils = UIHelper.imageConfig(this);
		BaseSharedPreUtils.init(this);
		initData();

		// The device id is read once here and sent with the photo upload.
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		setCurrentActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setCurrentActivity(null);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreate, so a camera result delivered after recreation still knows its file
		// and slot.
		outState.putSerializable("photoFile", photoFile);
		outState.putInt("selectIndex", selectIndex);
	}

	/**
	 * 实例化界面组件
	 */
	private void initView() {
		backIV = (ImageView) findViewById(R.id.backIV);
		bigImageIV = (ImageView) findViewById(R.id.bigImageIV);
		midImageOneIV = (ImageView) findViewById(R.id.midImageOneIV);
		midImageTwoIV = (ImageView) findViewById(R.id.midImageTwoIV);
		midImageThreeIV = (ImageView) findViewById(R.id.midImageThreeIV);
		midImageFourIV = (ImageView) findViewById(R.id.midImageFourIV);

		nameTV = (TextView) findViewById(R.id.nameTV);
		tallTV = (TextView) findViewById(R.id.tallTV);
		weightTV = (TextView) findViewById(R.id.weightTV);
		shoseCodeTV = (TextView) findViewById(R.id.shoseCodeTV);
		bwhTV = (TextView) findViewById(R.id.bwhTV);
		professionTV = (TextView) findViewById(R.id.professionTV);
		backupTV = (TextView) findViewById(R.id.backupTV);
		introTV = (TextView) findViewById(R.id.introTV);

		bigImageFL = (FrameLayout) findViewById(R.id.bigImageFL);
		publicBackupLL = (LinearLayout) findViewById(R.id.publicBackupLL);
		produceModelCardLL = (LinearLayout) findViewById(R.id.produceModelCardLL);
		httpProgress = (ProgressBar) findViewById(R.id.httpProgress);

		explainTV = (TextView) findViewById(R.id.explainTV);
		if (modelCardType == 4) {
			explainTV.setText("手机版(详细资料)");
		} else {
			explainTV.setText("电脑版(详细资料)");
		}
	}

	/**
	 * 初始本界面的数据
	 */
	private void initData() {
		// Reads the profile stored under "userdetailbean". When it is absent, every text view
		// keeps its layout default.
		userDetailBean = (UserDetailBean) BaseSharedPreUtils.getObject("userdetailbean");
		if (userDetailBean != null) {
			nameTV.setText(userDetailBean.getName());
			tallTV.setText(getResources().getString(R.string.height) + ":" + userDetailBean.getHeight());
			weightTV.setText(getResources().getString(R.string.weight) + ":" + userDetailBean.getWeight());
			shoseCodeTV.setText(getResources().getString(R.string.shoes) + ":" + userDetailBean.getShoes_size());
			// Joins the three measurements with slashes; chest 84, waist 60 and hips 88 show as
			// the bwh label followed by ":84/60/88".
			bwhTV.setText(getResources().getString(R.string.bwh) + ":" + userDetailBean.getChest() + "/"
					+ userDetailBean.getWaist() + "/" + userDetailBean.getHips());

			professionTV.setText(getResources().getString(R.string.profession_type) + ":" + userDetailBean.getJob_type());
			introTV.setText(userDetailBean.getInfo());
		}
	}

	/**
	 * 绑定事件
	 */
	private void bindEvent() {
		backIV.setOnClickListener(this);
		bigImageFL.setOnClickListener(this);

		midImageOneIV.setOnClickListener(this);
		midImageTwoIV.setOnClickListener(this);
		midImageThreeIV.setOnClickListener(this);
		midImageFourIV.setOnClickListener(this);
		publicBackupLL.setOnClickListener(this);
		produceModelCardLL.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not RESULT_OK are ignored in every branch, so a cancelled camera or
		// crop leaves the slot unchanged.
		if (requestCode == 5 && resultCode == RESULT_OK) {
			// Sends the camera photo on to cropping, whose answer comes back under request code
			// 25. If crop returns null, nothing more happens for this slot.
			Intent caremaIntent = crop(1, Uri.fromFile(photoFile.getAbsoluteFile()));
			if (caremaIntent != null) {
				startActivityForResult(caremaIntent, 25);
			}
		} else if (requestCode == 7 && resultCode == RESULT_OK) {
			if (photoFile != null) {
				// Decodes the photo within 640 by 960 and saves a copy to the gallery. That saved
				// path, not photoFile, is what gets displayed and later uploaded.
				Bitmap photo = ImageUtils.decodeFromFile(photoFile, 640, 960);
				String smallUrl = SaveImage.saveImageToGallery(this, photo);
				showImage(selectIndex, smallUrl);
			}
		} else if (requestCode == 24 && resultCode == RESULT_OK) {
			// The backup screen returns both a display string for the label and the list that
			// later becomes otherJson.
			showBackUpStr = data.getStringExtra("showBackUp");
			backupTV.setText("备选信息:" + showBackUpStr);
			uploadBackup = data.getStringArrayListExtra("uploadBackUp");
		} else if (requestCode == 25 && resultCode == RESULT_OK) {
			if (photoFile != null) {
				Bitmap photo = ImageUtils.decodeFromFile(photoFile, 640, 960);
				String smallUrl = SaveImage.saveImageToGallery(this, photo);
				showImage(selectIndex, smallUrl);
			}
		}
	}

	/**
	 * The path is stored before display, so any index is counted in imageMap. Only indexes 0 to 4
	 * have an ImageView to show it.
	 */
	private void showImage(int index, String imagePath) {
		Log.i("jim", "index--->" + index + "--- imagepath-->" + imagePath);
		imageMap.put(index, imagePath);
		switch (index) {
		case 0:
			bitmapUtils.display(bigImageIV, imagePath);
			break;
		case 1:
			bitmapUtils.display(midImageOneIV, imagePath);
			break;
		case 2:
			bitmapUtils.display(midImageTwoIV, imagePath);
			break;
		case 3:
			bitmapUtils.display(midImageThreeIV, imagePath);
			break;
		case 4:
			bitmapUtils.display(midImageFourIV, imagePath);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIV:
			finish();
			break;
		case R.id.bigImageFL:
			// Every slot click makes a new image file, so a second shot of the same slot writes to
			// a different file.
			selectIndex = 0;
			photoFile = ModelUtils.createImageFile();
			userCarema(photoFile);
			break;
		case R.id.midImageOneIV:
			selectIndex = 1;
			photoFile = ModelUtils.createImageFile();
			userCarema(photoFile);
			break;
		case R.id.midImageTwoIV:
			selectIndex = 2;
			photoFile = ModelUtils.createImageFile();
			userCarema(photoFile);
			break;
		case R.id.midImageThreeIV:
			selectIndex = 3;
			photoFile = ModelUtils.createImageFile();
			userCarema(photoFile);
			break;
		case R.id.midImageFourIV:
			selectIndex = 4;
			photoFile = ModelUtils.createImageFile();
			userCarema(photoFile);
			break;
		case R.id.publicBackupLL:
			Intent backUpIntent = new Intent(this, ModelBackUpActivity.class);
			startActivityForResult(backUpIntent, 24);
			break;
		case R.id.produceModelCardLL:
			// Exactly five entries means slots 0 to 4 are all filled; with four filled the user
			// only sees the toast.
			if (imageMap.size() == 5) {
				httpProgress.setVisibility(View.VISIBLE);
				uploadImage(deviceId, imageMap);
			} else {
				showToast("请选择图片");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交本界面的信息
	 * 
	 * @param template
	 * @param pics
	 * @param others
	 */
	private void addModelCard(int template, String pics, String others) {
		// Submits the card after the upload. On code 100 it shows success and opens ModelActivity
		// without finishing this screen; any other code shows the server message.
		ModelManager.getInstance().getDefaultUser()
				.makeModelCard(template, pics, others, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int i, Header[] headers,String s, Throwable throwable){
						Log.e(tag,"error="+s+"/Throwable="+throwable);
						Toast.makeText(getApplicationContext(),"网络异常",Toast.LENGTH_LONG).show();
					}
					@Override
					public void onSuccess(int i, Header[] headers,String s) {
						// The body is trimmed before parsing. If parsing gives null, no message is
						// shown but the progress bar is still hidden below.
						String back = s.trim();
						EntityWrapper entityWrapper = JSON.parseObject(back, EntityWrapper.class);
						if (entityWrapper != null) {
							if (entityWrapper.getCode() == 100) {
								showToast(R.string.operatote_success);
								Intent intent = new Intent(ComputerTypeOneActivity.this, ModelActivity.class);
								startActivity(intent);
								Log.i("jim", "模特卡制作返回--》" + entityWrapper.getMessage());
							} else {
								Log.i("jim", "模特卡制作返回--》" + entityWrapper.getMessage());
								showToast(entityWrapper.getMessage());
							}
						}
						httpProgress.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * 上传模特卡图片
	 * 
	 * @param deviceId
	 * @param filePaths
	 */
	private void uploadImage(String deviceId, Map filePaths) {
		// Uploads the slot paths together with the device id. The xUtils callbacks drive the
		// progress bar and chain into addModelCard on success.
		ModelManager.getInstance().getDefaultUploadClient()
				.uploadModelCardImage(deviceId, filePaths, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						httpProgress.setVisibility(View.VISIBLE);
						Log.i("jim", "onStart");
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						Log.i("jim", "onLoading");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String back = responseInfo.result;
						httpProgress.setVisibility(View.GONE);
						// An empty response only hides the progress bar, and no card request is
						// made.
						if (!TextUtils.isEmpty(back)) {
							uploadFileWrapper = JSON.parseObject(back, UploadFileWrapper.class);
							if (uploadFileWrapper.getCode() == 100) {
								// The server's upload result is serialised back to JSON and
								// becomes the pics argument of the card request.
								picJson = JSON.toJSONString(uploadFileWrapper.getResult());
								// Without a backup selection, otherJson keeps its earlier value,
								// which is null if no list was ever returned.
								if (uploadBackup != null) {
									otherJson = JSON.toJSONString(uploadBackup);
								}
								// Card submission starts only here, so it never runs before the
								// images are accepted.
								addModelCard(modelCardType,picJson, otherJson);
							} else {
								httpProgress.setVisibility(View.GONE);
								showToast(uploadFileWrapper.getMessage());
								Log.i("jim", "onSuccess-->" + uploadFileWrapper.getMessage());
							}
						} else {
							httpProgress.setVisibility(View.GONE);
						}
						Log.i("jim", "onSuccess-->" + responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On upload failure the bar is hidden and a network-error toast is shown.
						// The filled slots stay in imageMap, so pressing produce again retries
						// with the same paths.
						httpProgress.setVisibility(View.GONE);
						Log.i("jim", "onFailure——————>" + error.getMessage());
						Toast.makeText(getApplicationContext(),"网络异常",Toast.LENGTH_LONG).show();
					}
				});
	}
}
