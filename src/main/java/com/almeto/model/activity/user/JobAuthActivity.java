/*
 * Lets a model submit a company name together with a photo as proof of work. Tapping the image
 * area creates a new file and starts the capture; onActivityResult decodes the result at most 640
 * by 960, saves a copy, adds that copy's path to filePaths and shows it as a preview. Submitting
 * first uploads the files, then, on an upload code of 100, sends the name and the upload result as
 * JSON through jobAuth. The progress bar is shown when the upload starts and hidden on each
 * failure, error code or auth reply.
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 
 * 职业认证
 */
public class JobAuthActivity extends BaseActivity implements View.OnClickListener {

	ImageView backIV;
	EditText nameET;
	LinearLayout jobImageLL;
	ImageView jobImage;
	LinearLayout submitLL;
	ProgressBar httpProgress;
	String photoUrl;
	BitmapUtils bitmapUtils;
	ImageView jobImageCam;
	File photoFile;
	/**
	 * Paths of the saved, downsized photos to upload; this class only adds to it, so each photo
	 * taken before submitting is added again.
	 */
	List filePaths;
	String tag = "JobAuthActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_auth);
		initView();
		bindEvent();
		bitmapUtils = UIHelper.imageDynamicConfig(this);
		// Registered with the base class here and cleared in onDestroy.
		setCurrentActivity(this);
		filePaths = new ArrayList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setCurrentActivity(null);
	}

	private void initView() {
		backIV = (ImageView) findViewById(R.id.backIV);
		nameET = (EditText) findViewById(R.id.nameET);
		jobImageLL = (LinearLayout) findViewById(R.id.jobImageLL);
		jobImage = (ImageView) findViewById(R.id.jobImage);
		submitLL = (LinearLayout) findViewById(R.id.submitLL);
		httpProgress = (ProgressBar) findViewById(R.id.httpProgress);
		jobImageCam = (ImageView) findViewById(R.id.jobImageCam);
	}

	private void bindEvent() {
		jobImageLL.setOnClickListener(this);
		backIV.setOnClickListener(this);
		submitLL.setOnClickListener(this);
	}

	/**
	 * 模特职业认证
	 */
	private void jobAuth(String company_name, String job_cert_pic) {
		ModelManager.getInstance().getDefaultUser()
				.jobAuth(company_name, job_cert_pic, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.e(tag, "error=" + responseString + "/Throwable=" + throwable);
						httpProgress.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "网络异常",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						String back = responseString.trim();
						EntityWrapper entityWrapper = JSON.parseObject(back,
								EntityWrapper.class);
						// The code-100 check only chooses the toast text.
						if (entityWrapper != null) {
							if (entityWrapper.getCode() == 100) {
								showToast(R.string.operatote_success);
							} else {
								showToast(entityWrapper.getMessage());
							}
						}
						// Whatever the code, a parsed reply or not, the screen then opens
						// UserDetailActivity and closes itself.
						httpProgress.setVisibility(View.GONE);
						Intent intent = new Intent(JobAuthActivity.this,
								UserDetailActivity.class);
						startActivity(intent);
						finish();
					}
				});
	}

	private void uploadImage(List filePath) {

		// Uploads only when the company name is non-empty and at least one photo was saved;
		// otherwise it just shows a toast.
		if (!TextUtils.isEmpty(nameET.getText().toString())
				&& filePath.size() != 0) {
			httpProgress.setVisibility(View.VISIBLE);
			ModelManager.getInstance().getDefaultUploadClient()
					.uploadMutilImage(deviceId, filePaths, new RequestCallBack<String>() {

						@Override
						public void onStart() {
							Log.i("jim", "onStart");
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							Log.i("jim", "onLoading");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String back = responseInfo.result;
							if (!TextUtils.isEmpty(back)) {
								UploadFileWrapper uploadFileWrapper = JSON
										.parseObject(back,
												UploadFileWrapper.class);
								if (uploadFileWrapper.getCode() == 100) {
									// The upload result object is turned back into a JSON string
									// and sent as the job_cert_pic value.
									String pic = JSON
											.toJSONString(uploadFileWrapper
													.getResult());
									jobAuth(nameET.getText().toString(), pic);
								} else {
									httpProgress.setVisibility(View.GONE);
									showToast(uploadFileWrapper.getMessage());
								}
							}
							Log.i("jim", "onSuccess-->" + responseInfo.result);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							httpProgress.setVisibility(View.GONE);
							Log.i("jim", "onFailure————>" + error.getMessage());
							Toast.makeText(getApplicationContext(), "网络异常",
									Toast.LENGTH_LONG).show();
						}
					});
		} else {
			showToast(R.string.text_not_empty);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 5 && resultCode == RESULT_OK) {
			// Result 5 is not decoded here; photoFile is passed to crop, whose intent is started
			// with request 25 so the result comes back to the branch below.
			Intent caremaIntent = crop(1, Uri.fromFile(photoFile.getAbsoluteFile()));
			if (caremaIntent != null) {
				startActivityForResult(caremaIntent, 25);
			}
		} else if (requestCode == 7 && resultCode == RESULT_OK) {
			if (photoFile != null) {
				// 压缩上传图片
				Bitmap photo = ImageUtils.decodeFromFile(photoFile, 640, 960);
				// The saved gallery copy, not photoFile itself, is the path that is uploaded and
				// shown.
				String smallUrl = SaveImage.saveImageToGallery(this, photo);
				filePaths.add(smallUrl);
				jobImageCam.setVisibility(View.GONE);
				bitmapUtils.display(jobImage, smallUrl);
			}
		} else if (requestCode == 25 && resultCode == RESULT_OK) {
			// Handled the same way as request 7, reading photoFile again.
			if (photoFile != null) {
				// 压缩上传图片
				Bitmap photo = ImageUtils.decodeFromFile(photoFile, 640, 960);
				String smallUrl = SaveImage.saveImageToGallery(this, photo);
				filePaths.add(smallUrl);
				jobImageCam.setVisibility(View.GONE);
				bitmapUtils.display(jobImage, smallUrl);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jobImageLL:
			// A new file for each tap, so photoFile always names the latest capture that
			// onActivityResult will read.
			photoFile = ModelUtils.createImageFile();
			useOnlyCamera(photoFile);
			break;
		case R.id.backIV:
			finish();
			break;
		case R.id.submitLL:
			uploadImage(filePaths);
			break;
		default:
			break;
		}
	}
}
