/*
 * Shows a paged list of notices with pull-down refresh and pull-up loading, and opens a notice's
 * detail on tap. onCreateView reads the stored user to pick the search or write icon, binds the
 * listeners and asks for the first page with id "0". Each reply either replaces the list with a
 * new adapter or appends to the current list. The last reply is kept so the next pull-up can send
 * its last id. The inner adapter renders each NoticeListItemBean into a recycled row.
 */
package com.almeto.model.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.activity.ModelActivity;
import com.almeto.model.activity.notice.NoticeDetailActivity;
import com.almeto.model.activity.notice.PublishNoticeActivity;
import com.almeto.model.activity.notice.SearchNoticeActivity;
import com.almeto.model.base.BaseFragment;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.base.ViewHolder;
import com.almeto.model.bean.NoticeListItemBean;
import com.almeto.model.bean.NoticeReturnBean;
import com.almeto.model.bean.UserDetailBean;
import com.almeto.model.bean.wrapper.NoticeListWrapper;
import com.almeto.model.utils.TimeFormatUtils;
import com.almeto.model.utils.UIHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;

public class NoticeFragment extends BaseFragment implements View.OnClickListener {
	private ModelActivity activity;
	private ImageView backIV, writeNoticeIV;
	private ListView noticeListLV;
	private List<NoticeListItemBean> notices;
	private DisplayImageOptions imageOptions;
	private NoticeFragmentListAdapter noticeAdapter;
	private View view;
	private NoticeReturnBean noticeReturnBean;
	private UserDetailBean userDetailBean;
	private PullToRefreshListView pullToLv;
	String tag = "NoticeFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Unlike LeftFragment, the layout is inflated afresh on every call.
		view = inflater.inflate(R.layout.notice_fragment, null);
		// The host must be a ModelActivity, or this cast throws. It serves showMenu and is the
		// context for row inflation and the detail intent.
		activity = (ModelActivity) getActivity();
		BaseSharedPreUtils.init(getActivity());
		imageOptions = UIHelper.getHearderImageOptions();
		initView();
		bindEvent();
		initData("0");
		return view;
	}

	private void initView() {
		backIV = (ImageView) view.findViewById(R.id.backIV);
		writeNoticeIV = (ImageView) view.findViewById(R.id.writeNoticeIV);
		pullToLv = (PullToRefreshListView) view.findViewById(R.id.noticeListLv);
		noticeListLV = pullToLv.getRefreshableView();
		// An object must already be stored under this key, or getUser_type throws. User type "0"
		// gets the search icon and any other type the write icon.
		userDetailBean = (UserDetailBean) BaseSharedPreUtils.getObject("userdetailbean");
		if(userDetailBean.getUser_type().equals("0")){
			writeNoticeIV.setImageResource(R.drawable.search);
		}else{
			writeNoticeIV.setImageResource(R.drawable.write);
		}
	}

	/**
	 * "0" requests the first page and replaces the list; any other id appends the next page.
	 */
	@SuppressWarnings("deprecation")
	private void initData(final String lastId) {
		TextHttpResponseHandler allNoticesCallBack = new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				Log.e(tag, "error=" + responseString + "/Throwable=" + throwable);
				pullToLv.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				String back = responseString.trim();
				NoticeListWrapper noticeListWrapper = JSON.parseObject(back,
						NoticeListWrapper.class);
				if (noticeListWrapper != null) {
					if (noticeListWrapper.getCode() == 100) {
						// The latest reply is kept whichever branch follows. Its lastId is what
						// the next pull-up sends.
						noticeReturnBean = noticeListWrapper.getResult();
						if (noticeReturnBean != null) {
							// A first-page reply, or a page arriving before any list exists,
							// builds a new adapter. For example, a first page of 10 followed by a
							// next page of 10 leaves 20 items in the same adapter.
							if ("0".equals(lastId) || notices == null) {
								notices = noticeReturnBean.getList();
								noticeAdapter = new NoticeFragmentListAdapter(
										notices);
								noticeListLV.setAdapter(noticeAdapter);
							} else
								notices.addAll(noticeReturnBean.getList());
							// The adapter holds the very list object stored in notices, so items
							// appended there show up after this call.
							noticeAdapter.notifyDataSetChanged();
						}
					}
				}
				// The refresh indicator is cleared one second after any successful reply,
				// including a non-100 code, and at once after a failure.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						pullToLv.onRefreshComplete();
	
					}
				}, 1000);
			}
		};
		ModelManager.getInstance().getDefaultNotice()
				.getAllotices(lastId, "", allNoticesCallBack);
	}

	private void bindEvent() {
		backIV.setOnClickListener(this);
		writeNoticeIV.setOnClickListener(this);
		pullToLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 下拉---加载
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// The label shows the current date and time, abbreviated, as the last update.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initData("0");
				Log.i("jim", "下拉---刷新");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 上拉---加载
				// The first page is asked for again while none has come.
				initData(noticeReturnBean == null ? "0" : noticeReturnBean.getLastId());
				Log.i("jim", "上拉----刷新");
			}
		});
		noticeListLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The clicked position includes the list's header views, so their count is
				// subtracted to index notices. For example, with one header, position 3 maps to
				// notices[2].
				String idStr = notices
						.get(position
								- (pullToLv.getRefreshableView()
										.getHeaderViewsCount())).getId();
				Intent intent = new Intent(activity, NoticeDetailActivity.class);
				intent.putExtra("id", idStr);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIV:
			activity.showMenu();
			break;
		case R.id.writeNoticeIV:
			// This is the same user-type test as in initView, so the icon and the action always
			// match.
			if (userDetailBean.getUser_type().equals("0")) {
				Intent intent = new Intent(getActivity(),
						SearchNoticeActivity.class);
				startActivity(intent);				
			} else {
				Intent writeNotice = new Intent(getActivity(),
						PublishNoticeActivity.class);
				startActivity(writeNotice);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 通知列表适配器
	 */
	class NoticeFragmentListAdapter extends BaseAdapter {
		/**
		 * This is the same list object as notices, not a copy.
		 */
		private List mList;

		public NoticeFragmentListAdapter(List list) {
			this.mList = list;
		}

		@Override
		public int getCount() {
			// A null list yields zero rows.
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// A position past the end returns null instead of throwing.
			if (mList != null && mList.size() > 0) {
				if (position < mList.size()) {
					return mList.get(position);
				} else {
					return null;
				}
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, and a null list gives 0.
			return mList != null ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is inflated only when null, and the child views are fetched through
			// ViewHolder.get on the recycled row.
			NoticeListItemBean itemBean = (NoticeListItemBean) mList
					.get(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.notice_list_item, null);
			}
			TextView areaTV = (TextView) ViewHolder.get(convertView,
					R.id.areaTV);
			TextView userNameTV = (TextView) ViewHolder.get(convertView,
					R.id.userNameTV);
			TextView publishTimeTV = (TextView) ViewHolder.get(convertView,
					R.id.publishTimeTV);
			TextView noticeTitleTV = (TextView) ViewHolder.get(convertView,
					R.id.noticeTitleTV);
			TextView noticeOverTimeTV = (TextView) ViewHolder.get(convertView,
					R.id.noticeOverTimeTV);
			TextView professionTypeTV = (TextView) ViewHolder.get(convertView,
					R.id.professionTypeTV);
			TextView joinNumTV = (TextView) ViewHolder.get(convertView,
					R.id.joinNumTV);
			ImageView userIconIV = (ImageView) ViewHolder.get(convertView,
					R.id.userIconIV);
			ImageView isVIV = (ImageView) ViewHolder.get(convertView,
					R.id.isVIV);
			if (TextUtils.isEmpty(itemBean.getShiming())) {
				isVIV.setVisibility(View.GONE);
			} else {
				isVIV.setVisibility(View.VISIBLE);
			}
			// Only the second space-separated token is shown. For example, "aa bb cc" shows "bb";
			// an area whose only space ends it ("aa ") is shown whole.
			if (itemBean.getAddress_area().trim().contains(" ")) {
				// A trimmed area that contains a space shows the second token: "aa bb cc" shows
				// "bb".
				areaTV.setText(itemBean.getAddress_area().split(" ")[1]);
			} else {
				areaTV.setText(itemBean.getAddress_area());
			}

			userNameTV.setText(itemBean.getName());
			publishTimeTV.setText(TimeFormatUtils.formatTime(itemBean.getDate()));
			noticeTitleTV.setText(itemBean.getTitle());
			noticeOverTimeTV.setText(itemBean.getEnd_time());
			professionTypeTV.setText(itemBean.getType());
			// A status of -1 shows a fixed closing text. Any other status shows the entry count
			// followed by the notices_join string.
			if(itemBean.getStatus() == -1){
				joinNumTV.setText("报名已结束");
			}else{
				joinNumTV.setText(itemBean.getEntry_num() + "人"
						+ getResources().getString(R.string.notices_join));
			}
			
			ImageLoader.getInstance().displayImage(itemBean.getAvatar(),
					userIconIV, imageOptions);
			// This second check sets the final visibility. It hides only an exact "", so a null
			// shiming, which the first check hid, ends up visible.
			if ("".equals(itemBean.getShiming())) {
				isVIV.setVisibility(View.GONE);
			} else {
				isVIV.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}
}
