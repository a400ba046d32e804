package com.almeto.model.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

/**
 * Common superclass of the app's screens: toasts, the device id and the photo helpers.
 * 
 * Photo request codes, which the subclasses handle in onActivityResult: 5 camera (the picture is
 * written into the given file), 7 gallery (the picked and cropped picture is written into the
 * given file), and 25 for the intent returned by crop, which the subclasses start themselves.
 * Subclasses declare their own private initView/bindEvent/initData/getData/showImage/uploadImage,
 * so no such method may be declared here.
 */
public class BaseActivity extends Activity {
	private static final int REQUEST_CAMERA = 5;
	private static final int REQUEST_GALLERY = 7;

	/**
	 * Sent with uploads. Filled from ANDROID_ID in onCreate; some screens overwrite it.
	 */
	protected String deviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseSharedPreUtils.init(this);
		deviceId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * Called by the photo screens in onCreate (with themselves) and onDestroy (with null). The photo
	 * helpers below always start from the screen they are called on, so nothing needs keeping.
	 */
	public static void setCurrentActivity(Activity activity) {
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows nothing for a null or empty message.
	 */
	public void showToast(String msg) {
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Lets the user choose between the camera (result code 5) and the gallery (result code 7);
	 * either way the picture ends up in photoFile.
	 */
	public void userCarema(final File photoFile) {
		String[] items = { "拍照", "从相册选择" };
		new AlertDialog.Builder(this).setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							useOnlyCamera(photoFile);
						} else {
							pickFromGallery(photoFile);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Takes a picture with the camera into photoFile, result code 5.
	 */
	public void useOnlyCamera(File photoFile) {
		startActivityForResult(captureIntent(MediaStore.ACTION_IMAGE_CAPTURE, photoFile), REQUEST_CAMERA);
	}

	private void pickFromGallery(File photoFile) {
		startActivityForResult(galleryIntent(photoFile), REQUEST_GALLERY);
	}

	/**
	 * The camera intent (picture or video action) writing what it takes into photoFile.
	 */
	public static Intent captureIntent(String action, File photoFile) {
		Uri uri = Uri.fromFile(photoFile);
		Intent intent = new Intent(action);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Given here, the output clip keeps the platform from turning the file uri into a media
		// store entry on start (which creates photoFile empty and needs the media scanner).
		intent.setClipData(ClipData.newRawUri("", uri));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		return intent;
	}

	/**
	 * The gallery intent writing the picked and cropped picture into photoFile.
	 */
	public static Intent galleryIntent(File photoFile) {
		return cropInPlace(new Intent(Intent.ACTION_GET_CONTENT), Uri.fromFile(photoFile));
	}

	/**
	 * The crop intent for the picture at uri, writing the result back into the same uri. The
	 * caller starts it with result code 25. mode is not used (callers always pass 1).
	 */
	public Intent crop(int mode, Uri uri) {
		return cropInPlace(new Intent("com.android.camera.action.CROP"), uri);
	}

	private static Intent cropInPlace(Intent intent, Uri uri) {
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		return intent;
	}
}
