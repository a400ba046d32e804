/*
 * Drives a pull-to-refresh list of model profiles inside a fragment's view: the constructor finds
 * the views, adds a search header, binds clicks and requests the first page. Pages come from
 * ModelManager's default model by lastId, userType and grade; lastId is 0 for the first page and
 * afterwards takes the value the server returns, so each pull-up asks for the page after the last
 * one loaded. Both response handlers parse the JSON into ModeInfoListWrapper, accept code 100,
 * append rows through refreshModelList and then stop the refresh indicator. The first-page handler
 * clears the list before appending, which turns a pull-down into a full reload.
 */
package com.almeto.model.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.activity.ModelActivity;
import com.almeto.model.activity.SearchModelActivity;
import com.almeto.model.activity.user.UserDetailForOtherActivity;
import com.almeto.model.base.ModelUtils;
import com.almeto.model.bean.ModelDetailBean;
import com.almeto.model.bean.wrapper.ModeInfoListWrapper;
import com.almeto.model.fragment.adapter.ModelListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Title: BaseModelList
 */
public class BaseModelList {
	private String tag = "BaseModelList";
	private ModelActivity activity;
	private Fragment fragment;
	private PullToRefreshListView pullToLv;
	private ListView professionModelListLv;
	private ModelListAdapter adapter;
	private TextView explainTV;
	private ImageView backIV,noticeRefreshIV;
	private LinearLayout searchLL;
	private List<ModelDetailBean> modelList;
	private View view;
	
	/**
	 * Paging position sent to the server: 0 asks for the first page, otherwise it is the lastId
	 * from the latest successful response.
	 */
	private int lastId;
	/**
	 * userType and grade are sent with each page request and passed unchanged to the adapter and
	 * the search screen.
	 */
	private int userType;
	private int grade = -1;
	/**
	 * initView must run before initData, because initData sets the adapter on the list view that
	 * initView looks up.
	 */
	public BaseModelList(ModelActivity activity, Fragment fragment, 
			View view, int userType, int grade){
		lastId =0;
		this.activity = activity;
		this.fragment = fragment;
		this.view = view;
		this.userType = userType;
		this.grade = grade;
		initView();
		initData();
	}
	/**
	 * 初始化视图
	 */
	private void initView(){
		explainTV = (TextView)view.findViewById(R.id.explainTV);
		backIV = (ImageView) view.findViewById(R.id.backIV);
		noticeRefreshIV = (ImageView) view.findViewById(R.id.noticeRefreshIV);
		pullToLv = (PullToRefreshListView)view.findViewById(R.id.professionModelListLv);
		professionModelListLv = pullToLv.getRefreshableView();
		// The header is added before initData sets the adapter; on older Android versions
		// addHeaderView after setAdapter throws.
		professionModelListLv.addHeaderView(initHeaderView());
		bindEvent();
	}
	
