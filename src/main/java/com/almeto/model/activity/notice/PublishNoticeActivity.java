/*
 * Collects a notice form (title, end date, body text, city, address, up to three profession types
 * with rewards and up to three photos) and submits it to the server. Tapping a photo slot records
 * the slot number in ImageIndex and a new photoFile before the camera starts. onActivityResult
 * later reads both to resize and save the picture, swap that slot's entry in imageList and show
 * it. On submit, an empty imageList goes straight to publishNotice with an empty picture string.
 * Otherwise uploadImage sends the photos first and calls publishNotice from its success callback
 * with the server's result as JSON.
 */
package com.almeto.model.activity.notice;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.activity.ModelActivity;
import com.almeto.model.activity.login.CityActivity;
import com.almeto.model.activity.login.ProfressionTypeActivity;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishNoticeActivity extends BaseActivity implements View.OnClickListener{
	
	EditText subjectET;
	EditText locationET;
	EditText noticeContentET;
	TextView noticeOverTimeTextTV;
	TextView noticeAreaTextTV;
	RelativeLayout noticeOverTimeRl;
	RelativeLayout noticeAreaRL;
	TextView noticeProfessTV;
	FrameLayout examplePhotoOneFL;
	FrameLayout examplePhotoTwoFL;
	FrameLayout examplePhotoThreeFL;
	ImageView backIV;
	ImageView photoOneIV;
	ImageView photoTwoIV;
	ImageView photoThreeIV;
	DisplayImageOptions options;
	BitmapUtils bitmapUtils;
	/**
	 * Replaced on every slot tap; the camera and crop results are read back from this file, not
	 * from the returned Intent.
	 */
	File photoFile;
	/**
	 * Paths of saved, resized photos, at most one per filled slot; its size alone decides on
	 * submit whether an upload runs first.
	 */
	List imageList;
	/**
	 * Profession type ids from the type picker (request 9), in the same order as nameList and the
	 * one/two/three rows; null until that picker returns.
	 */
	List typeList;
	List nameList;
	LinearLayout professionOneLL;
	LinearLayout professionTwoLL;
	LinearLayout professionThreeLL;
	ProgressBar httpProgress;
	
	LinearLayout professionTypeSelectLL;
	TextView professionOneTV;
	TextView professionTwoTV;
	TextView professionThreeTV;
	EditText professionOnePriceET;
	EditText professionTwoPriceET;
	EditText professionThreePriceET;
	LinearLayout submitLL;
	RelativeLayout noticeProfesstionRL;
	/**
	 * Slot 1 to 3 of the last photo tap, read when the camera result arrives; it stays 0 until the
	 * first tap.
	 */
	int ImageIndex;
	/**
	 * The imageList entry each slot (1, 2 or 3) shows, so a retaken photo replaces its slot's entry.
	 */
	String[] slotImages = new String[4];
	String tag = "PublishNoticeActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_notice);
		options = ModelUtils.initUserIconOption();
		
		initView();
		bindEvent();
		
		// Starts empty, so a submit with no photos skips the upload.
		imageList = new ArrayList();
		
		bitmapUtils = UIHelper.imageConfig(this);
		// Paired with the reset to null in onDestroy.
		setCurrentActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setCurrentActivity(null);
	}
	
	/**
	 * end_time is the text the date picker wrote ("year/month/day"), address is the city label and
	 * address_area the free text. Types are sent only when the picker has returned. The response
	 * handler hides the progress bar on every outcome.
	 */
	public void publishNotice(String pic) throws JSONException{
		
		String title = subjectET.getText().toString();
		String end_time = noticeOverTimeTextTV.getText().toString();
		String content = noticeContentET.getText().toString();
		String address = noticeAreaTextTV.getText().toString();
		String address_area = locationET.getText().toString();
		 
		// Stays empty when no profession type was picked.
		String type = "";
		if(typeList != null){
			List list = new ArrayList();
			JSONArray typeJSONArray = new JSONArray();
			for(int index = 0; index < typeList.size(); index++){
				
				// Index 0 and 1 pair with the first and second price fields; the else branch takes
				// every index from 2 up, pairing it with the third.
				if(index == 0){
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("id", typeList.get(index));
					jsonObject.put("reward", professionOnePriceET.getText().toString());
					// Each object goes in as a string, so the array holds quoted, escaped JSON
					// text rather than nested objects.
					typeJSONArray.put(jsonObject.toString());
				}else if(index == 1){
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("id", typeList.get(index));
					jsonObject.put("reward", professionTwoPriceET.getText().toString());
					typeJSONArray.put(jsonObject.toString());
					
				}else{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("id", typeList.get(index));
					jsonObject.put("reward", professionThreePriceET.getText().toString());
					typeJSONArray.put(jsonObject.toString());
				}
			}
			
			// Unwraps the quoted objects: ["{\"id\":\"5\",\"reward\":\"100\"}"] loses its
			// backslashes, then "\"{" and "}\"" become "{" and "}", giving
			// [{"id":"5","reward":"100"}].
			type = typeJSONArray.toString().replace("\\", "").replace("\"{", "{").replace("}\"", "}");
		}
	
		
		ModelManager.getInstance().getDefaultNotice().publishNotice(title, end_time, content, address_area, pic, address, type, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				EntityWrapper entityWrapper  = null;
				// Parsed with fastjson; code 100 means the notice was accepted, any other code
				// shows the server's message and leaves the form open.
				entityWrapper = JSON.parseObject(responseString.trim(), EntityWrapper.class);
				if(entityWrapper.getCode() == 100){
					showToast(R.string.operatote_success);
					httpProgress.setVisibility(View.GONE);
					// The extra "notice" is sent under the same key; finish only marks this screen
					// to close, so the start that follows still runs.
					Intent intent = new Intent(PublishNoticeActivity.this,ModelActivity.class);
					intent.putExtra("notice", "notice");
					finish();
					startActivity(intent);
					
				}else{
					httpProgress.setVisibility(View.GONE);
					showToast(entityWrapper.getMessage());
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Logs the body and cause, then shows a generic network error; the form keeps its
				// contents for another try.
				Log.e(tag, "error="+responseString+"/Throwable="+throwable);
				httpProgress.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
			}
		});
	
		
	}
	
	/**
	 * Any index other than 1 or 2, including 0, is shown in the third ImageView.
	 */
	private void showImage(int imageIndex,String imageurl){
		if(imageIndex == 1){
			bitmapUtils.display(photoOneIV, imageurl);
		}else if(imageIndex == 2){
			bitmapUtils.display(photoTwoIV, imageurl);
		}else{
			bitmapUtils.display(photoThreeIV, imageurl);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
		// Request 5 passes the photo file to crop; its result comes back as request 25, and
		// nothing happens if crop returns null.
		if(requestCode == 5 && resultCode == RESULT_OK){
			Intent caremaIntent = crop(1,Uri.fromFile(photoFile.getAbsoluteFile()));
			if (caremaIntent != null) {
				startActivityForResult(caremaIntent,25);
			}
			
		}else if(requestCode == 7 && resultCode == RESULT_OK){
			
			if(photoFile != null){
				
				// Decoded with bounds of 640 by 960 before being saved. The result replaces the
				// slot's earlier photo in imageList.
				Bitmap photo = ImageUtils.decodeFromFile(photoFile, 640, 960);
				String smallUrl = SaveImage.saveImageToGallery(this, photo);
				// On a slot's first photo slotImages holds null, so nothing is removed. On a
				// retake the old path goes and the new one is appended, so imageList keeps
				// time-taken order, not slot order.
				imageList.remove(slotImages[ImageIndex]);
				slotImages[ImageIndex] = smallUrl;
				imageList.add(smallUrl);
				showImage(ImageIndex,smallUrl);
			}
		}else if(requestCode == 25 && resultCode == RESULT_OK){
			
			if(photoFile != null){
				
				// Same steps as the request 7 branch, reading photoFile again after the crop.
				Bitmap photo = ImageUtils.decodeFromFile(photoFile, 640, 960);
				String smallUrl = SaveImage.saveImageToGallery(this, photo);
				imageList.remove(slotImages[ImageIndex]);
				slotImages[ImageIndex] = smallUrl;
				imageList.add(smallUrl);
				showImage(ImageIndex,smallUrl);
		
			}
		}else if(requestCode == 11 && data != null){
			noticeAreaTextTV.setText(data.getStringExtra("city"));
		}else if(requestCode == 9 && data != null){
			// Both lists are replaced wholesale; ids and names are read by the same index. Sizes 1
			// to 3 set row visibility, while any other size leaves the rows as they were.
			typeList = data.getStringArrayListExtra("notice_job_type");
			nameList = data.getStringArrayListExtra("notice_job_name");
			if(typeList.size() == 1){
				professionOneLL.setVisibility(View.VISIBLE);
				professionTwoLL.setVisibility(View.GONE);
				professionThreeLL.setVisibility(View.GONE);
				
				
			}else if(typeList.size() == 2){
				professionOneLL.setVisibility(View.VISIBLE);
				professionTwoLL.setVisibility(View.VISIBLE);
				professionThreeLL.setVisibility(View.GONE);
			}else if(typeList.size() == 3){
				professionOneLL.setVisibility(View.VISIBLE);
				professionTwoLL.setVisibility(View.VISIBLE);
				professionThreeLL.setVisibility(View.VISIBLE);
			}
		
			// Shows the selection block and copies up to three names into their rows; a later pick
			// with fewer types does not clear the labels of hidden rows.
			if(typeList != null && typeList.size() > 0){
				professionTypeSelectLL.setVisibility(View.VISIBLE);
				
				for(int i = 0 ; i < typeList.size();i++){
					if(i==0){
						professionOneTV.setText((String)nameList.get(i));
					}
					if(i==1){
						professionTwoTV.setText((String)nameList.get(i));
						
					}
					if(i == 2){
						professionThreeTV.setText((String)nameList.get(i));
					}
				}
				
			}
		}
		// The base class is told last, after the form fields are updated.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Must run before bindEvent, which attaches listeners to these views.
	 */
	private void initView(){
		
		backIV = (ImageView) findViewById(R.id.backIV);
		subjectET = (EditText) findViewById(R.id.subjectET);
		locationET = (EditText) findViewById(R.id.locationET);
		noticeContentET = (EditText) findViewById(R.id.noticeContentET);
		noticeOverTimeTextTV = (TextView) findViewById(R.id.noticeOverTimeTextTV);
		noticeAreaTextTV = (TextView) findViewById(R.id.noticeAreaTextTV);
		noticeOverTimeRl = (RelativeLayout) findViewById(R.id.noticeOverTimeRL);
		noticeAreaRL = (RelativeLayout) findViewById(R.id.noticeAreaRL);
		noticeProfessTV = (TextView) findViewById(R.id.noticeProfessTV);
		examplePhotoOneFL = (FrameLayout) findViewById(R.id.examplePhotoOneLL);
		examplePhotoTwoFL = (FrameLayout) findViewById(R.id.examplePhotoTwoLL);
		examplePhotoThreeFL = (FrameLayout) findViewById(R.id.examplePhotoThreeLL);
		
		photoOneIV = (ImageView) findViewById(R.id.photoOneIV);
		photoTwoIV = (ImageView) findViewById(R.id.photoTwoIV);
		photoThreeIV = (ImageView) findViewById(R.id.photoThreeIV);
		professionTypeSelectLL = (LinearLayout) findViewById(R.id.professionTypeSelectLL);
		professionOneTV = (TextView) findViewById(R.id.professionOneTV);
		professionTwoTV = (TextView) findViewById(R.id.professionTwoTV);
		professionThreeTV = (TextView) findViewById(R.id.professionThreeTV);
		professionOnePriceET = (EditText) findViewById(R.id.professionOnePriceET);
		professionTwoPriceET = (EditText) findViewById(R.id.professionTwoPriceET);
		professionThreePriceET = (EditText) findViewById(R.id.professionThreePriceET);
		submitLL = (LinearLayout) findViewById(R.id.submitLL);
		noticeProfesstionRL = (RelativeLayout) findViewById(R.id.noticeProfesstionRL);
		httpProgress = (ProgressBar) findViewById(R.id.httpProgress);
		professionOneLL = (LinearLayout) findViewById(R.id.professionOneLL);
		professionTwoLL = (LinearLayout) findViewById(R.id.professionTwoLL);
		professionThreeLL = (LinearLayout) findViewById(R.id.professionThreeLL);
	}
	
	
	/**
	 * The chosen image comes back to onActivityResult under whatever request code is passed here.
	 */
	private void selectExamlePhoto(int requestCode){
		
		Intent  intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, requestCode);
		
	}
	
	private String getPhoto(Intent data){
		// 获得图片的uri 
		Uri originalUri = data.getData();
		
		String img_url = null;
		// 查询选择图片
		
		String[] imgs = { MediaStore.Images.Media.DATA };
		// 获取游标
		Cursor cursor = managedQuery(originalUri, imgs, null, null,null);
		// 如果游标不为空
		if (cursor != null) {
			// 游标移到第一条记录
			cursor.moveToFirst();
			int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			img_url = cursor.getString(index);
		} else {
			img_url = originalUri.getPath();
		}
		Uri uri = Uri.fromFile(new File(img_url));
		
		return uri.toString();
	}
	
	/**
	 * All clickable views share this activity as listener, and onClick dispatches by view id.
	 */
	private void bindEvent(){
		backIV.setOnClickListener(this);
		noticeOverTimeRl.setOnClickListener(this);
		noticeAreaRL.setOnClickListener(this);
		examplePhotoOneFL.setOnClickListener(this);
		examplePhotoTwoFL.setOnClickListener(this);
		examplePhotoThreeFL.setOnClickListener(this);
		noticeProfesstionRL.setOnClickListener(this);
		submitLL.setOnClickListener(this);
		
		// Only warns: once the text passes 1000 characters a toast appears on each further edit,
		// but the text is not cut.
		noticeContentET.addTextChangedListener(new TextWatcher() {
		    private CharSequence temp;  
		    private int selectionStart ;  
		    private int selectionEnd ;  
		    private boolean isEdit = true;  
		  
		    @Override  
		    public void beforeTextChanged(CharSequence s, int start, int count,int after) {  
		        temp = s;  
		    }  
		  
		    @Override  
		    public void onTextChanged(CharSequence s, int start, int before,int count) {  
		  
		    }  
		  
		    @Override  
		    public void afterTextChanged(Editable s) {  
		  
		        selectionStart = noticeContentET.getSelectionStart();  
		        selectionEnd = noticeContentET.getSelectionEnd();  
		        if (temp.length() > 1000) {  
		            Toast.makeText(PublishNoticeActivity.this,  
		                    R.string.max_length,  
		                    Toast.LENGTH_SHORT).show();  
		  
		        }  
		    }  
		});
	
	}
	
	/**
	 * 上传图片
	 * 
	 * @param filePath
	 */


	private void uploadImage(List filePath) {
		// Sends every path in one multi-file request tagged with deviceId. Publishing happens only
		// inside the success callback, so the notice is never sent when the upload fails.
		ModelManager.getInstance()
				.getDefaultUploadClient().uploadMutilImage(deviceId,filePath,
						new RequestCallBack<String>() {
							
							@Override
							public void onStart() {
								// Shown at upload start and hidden by whichever callback ends the
								// chain, here or in publishNotice.
								httpProgress.setVisibility(View.VISIBLE);
								
								Log.i("uploadLog", "onStart");
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								

								Log.i("uploadLog", "onLoading");
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								
								String back = responseInfo.result;
								if(!TextUtils.isEmpty(back)){
									UploadFileWrapper uploadFileWrapper = JSON.parseObject(back, UploadFileWrapper.class);
									if(uploadFileWrapper.getCode() == 100){
										 // Whatever getResult returns is re-serialized by fastjson
										 // into the pic string the notice request carries.
										 String pic = JSON.toJSONString(uploadFileWrapper.getResult());
										 try {
										publishNotice(pic);
									} catch (JSONException e) {
										e.printStackTrace();
									}
										
									}else{
										httpProgress.setVisibility(View.GONE);
										  showToast(uploadFileWrapper.getMessage());
										
									}
									
								}
								
								

								Log.i("uploadLog", "onSuccess-->"
										+ responseInfo.result);
								
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// Hides progress and warns; imageList is kept, so pressing submit
								// again re-uploads the same photos.
								httpProgress.setVisibility(View.GONE);
								Log.i("uploadLog", "onFailure————>"
										+ error.getMessage());
								Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
							}
						});
	}
	
	/**
	 * Opens on today's date. monthOfYear is 0-based, so month index 2 with day 5 is written as
	 * year/3/5, without zero padding.
	 */
	private void createDataPicker(){
		 DatePickerDialog  dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				noticeOverTimeTextTV.setText(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
			
			}
		}, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		 dialog.show();
	}
	
	

	@Override
	public void onClick(View v) {
		// For the photo slots, ImageIndex and photoFile must be set before userCarema runs,
		// because the result handlers read both when the camera returns.
		switch (v.getId()) {
		case R.id.backIV:
			finish();
			break;
		case R.id.examplePhotoOneLL:
		
			ImageIndex = 1;
			photoFile = ModelUtils.createImageFile();
			userCarema(photoFile);
			break;
		case R.id.submitLL:
			// With no photos the notice is published at once with an empty pic; otherwise the
			// upload runs first and publishes on success.
			if(imageList.size() == 0){
				try {
					publishNotice("");
				} catch (JSONException e) {
				
					e.printStackTrace();
				}
			}else{
		
				uploadImage(imageList);
				
			}
			break;
		case R.id.noticeOverTimeRL:
			createDataPicker();
			break;
		case R.id.noticeAreaRL:
			Intent cityIntent = new Intent(this,CityActivity.class);
			startActivityForResult(cityIntent, 11);
			break;
		case R.id.noticeProfesstionRL:
			Intent typeIntent = new Intent(this,ProfressionTypeActivity.class);
			startActivityForResult(typeIntent, 9);
			break;
		case R.id.examplePhotoTwoLL:
		
			ImageIndex = 2;
			photoFile = ModelUtils.createImageFile();
			userCarema(photoFile);
			break;
		case R.id.examplePhotoThreeLL:
		
			ImageIndex = 3;
			photoFile = ModelUtils.createImageFile();
			userCarema(photoFile);
			break;
		}
	}
}
