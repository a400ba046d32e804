/*
 * Shows a paged pull-to-refresh list of dynamic posts for the user id passed in the intent.
 * onCreate reads "UID" and "isother", binds listeners, and then initData builds the adapter and
 * loads the first page. loadFirstPage resets lastId to 0, and loadNextPage reuses the lastId left
 * by the last non-empty page. Each has its own callback, and both pass replies to
 * refreshDynamicListData, which clears the list only while lastId is 0 and then stores the new
 * cursor. The noData view is shown when a first page comes back empty.
 */
package com.almeto.model.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.ModelUtils;
import com.almeto.model.bean.DynamicBean;
import com.almeto.model.bean.wrapper.DynamicListWrapper;
import com.almeto.model.fragment.adapter.DynamicListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyShareActivity extends BaseActivity {

	ImageView backIV;
	private PullToRefreshListView pullToLv;
	private List<DynamicBean> dynamicList;
	private DynamicListAdapter dynamicListAdapter;
	private String tag = "MyShareActivity";
	TextView noData;
	// 最后一条动态id
	private int lastId;
	/**
	 * User whose posts are listed; 0 when the intent or its "UID" extra is missing.
	 */
	private int uid;
	/**
	 * Read from the "isother" extra and passed to the adapter.
	 */
	private boolean isother=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_share);
		Intent intent=getIntent();
		if(intent!=null){
			uid=intent.getIntExtra("UID", 0);
			isother=intent.getBooleanExtra("isother", false);
		}else
			uid=0;
		initView();
		bindEvent();
		initData();
		
	}

	private void initView() {
		backIV = (ImageView) findViewById(R.id.backIV);
		pullToLv = (PullToRefreshListView) findViewById(R.id.shareListLv);
		noData=(TextView)findViewById(R.id.noData);
	}

	private void initData() {
		dynamicList = new ArrayList<DynamicBean>();
		// The adapter is given this list; later code changes the same list and then calls
		// notifyDataSetChanged.
		dynamicListAdapter = new DynamicListAdapter(this, dynamicList, 1,isother);
		pullToLv.setAdapter(dynamicListAdapter);
		loadFirstPage();
	}
	/*
	 * 首次加载动态
	 */
	private void loadFirstPage() {
		// Resetting the cursor before the request is what makes refreshDynamicListData clear the
		// rows instead of appending.
		lastId = 0;
		ModelManager.getInstance().getDefaultDynamicShare()
				.getPersonalDynamic(lastId, uid, personalDynamicFirstPageCallBack);
	}
	/**
	 * 加载下页动态
	 */
	private void loadNextPage() {
		// A reply with no posts leaves lastId unchanged, so another pull-up sends the same cursor
		// again.
		ModelManager.getInstance().getDefaultDynamicShare()
        .getPersonalDynamic(lastId, uid, personalDynamicNextPageCallBack);
	}

	/**
	 * Callers check that getResult is non-null before calling. Example: a first page of 10 posts
	 * with lastId 0 clears the list, adds the 10 posts and stores the reply's lastId; the next
	 * page is then appended.
	 */
	private void refreshDynamicListData(DynamicListWrapper dynamicListWrapper) {
		List<DynamicBean> dynamics = dynamicListWrapper.getResult().getList();
		if (dynamics != null && dynamics.size() > 0) {
			// 加载首页数据时 将list数据清空. lastId 1 (the last page) is kept as the cursor too: a
			// pull-up then gets an empty page.
			if (lastId == 0) {
				dynamicList.clear();
			}
			// The cursor moves only when posts arrived, so an empty reply cannot reset it.
			lastId = dynamicListWrapper.getResult().getLastId();
			// 追加数据
			dynamicList.addAll(dynamics);
			dynamicListAdapter.notifyDataSetChanged();
		}
	}

	private void bindEvent() {
		backIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pullToLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(MyShareActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadFirstPage();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				 loadNextPage();
			}
		});
	}

	 /**
	  * First-page callback; every path ends the refresh indicator.
	  */
	 TextHttpResponseHandler personalDynamicFirstPageCallBack = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			Log.e(tag, "error=" + responseString + "/Throwable=" + throwable);
			Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
			pullToLv.onRefreshComplete();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			String back = responseString.trim();
			DynamicListWrapper dynamicListWrapper = JSON.parseObject(back, DynamicListWrapper.class);
			if (dynamicListWrapper != null) {
				if (dynamicListWrapper.getCode() == 100) {
					// An empty first page (or none) shows noData and empties the list, which
					// refreshDynamicListData would leave as it was.
					if(dynamicListWrapper.getResult() != null && dynamicListWrapper.getResult().getList() != null
							&& dynamicListWrapper.getResult().getList().size()>0){
						noData.setVisibility(View.GONE);
						refreshDynamicListData(dynamicListWrapper);
					}else{
						noData.setVisibility(View.VISIBLE);
						dynamicList.clear();
						dynamicListAdapter.notifyDataSetChanged();
					}
				} else {
					// For a code other than 100, the server message is shown if there is one, and
					// the list is left as it was.
					if (!ModelUtils.isNullOrEmpty(dynamicListWrapper.getMessage()))
						Toast.makeText(MyShareActivity.this, dynamicListWrapper.getMessage() + "", Toast.LENGTH_SHORT).show();
				}
			}
			pullToLv.onRefreshComplete();
		}
	};

	 /**
	  * Next-page callback. Unlike the first-page callback, it keeps the current rows when a page
	  * is empty.
	  */
	 TextHttpResponseHandler personalDynamicNextPageCallBack = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			Log.e(tag, "error=" + responseString + "/Throwable=" + throwable);
			Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
			pullToLv.onRefreshComplete();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			String back = responseString.trim();
			DynamicListWrapper dynamicListWrapper = JSON.parseObject(back, DynamicListWrapper.class);
			if (dynamicListWrapper != null) {
				if (dynamicListWrapper.getCode() == 100) {
					// noData is hidden whenever a result is present, even one with no posts.
					if (dynamicListWrapper.getResult() != null) {
						noData.setVisibility(View.GONE);
						refreshDynamicListData(dynamicListWrapper);
					}else{
						noData.setVisibility(View.VISIBLE);
					}
				} else {
					if (!ModelUtils.isNullOrEmpty(dynamicListWrapper.getMessage())) {
						Toast.makeText(MyShareActivity.this, dynamicListWrapper.getMessage() + "", Toast.LENGTH_SHORT).show();
					}
				}
			}
			pullToLv.onRefreshComplete();
		}
	};

}
