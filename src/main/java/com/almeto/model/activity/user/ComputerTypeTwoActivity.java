/*
 * Builds a model card from ten photos. Each image slot hands a new file to userCarema, and the
 * picture read back from that file is downsized, saved to the gallery and stored in imageMap under
 * the slot's index. Optional backup text comes back from ModelBackUpActivity. Once all ten slots
 * hold photos, the images are uploaded with the device id. The returned picture list and the
 * backup list are then sent as JSON to make the card, after which ModelActivity opens. photoFile
 * and selectIndex link a slot click to its later result, and the stored user profile fills the
 * text fields.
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

public class ComputerTypeTwoActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * JSON of the upload result's file list; it is built only after an upload succeeds and is
	 * passed as the card's pics argument.
	 */
	String picJson;
	/**
	 * JSON of uploadBackup; it stays null until a backup list has come back and is passed to
	 * makeModelCard as it stands.
	 */
	String otherJson;
	ImageView backIV;
	ImageView bigImageIV;
	ImageView smallImageOneIV;
	ImageView smallImageTwoIV;
	ImageView smallImageThreeIV;
	ImageView smallImageFourIV;
	ImageView smallImageFiveIV;
	ImageView smallImageSixIV;
	ImageView smallImageSevenIV;
	ImageView smallImageEightIV;
	ImageView smallImageNineIV;
	TextView nameTV;
	TextView tallTV;
	TextView weightTV;
	TextView shoseCodeTV;
	TextView bwhTV;
	TextView professionTV;
	TextView backupTV;
	TextView modelNameTV;
	LinearLayout publicBackupLL;
	LinearLayout produceModelCardLL;
	ProgressBar httpProgress;
	TextView explainTV;
	BitmapUtils bitmapUtils;
	UserDetailBean userDetailBean;
	UploadFileWrapper uploadFileWrapper;
	/**
	 * Maps a slot index (Integer 0 to 9) to a saved image path; a retaken slot overwrites its
	 * entry, so the size reaches 10 only when every slot has a photo.
	 */
	Map imageMap = new HashMap();
	/**
	 * Backup entries returned under request 24; null until that screen returns RESULT_OK.
	 */
	ArrayList<String> uploadBackup;
	/**
	 * Slot of the pending shot: 0 is the big image and 1 to 9 are the small ones.
	 */
	int selectIndex = 0;
	/**
	 * Template sent to makeModelCard; initView also uses it to pick the caption.
	 */
	int modelCardType = 0;
	/**
	 * File created fresh on each slot click and read back when the result arrives.
	 */
	File photoFile;
	String showBackUpStr = "";
	/**
	 * Telephony device id, sent with the image upload.
	 */
	String deviceId;
	String tag = "ComputerTypeOneActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_computer_type_two);
		// Recreated while the camera was open: its answer goes to the same file and slot.
		if (savedInstanceState != null) {
			photoFile = (File) savedInstanceState.getSerializable("photoFile");
			selectIndex = savedInstanceState.getInt("selectIndex");
		}
		// modelCardType must be read before initView, which uses it to choose the caption.
		Intent intent = getIntent();
		if(intent != null){
			modelCardType = intent.getIntExtra("modelCardType", 0);
		}
		bitmapUtils = UIHelper.imageConfig(this);
		// Shared preferences must be initialised before initData reads the stored user bean.
		BaseSharedPreUtils.init( ComputerTypeTwoActivity.this);
		TelephonyManager tm = (TelephonyManager) this.getSystemService(this.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		// initView must run first, because bindEvent and initData use the views it looks up.
		initView();
		bindEvent();
		initData();
		setCurrentActivity(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the registration made at the end of onCreate.
		setCurrentActivity(null);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate.
		outState.putSerializable("photoFile", photoFile);
		outState.putInt("selectIndex", selectIndex);
	}
	/**
	 * 初始化View控件
	 */
	private void initView(){
		backIV = (ImageView) findViewById(R.id.backIV);
		bigImageIV = (ImageView) findViewById(R.id.bigImageIV);
		smallImageOneIV = (ImageView) findViewById(R.id.smallImageOneIV);
		smallImageTwoIV = (ImageView) findViewById(R.id.smallImageTwoIV);
		smallImageThreeIV = (ImageView) findViewById(R.id.smallImageThreeIV);
		smallImageFourIV = (ImageView) findViewById(R.id.smallImageFourIV);
		smallImageFiveIV = (ImageView) findViewById(R.id.smallImageFiveIV);
		smallImageSixIV = (ImageView) findViewById(R.id.smallImageSixIV);
		smallImageSevenIV = (ImageView) findViewById(R.id.smallImageSevenIV);
		smallImageEightIV = (ImageView) findViewById(R.id.smallImageEightIV);
		smallImageNineIV = (ImageView) findViewById(R.id.smallImageNineIV);
		nameTV = (TextView) findViewById(R.id.nameTV);
		tallTV = (TextView) findViewById(R.id.tallTV);
		weightTV = (TextView) findViewById(R.id.weightTV);
		shoseCodeTV = (TextView) findViewById(R.id.shoseCodeTV);
		bwhTV = (TextView) findViewById(R.id.bwhTV);
		professionTV = (TextView) findViewById(R.id.professionTV);
		backupTV = (TextView) findViewById(R.id.backupTV);
		modelNameTV = (TextView) findViewById(R.id.modelNameTV);
		publicBackupLL = (LinearLayout) findViewById(R.id.publicBackupLL);
		produceModelCardLL = (LinearLayout) findViewById(R.id.produceModelCardLL);
		httpProgress = (ProgressBar) findViewById(R.id.httpProgress);
		explainTV = (TextView) findViewById(R.id.explainTV);
		// Type 2 gets the computer-version caption; any other value, including the default 0, gets
		// the phone-version one.
		if(modelCardType == 2){
			explainTV.setText("电脑版(基本资料)");
		}else{
			explainTV.setText("手机版版(基本资料)");
		}
	}
	/**
	 * 初始化数据
	 */
	private void initData(){
		// Profile stored under userdetailbean; when it is absent, the text views keep their layout
		// text.
		userDetailBean = (UserDetailBean) BaseSharedPreUtils.getObject("userdetailbean");
		if(userDetailBean != null){
			nameTV.setText(userDetailBean.getName());
			modelNameTV.setText(userDetailBean.getName());
			tallTV.setText(getResources().getString(R.string.height)+":"+userDetailBean.getHeight());
			weightTV.setText(getResources().getString(R.string.weight)+":"+userDetailBean.getWeight());
			shoseCodeTV.setText(getResources().getString(R.string.shoes)+":"+userDetailBean.getShoes_size());
			// Measurements render as chest/waist/hips, for example 84/60/88.
			bwhTV.setText(getResources().getString(R.string.bwh)+":"+userDetailBean.getChest()+"/"+userDetailBean.getWaist()+"/"+userDetailBean.getHips());
			professionTV.setText(getResources().getString(R.string.profession_type)+":"+userDetailBean.getJob_type());
		}
	}

	/**
	 * 绑定事件
	 */
	private void bindEvent(){
		backIV.setOnClickListener(this);
		bigImageIV.setOnClickListener(this);
		smallImageOneIV.setOnClickListener(this);
		smallImageTwoIV.setOnClickListener(this);
		smallImageThreeIV.setOnClickListener(this);
		smallImageFourIV.setOnClickListener(this);
		smallImageFiveIV.setOnClickListener(this);
		smallImageSixIV.setOnClickListener(this);
		smallImageSevenIV.setOnClickListener(this);
		smallImageEightIV.setOnClickListener(this);
		smallImageNineIV.setOnClickListener(this);
		publicBackupLL.setOnClickListener(this);
		produceModelCardLL.setOnClickListener(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 5 && resultCode == RESULT_OK){
			// The request 5 result is not shown directly: photoFile's URI goes to crop, and that
			// result comes back as request 25.
			Intent caremaIntent = crop(1, Uri.fromFile(photoFile.getAbsoluteFile()));
			if(caremaIntent != null){
				startActivityForResult(caremaIntent, 25);
			}
		}else if(requestCode == 7 && resultCode == RESULT_OK){
			if(photoFile != null){
				// Decodes photoFile within 640 by 960, saves a copy to the gallery and shows that
				// copy in the slot chosen before the request.
				Bitmap photo = ImageUtils.decodeFromFile(photoFile, 640, 960);
				String smallUrl = SaveImage.saveImageToGallery(this, photo);
				showImage(selectIndex,smallUrl);
			}
		}else if(requestCode == 24 && resultCode == RESULT_OK){
			// Request 24 carries the display text and the list that later becomes otherJson.
			showBackUpStr = data.getStringExtra("showBackUp");
			backupTV.setText("备选信息:"+showBackUpStr);
			uploadBackup = data.getStringArrayListExtra("uploadBackUp");
			Log.i("jim", "备选信息:--->" + uploadBackup);
		}else if(requestCode == 25 && resultCode == RESULT_OK){
			if(photoFile != null){
				// Reads photoFile after the crop, the same way as for request 7.
				Bitmap photo = ImageUtils.decodeFromFile(photoFile, 640, 960);
				String smallUrl = SaveImage.saveImageToGallery(this, photo);
				showImage(selectIndex,smallUrl);
			}
		}
	}
	/**
	 * 显示图片
	 * @param index
	 * @param imagePath
	 */
	private void showImage(int index,String imagePath){
		// The path is recorded before the switch, so an index outside 0 to 9 still counts in
		// imageMap but is displayed nowhere.
		imageMap.put(index, imagePath);
		switch (index) {
		case 0:
			bitmapUtils.display(bigImageIV, imagePath);
			break;
		case 1:
			bitmapUtils.display(smallImageOneIV, imagePath);
			break;
		case 2:
			bitmapUtils.display(smallImageTwoIV, imagePath);
			break;
		case 3:
			bitmapUtils.display(smallImageThreeIV, imagePath);
			break;
		case 4:
			bitmapUtils.display(smallImageFourIV, imagePath);
			break;
		case 5:
			bitmapUtils.display(smallImageFiveIV, imagePath);
			break;
		case 6:
			bitmapUtils.display(smallImageSixIV, imagePath);
			break;
		case 7:
			bitmapUtils.display(smallImageSevenIV, imagePath);
			break;
		case 8:
			bitmapUtils.display(smallImageEightIV, imagePath);
			break;

		case 9:
			bitmapUtils.display(smallImageNineIV, imagePath);
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIV:
			finish();
			break;
		case R.id.bigImageIV:
			// Each slot click records its index and a new file before calling userCarema, so
			// onActivityResult knows where the picture belongs.
			selectIndex = 0;
			photoFile = ModelUtils.createImageFile();
			userCarema(photoFile);
			break;
		case R.id.smallImageOneIV:
			selectIndex = 1;
			photoFile = ModelUtils.createImageFile();
			userCarema(photoFile);
			break;
		case R.id.smallImageTwoIV:
			selectIndex = 2;
			photoFile = ModelUtils.createImageFile();
			userCarema(photoFile);
			break;
		case R.id.smallImageThreeIV:
			selectIndex = 3;
			photoFile = ModelUtils.createImageFile();
			userCarema(photoFile);
			break;
		case R.id.smallImageFourIV:
			selectIndex = 4;
			photoFile = ModelUtils.createImageFile();
			userCarema(photoFile);
			break;
		case R.id.smallImageFiveIV:
			selectIndex = 5;
			photoFile = ModelUtils.createImageFile();
			userCarema(photoFile);
			break;
		case R.id.smallImageSixIV:
			selectIndex = 6;
			photoFile = ModelUtils.createImageFile();
			userCarema(photoFile);
			break;
		case R.id.smallImageSevenIV:
			selectIndex = 7;
			photoFile = ModelUtils.createImageFile();
			userCarema(photoFile);
			break;
		case R.id.smallImageEightIV:
			selectIndex = 8;
			photoFile = ModelUtils.createImageFile();
			userCarema(photoFile);
			break;
		case R.id.smallImageNineIV:
			selectIndex = 9;
			photoFile = ModelUtils.createImageFile();
			userCarema(photoFile);
			break;
		case R.id.publicBackupLL:
			// The answer returns as request 24 in onActivityResult.
			Intent backUpIntent = new Intent(this,ModelBackUpActivity.class);
			this.startActivityForResult(backUpIntent, 24);
			break;
		case R.id.produceModelCardLL:
			// Ten entries means slots 0 to 9 all hold a photo; with only slots 0 to 8 filled, the
			// size is 9 and the toast asks for pictures.
			if(imageMap.size() == 10){
				httpProgress.setVisibility(View.VISIBLE);
				uploadImage(deviceId, imageMap);
			} else {
				showToast("请选择图片");
			}
			break;
			default :
				break;
		}
	}
	/**
	 * 生成模特卡
	 * @param template
	 * @param pics
	 * @param others
	 */
	private void addModelCard(int template,String pics,String others){
		// Asks the user client to make the card from the template, picture JSON and backup JSON;
		// code 100 opens ModelActivity, any other code toasts the server message, and a null parse
		// result does nothing.
		ModelManager.getInstance()
				.getDefaultUser()
				.makeModelCard(template, pics, others, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						Log.e(tag, "error=" + responseString + "/Throwable="
								+ throwable);
						Toast toast = Toast.makeText(
								getApplicationContext(),
								"网络异常", Toast.LENGTH_LONG);
						toast.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String responseString) {
						// Surrounding whitespace is trimmed before fastjson parses the body.
						String back = responseString.trim();
						EntityWrapper entityWrapper = JSON.parseObject(back, EntityWrapper.class);
						if (entityWrapper != null) {
							if (entityWrapper.getCode() == 100) {
								showToast(R.string.operatote_success);
								Intent intent = new Intent(ComputerTypeTwoActivity.this,ModelActivity.class);
								Log.i("jim","模特卡返回--》"+entityWrapper.getMessage());
								startActivity(intent);
							} else{
								Log.i("jim","模特卡返回--》"+entityWrapper.getMessage());
								showToast(entityWrapper.getMessage());
							}
						}
					}
				});
	}
	/**
	 * Uploads the path of each slot with the device id; only a code-100 reply chains into
	 * addModelCard.
	 */
	private void uploadImage(String deviceId,Map filePaths){
		ModelManager.getInstance().getDefaultUploadClient().uploadModelCardImage(deviceId,filePaths, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				httpProgress.setVisibility(View.VISIBLE);
				Log.i("jim", "onStart");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				Log.i("jim","onLoading");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String back = responseInfo.result;
				// The bar is hidden before parsing, so addModelCard runs with no progress bar
				// shown.
				httpProgress.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(back)){
					uploadFileWrapper = JSON.parseObject(back, UploadFileWrapper.class);
					if(uploadFileWrapper.getCode()== 100){
						// The server's list of uploaded files becomes the pics argument.
						picJson = JSON.toJSONString(uploadFileWrapper.getResult());
						if(uploadBackup != null){
							otherJson = JSON.toJSONString(uploadBackup);
						}
						addModelCard(modelCardType,picJson,otherJson);
					}else{
						httpProgress.setVisibility(View.GONE);
						showToast(uploadFileWrapper.getMessage());
						Log.i("jim", "onSuccess-->" + uploadFileWrapper.getMessage());
					}
				} else {
					// An empty reply only hides the bar and shows no message.
					httpProgress.setVisibility(View.GONE);
				}
				Log.i("jim", "onSuccess-->" + responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				httpProgress.setVisibility(View.GONE);
				Log.i("jim", "onFailure————>" + error.getMessage());
				Toast toast = Toast.makeText(
						getApplicationContext(),
						"网络异常", Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
}
