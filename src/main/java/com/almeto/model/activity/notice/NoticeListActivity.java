/*
 * Shows a paged list of notices filtered by the min, max and area extras of the launching intent,
 * fetched through the model manager's notice search and parsed with fastjson. The first page is
 * requested in onCreate, pull-down asks for it again, and pull-up asks for the page after lastId.
 * Each successful reply replaces or extends the shared mList that the inner adapter draws from.
 * Tapping a row opens the detail screen with that notice's id.
 */
package com.almeto.model.activity.notice;

import android.content.Intent;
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
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.ViewHolder;
import com.almeto.model.bean.NoticeListItemBean;
import com.almeto.model.bean.wrapper.NoticeListWrapper;
import com.almeto.model.utils.UIHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;

public class NoticeListActivity extends BaseActivity {
	PullToRefreshListView searchNoticesLV;
	ImageView backIV;
	/**
	 * Null until the first successful reply. The adapter counts null as an empty list, so nothing
	 * is drawn before then.
	 */
	private List mList;

	NoticeListWrapper noticeListWrapper;
	List noticeList;
	NoticeListAdapter noticeListAdapter;
	/**
	 * Starts at "0" and is overwritten by every successful reply, so a pull-up always continues
	 * from the last page that arrived.
	 */
	String lastId = "0";

	/**
	 * Read once in onCreate and sent unchanged with every request. They stay null when the intent
	 * lacks them.
	 */
	String min, max, area;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_list);

		// Runs before getData so the list view and adapter exist by the time a reply callback
		// touches them.
		initView();

		Intent intent = getIntent();
		if (intent != null) {
			min = intent.getStringExtra("min");
			max = intent.getStringExtra("max");
			area = intent.getStringExtra("area");
		}

		getData("0");
		bindEvent();
	}

	private void initView() {
		searchNoticesLV = (PullToRefreshListView) findViewById(R.id.searchNoticesLV);
		backIV = (ImageView) findViewById(R.id.backIV);

		noticeListAdapter = new NoticeListAdapter();
		searchNoticesLV.setAdapter(noticeListAdapter);
	}

	// "0" loads the first page and replaces the list; any other id appends the next page
	private void getData(final String mlastId) {
		ModelManager.getInstance().getDefaultNotice().searchNotice(min, max, area, mlastId, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// On failure mList and lastId are left as they were, so the next pull-up asks for
				// the same page again; the pull indicator is released.
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
				searchNoticesLV.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {

				String back = responseString.trim();

				noticeListWrapper = JSON.parseObject(back, NoticeListWrapper.class);
				if (null != noticeListWrapper) {
					if (noticeListWrapper.getCode() == 100) {

						noticeList = noticeListWrapper.getResult().getList();
						lastId = noticeListWrapper.getResult().getLastId();

						// On the first page mList becomes the very list object from the reply.
						// Later pages are appended to that same object.
						if ("0".equals(mlastId))
							mList = noticeList;
						else
							mList.addAll(noticeList);
						// getCount reads mList.size(), so the view only sees the new rows after
						// this call.
						noticeListAdapter.notifyDataSetChanged();

					} else {
						// On a code other than 100 the server's message is shown, and mList and
						// lastId keep their old values.
						showToast(noticeListWrapper.getMessage());
					}
				}
				// Every reply releases the pull indicator, as a failure does.
				searchNoticesLV.onRefreshComplete();
			}
		});
	}

	private void bindEvent() {
		backIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		searchNoticesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position counts header rows of the inner ListView, so they are subtracted to
				// index mList. For example, with one header, position 1 maps to index 0.
				NoticeListItemBean noticeListItemBean = (NoticeListItemBean) mList.get(position - searchNoticesLV.getRefreshableView().getHeaderViewsCount());
				Intent intent = new Intent(NoticeListActivity.this, NoticeDetailActivity.class);
				intent.putExtra("id", noticeListItemBean.getId());
				startActivity(intent);
			}
		});

		searchNoticesLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(NoticeListActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Sends "0", so the whole list is replaced by a fresh first page.
				getData("0");

				Log.i("jim", "onPullDownToRefresh");

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.i("jim", "onPullUpToRefresh");
				// If the first page has not arrived yet, lastId is still "0", so this pull loads
				// the first page rather than appending.
				getData(lastId);
			}
		});
	}

	class NoticeListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a missing or out-of-range row instead of throwing.
			if (mList != null && mList.size() > 0 && position < mList.size())
				return mList.get(position);
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return mList != null ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NoticeListItemBean noticeListItemBean = (NoticeListItemBean) mList.get(position);
			// A row is inflated only when the list offers no recycled view. Every field below is
			// reset on each call, so reused rows show no stale data.
			if (convertView == null) {
				convertView = LayoutInflater.from(NoticeListActivity.this).inflate(R.layout.notice_list_item, null);
			}

			TextView areaTV = ViewHolder.get(convertView, R.id.areaTV);
			TextView userNameTV = ViewHolder.get(convertView, R.id.userNameTV);
			TextView publishTimeTV = ViewHolder.get(convertView, R.id.publishTimeTV);
			TextView noticeTitleTV = ViewHolder.get(convertView, R.id.noticeTitleTV);
			TextView noticeOverTimeTV = ViewHolder.get(convertView, R.id.noticeOverTimeTV);
			TextView professionTypeTV = ViewHolder.get(convertView, R.id.professionTypeTV);
			TextView joinNumTV = ViewHolder.get(convertView, R.id.joinNumTV);
			ImageView userIconIV = ViewHolder.get(convertView, R.id.userIconIV);
			ImageView isVIV = ViewHolder.get(convertView, R.id.isVIV);

			// The isVIV badge is shown only when getShiming() is non-empty. It is hidden when the
			// value is null or "".
			if (TextUtils.isEmpty(noticeListItemBean.getShiming())) {
				isVIV.setVisibility(View.GONE);
			} else {
				isVIV.setVisibility(View.VISIBLE);
			}

			// Only the second space-separated part is shown, e.g. "A B C" shows "B". A value with
			// no space but at its ends, such as "A ", is shown whole.
			if (noticeListItemBean.getAddress_area().trim().contains(" "))
				areaTV.setText(noticeListItemBean.getAddress_area().split(" ")[1]);
			else {
				areaTV.setText(noticeListItemBean.getAddress_area());
			}
			userNameTV.setText(noticeListItemBean.getName());
			publishTimeTV.setText(noticeListItemBean.getDate());
			noticeTitleTV.setText(noticeListItemBean.getTitle());
			noticeOverTimeTV.setText(noticeListItemBean.getEnd_time());
			professionTypeTV.setText(noticeListItemBean.getType());
			// The join count is shown followed by the notices_join string resource.
			joinNumTV.setText(noticeListItemBean.getNew_num() + getResources().getString(R.string.notices_join));

			// The avatar loads asynchronously into the possibly recycled image view, using the
			// options from UIHelper.
			ImageLoader.getInstance().displayImage(noticeListItemBean.getAvatar(), userIconIV, UIHelper.getHearderImageOptions());

			return convertView;
		}
	}

}
