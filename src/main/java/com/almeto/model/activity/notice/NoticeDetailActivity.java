/*
 * Shows one notice in a ListView whose header holds the poster, title, deadline, up to three
 * profession types with rewards, the content and a photo grid, and whose rows are the comments.
 * Each onResume fetches the detail with getNoticeDetail. A code 100 reply is stored in
 * noticesDetailBean, and initData then fills the header views that initHeader created once during
 * onCreate. Users whose user_type is "0" get a join button that calls acceptNotice. The comment
 * row opens NewNoticeCommentActivity with request code 1, and onActivityResult appends the
 * returned comment locally before the next fetch replaces it. Tapping a photo opens
 * SeeImageViewPagerActivity at that position.
 */
package com.almeto.model.activity.notice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.activity.share.SeeImageViewPagerActivity;
import com.almeto.model.activity.user.UserDetailForOtherActivity;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.base.ViewHolder;
import com.almeto.model.bean.NoticeCommentBean;
import com.almeto.model.bean.NoticeDetailProfressType;
import com.almeto.model.bean.NoticesDetailBean;
import com.almeto.model.bean.UserDetailBean;
import com.almeto.model.bean.wrapper.EntityWrapper;
import com.almeto.model.bean.wrapper.NoticeDetailWrapper;
import com.almeto.model.common.PopShareAndWarn;
import com.almeto.model.utils.UIHelper;
import com.almeto.model.view.CircleImageView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NoticeDetailActivity extends BaseActivity implements
		View.OnClickListener {
	ImageView backIV, shareIV;

	GridView photoGV;
	ListView noticeLV;

	String tag = "NoticeDetailActivity";
	String noticeId;

	CircleImageView userIconIV;
	ImageView isVIV;// 是否是认证用户
	TextView examplePhotoIV;
	TextView userNameTV;// 用户名字
	TextView publishLocationTV;// 发布地点
	TextView noticeTitleTV;// 通告标题
	TextView noticeOverTimeTV;// 截止时间
	TextView joinNumTV;// 参加人数
	TextView noticeLocationTV;// 拍摄地点
	/**
	 * Slots one to three show the first three entries of the notice's type list, each with a
	 * matching price view and container.
	 */
	TextView professTypeOneTV, professTypeTwoTV, professTypeThreeTV;

	TextView professTypeOnePriceTV, professTypeTwoPriceTV,
			professTypeThreePriceTV;
	RelativeLayout professTypeOneRL, professTypeTwoRL, professTypeThreeRL;
	TextView noticeContentTV;// 拍摄内容

	LinearLayout joinLL;// 报名
	LinearLayout commentListLL;

	TextView joinTV;// 报名文字

	/**
	 * Stays null until the first successful load or a local comment append creates it.
	 */
	CommentListAdapter commentListAdapter;
	NoticeImageGridViewAdapter noticeImageGridViewAdapter;

	/**
	 * Null until the first reply with code 100 and a non-null result; share, comment append and
	 * photo taps all read it.
	 */
	NoticesDetailBean noticesDetailBean;

	/**
	 * Loaded from shared preferences under "userdetailbean"; supplies the user type that decides
	 * the join button, and the author shown on locally appended comments.
	 */
	UserDetailBean userDetailBean;

	List notices;
	/**
	 * The grid adapter holds this same list object, so initData refills it instead of replacing
	 * it.
	 */
	List<String> imageDataSource = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		// Preferences must be initialised before the stored user is read, and the user must be
		// loaded before initView, because initHeader checks its user type.
		BaseSharedPreUtils.init(this);
		userDetailBean = (UserDetailBean) BaseSharedPreUtils
				.getObject("userdetailbean");
		Intent intent = getIntent();
		if (intent != null) {
			noticeId = intent.getStringExtra("id");
		}
		// initView comes before bindEvent, which attaches listeners to the back and share icons
		// found here.
		initView();
		bindEvent();

	}

	@Override
	protected void onResume() {
		// The fetch runs on every resume, so the page reloads after returning from the comment
		// screen or any other screen.
		getData();
		super.onResume();
	}

	private void initView() {
		backIV = (ImageView) findViewById(R.id.backIV);
		shareIV = (ImageView) findViewById(R.id.shareIV);

		noticeLV = (ListView) findViewById(R.id.noticeLV);
		// The header must be added before any adapter is set on the ListView.
		noticeLV.addHeaderView(initHeader());

	}

	/**
	 * 请求网络获取数据
	 */
	private void getData() {
		TextHttpResponseHandler handler = new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String error,
					Throwable throwable) {
				Log.e(tag, "error=" + error + "/Throwable=" + throwable);
				Toast.makeText(getApplicationContext(), "网络异常",
						Toast.LENGTH_LONG).show();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The body is trimmed and parsed with fastjson. Replies with any code other than
				// 100, or with a null result, leave the screen as it was, without a message.
				String back = responseString.trim();
				Log.i("ppp", "back:" + back);
				NoticeDetailWrapper noticeDetailWrapper = JSON.parseObject(back,
						NoticeDetailWrapper.class);
				if (null != noticeDetailWrapper
						&& noticeDetailWrapper.getCode() == 100) {
					noticesDetailBean = noticeDetailWrapper.getResult();
					if (null != noticesDetailBean) {
						initData();
					}
				}
			}
		};
		ModelManager.getInstance().getDefaultNotice()
				.getNoticeDetail(noticeId, "1", handler);
	}

	private void initData() {
		ImageLoader.getInstance().displayImage(noticesDetailBean.getAvatar(),
				userIconIV, UIHelper.getHearderImageOptions());

		// A user who has already applied sees the applied label, and the join listener is removed.
		if (noticesDetailBean.getHasApply() == 1) {
			joinTV.setText("已报名");
			joinLL.setOnClickListener(null);
		}
		// This block runs after the hasApply check, so a closed notice wins. For example, hasApply
		// 1 with status 0 ends with a gray bar labelled "报名结束" and no listener.
		if (noticesDetailBean.getStatus() == 0
				|| noticesDetailBean.getStatus() == -1) {
			joinLL.setOnClickListener(null);
			joinLL.setBackgroundColor(Color.parseColor("#737373"));
			joinTV.setText("报名结束");
		}

		// The badge follows the poster's shiming value.
		if (TextUtils.isEmpty(noticesDetailBean.getShiming())) {
			isVIV.setVisibility(View.GONE);
		} else {
			isVIV.setVisibility(View.VISIBLE);
		}
		userNameTV.setText(noticesDetailBean.getName());
		publishLocationTV.setText(noticesDetailBean.getAddress_area());
		noticeTitleTV.setText(noticesDetailBean.getTitle());
		noticeOverTimeTV.setText(noticesDetailBean.getEnd_time());
		// The notices_join string, the entry count and "人" are joined. For example, entry_num 12
		// gives the prefix followed by "12人".
		joinNumTV.setText(getString(R.string.notices_join)
				+ noticesDetailBean.getEntry_num() + "人");
		noticeLocationTV.setText(noticesDetailBean.getAddress());
		userIconIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NoticeDetailActivity.this,
						UserDetailForOtherActivity.class);
				// The uid string is parsed to an int for the extra; "42" becomes 42, and a
				// non-numeric uid throws NumberFormatException when the icon is tapped.
				intent.putExtra("uid",
						Integer.parseInt(noticesDetailBean.getUid()));
				startActivity(intent);
			}
		});
		// Only indexes 0 to 2 have a slot, so a fourth or later type is not shown. Slots beyond
		// the list size keep the visibility they already had. With two types, only slots one and
		// two are made visible.
		if (noticesDetailBean.getType() != null) {

			int size = noticesDetailBean.getType().size();
			for (int i = 0; i < size; i++) {
				if (i == 0) {
					professTypeOneRL.setVisibility(View.VISIBLE);
					NoticeDetailProfressType noticeDetailProfressType = noticesDetailBean
							.getType().get(0);
					professTypeOneTV.setText(noticeDetailProfressType.getName());
					// The reward is shown after a full-width yen sign, so a reward of 200 reads
					// "￥200".
					professTypeOnePriceTV.setText("￥"
							+ noticeDetailProfressType.getReward());
				}
				if (i == 1) {
					professTypeTwoRL.setVisibility(View.VISIBLE);
					NoticeDetailProfressType noticeDetailProfressType = noticesDetailBean
							.getType().get(1);
					professTypeTwoTV.setText(noticeDetailProfressType.getName());
					professTypeTwoPriceTV.setText("￥"
							+ noticeDetailProfressType.getReward());
				}
				if (i == 2) {
					professTypeThreeRL.setVisibility(View.VISIBLE);
					NoticeDetailProfressType noticeDetailProfressType = noticesDetailBean
							.getType().get(2);
					professTypeThreeTV.setText(noticeDetailProfressType
							.getName());
					professTypeThreePriceTV.setText("￥"
							+ noticeDetailProfressType.getReward());
				}

			}

		}

		noticeContentTV.setText(noticesDetailBean.getContent());

		// The grid adapter shares imageDataSource by reference, so the list is refilled in place.
		// Clearing it first keeps repeated onResume loads from duplicating images. The photos label
		// shows when there are photos.
		if (noticeImageGridViewAdapter != null) {
			imageDataSource.clear();
			imageDataSource.addAll(noticesDetailBean.getPics());
			examplePhotoIV.setVisibility(imageDataSource.size() == 0 ? View.GONE : View.VISIBLE);
			noticeImageGridViewAdapter.notifyDataSetChanged();
		}

		// The first successful load creates the comment adapter; later loads hand it the new
		// comment list and notify it.
		if (commentListAdapter != null) {
			commentListAdapter.mList = noticesDetailBean.getComment();
			commentListAdapter.notifyDataSetChanged();
		} else {

			commentListAdapter = new CommentListAdapter(this,
					noticesDetailBean.getComment());
			noticeLV.setAdapter(commentListAdapter);
		}

	}

	private View initHeader() {
		// Inflated with no parent because the ListView attaches it as a header.
		View v = LayoutInflater.from(this).inflate(
				R.layout.activity_notice_detail_listview_header, null);
		userIconIV = (CircleImageView) v.findViewById(R.id.userIconIV);
		isVIV = (ImageView) v.findViewById(R.id.isVIV);
		examplePhotoIV = (TextView) v.findViewById(R.id.examplePhotoIV);
		userNameTV = (TextView) v.findViewById(R.id.userNameTV);
		publishLocationTV = (TextView) v.findViewById(R.id.publishLocationTV);
		noticeTitleTV = (TextView) v.findViewById(R.id.noticeTitleTV);
		noticeOverTimeTV = (TextView) v.findViewById(R.id.noticeOverTimeTV);
		joinNumTV = (TextView) v.findViewById(R.id.joinNumTV);
		noticeLocationTV = (TextView) v.findViewById(R.id.noticeLocationTV);
		professTypeOneRL = (RelativeLayout) v
				.findViewById(R.id.professTypeOneRL);
		professTypeTwoRL = (RelativeLayout) v
				.findViewById(R.id.professTypeTwoRL);
		professTypeThreeRL = (RelativeLayout) v
				.findViewById(R.id.professTypeThreeRL);
		professTypeOneTV = (TextView) v.findViewById(R.id.professTypeOneTV);
		professTypeOnePriceTV = (TextView) v
				.findViewById(R.id.professTypeOnePriceTV);
		professTypeTwoTV = (TextView) v.findViewById(R.id.professTypeTwoTV);
		professTypeTwoPriceTV = (TextView) v
				.findViewById(R.id.professTypeTwoPriceTV);
		professTypeThreeTV = (TextView) v.findViewById(R.id.professTypeThreeTV);
		professTypeThreePriceTV = (TextView) v
				.findViewById(R.id.professTypeThreePriceTV);
		noticeContentTV = (TextView) v.findViewById(R.id.noticeContentTV);
		photoGV = (GridView) v.findViewById(R.id.photoGV);
		// The list is still empty when the header is built, so the photos label starts hidden
		// until initData finds pictures.
		if (imageDataSource.size() == 0) {
			examplePhotoIV.setVisibility(View.GONE);
		}
		noticeImageGridViewAdapter = new NoticeImageGridViewAdapter(
				imageDataSource);
		photoGV.setAdapter(noticeImageGridViewAdapter);

		joinLL = (LinearLayout) v.findViewById(R.id.joinLL);
		joinTV = (TextView) v.findViewById(R.id.joinTV);

		// Only user_type "0" gets a join listener. Every other type sees a gray "报名" bar that does
		// nothing when tapped.
		if (!userDetailBean.getUser_type().equals("0")) {
			joinLL.setBackgroundResource(R.color.gray);
			joinTV.setText("报名");
		} else {
			joinLL.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					TextHttpResponseHandler handler = new TextHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String error, Throwable throwable) {
							Log.e(tag, "error=" + error + "/Throwable="
									+ throwable);
							Toast.makeText(getApplicationContext(), "网络异常",
									Toast.LENGTH_LONG).show();

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							// Code 100 changes only the label; any other code shows the server's
							// message. The listener stays attached until a reload reports
							// hasApply 1.
							EntityWrapper entityWrapper = JSON.parseObject(responseString.trim(),
									EntityWrapper.class);
							// A null parse result falls through both branches, so nothing is
							// shown.
							if (null != entityWrapper && entityWrapper.getCode() == 100) {
								showToast(R.string.operatote_success);
								joinTV.setText("已报名");
							} else if (null != entityWrapper) {
								showToast(entityWrapper.getMessage());
							}

						}
					};
					ModelManager.getInstance().getDefaultNotice()
							.acceptNotice(noticeId, handler);

				}
			});
		}

		commentListLL = (LinearLayout) v.findViewById(R.id.commentListLL);
		commentListLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NoticeDetailActivity.this,
						NewNoticeCommentActivity.class);
				intent.putExtra("id", noticeId);
				// Request code 1 is the value onActivityResult checks before appending the
				// returned comment.
				startActivityForResult(intent, 1);
			}
		});

		photoGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Log.i("tttt", "===================");
				Intent intent = new Intent(NoticeDetailActivity.this,
						SeeImageViewPagerActivity.class);
				// The URLs are copied into an ArrayList because putStringArrayListExtra requires
				// one. The grid has items only after initData has filled it from
				// noticesDetailBean, so the bean is set by the time a photo is tapped.
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.addAll(noticesDetailBean.getPics());
				intent.putStringArrayListExtra("imageUrls", imageUrls);
				// The grid position indexes the same pics list, so the pager opens at the tapped
				// photo.
				intent.putExtra("currentItem", position);
				startActivity(intent);
			}
		});

		return v;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This runs before onResume, which then starts a fresh fetch. The new comment is first
		// appended locally with the stored user's name and avatar and "刚刚" as its time, unless no
		// detail has loaded yet. A missing "isfinish" extra counts as true.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Boolean isSuccess = data.getBooleanExtra("isfinish", true);
			if (isSuccess && noticesDetailBean != null) {
				String content = data.getStringExtra("content");
				NoticeCommentBean noticeCommentBean = new NoticeCommentBean();
				noticeCommentBean.setContent(content);
				noticeCommentBean.setDate("刚刚");
				noticeCommentBean.setName(userDetailBean.getName());
				noticeCommentBean.setAvatar(userDetailBean.getAvatar());
				// The comment is added to the bean's own list, which the next fetch in onResume
				// then replaces.
				noticesDetailBean.getComment().add(noticeCommentBean);
				// A new adapter over the updated list is set on the ListView, replacing the one
				// initData created.
				commentListAdapter = new CommentListAdapter(this,
						noticesDetailBean.getComment());
				noticeLV.setAdapter(commentListAdapter);
				commentListAdapter.notifyDataSetChanged();
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	class CommentListAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * initData replaces this reference on reload, so the adapter always reads the latest
		 * comment list from the bean.
		 */
		private List mList;

		public CommentListAdapter(Context mContext, List mList) {
			super();
			this.mContext = mContext;
			this.mList = mList;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a null or empty list, or for a position past the end, instead of
			// throwing.
			return (mList != null && mList.size() > 0 && position < mList
					.size()) ? mList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id when it is in range, otherwise 0.
			return (mList != null && mList.size() > 0 && position < mList
					.size()) ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every list element is cast to NoticeCommentBean.
			NoticeCommentBean item = (NoticeCommentBean) mList.get(position);
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.comment_list_item, null);
			}
			TextView timeTV = ViewHolder.get(convertView, R.id.timeTV);
			CircleImageView iconIV = ViewHolder.get(convertView,
					R.id.userIconIV);

			ImageLoader.getInstance().displayImage(item.getAvatar(), iconIV,
					UIHelper.getHearderImageOptions());

			ImageView isVIV = ViewHolder.get(convertView, R.id.isVIV);
			// The badge is made visible before the check because recycled rows may still be GONE
			// from an earlier item without shiming.
			isVIV.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(item.getShiming())) {
				isVIV.setVisibility(View.GONE);
			}

			TextView shareMsgTV = ViewHolder.get(convertView, R.id.shareMsgTV);
			shareMsgTV.setText(item.getContent());

			TextView userNameTV = ViewHolder.get(convertView, R.id.userNameTV);
			userNameTV.setText(item.getName());
			timeTV.setText(item.getDate());
			return convertView;
		}

	}

	class NoticeImageGridViewAdapter extends BaseAdapter {

		/**
		 * Shares the activity's imageDataSource list, so the clear and addAll in initData show up
		 * after notifyDataSetChanged.
		 */
		private List<String> imageUrls;
		private LayoutInflater inflater;

		public NoticeImageGridViewAdapter(List mImageUrls) {

			imageUrls = mImageUrls;
			inflater = LayoutInflater.from(NoticeDetailActivity.this);
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return imageUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflating against the parent with attach set to false gives the cell the grid's
				// layout parameters without adding it twice.
				convertView = LayoutInflater.from(NoticeDetailActivity.this).inflate(
						R.layout.grid_image_item, parent, false);
			}

			ImageView imageView = ViewHolder.get(convertView, R.id.image);
			// The dynamic_image placeholder covers loading, empty URLs and failures. RGB_565 uses
			// two bytes per pixel, and results are cached in memory and on disk. The options are
			// built again for every cell.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.dynamic_image)
					.showImageForEmptyUri(R.drawable.dynamic_image)
					.showImageOnFail(R.drawable.dynamic_image)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.cacheInMemory(true).cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage(imageUrls.get(position),
					imageView, options);

			return convertView;
		}

	}

	private void createProfessDialog() {

		List typeList = new ArrayList();
		// Collects the type names in list order to use as dialog items.
		int size = noticesDetailBean.getType().size();
		for (int i = 0; i < size; i++) {
			NoticeDetailProfressType noticeDetailProfressType = noticesDetailBean
					.getType().get(i);
			typeList.add(noticeDetailProfressType.getName());
		}
		// The array is sized to the list, so toArray fills it in place and returns the same array.
		CharSequence[] choices = new CharSequence[typeList.size()];
		choices = (CharSequence[]) typeList.toArray(choices);

		AlertDialog.Builder builder = new AlertDialog.Builder(
				NoticeDetailActivity.this);
		builder
				.setTitle(getResources().getString(R.string.profession_type))
				.setItems(choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {

					}
				}).create().show();
	}

	private void bindEvent() {
		// Both icons share the activity's onClick, which dispatches on the view id.
		backIV.setOnClickListener(this);
		shareIV.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		PopShareAndWarn popShareAndWarn = null;
		switch (v.getId()) {
		case R.id.backIV:
			// Closes this screen and returns to the one below.
			finish();
			break;
		case R.id.shareIV:// 分享
			// The share popup reads the title, content and id of noticesDetailBean, which is set
			// only after the first successful fetch; until then the tap does nothing.
			if (noticesDetailBean == null) {
				break;
			}
			popShareAndWarn = new PopShareAndWarn(this, "", noticesDetailBean.getTitle(), noticesDetailBean.getContent(), noticesDetailBean.getId(),"/report-notice.html" , false);
			popShareAndWarn.showAsDropDown(v,0,0);
			
			break;
		default:
			break;
		}

	}
}
