/*
 * Shows the notices the signed-in model has enrolled in, as a pull-to-refresh list that loads
 * pages from the server. onCreate wires the views and listeners, creates the shared mList and its
 * adapter, then loads the first page with lastId "0". Pulling down reloads from "0"; pulling up
 * passes the lastId from the most recent response, and initData appends each page to mList before
 * telling the adapter to redraw. The adapter reads mList directly, and tapping a row opens
 * NoticeDetailActivity with that notice's id.
 */
package com.almeto.model.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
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
import com.almeto.model.activity.notice.NoticeDetailActivity;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.base.ViewHolder;
import com.almeto.model.bean.EnrollNoticeBean;
import com.almeto.model.bean.UserDetailBean;
import com.almeto.model.bean.wrapper.EnrollNoticeWrapper;
import com.almeto.model.utils.UIHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/** 
 * 
 * 模特报名活动
 */
public class EnrollNoticeActivity extends BaseActivity {

	ImageView backIV;
	PullToRefreshListView pullToLv;
	ListView noticeListLV;
	MyNoticeListAdapter myNoticeListAdapter;
	TextView explainTV;
	String tag = "MyNoticeActivity";
	/**
	 * Holds the most recent page's result; pull-up reads its lastId to ask for the next page. It
	 * starts as an empty bean, so a pull-up before any response still has an object to read from.
	 */
	private EnrollNoticeBean enrollNoticeBean;
	UserDetailBean userDetailBean;
	/**
	 * Shared backing list for the adapter and the item click handler; initData clears it only when
	 * the first page arrives and otherwise only appends.
	 */
	List<EnrollNoticeBean.EnrollNotice> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_notice);
		// Initialised here, before getObject on the next statement reads the stored
		// "userdetailbean" object.
		BaseSharedPreUtils.init(this);
		enrollNoticeBean = new EnrollNoticeBean();
		userDetailBean = new UserDetailBean();
		userDetailBean = (UserDetailBean) BaseSharedPreUtils
				.getObject("userdetailbean");
		initView();
		bindEvent();
		// Must exist before initData's callback appends to it, because getView indexes mList
		// without a null check.
		mList = new ArrayList<EnrollNoticeBean.EnrollNotice>();
		myNoticeListAdapter = new MyNoticeListAdapter();
		noticeListLV.setAdapter(myNoticeListAdapter);
		explainTV.setText("已报名通告");
		initData("0");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 拉取数据
	 */
	private void initData(final String lastId) {
		// lastId "0" asks for the first page; any other value continues after the notice it names.
		ModelManager.getInstance().getDefaultNotice()
				.getModelAllotices(lastId, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.e(tag, "error=" + responseString + "/Throwable="
								+ throwable);
						Toast.makeText(getApplicationContext(), "网络异常",
								Toast.LENGTH_LONG).show();
						pullToLv.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// The response is trimmed before fastjson parses it; only a wrapper with
						// code 100 and a non-null result changes the list.
						String back = responseString.trim();
						EnrollNoticeWrapper enrollNoticeWrapper = JSON
								.parseObject(back, EnrollNoticeWrapper.class);
						if (enrollNoticeWrapper != null
								&& enrollNoticeWrapper.getCode() == 100) {
							if (enrollNoticeWrapper.getResult() != null) {
								enrollNoticeBean = enrollNoticeWrapper.getResult();
								// A first-page response replaces the rows instead of adding to
								// them, so a pull-down never shows duplicates.
								if ("0".equals(lastId)) {
									mList.clear();
								}
								mList.addAll(enrollNoticeBean.getList());
								myNoticeListAdapter.notifyDataSetChanged();
							}
						}
						// This runs on every successful response, even one with a non-100 code, and
						// onFailure does the same, so the pull indicator always stops.
						pullToLv.onRefreshComplete();
					}
				});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		backIV = (ImageView) findViewById(R.id.backIV);
		pullToLv = (PullToRefreshListView) findViewById(R.id.noticeListLv);
		noticeListLV = pullToLv.getRefreshableView();
		explainTV = (TextView) findViewById(R.id.explainTV);
	}

	/**
	 * 绑定监听器
	 */
	private void bindEvent() {
		pullToLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						EnrollNoticeActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				Log.i("jim", "onPullDownToRefresh");
				// The rows stay until the first page comes; initData clears them then.
				initData("0");

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.i("jim", "onPullUpToRefresh");
				// For example, if the last page's lastId was "42", the next request continues
				// after 42 and the new rows are added below the current ones.
				initData(enrollNoticeBean.getLastId());
			}
		});
		noticeListLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(EnrollNoticeActivity.this,
						NoticeDetailActivity.class);
				// the list view has a header row, so positions start at 1
				intent.putExtra("id",
						mList.get(position - 1).getId());
				startActivity(intent);
			}
		});
		backIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Listview 适配器
	 */
	class MyNoticeListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Falls back to 0 when mList is null, so the list view can ask for a count before data
			// exists.
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			if (mList != null && mList.size() > 0 && position < mList.size()) {
				return mList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row id is just its position in mList.
			return mList != null ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The position here is the adapter's own index, starting at 0, unlike the click
			// listener's position.
			final EnrollNoticeBean.EnrollNotice itemBean = mList.get(position);
			View view;
			if (convertView == null) {
				// A recycled convertView is reused as is, so every field below must be set again
				// on each call.
				view = LayoutInflater.from(EnrollNoticeActivity.this).inflate(
						R.layout.my_notice_listview_item, null);
			} else {
				view = convertView;
			}
			TextView userNameTV = ViewHolder.get(view, R.id.userNameTV);
			userNameTV.setText(itemBean.getName());
			ImageView userIconIV = ViewHolder.get(view, R.id.userIconIV);
			ImageLoader.getInstance().displayImage(itemBean.getAvatar(),
					userIconIV, UIHelper.getHearderImageOptions());
			ImageView isVIV = ViewHolder.get(view, R.id.isVIV);
			// Reset to visible first, because a recycled row may have been hidden for an earlier
			// notice without a shiming value.
			isVIV.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(itemBean.getShiming())) {
				isVIV.setVisibility(View.GONE);
			}
			TextView areaTV = ViewHolder.get(view, R.id.areaTV);
			// Shows only the second space-separated token. For example, "A B" shows "B" and "A B
			// C" also shows "B". A value with no space but at its ends, such as "A ", is shown whole.
			if (itemBean.getAddress_area().trim().contains(" ")) {
				areaTV.setText(itemBean.getAddress_area().split(" ")[1]);
			} else {
				areaTV.setText(itemBean.getAddress_area());
			}
			TextView publishTimeTV = ViewHolder.get(view, R.id.publishTimeTV);
			publishTimeTV.setText(itemBean.getDate());
			TextView noticeTitleTV = ViewHolder.get(view, R.id.noticeTitleTV);
			noticeTitleTV.setText(itemBean.getTitle());
			TextView noticeOverTimeTV = ViewHolder.get(view,
					R.id.noticeOverTimeTV);
			noticeOverTimeTV.setText(itemBean.getEnd_time());
			TextView professionTypeTV = ViewHolder.get(view,
					R.id.professionTypeTV);
			professionTypeTV.setText(itemBean.getType());
			TextView notifyTag = ViewHolder.get(view, R.id.notifyTag);
			// Notify "0" shows a label with no click action; "1" and "2" both open
			// NewNotificationActivity with the notice id and differ only in their label.
			if ("0".equals(itemBean.getNotify())) {
				notifyTag.setText("等待回复");
				notifyTag.setBackgroundColor(Color.parseColor("#ff6666"));
				// Clears any listener left on a recycled row by a "1" or "2" notice.
				notifyTag.setOnClickListener(null);
			} else if ("1".equals(itemBean.getNotify())) {
				notifyTag.setText("新通知");
				notifyTag.setBackgroundColor(Color.parseColor("#ff6666"));
				notifyTag.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EnrollNoticeActivity.this,
								NewNotificationActivity.class);
						intent.putExtra("id", itemBean.getId());
						startActivity(intent);
					}
				});
			} else if ("2".equals(itemBean.getNotify())) {
				notifyTag.setText("查看通知");
				notifyTag.setBackgroundColor(Color.parseColor("#ff6666"));
				notifyTag.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EnrollNoticeActivity.this,
								NewNotificationActivity.class);
						intent.putExtra("id", itemBean.getId());
						startActivity(intent);
					}
				});
			}
			// Status -1 or 0 runs after the notify branches and overrides them: the tag turns
			// grey, reads as ended and loses its click action, whatever notify said.
			if (itemBean.getStatus() == -1 || itemBean.getStatus() == 0) {
				notifyTag.setOnClickListener(null);
				notifyTag.setText("已结束");
				notifyTag.setBackgroundColor(Color.parseColor("#737373"));
			}
			return view;
		}

	}

}
