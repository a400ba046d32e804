/*
 * Shows a pull-to-refresh list of the users returned by the user model's getFollowMe request for
 * the uid passed in the launching intent, one page at a time. onCreate runs initView, which binds
 * views and refresh gestures, before initData, which builds the shared row list and adapter and
 * requests the first page. A pull-down calls loadFirstPage with the cursor reset to 0, and a
 * pull-up calls loadNextPage with the last stored cursor. Both response handlers parse a
 * ModeInfoListWrapper and pass a successful result to refreshModelList. That method advances
 * lastId and changes the same list instance the adapter draws from.
 */
package com.almeto.model.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.activity.user.adapter.UserListAdapter;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.ModelUtils;
import com.almeto.model.bean.ModelDetailBean;
import com.almeto.model.bean.wrapper.ModeInfoListWrapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class UserFollowMeListActivity extends BaseActivity implements View.OnClickListener{

	private TextView explainTV;
	private ImageView backIV;
	private PullToRefreshListView mListView;
	/**
	 * Log tag used by both failure handlers.
	 */
	private String tag = "UserAttentionActivity";
	/**
	 * The same instance is handed to the adapter, so rows change here and are then shown by
	 * notifyDataSetChanged.
	 */
	private List<ModelDetailBean> modelList;
	private UserListAdapter adapter;
	/**
	 * Paging cursor sent with each request; 0 asks for the first page, and every successful result
	 * overwrites it.
	 */
	private int lastId;
	private int uid;
	/**
	 * True while the latest request is a first-page load; refreshModelList reads it to decide
	 * whether to replace or append rows.
	 */
	private boolean isPull;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_attention_list);
		initView();
		initData();
	}
	private void initView(){
		explainTV = (TextView)findViewById(R.id.explainTV);
		backIV = (ImageView)findViewById(R.id.backIV);
		mListView = (PullToRefreshListView)findViewById(R.id.professionModelListLv);
		explainTV.setText(R.string.fans);
		backIV.setOnClickListener(this);
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadFirstPage();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadNextPage();
			}
		});
	}
	private void initData(){
		// Falls back to 0 when the intent has no "uid" extra; enterActivity always sets one.
		uid = getIntent().getIntExtra("uid", 0);
		modelList = new ArrayList<ModelDetailBean>();
		adapter = new UserListAdapter(this, modelList);
		// Needs mListView, so initView must have run first.
		mListView.setAdapter(adapter);
		loadFirstPage();
	}
	private void loadFirstPage(){
		// Resetting the cursor makes the request start from the first page, not after the rows
		// already shown.
		lastId = 0;
		isPull = true;
		ModelManager.getInstance().getDefaultUser().getFollowMe(lastId, uid, attentionListFirstCallBack);
	}
	private void loadNextPage(){
		isPull = false;
		// Reuses the cursor stored by the previous successful response.
		ModelManager.getInstance().getDefaultUser().getFollowMe(lastId, uid, attentionNextPageCallBack);
	}
	/**
	 * Has the same body as attentionNextPageCallBack; refreshModelList tells the pages apart by
	 * isPull, not by which handler ran.
	 */
	TextHttpResponseHandler attentionListFirstCallBack = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			Log.e(tag, "error="+responseString+"/Throwable="+throwable);
			Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
			mListView.onRefreshComplete();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			String back = responseString.trim();
			ModeInfoListWrapper modeInfoListWrapper = JSON.parseObject(back, ModeInfoListWrapper.class);
			if(modeInfoListWrapper != null){
				// Only code 100 with a non-null result changes the list; any other code just shows
				// the server message when it has one.
				if(modeInfoListWrapper.getCode() == 100){
					if(modeInfoListWrapper.getResult()!= null){
						refreshModelList(modeInfoListWrapper);
					}
				}else{
					if(!ModelUtils.isNullOrEmpty(modeInfoListWrapper.getMessage())){
						Toast.makeText(UserFollowMeListActivity.this, modeInfoListWrapper.getMessage()+"", Toast.LENGTH_SHORT).show();
					}
				}
			}
			// Reached on every successful HTTP response, including unparsable or non-100 bodies,
			// so the pull indicator always stops there (and in onFailure).
			mListView.onRefreshComplete();
		}
	};
	TextHttpResponseHandler attentionNextPageCallBack = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			Log.e(tag, "error="+responseString+"/Throwable="+throwable);
			Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
			mListView.onRefreshComplete();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			String back = responseString.trim();
			ModeInfoListWrapper modeInfoListWrapper = JSON.parseObject(back, ModeInfoListWrapper.class);
			if(modeInfoListWrapper != null){
				if(modeInfoListWrapper.getCode() == 100){
					if(modeInfoListWrapper.getResult()!= null){
						refreshModelList(modeInfoListWrapper);
					}
				}else{
					if(!ModelUtils.isNullOrEmpty(modeInfoListWrapper.getMessage())){
						Toast.makeText(UserFollowMeListActivity.this, modeInfoListWrapper.getMessage()+"", Toast.LENGTH_SHORT).show();
					}
				}
			}
			mListView.onRefreshComplete();
		}
	};
	private void refreshModelList(ModeInfoListWrapper modeInfoListWrapper){
		List<ModelDetailBean> models = modeInfoListWrapper.getResult().getList();
		// The cursor advances even when the page's list is null, so the next pull-up continues
		// from the new value.
		lastId = modeInfoListWrapper.getResult().getLastId();
		// Example: a pull-up returning 0 models skips the block and the rows stay, while a
		// pull-down returning 0 models enters it and empties the list.
		if(models!=null && (isPull || models.size()>0)){
			// Rows are cleared for a first page (a pull-down reload, even an empty one) or a
			// returned cursor of 0. An empty next page leaves the current rows as they are.
			if(isPull || lastId == 0){
				modelList.clear();
			}
			modelList.addAll(models);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIV:
			onBackPressed();
			break;
		}
	}
	/**
	 * Starts this screen with the "uid" extra that initData reads.
	 */
	public static void enterActivity(Activity pActivity,int uid){
		Intent i = new Intent(pActivity, UserFollowMeListActivity.class);
		i.putExtra("uid", uid);
		pActivity.startActivity(i);
	}
}
