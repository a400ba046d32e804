/*
 * Shows one shared post (author, text, and its pictures or a video still) above a pull-to-refresh
 * list of its comments, and lets the user write a comment with inline emoticons. onCreate wires
 * views, adapters and the emoticon pager, then getData fetches a page of the post detail. A
 * successful response is stored in dynamicDetailBean, and initData fills the header and either
 * replaces or extends the shared comments list that CommentListAdapter reads. Pull-down reloads
 * page 0, and pull-up asks for the next page while page is below pagecount. Sending posts the
 * edited text and reloads, while the emoticon grids insert codes or image spans at the cursor.
 */
package com.almeto.model.activity.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.activity.VideoActivity;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.ViewHolder;
import com.almeto.model.bean.DynamicComment;
import com.almeto.model.bean.DynamicDetailBean;
import com.almeto.model.bean.DynamicInfoBean;
import com.almeto.model.bean.wrapper.DynamicDetailWrapper;
import com.almeto.model.bean.wrapper.EntityWrapper;
import com.almeto.model.utils.ParseHtml;
import com.almeto.model.utils.UIHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.Header;

/**
 * Acts as its own click listener for the back button, the send button and the emoticon toggle, and
 * onClick tells them apart by view id.
 */
public class DynamicShareCommentListActivity extends BaseActivity implements
		View.OnClickListener {
	ImageView backIV, expression;
	/**
	 * Image options for the post's pictures and video still: a placeholder while loading or for an
	 * empty URI, the user icon on failure, and caching in memory and on disk.
	 */
	DisplayImageOptions options;
	String tag = "DynamicShareCommentListActivity";
	/**
	 * Holds the latest successful response, whose page and pagecount drive pull-up paging; it
	 * stays null until the first response arrives.
	 */
	DynamicDetailBean dynamicDetailBean;
	/**
	 * Holds DynamicComment items in a raw List read by CommentListAdapter; the first page replaces
	 * it and later pages extend it.
	 */
	List comments;
	/**
	 * Comes from the launching Intent's "id" extra and is 0 when that extra is absent.
	 */
	int dynamicId;
	EditText sendET;
	TextView sendCommentTV;
	
	PullToRefreshListView commentListLV;
	ListView commentsLV;
	GridView photoGV;
	CommentListAdapter commentListAdapter;
	CommentImageGridViewAdapter commentImageGridViewAdapter;

	ImageView userIconIV, isVIV,imageView;
	TextView userNameTV, shareMsgTV, timeTV;

	/**
	 * Holds the post's picture URLs, read directly by CommentImageGridViewAdapter; it is null
	 * until initData runs.
	 */
	List<String> imageUrls;
	/** 表情列表的ViewPager */
	private ViewPager mFacePager;
	private Hashtable<Integer, String> facelist = new Hashtable<Integer, String>();
	/**
	 * Holds the drawable resource ids of all emoticons from ParseHtml.faceListMap, which iniFace
	 * splits into pages of 12.
	 */
	private int[] faces;
	/** 当前表情展示页 */
	private ArrayList<View> arrayViews = new ArrayList<View>();

	/**
	 * The author name and avatar URL come from the Intent, not from the response; initData shows
	 * them in the header.
	 */
	String username, avatar;
	
	private ImageView video_play;//视频播放按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.dynamic_image)
				.showImageForEmptyUri(R.drawable.dynamic_image)
				.showImageOnFail(R.drawable.user_icon)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(true).cacheOnDisk(true).build();
		// initView must run before bindEvent, because bindEvent sets listeners on the views that
		// initView finds. Both must run before the adapters are attached to photoGV and
		// commentsLV.
		initView();
		bindEvent();
		Intent intent = getIntent();
		if (intent != null) {
			dynamicId = intent.getIntExtra("id", 0);
			username = intent.getStringExtra("username");
			avatar = intent.getStringExtra("avatar");
		}
		commentImageGridViewAdapter = new CommentImageGridViewAdapter();
		photoGV.setAdapter(commentImageGridViewAdapter);
		commentListAdapter = new CommentListAdapter();
		commentsLV.setAdapter(commentListAdapter);
		// iniFace fills arrayViews first, because the pager adapter built next wraps that same
		// list.
		iniFace();
		mFacePager = (ViewPager) findViewById(R.id.faceTabpager);
		FacePagerAdapter facePagerAdapter = new FacePagerAdapter(
				arrayViews);
		mFacePager.setAdapter(facePagerAdapter);
		// Page 0 requests the first page, and initData treats any page number not above 1 as a
		// fresh list.
		getData(dynamicId, 0);
	}

	/**
	 * Requests one page of the post detail with its comments; every outcome ends the pull
	 * indicator, either directly or through the delayed post.
	 */
	private void getData(int id, int page) {
		ModelManager.getInstance().getDefaultDynamicShare()
				.getDynamicShareDetail(id, page, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int i, Header[] headers, String s,
							Throwable throwable) {
						Log.e(tag, "error=" + s + "/Throwable=" + throwable);
						Toast.makeText(getApplicationContext(), "网络异常",
								Toast.LENGTH_LONG).show();
						commentListLV.onRefreshComplete();
					}

					@Override
					public void onSuccess(int i, Header[] headers, String s) {
						// The body is trimmed and parsed into DynamicDetailWrapper. Code 100 means
						// success; a null wrapper or any other code only closes the indicator.
						String back = s.trim();
						DynamicDetailWrapper dynamicDetailWrapper = JSON
								.parseObject(back, DynamicDetailWrapper.class);
						if (dynamicDetailWrapper != null
								&& dynamicDetailWrapper.getCode() == 100) {
							dynamicDetailBean = dynamicDetailWrapper
									.getResult();
							Log.i("jim",
									"dynamicDetailBean-----page->"
											+ dynamicDetailBean.getPage()
											+ "---pagecount-->"
											+ dynamicDetailBean.getPagecount());
							
							// The pull indicator closes one second after a successful response
							// (and at once on a failure, a refusal or a pull-up past the last page).
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									commentListLV.onRefreshComplete();
								}
							},1000);
							
							// Runs only after dynamicDetailBean has been set, because initData
							// reads everything from it.
							initData();
						} else {
							commentListLV.onRefreshComplete();
						}
					}
				});
	}

	private void initData() {
		final DynamicInfoBean dynamicBean = dynamicDetailBean.getInfo();
		// When info is missing the header is left as it was, but the comment list below is still
		// updated.
		if (dynamicBean != null) {
			ImageLoader.getInstance().displayImage(avatar, userIconIV,
					UIHelper.getHearderImageOptions());
			// Only turns the verified badge on; nothing in this method hides it again.
			if (!TextUtils.isEmpty(dynamicBean.getShiming())) {
				isVIV.setVisibility(View.VISIBLE);
			}
			timeTV.setText(dynamicBean.getDate());
			userNameTV.setText(username);
			shareMsgTV.setText(dynamicBean.getContent());
			imageUrls = dynamicBean.getPics();
			// Chooses the media layout. Exactly one URL is shown alone in imageView. No URLs plus
			// a non-empty video shows the still with a play overlay. Everything else uses the
			// grid, so three URLs give three cells, and zero URLs with no video give an empty
			// grid.
			if (imageUrls.size() == 1) {//只有一张图片的情况
				video_play.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				photoGV.setVisibility(View.INVISIBLE);
				ImageLoader.getInstance().displayImage(imageUrls.get(0),
						imageView, options);
			}else if(imageUrls.size() == 0 && !TextUtils.isEmpty(dynamicBean.getVideo())){//当图片池的总数为0且video不为空的情况，只显示一张视频截图，且为截图添加点击事件，播放视频
				video_play.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.VISIBLE);
				photoGV.setVisibility(View.INVISIBLE);
				ImageLoader.getInstance().displayImage(dynamicBean.getVideo()+".jpg", imageView,options);
				// The click opens VideoActivity with the video URL under the "VideoUrl" extra;
				// dynamicBean is final so the listener can read it.
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DynamicShareCommentListActivity.this,VideoActivity.class);
						intent.putExtra("VideoUrl", dynamicBean.getVideo());//传递视频地址
						startActivity(intent);
					}
				});
			}
			else {
				video_play.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
				photoGV.setVisibility(View.VISIBLE);
				// The grid adapter reads imageUrls directly, so notifying it is enough to redraw
				// with the new list.
				commentImageGridViewAdapter.notifyDataSetChanged();
			}
		}
		// The first page replaces the comment list; a later page (pull-up) is appended to it.
		if (comments != null && dynamicDetailBean.getPage() > 1) {
			// For example, page 2 with 10 comments added to 10 from page 1 gives 20 rows.
			comments.addAll(dynamicDetailBean.getData());
		} else {
			comments = dynamicDetailBean.getData();
		}
		commentListAdapter.notifyDataSetChanged();
	}

	/**
	 * Posts the comment for this post. On code 100 it shows the server's message and reloads page
	 * 0 so the new comment appears; a failure only logs and shows a toast.
	 */
	private void sendComment(String content) {
		ModelManager.getInstance().getDefaultDynamicShare()
				.commentDynanicShare(dynamicId, content,
						new TextHttpResponseHandler() {

							@Override
							public void onFailure(int i, Header[] headers,
									String s, Throwable throwable) {
								Log.e(tag, "error=" + s + "/Throwable="
										+ throwable);
								Toast.makeText(getApplicationContext(), "网络异常",
										Toast.LENGTH_LONG).show();
							}

							@Override
							public void onSuccess(int i, Header[] headers,
									String s) {
								String back = s.trim();
								EntityWrapper wrapper = JSON.parseObject(back,
										EntityWrapper.class);
								if (wrapper != null && wrapper.getCode() == 100) {
									showToast(wrapper.getMessage());
									getData(dynamicId, 0);
								}
							}
						});
	}

	/**
	 * Inflates the header without a parent and keeps its views in the activity fields that
	 * initData fills later, so it must run before any response is handled.
	 */
	private View initHeaderView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.comment_listview_header, null);
		video_play = (ImageView) view.findViewById(R.id.video_play);
		imageView = (ImageView) view.findViewById(R.id.imageView);
		photoGV = (GridView) view.findViewById(R.id.photoGV);
		userIconIV = (ImageView) view.findViewById(R.id.userIconIV);
		isVIV = (ImageView) view.findViewById(R.id.isVIV);
		userNameTV = (TextView) view.findViewById(R.id.userNameTV);
		shareMsgTV = (TextView) view.findViewById(R.id.shareMsgTV);
		timeTV = (TextView) view.findViewById(R.id.timeTV);
		return view;
	}

	private void initView() {
		backIV = (ImageView) findViewById(R.id.backIV);
		expression = (ImageView) findViewById(R.id.expression);
		sendET = (EditText) findViewById(R.id.sendET);
		sendCommentTV = (TextView) findViewById(R.id.sendCommentTV);
		commentListLV = (PullToRefreshListView) findViewById(R.id.commentListLV);
		commentsLV = commentListLV.getRefreshableView();
		// The header is added before onCreate sets the adapter, an order that ListView required
		// before Android 4.4.
		commentsLV.addHeaderView(initHeaderView());
	}

	private void bindEvent() {
		backIV.setOnClickListener(this);
		commentListLV
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down always reloads the first page, which replaces the whole
						// comment list in initData.
						getData(dynamicId, 0);
						Log.i("jim", "下拉---刷新");

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 还有下一页时加载下一页
						if (dynamicDetailBean != null && dynamicDetailBean.getPage() < dynamicDetailBean
								.getPagecount()) {
							// For example, at page 1 of pagecount 3 this requests page 2; at page
							// 3 the else branch just closes the indicator.
							getData(dynamicId, dynamicDetailBean.getPage() + 1);
						} else {
							commentListLV.onRefreshComplete();
						}
						Log.i("jim", "上拉----刷新");
					}
				});

		commentListLV
				.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

					@Override
					public void onPullEvent(
							PullToRefreshBase<ListView> refreshView,
							PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
						// 当是下拉刷新时 监听
						if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)) {
							String label = DateUtils.formatDateTime(
									DynamicShareCommentListActivity.this,
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
						}

					}
				});
		// 当ListView快要拉到底部的时候
		commentListLV
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}
				});
		sendCommentTV.setOnClickListener(this);
		expression.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIV:
			finish();
			break;
		case R.id.sendCommentTV:
			String content = ParseHtml.dealHtmlFace2String(sendET);//把转化后的文字再重新转化回来，不然的话数据格式就不对了
			content = ParseHtml.parseString(content);//解析
			Log.i("jim", "content-->" + content);
			// sendComment is asynchronous, so the pager is hidden and the field cleared at once,
			// before the server replies.
			sendComment(content);
			mFacePager.setVisibility(View.GONE);
			sendET.clearFocus();
			sendET.setText("");
			// Reloads page 0 right away, separately from the reload that sendComment triggers
			// after a successful reply.
			getData(dynamicId, 0);
			break;
		case R.id.expression:
			// Toggles the emoticon pager between shown and gone.
			if (mFacePager.getVisibility() == View.VISIBLE) {
				mFacePager.setVisibility(View.GONE);
			} else {
				mFacePager.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}

	/** 表情数据填充器 */
	private void iniFace() {
		// Inflates four grids from the same layout, one per emoticon page, all kept in arrayViews
		// for the pager.
		View gv1 = getLayoutInflater().inflate(R.layout.myfacegrid, null);
		View gv2 = getLayoutInflater().inflate(R.layout.myfacegrid, null);
		View gv3 = getLayoutInflater().inflate(R.layout.myfacegrid, null);
		View gv4 = getLayoutInflater().inflate(R.layout.myfacegrid, null);
		GridView gv11 = (GridView) gv1.findViewById(R.id.chatactivity_face_grid);
		GridView gv22 = (GridView) gv2.findViewById(R.id.chatactivity_face_grid);
		GridView gv33 = (GridView) gv3.findViewById(R.id.chatactivity_face_grid);
		GridView gv44 = (GridView) gv4.findViewById(R.id.chatactivity_face_grid);
		arrayViews.add(gv11);
		arrayViews.add(gv22);
		arrayViews.add(gv33);
		arrayViews.add(gv44);

		faces = ParseHtml.faceListMap();

		int i = 0, j = 0;// 初始化2个下标
		// 每页12个表情
		for (i = 0; i < faces.length / 12; i++) {
			int[] itemFaces = null;
			if ((faces.length - i * 12) >= 12) {
				itemFaces = new int[12];
			} else {
				itemFaces = new int[faces.length - i * 12];
			}
			for (j = 0; (j < 12 && (i * 12 + j) < faces.length); j++) {
				int index = i * 12 + j;
				itemFaces[j] = faces[index];// 存入本页的表情
			}
			((GridView) arrayViews.get(i)).setAdapter(new FaceAdapter(itemFaces));
			((GridView) arrayViews.get(i))
					.setOnItemClickListener(new FaceItemClickListener(itemFaces));
		}

	}

	/**
	 * Shows one page of emoticon drawables; items are identified only by position, since getItem
	 * returns null and getItemId returns 0.
	 */
	class FaceAdapter extends BaseAdapter {
		public int[] mface;

		public FaceAdapter(int[] f) {
			mface = f;
		}

		@Override
		public int getCount() {
			return mface.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new item view on every call instead of reusing convertView.
			View layout = getLayoutInflater().inflate(R.layout.imfaceitem, null);
			ImageView image = (ImageView) layout.findViewById(R.id.face_iv);
			image.setImageResource(mface[position]);
			return layout;
		}

	}

	/**
	 * Maps the tapped position back to its drawable id, turns it into its text code with
	 * ParseHtml.getFaceNum, and inserts that text at the selection start of the input field.
	 */
	public class FaceItemClickListener implements AdapterView.OnItemClickListener {
		public int[] mface;

		public FaceItemClickListener(int[] f) {
			mface = f;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String addTxt = ParseHtml.getFaceNum(mface[position]);

			sendET.getText().insert(sendET.getSelectionStart(), addTxt);
		}
	}

	/**
	 * The pages are the grids that iniFace built in advance. instantiateItem adds a position's
	 * grid to the pager and returns the view itself as the key, which is why isViewFromObject
	 * compares by identity.
	 */
	public class FacePagerAdapter extends PagerAdapter {
		public ArrayList<View> mlistViews;

		public FacePagerAdapter(ArrayList<View> lv) {
			mlistViews = lv;
		}

		@Override
		public int getCount() {
			return mlistViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		/**
		 * Removes the same grid view that instantiateItem added, so it can be added again when the
		 * page comes back into range.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mlistViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mlistViews.get(position), 0);
			return mlistViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	/**
	 * 向输入框里添加表情
	 * 
	 * @param xmlId
	 */
	public void onClick_InsertFace(int xmlId) {
		// Inserts the emoticon as an image span rather than as text. The resource id is written
		// into an img tag, and the ImageGetter parses it back and draws it at half its intrinsic
		// size, so a 64×64 drawable shows as 32×32.
		Html.ImageGetter g = new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				int _id = Integer.parseInt(source);
				Drawable d = getResources().getDrawable(_id);
				d.setBounds(0, 0, d.getIntrinsicWidth() / 2,
						d.getIntrinsicHeight() / 2);
				return d;
			}

		};

		CharSequence cs = Html.fromHtml("<img src='" + xmlId + "'/>", g, null);
		sendET.getText().insert(sendET.getSelectionStart(), cs);
	}

	/**
	 * Reads the activity's comments list directly, so replacing or extending it in initData and
	 * then calling notifyDataSetChanged is enough to refresh the rows.
	 */
	class CommentListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comments != null ? comments.size() : 0;
		}

		@Override
		public Object getItem(int i) {
			// Returns null for a position outside the list instead of throwing.
			if (comments != null && comments.size() > 0 && i < comments.size()) {
				return comments.get(i);
			}
			return null;
		}

		@Override
		public long getItemId(int i) {

			return comments != null ? i : 0;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {

			// Casts because comments is a raw List; initData fills it with DynamicComment items
			// from the response.
			final DynamicComment commentBean = (DynamicComment) comments
					.get(i);
			if (convertView == null) {
				convertView = LayoutInflater.from(
						DynamicShareCommentListActivity.this).inflate(
						R.layout.comment_list_item, null);
			}
			TextView userNameTV = ViewHolder.get(convertView,
					R.id.userNameTV);
			userNameTV.setText(commentBean.getName());
			TextView shareMsgTV = ViewHolder.get(convertView,
					R.id.shareMsgTV);
			TextView timeTV = ViewHolder.get(convertView, R.id.timeTV);
			timeTV.setText(commentBean.getDate());
			Html.ImageGetter g = new Html.ImageGetter() {

				@Override
				public Drawable getDrawable(String source) {
					// Spaces are stripped from the src before it is parsed as a resource id.
					int _id = Integer.parseInt(source
							.replace(" ", ""));
					Drawable d = getResources().getDrawable(_id);
					d.setBounds(0, 0, d.getIntrinsicWidth() / 2,
							d.getIntrinsicHeight() / 2);
					return d;
				}

			};
			// The content is trimmed and all spaces are removed, then ParseHtml.parseface turns
			// emoticon codes into img tags for the ImageGetter to resolve; this also removes any
			// spaces the commenter typed.
			CharSequence cs = Html.fromHtml(ParseHtml.parseface(commentBean
					.getContent().trim().replace(" ", "")), g, null);// 解析包含表情的特定文本
			shareMsgTV.setText(cs);
			ImageView userIconIV = ViewHolder.get(convertView,
					R.id.userIconIV);
			ImageLoader.getInstance().displayImage(commentBean.getAvatar(),
					userIconIV, UIHelper.getHearderImageOptions());

			ImageView isVIV = ViewHolder.get(convertView,
					R.id.isVIV);
			// A recycled row may still show the badge from an earlier comment, so its visibility
			// is set again on every bind.
			isVIV.setVisibility(View.GONE);
			if (TextUtils.isEmpty(commentBean.getShiming())) {
				isVIV.setVisibility(View.GONE);
			} else {
				isVIV.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

	}

	/**
	 * Cells follow imageUrls, which initData replaces with each response; the count is 0 while
	 * that list is null.
	 */
	class CommentImageGridViewAdapter extends BaseAdapter {

		private LayoutInflater inflater; // 视图容器


		public CommentImageGridViewAdapter() {
			inflater = LayoutInflater.from(DynamicShareCommentListActivity.this);
		}

		@Override
		public int getCount() {
			return imageUrls != null ? imageUrls.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return imageUrls != null ? imageUrls.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflates with the grid as parent but does not attach, so the item layout's size
				// parameters take effect inside the grid.
				convertView = inflater.inflate(R.layout.grid_image_item, parent, false);
			}
			ImageView image = ViewHolder.get(convertView, R.id.image);
			ImageLoader.getInstance().displayImage(imageUrls.get(position),
					image, options);
			return convertView;
		}
	}
}
