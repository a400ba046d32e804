/*
 * Shows a pull-to-refresh list of notices fetched for the stored user, and lets the user open a
 * notice or, for some statuses, its sign-up list. onCreate reads the saved user, looks up the
 * views, binds listeners and attaches an adapter over mList. onResume then asks for the first page
 * each time the screen becomes visible. initData is the only loader: cursor "0" replaces mList,
 * any other cursor appends to it, and every reply ends the pull indicator. The adapter reads mList
 * and userDetailBean while drawing rows, so both are set in onCreate before any reply can arrive.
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
import com.almeto.model.activity.notice.ViewNoticeMemActivity;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.base.ViewHolder;
import com.almeto.model.bean.NoticeListItemBean;
import com.almeto.model.bean.NoticeReturnBean;
import com.almeto.model.bean.UserDetailBean;
import com.almeto.model.bean.wrapper.NoticeListWrapper;
import com.almeto.model.utils.UIHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 通知ui
 *
 */
public class MyPublishActivity extends BaseActivity
{
	/**
	 * Log tag used when a request fails.
	 */
	String tag = "MyNoticeActivity";
	PullToRefreshListView pullToLv;
	/**
	 * Result of the most recent code-100 reply with a result; pull-up reads its lastId as the next
	 * cursor.
	 */
	private NoticeReturnBean noticeReturnBean;
	ListView noticeListLV;
	ImageView backIV;
	/**
	 * Rows behind the adapter: emptied and refilled on a "0" page, appended to on any other page.
	 */
	List<NoticeListItemBean> mList;
	/**
	 * Stored user. Its id scopes the notice request, and its user type decides whether status
	 * labels are drawn.
	 */
	UserDetailBean userDetailBean;
	MyNoticeListAdapter myNoticeListAdapter;
	TextView explainTV;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_notice);
		BaseSharedPreUtils.init(this);

		userDetailBean = new UserDetailBean();
		// The object stored under "userdetailbean" replaces the instance created on the line
		// above.
		userDetailBean = (UserDetailBean) BaseSharedPreUtils.getObject("userdetailbean");
		// initView must come before bindEvent, which attaches listeners to the views that initView
		// looks up.
		initView();
		bindEvent();
		// mList is created before the adapter is set because getCount and getView read it.
		mList = new ArrayList<NoticeListItemBean>();
		myNoticeListAdapter = new MyNoticeListAdapter();
		noticeListLV.setAdapter(myNoticeListAdapter);

        explainTV.setText("已发布通告");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
        // Reloading here means that returning from a detail screen refreshes the list; rows added
        // by pull-up are dropped once the first page arrives.
        initData("0");
	}



	/**
	 * lastId "0" asks for the first page; the callback captures the value to choose between
	 * replacing and appending rows.
	 */
	private void initData(final String lastId)
	{
		ModelManager.getInstance().getDefaultNotice().getAllotices(lastId,userDetailBean.getId(),new TextHttpResponseHandler()
		{

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				Log.e(tag, "error=" + responseString + "/Throwable=" + throwable);
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
				pullToLv.onRefreshComplete();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				String back = responseString.trim();
				NoticeListWrapper noticeListWrapper = JSON.parseObject(back, NoticeListWrapper.class);
				if (noticeListWrapper != null)
				{
					// Only a parsed wrapper with code 100 and a non-null result changes the list;
					// any other code is dropped without a message.
					if (noticeListWrapper.getCode() == 100)
					{
						noticeReturnBean = noticeListWrapper.getResult();
						if (noticeReturnBean != null)
						{
							// Example: initData("0") clears mList and adds page one; a pull-up
							// then passes the reply's lastId, and that page is added after the
							// existing rows.
							if ("0".equals(lastId))
							mList.clear();
							mList.addAll(noticeReturnBean.getList());
							myNoticeListAdapter.notifyDataSetChanged();
						}
					}

				}
				// Reached for every parsed response, including codes other than 100, so the pull
				// indicator is released even when nothing is added (onFailure releases it too).
				pullToLv.onRefreshComplete();
			}
		});
	}

	private void initView()
	{
		backIV = (ImageView) findViewById(R.id.backIV);
		pullToLv = (PullToRefreshListView) findViewById(R.id.noticeListLv);
		// Item clicks and the header count come from this inner ListView, not from the
		// pull-to-refresh wrapper.
		noticeListLV = pullToLv.getRefreshableView();
		explainTV=(TextView)findViewById(R.id.explainTV);
	}

	private void bindEvent()
	{
		pullToLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Current date and time, abbreviated, shown as the last-updated label of the pull
				// header.
				String label = DateUtils.formatDateTime(MyPublishActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				Log.i("jim", "onPullDownToRefresh");
				// The rows stay until the first page comes; initData clears them then.
				initData("0");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				Log.i("jim", "onPullUpToRefresh");
				// The cursor comes from the most recent successful response. noticeReturnBean is
				// only set after a code-100 reply; before one, pull-up loads the first page.
				initData(noticeReturnBean == null ? "0" : noticeReturnBean.getLastId());
			}
		});

		noticeListLV.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent inten = new Intent(MyPublishActivity.this, NoticeDetailActivity.class);
				// Positions from the inner ListView count header views, so the header count is
				// subtracted to index mList; with one header, the first row arrives as position 1
				// and reads mList.get(0).
				inten.putExtra("id", mList.get(position-noticeListLV.getHeaderViewsCount()).getId());
				startActivity(inten);
			}
		});

		backIV.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * Adapter over the activity's mList; row views are recycled through convertView and looked up
	 * with ViewHolder.get.
	 */
	class MyNoticeListAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			// Out-of-range positions give null instead of throwing.
			if (mList != null && mList.size() > 0)
			{
				if (position < mList.size())
				{
					return mList.get(position);
				}
			}
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			// The item id is simply the position.
			return mList != null ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			final NoticeListItemBean itemBean = mList.get(position);
			if (convertView == null)
			{
				// A row is inflated only when there is none to recycle. A recycled row keeps the
				// text, visibility and listeners from its last use, which is why the code below
				// sets them again.
				convertView = LayoutInflater.from(MyPublishActivity.this).inflate(R.layout.my_notice_listview_item, null);
			}

			// 用户名
			TextView userNameTV = ViewHolder.get(convertView, R.id.userNameTV);
			userNameTV.setText(itemBean.getName());
			// 用户头像
			ImageView userIconIV = ViewHolder.get(convertView, R.id.userIconIV);
			ImageLoader.getInstance().displayImage(itemBean.getAvatar(), userIconIV,
					UIHelper.getHearderImageOptions());
			// 是否实名认证
			ImageView isVIV = ViewHolder.get(convertView, R.id.isVIV);
			// Reset to visible first, because a recycled row may have been hidden for an earlier
			// item.
			isVIV.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(itemBean.getShiming()))
				isVIV.setVisibility(View.GONE);
			// 地址
			TextView areaTV = ViewHolder.get(convertView, R.id.areaTV);
			// Only the second space-separated token is shown. For example, "Province City"
			// displays "City". Values without a space but at their ends ("Province ") are shown whole.
			if (itemBean.getAddress_area().trim().contains(" "))
			{
				areaTV.setText(itemBean.getAddress_area().split(" ")[1]);
			}
			else
			{
				areaTV.setText(itemBean.getAddress_area());
			}
			// 发布时间
			TextView publishTimeTV = ViewHolder.get(convertView, R.id.publishTimeTV);
			publishTimeTV.setText(itemBean.getDate());
			// 通告标题
			TextView noticeTitleTV = ViewHolder.get(convertView, R.id.noticeTitleTV);
			noticeTitleTV.setText(itemBean.getTitle());
			// 截至时间
			TextView noticeOverTimeTV = ViewHolder.get(convertView, R.id.noticeOverTimeTV);
			noticeOverTimeTV.setText(itemBean.getEnd_time());
			// 专业类型
			TextView professionTypeTV = ViewHolder.get(convertView, R.id.professionTypeTV);
			professionTypeTV.setText(itemBean.getType());
			// 通告状态标签
			TextView notifyTag = ViewHolder.get(convertView, R.id.notifyTag);
			// Status labels and click targets are set only for user type "1". For other types,
			// notifyTag keeps what a recycled row last showed, except status -1, which is handled
			// below for every type.
			if ("1".equals(userDetailBean.getUser_type()))
			{
				// Status 0 shows "under review". Status 1 with no entries shows "reviewed". Status
				// 1 with entries and status 2 both open the sign-up list. Status 3 marks new
				// sign-ups and also opens it.
				if (itemBean.getStatus() == 0)
				{
					notifyTag.setText("审核中");
					notifyTag.setBackgroundColor(Color.parseColor("#ff6666"));
					// Clearing the listener keeps a recycled row from reacting to clicks set up
					// for an earlier notice.
					notifyTag.setOnClickListener(null);
				}
				else if(itemBean.getStatus() == 1 &&itemBean.getEntry_num()==0)
				{
					notifyTag.setText("已审核");
					notifyTag.setBackgroundColor(Color.parseColor("#ff6666"));
					notifyTag.setOnClickListener(null);
				}
				else if(itemBean.getStatus() == 1 &&itemBean.getEntry_num()>0)
				{
					notifyTag.setText("查看报名");
					notifyTag.setBackgroundColor(Color.parseColor("#ff6666"));
					// itemBean is final, so the click opens the sign-up list for this row's notice
					// id.
					notifyTag.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							Intent viewMens=new Intent(MyPublishActivity.this,ViewNoticeMemActivity.class);
							viewMens.putExtra("id",itemBean.getId());
							startActivity(viewMens);
						}
					});
				}
				else if (itemBean.getStatus() == 2)
				{
					notifyTag.setText("查看报名");
					notifyTag.setBackgroundColor(Color.parseColor("#ff6666"));
					notifyTag.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							Intent viewMens=new Intent(MyPublishActivity.this,ViewNoticeMemActivity.class);
							viewMens.putExtra("id",itemBean.getId());
							startActivity(viewMens);
						}
					});
				}
				else if (itemBean.getStatus() == 3)
				{
					notifyTag.setText("新报名");
					notifyTag.setBackgroundColor(Color.parseColor("#ff6666"));
					notifyTag.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							Intent viewMens=new Intent(MyPublishActivity.this,ViewNoticeMemActivity.class);
							viewMens.putExtra("id",itemBean.getId());
							startActivity(viewMens);
						}
					});
				}
			}
			// Checked after the user-type branch, so an ended notice gets the grey label and no
			// click handler for every user type.
			if (itemBean.getStatus() == -1)
			{
				notifyTag.setOnClickListener(null);
				notifyTag.setText("已结束");
				notifyTag.setBackgroundColor(Color.parseColor("#737373"));
			}
			return convertView;
		}
	}
}
