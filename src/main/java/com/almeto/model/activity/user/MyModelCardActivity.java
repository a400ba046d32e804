/*
 * Lists the model cards of one user, read from the "userId" extra, and lets them be viewed full
 * size or deleted. Each onResume refetches the cards from the server. A code-100 reply replaces
 * modelCardList, and initData creates the adapter once and then only notifies it. A delete that
 * succeeds on the server triggers the same fetch again, so the list always mirrors the server
 * after a change.
 */
package com.almeto.model.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.activity.share.SeeImageViewPagerActivity;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.ViewHolder;
import com.almeto.model.bean.ModelCard;
import com.almeto.model.bean.wrapper.EntityWrapper;
import com.almeto.model.bean.wrapper.ModelCardWrapper;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyModelCardActivity extends BaseActivity implements View.OnClickListener {

	ListView modelCardLV;
	ImageView backIV;
	String tag = "MyModelCardActivity";
	ModelCardAdapter modelCardAdapter;
	/**
	 * User whose cards are shown; stays 0 when the intent has no non-empty "userId" extra.
	 */
	int id;
	/**
	 * Replaced as a whole on each successful fetch; the adapter reads this field on every call, so
	 * the swap is picked up by notifyDataSetChanged.
	 */
	List<ModelCard> modelCardList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_model_card);
		
		Intent intent = getIntent();
		if(intent != null && !TextUtils.isEmpty(intent.getStringExtra("userId"))){
			// The extra arrives as a string and is parsed to the int that getModelCard takes.
			id = Integer.valueOf(intent.getStringExtra("userId"));
		}
		modelCardList = new ArrayList<ModelCard>();
		initView();
		
		bindEvent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}
	
	private void initView() {
		modelCardLV = (ListView) findViewById(R.id.modelCardLV);
		backIV = (ImageView) findViewById(R.id.backIV);
	}
	
	private void bindEvent(){
		backIV.setOnClickListener(this);
		
		modelCardLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the image viewer with a one-item list holding the card's big image,
				// starting at index 0; the thumbnail's own click listener below does the same.
				Intent i = new Intent(MyModelCardActivity.this,SeeImageViewPagerActivity.class);
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(modelCardList.get(position).getBig());
				i.putStringArrayListExtra("imageUrls", imageUrls);
				i.putExtra("currentItem", 0);
				startActivity(i);
			}
		});
	}
	
	private void getData(){
		ModelManager.getInstance().getDefaultUser().getModelCard(id, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				String back = responseString.trim();
				// Parsed with fastjson; a null wrapper, such as from an empty body, is ignored
				// with no message.
				ModelCardWrapper modelCardWrapper = JSON.parseObject(back, ModelCardWrapper.class);
				if(modelCardWrapper != null){
					if(modelCardWrapper.getCode() == 100){
						// The old list is emptied and then the field is pointed at the server's
						// list, so the adapter shows only the newest result.
						if(modelCardList != null){
							modelCardList.clear();
						}
						modelCardList = modelCardWrapper.getResult();
						initData();
					}else {
						showToast(modelCardWrapper.getMessage());
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.e(tag, "error="+responseString + "/" + "Throwable=" + throwable);
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private void initData() {
		// The adapter is attached once on the first successful fetch; later fetches only notify
		// it.
		if(modelCardAdapter == null){
			modelCardAdapter = new ModelCardAdapter();
			modelCardLV.setAdapter(modelCardAdapter);
		}
		modelCardAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Asks the server to delete one card by id; on code 100 shows a success toast and refetches,
	 * otherwise shows the server's message.
	 */
	private void deleteModelCard(String cardId){
		ModelManager.getInstance().getDefaultUser().deleteModelCard(cardId, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				String back = responseString.trim();
				EntityWrapper entityWrapper = JSON.parseObject(back, EntityWrapper.class);
				if(entityWrapper != null){
					if(entityWrapper.getCode() == 100){
						showToast(R.string.operatote_success);
						getData();
					}else {
						showToast(entityWrapper.getMessage());
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.e(tag, "error="+responseString + "/" + "Throwable=" + throwable);
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIV:
			finish();
			break;
		default:
			break;
		}
	}
	
	class ModelCardAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return (modelCardList != null) ? modelCardList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (modelCardList != null) ? modelCardList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return (modelCardList != null)? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The card is captured as final so the click listeners below act on this row's card
			// even after the view is recycled.
			final ModelCard modelCard = modelCardList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(MyModelCardActivity.this).inflate(R.layout.model_card_listview_item, null);
			}
			ImageView modelCardIV = (ImageView) ViewHolder.get(convertView, R.id.modelCardIV);
			ImageView deleteModelCardIV = (ImageView) ViewHolder.get(convertView, R.id.deleteModelCardIV);
			TextView modelCardTV = (TextView) ViewHolder.get(convertView, R.id.modelCardTV);
			
			// Options are built anew for each row: a placeholder while loading or for an empty
			// URL, a user icon on failure, RGB_565 decoding, and caching in memory and on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.dynamic_image)           	// 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.dynamic_image) 			// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.user_icon)       				// 设置图片加载或解码过程中发生错误显示的图片      
			.bitmapConfig(Bitmap.Config.RGB_565)						// 设置图片的解码类型
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)			//设置图片以如何的编码方式显示
			.cacheInMemory(true)                        				// 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)                          				// 设置下载的图片是否缓存在SD卡中
			.build();													// 创建配置过得DisplayImageOption对象
			
			// The list shows the small image; the full-size viewer gets the big one.
			ImageLoader.getInstance().displayImage(modelCard.getSmall(), modelCardIV, options);
			
			modelCardIV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(MyModelCardActivity.this,SeeImageViewPagerActivity.class);
					ArrayList<String> imageUrls = new ArrayList<String>();
					imageUrls.add(modelCard.getBig());
					i.putStringArrayListExtra("imageUrls", imageUrls);
					i.putExtra("currentItem", 0);
					startActivity(i);
				}
			});
			deleteModelCardIV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MyModelCardActivity.this)
					.setTitle("提示").setMessage("确认删除?");
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Deletion runs only on the confirm button; the list changes after the
							// server replies and the cards are fetched again.
							deleteModelCard(modelCard.getId());
						}
					});
					builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					builder.show();
				}
			});
			// Cards are labelled by display order, not by id: the first row gets the
			// model_card_text string followed by 1, the second by 2.
			modelCardTV.setText(getResources().getString(R.string.model_card_text)+(position+1));
			return convertView;
		}
		
	}

}
