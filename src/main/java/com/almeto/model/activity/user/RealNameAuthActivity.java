/*
 * Collects a real name, an ID number and two camera photos, uploads the photos, then submits the
 * name, the number and the image list the server returns. Tapping a photo area records which slot,
 * 0 or 1, is being filled and creates a new file for the camera. The camera result is sent to
 * cropping, and the crop result is decoded, saved and stored in fileMap under that slot.
 * Submitting first uploads fileMap, and only an upload answered with code 100 calls realNameAuth.
 * httpProgress is shown when the upload starts and hidden again on the failure and completion
 * paths below.
 */
package com.almeto.model.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.ModelUtils;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class RealNameAuthActivity extends BaseActivity implements
		View.OnClickListener {
	ImageView backIV, faceImage, handImage, faceCamera, handCamera;
	LinearLayout faceLL, handLL, submitLL;
	EditText nameET, numberET;
	ProgressBar httpProgress;
	BitmapUtils bitmapUtils;
	/**
	 * File for the photo currently being taken. It is replaced on each tap, so onActivityResult
	 * reads back only the latest shot.
	 */
	File photoFile;
	String photoUrl;
	/**
	 * Maps slot number (Integer 0 or 1) to a saved image path. Retaking a slot overwrites its
	 * entry, so a size of 2 means both photos are present.
	 */
	Map fileMap = new HashMap();
	String tag = "RealNameAuthActivity";
	/**
	 * Slot that the current camera flow fills. It must stay unchanged between the tap and
	 * onActivityResult, which stores the result under it.
	 */
	int imageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_name_auth);
		initView();
		bindEvent();
		bitmapUtils = UIHelper.imageDynamicConfig(this);
		// Cleared again in onDestroy, so the registration lasts only as long as this activity.
		setCurrentActivity(this);
	}

	@Override
	protected void onDestroy() {
		setCurrentActivity(null);
		super.onDestroy();
	}

	/**
	 * Receives the image list returned by the upload and sends it with the current text fields. It
	 * checks both fields and fileMap again. If that check fails, it must hide the progress bar
	 * itself, because the upload already showed it.
	 */
	private void realNameAuth(List fileList) {
		String real_name = nameET.getText().toString();
		String number = numberET.getText().toString();
		if (TextUtils.isEmpty(real_name) || TextUtils.isEmpty(number)
				|| fileMap.size() < 2) {
			httpProgress.setVisibility(View.GONE);
			showToast(R.string.text_not_empty);
		} else {
			ModelManager.getInstance().getDefaultUser()
					.realNameAuth(real_name, number, fileList,
							new TextHttpResponseHandler() {

								@Override
								public void onFailure(int statusCode, Header[] headers,
										String responseString, Throwable throwable) {
									Log.e(tag, "error=" + responseString + "/Throwable="
											+ throwable);
									httpProgress.setVisibility(View.GONE);
									Toast.makeText(getApplicationContext(),
											"网络异常", Toast.LENGTH_LONG).show();

								}

								@Override
								public void onSuccess(int statusCode, Header[] headers,
										String responseString) {
									String back = responseString.trim();
									EntityWrapper entityWrapper = JSON
											.parseObject(back,
													EntityWrapper.class);
									if (entityWrapper != null) {
										if (entityWrapper.getCode() == 100) {
											showToast(R.string.operatote_success);
										} else {
											showToast(entityWrapper
													.getMessage());
										}
									}
									// Whatever the code, once a response arrives the progress bar
									// is hidden, the detail screen is opened and this screen
									// closes.
									httpProgress.setVisibility(View.GONE);
									Intent intent = new Intent(
											RealNameAuthActivity.this,
											UserDetailActivity.class);
									startActivity(intent);
									finish();
								}
							});
		}
	}

	/**
	 * Checks the name and that both photos exist (the upload reads slots 0 and 1). The number is
	 * checked later, in realNameAuth.
	 */
	private void uploadImage(Map filePath) {
		if (TextUtils.isEmpty(nameET.getText().toString())
				|| filePath.size() < 2) {
			showToast(R.string.text_not_empty);
		} else {
			// deviceId and the map of local paths go to the upload client. The callbacks arrive
			// later, and onStart shows the progress bar that the later steps hide.
			ModelManager
					.getInstance()
					.getDefaultUploadClient()
					.uploadModelCardImage(deviceId, filePath,
							new RequestCallBack<String>() {

								@Override
								public void onStart() {
									httpProgress.setVisibility(View.VISIBLE);
									Log.i("jdoe", "onStart");
								}

								@Override
								public void onLoading(long total,
										long current, boolean isUploading) {
									Log.i("jdoe", "onLoading");
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									String back = responseInfo.result;
									if (!TextUtils.isEmpty(back)) {
										UploadFileWrapper uploadFileWrapper = JSON.parseObject(back, UploadFileWrapper.class);
										// Code 100 passes the returned list straight to
										// realNameAuth, which starts the second request. Any other
										// code ends the flow here with the server's message.
										if (uploadFileWrapper.getCode() == 100) {
											List<String> returnImageList = uploadFileWrapper.getResult();
											realNameAuth(returnImageList);
										} else {
											httpProgress.setVisibility(View.GONE);
											showToast(uploadFileWrapper.getMessage());
										}
									}
									Log.i("jdoe", "onSuccess-->"
											+ responseInfo.result);
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									httpProgress.setVisibility(View.GONE);
									Log.i("jdoe", "onFailure————>"
											+ error.getMessage());
									Toast.makeText(getApplicationContext(),
											"网络异常", Toast.LENGTH_LONG).show();
								}
							});
		}
	}

	private void initView() {
		backIV = (ImageView) findViewById(R.id.backIV);
		nameET = (EditText) findViewById(R.id.nameET);
		numberET = (EditText) findViewById(R.id.numberET);
		faceLL = (LinearLayout) findViewById(R.id.faceLL);
		handLL = (LinearLayout) findViewById(R.id.handLL);
		submitLL = (LinearLayout) findViewById(R.id.submitLL);
		faceImage = (ImageView) findViewById(R.id.faceImage);
		handImage = (ImageView) findViewById(R.id.handImage);
		httpProgress = (ProgressBar) findViewById(R.id.httpProgress);
		faceCamera = (ImageView) findViewById(R.id.faceCamera);
		handCamera = (ImageView) findViewById(R.id.handCamera);
	}

	private void bindEvent() {
		backIV.setOnClickListener(this);
		faceLL.setOnClickListener(this);
		handLL.setOnClickListener(this);
		submitLL.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIV:
			finish();
			break;
		case R.id.submitLL:
			uploadImage(fileMap);
			break;
		case R.id.faceLL:
			// The slot and the file are set before the camera starts, so onActivityResult knows
			// where to store the result.
			imageIndex = 0;
			photoFile = ModelUtils.createImageFile();
			useOnlyCamera(photoFile);
			break;
		case R.id.handLL:
			imageIndex = 1;
			photoFile = ModelUtils.createImageFile();
			useOnlyCamera(photoFile);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Hides the camera hint for the slot and displays its saved path. The int is boxed to Integer,
	 * which matches the keys put into fileMap.
	 */
	private void showImage(int imageIndex) {
		switch (imageIndex) {
		case 0:
			faceCamera.setVisibility(View.GONE);
			bitmapUtils.display(faceImage, (String) fileMap.get(imageIndex));
			break;
		case 1:
			handCamera.setVisibility(View.GONE);
			bitmapUtils.display(handImage, (String) fileMap.get(imageIndex));
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 5
				&& resultCode == RESULT_OK) {
			// camera shot taken: hand it over to cropping
			Intent cropIntent = crop(1, Uri.fromFile(photoFile.getAbsoluteFile()));
			if (cropIntent != null) {
				startActivityForResult(cropIntent, 25);
			}

		} else if (requestCode == 7
				&& resultCode == RESULT_OK) {
			if (photoFile != null) {
				// Decodes photoFile using the 640 and 960 size arguments, saves that bitmap, and
				// stores the returned path under the slot chosen at tap time.
				Bitmap photo = ImageUtils.decodeFromFile(photoFile, 640, 960);
				String smallUrl = SaveImage.saveImageToGallery(this, photo);
				fileMap.put(imageIndex, smallUrl);
				showImage(imageIndex);
			}
		} else if (requestCode == 25
				&& resultCode == RESULT_OK) {
			// Same steps as for request 7. The crop result is read back from photoFile, not from
			// data.
			if (photoFile != null) {
				Bitmap photo = ImageUtils.decodeFromFile(photoFile, 640, 960);
				String smallUrl = SaveImage.saveImageToGallery(this, photo);
				fileMap.put(imageIndex, smallUrl);
				showImage(imageIndex);
			}
		}
		// Runs for every request code and result, after the handling above.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