	private View initHeaderView(){
		View headerView = LayoutInflater.from(activity).inflate(R.layout.profession_model_listview_header, null);
		searchLL = (LinearLayout)headerView.findViewById(R.id.searchLL);
		searchLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search screen receives this list's userType and grade as extras.
				Intent searchModel = new Intent(activity, SearchModelActivity.class);
				searchModel.putExtra("userType", userType);
				searchModel.putExtra("grade", grade);
				activity.startActivity(searchModel);
			}
		});
		return headerView;
	}
	
	/**
	 * 绑定事件
	 */
	private void bindEvent(){
		backIV.setOnClickListener(onClickListener);
		noticeRefreshIV.setOnClickListener(onClickListener);
		pullToLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (modelList!=null&&modelList.size()>0) {
					// position counts header rows too, so subtracting getHeaderViewsCount() gives
					// the index into modelList; with 2 headers, position 5 opens modelList.get(3).
					ModelDetailBean bean = modelList.get(position-pullToLv.getRefreshableView().getHeaderViewsCount());
					Intent userIntent = new Intent(activity,UserDetailForOtherActivity.class);
					userIntent.putExtra("uid", bean.getId());
					activity.startActivity(userIntent);
				}
			}
		});
		// OnRefreshListener2 tells the two gestures apart: pull-down reloads from lastId 0,
		// pull-up continues from the stored lastId.
		pullToLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadFirstPage();
				Log.i("jim","下拉---刷新");
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadNextPage();
				Log.i("jim","上拉----刷新");
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// modelList is handed to the adapter here and later only changed in place by clear and
		// addAll, never replaced.
		modelList = new ArrayList<ModelDetailBean>();
		adapter = new ModelListAdapter(activity, modelList, grade, userType);
		professionModelListLv.setAdapter(adapter);
		loadFirstPage();
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.backIV:
				// The back icon opens the hosting activity's menu instead of leaving the screen.
				activity.showMenu();
				break;
			case R.id.noticeRefreshIV:
				// Starts the refresh indicator and reloads the first page; the answer stops the
				// indicator (a manual setRefreshing does not call the refresh listener).
				pullToLv.setRefreshing();
				loadFirstPage();
				break;
			}
		}
	};
	/**
	 * Resetting lastId to 0 asks for the first page; its reply clears modelList before adding
	 * rows.
	 */
	public void loadFirstPage(){
		lastId = 0;
		ModelManager.getInstance().getDefaultModel().getModelInfoList(
			lastId, userType, grade, responseFirstPageCallBack);
	}

	
	/**
	 * Sends lastId as left by the latest successful reply, so the results are appended after the
	 * rows already shown.
	 */
	private void loadNextPage(){
		ModelManager.getInstance().getDefaultModel().getModelInfoList(
				lastId, userType, grade, responseNextPageCallBack);
	}
	
	TextHttpResponseHandler responseFirstPageCallBack = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			Log.e(tag,"error="+responseString+"/Throwable="+throwable);
			pullToLv.onRefreshComplete();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			String back=responseString.trim();
			ModeInfoListWrapper modeInfoListWrapper=JSON.parseObject(back, ModeInfoListWrapper.class);
			if(modeInfoListWrapper!=null){
				// Code 100 marks success; only then is the list cleared, so an error reply leaves
				// the current rows on screen.
				if(modeInfoListWrapper.getCode()==100){
					modelList.clear();
					if(modeInfoListWrapper.getResult()!=null){
						refreshModelList(modeInfoListWrapper);
					}
				}else if(!ModelUtils.isNullOrEmpty(modeInfoListWrapper.getMessage())){
					Toast.makeText(activity, modeInfoListWrapper.getMessage()+"", Toast.LENGTH_SHORT).show();
				}
			}
			// Called on every success path, including non-100 codes, and on failure, so the
			// pull-to-refresh indicator stops.
			pullToLv.onRefreshComplete();
		}
	};
	TextHttpResponseHandler responseNextPageCallBack = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			Log.e(tag,"error="+responseString+"/Throwable="+throwable);
			pullToLv.onRefreshComplete();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			String back=responseString.trim();
			ModeInfoListWrapper modeInfoListWrapper=JSON.parseObject(back, ModeInfoListWrapper.class);
			if(modeInfoListWrapper!=null){
				if(modeInfoListWrapper.getCode()==100){
					// Unlike the first-page handler, the list is not cleared here, so the new rows
					// are appended.
					if(modeInfoListWrapper.getResult()!=null){
						refreshModelList(modeInfoListWrapper);
					}
				}else if(!ModelUtils.isNullOrEmpty(modeInfoListWrapper.getMessage())){
					Toast.makeText(activity, modeInfoListWrapper.getMessage()+"", Toast.LENGTH_SHORT).show();
				}
			}
			pullToLv.onRefreshComplete();
		}
	};
	
	private void refreshModelList(ModeInfoListWrapper modeInfoListWrapper){
		List<ModelDetailBean> models = modeInfoListWrapper.getResult().getList();
		// lastId is taken even when the page is empty, so the next pull-up asks from the server's
		// latest position.
		lastId = modeInfoListWrapper.getResult().getLastId();
		// The adapter is only notified when rows were actually added.
		if(models!=null&&models.size()>0){
			modelList.addAll(models);
			adapter.notifyDataSetChanged();
		}
	}
}
