/*
 * Binds a list of DynamicBean posts to share_list_item rows, filling avatar, name, badge, time,
 * text and at most one media area: a photo grid for several pictures, one picture, or a video
 * frame. Row taps open other activities with the post's data. A like goes to the server through
 * ModelManager, and its answer is passed to the shared clickSupportCallBack, which reads the
 * position field set just before. A delete, after a confirm dialog, removes the post from the list
 * held by reference and redraws, so the caller's list shrinks too.
 */
package com.almeto.model.fragment.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.activity.VideoActivity;
import com.almeto.model.activity.share.DynamicShareCommentListActivity;
import com.almeto.model.activity.share.SeeImageViewPagerActivity;
import com.almeto.model.activity.user.UserDetailForOtherActivity;
import com.almeto.model.base.ModelUtils;
import com.almeto.model.base.ViewHolder;
import com.almeto.model.bean.DynamicBean;
import com.almeto.model.bean.wrapper.EntityWrapper;
import com.almeto.model.bean.wrapper.ResultToStringWrapper;
import com.almeto.model.utils.UIHelper;
import com.almeto.model.view.CircleImageView;
import com.almeto.model.view.MGridView;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class DynamicListAdapter extends BaseAdapter {
	private String tag = "DynamicListAdapter";
	private List<DynamicBean> dynamicList;
	private Context context;
	/**
	 * Loads the single picture and the video thumbnail, while avatars go through ImageLoader.
	 */
	BitmapUtils bitmapUtils;

	private DisplayImageOptions iconOptions;
	/**
	 * Index of the row a like answer is for. Each like's own handler sets it to where its post now
	 * stands just before clickSupportCallBack reads it, so neither a like on another row nor a
	 * reload or delete meanwhile can redirect the answer.
	 */
	int position;
	/**
	 * Only the value 1 shows the trash icon, and isother can still hide it.
	 */
	int from = 0;// 1: 显示删除按钮
	/**
	 * When true, the trash icon is hidden even if from is 1, because that check runs last in
	 * getView.
	 */
	boolean isother;

	/**
	 * This constructor leaves from at 0 and isother false, so rows built by it never show the
	 * trash icon.
	 */
	public DynamicListAdapter(Context context, List<DynamicBean> dynamicList) {
		this.context = context;
		this.dynamicList = dynamicList;
		iconOptions = UIHelper.getHearderImageOptions();
		bitmapUtils = UIHelper.imageConfig(context);
	}
	public DynamicListAdapter(Context context, List<DynamicBean> dynamicList, int from, boolean isother) {
		this.context = context;
		this.dynamicList = dynamicList;
		this.from = from;
		iconOptions = UIHelper.getHearderImageOptions();
		bitmapUtils = UIHelper.imageConfig(context);
		this.isother =  isother;
	}

	@Override
	public int getCount() {
		// Reads the shared list live, so a post removed by the delete handler drops out of the
		// count before notifyDataSetChanged redraws.
		return dynamicList.size();
	}

	@Override
	public DynamicBean getItem(int i) {
		return dynamicList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is just the index, so it shifts for every row below a removed post.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final DynamicBean dynamic = dynamicList.get(i);
		// A recycled view skips inflation, so the code below sets each optional view's visibility
		// again rather than trusting the old row's state.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.share_list_item, null);
		}
		CircleImageView userIconIV = ViewHolder.get(view, R.id.userIconIV);
		TextView userNameTV = ViewHolder.get(view, R.id.userNameTV);
		ImageView isVIV = ViewHolder.get(view, R.id.isVIV);
		TextView shareMsgTv = ViewHolder.get(view, R.id.shareMsgTV);
		TextView shareTimeTV = ViewHolder.get(view, R.id.shareTimeTV);
		TextView goodNumTV = ViewHolder.get(view, R.id.goodNumTV);// 点赞数量
		TextView commentNumTV = ViewHolder.get(view, R.id.commentNumTV);// 评论数量
		RelativeLayout commentRL = ViewHolder.get(view, R.id.commentRL);// 评论
		RelativeLayout goodRL = ViewHolder.get(view, R.id.goodRL);// 点赞
		MGridView photoGV = ViewHolder.get(view, R.id.photoGV);// 图片list
		ImageView imageView = ViewHolder.get(view, R.id.singleIV);// 单张图片
		ImageView video = ViewHolder.get(view, R.id.singleVideoIV);// 视频
		FrameLayout videoFL = ViewHolder.get(view, R.id.videoFL);// 视频

		ImageView trashIV = ViewHolder.get(view, R.id.trashIV);// 垃圾箱
		
		// 头像图片显示设置
		DisplayImageOptions headerOption = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.dynamic_image).showImageForEmptyUri(R.drawable.dynamic_image).showImageOnFail(R.drawable.user_icon).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).cacheOnDisk(true).build();
		
		// An empty avatar passes null, so ImageLoader shows the empty-uri drawable and a recycled
		// row loses the previous user's picture.
		if (!ModelUtils.isNullOrEmpty(dynamic.getAvatar())) {
			ImageLoader.getInstance().displayImage(dynamic.getAvatar(), userIconIV, headerOption);
		} else {
			ImageLoader.getInstance().displayImage(null, userIconIV, headerOption);
		}

		// parseInt throws if uid is null or not a decimal integer, so the uid must be numeric for
		// the row to bind.
		userIconIV.setTag(Integer.parseInt(dynamic.getUid()));
		// 进入详情
		userIconIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The uid comes from the view's tag, which each bind overwrites with the current
				// post's uid.
				int uid = (Integer) view.getTag();
				Intent intent = new Intent(context, UserDetailForOtherActivity.class);
				intent.putExtra("uid", uid);
				context.startActivity(intent);
			}
		});

		if (!ModelUtils.isNullOrEmpty(dynamic.getName())) {
			userNameTV.setVisibility(View.VISIBLE);
			userNameTV.setText(dynamic.getName());
		} else {
			userNameTV.setVisibility(View.VISIBLE);
		}

		if (!ModelUtils.isNullOrEmpty(dynamic.getShiming())) {
			isVIV.setVisibility(View.VISIBLE);
		} else {
			isVIV.setVisibility(View.GONE);
		}

		if (!ModelUtils.isNullOrEmpty(dynamic.getDate())) {
			shareTimeTV.setVisibility(View.VISIBLE);
			shareTimeTV.setText(dynamic.getDate());
		} else {
			shareTimeTV.setVisibility(View.GONE);
		}

		if (!ModelUtils.isNullOrEmpty(dynamic.getContent())) {
			shareMsgTv.setVisibility(View.VISIBLE);
			shareMsgTv.setText(dynamic.getContent());
		} else {
			shareMsgTv.setVisibility(View.GONE);
		}

		// Hiding all three media views first lets the chain below show at most one. For example, 3
		// pictures show the grid, 1 shows the single view, and no pictures with a video show the
		// frame.
		photoGV.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		videoFL.setVisibility(View.GONE);

		// 当上传的图片为多张的时候
		if (dynamic.getPic() != null && dynamic.getPic().size() > 1) {
			photoGV.setVisibility(View.VISIBLE);
			photoGV.setAdapter(new DynamicImageGridViewAdapter(context, dynamic.getPic()));
		}
		// 当上传图片为单张的时候
		else if (dynamic.getPic() != null && dynamic.getPic().size() == 1) {
			Log.i("dev", "单张图片显示");
			imageView.setVisibility(View.VISIBLE);
			// The first picture URL gets a size suffix, so "…/a.png" is requested as
			// "…/a.png-size-200x200".
			bitmapUtils.display(imageView, dynamic.getPic().get(0) + "-size-200x200");
		}
		else if (!TextUtils.isEmpty(dynamic.getVideo())) {
			videoFL.setVisibility(View.VISIBLE);
			// The thumbnail is fetched from the video URL with ".jpg" appended.
			bitmapUtils.display(video, dynamic.getVideo() + ".jpg");
			videoFL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, VideoActivity.class);
					i.putExtra("VideoUrl", dynamic.getVideo());
					context.startActivity(i);
				}
			});
		}

		goodNumTV.setText(String.valueOf(dynamic.getZan_num()));// 点赞数量
		if (ModelUtils.isNullOrEmpty(dynamic.getComment_num()))// 评论量
			commentNumTV.setText("0");
		else
			commentNumTV.setText(dynamic.getComment_num());

		// 单个图片item单击
		photoGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent intent = new Intent(context, SeeImageViewPagerActivity.class);
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.addAll(dynamic.getPic());
				intent.putStringArrayListExtra("imageUrls", imageUrls);
				intent.putExtra("currentItem", position);
				context.startActivity(intent);
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SeeImageViewPagerActivity.class);
				ArrayList<String> imageUrls = new ArrayList<String>();
				// putStringArrayListExtra needs an ArrayList, so the pictures are copied into one.
				// The single picture always opens at index 0.
				imageUrls.addAll(dynamic.getPic());
				intent.putStringArrayListExtra("imageUrls", imageUrls);
				intent.putExtra("currentItem", 0);
				context.startActivity(intent);
			}
		});

		// The tag holds the row index; a like's answer finds its row again by the post.
		goodRL.setTag(i);// 点赞
		goodRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// dynamic is the post captured at bind time, so the request names that post even
				// if this view is later recycled for another row.
				ModelManager.getInstance().getDefaultDynamicShare().clickSupport(dynamic.getId(), new TextHttpResponseHandler() {
					@Override
					public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
						// A failure is forwarded without setting position, since the shared
						// handler only logs it.
						clickSupportCallBack.onFailure(i, headers, s, throwable);
					}

					@Override
					public void onSuccess(int i, Header[] headers, String s) {
						// A reload that has dropped the post leaves no row for the answer.
						position = dynamicList.indexOf(dynamic);
						if (position >= 0) {
							clickSupportCallBack.onSuccess(i, headers, s);
						}
					}
				});
			}

		});

		commentRL.setOnClickListener(new View.OnClickListener() {// 评论
			@Override
			public void onClick(View view) {
				Intent commentIntent = new Intent(context, DynamicShareCommentListActivity.class);
				commentIntent.putExtra("id", dynamic.getId());
				commentIntent.putExtra("username", dynamic.getName());
				commentIntent.putExtra("avatar", dynamic.getAvatar());
				context.startActivity(commentIntent);
			}
		});

		// Hidden by default, then shown or hidden by the from and isother checks at the end. For
		// example, from 1 with isother true ends hidden.
		trashIV.setVisibility(View.GONE);
		trashIV.setOnClickListener(new View.OnClickListener() {// 删除动态
					@Override
					public void onClick(View view) {

						new AlertDialog.Builder(context).setTitle("提示").setMessage("确认删除?")
								.setPositiveButton("是", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										ModelManager.getInstance().getDefaultDynamicShare().deleteDynamicShare(dynamic.getId(), new TextHttpResponseHandler() {
											@Override
											public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
												Toast.makeText(context, "删除失败", Toast.LENGTH_LONG).show();
											}

											@Override
											public void onSuccess(int i, Header[] headers, String s) {
												// The body is trimmed before parsing, and code 100
												// counts as success. A null parse result shows
												// nothing.
												s = s.trim();
												EntityWrapper entityWrapper = JSON.parseObject(s, EntityWrapper.class);

												if (entityWrapper != null) {
													if (entityWrapper.getCode() == 100) {
														Toast.makeText(context, R.string.operatote_success, Toast.LENGTH_LONG).show();
														// Removing by object rather than index still finds
														// the post if rows above it were removed since
														// binding.
														dynamicList.remove(dynamic);
														notifyDataSetChanged();
													} else {
														// Any other code shows the server's message without
														// changing the list.
														Toast.makeText(context, entityWrapper.getMessage(), Toast.LENGTH_LONG).show();
													}
												}
											}
										});
									}
								}).setNegativeButton("否", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								}).show();
					}
				});

		if (from == 1) {
			trashIV.setVisibility(View.VISIBLE);
		}
		if(isother){
			trashIV.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Every like request's handler hands its answer on to this one, which applies the result to
	 * the row in position.
	 */
	TextHttpResponseHandler clickSupportCallBack = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
			// Failures are only logged, and the row keeps its old count.
			Log.e(tag, "error=" + s + "/Throwable=" + throwable);
		}

		@Override
		public void onSuccess(int i, Header[] headers, String s) {
			s = s.trim();
			ResultToStringWrapper result = JSON.parseObject(s, ResultToStringWrapper.class);
			if (result != null) {
				if (result.getCode() == 100) {
					// The result is read as the new like count. For example, "12" sets zan_num to
					// 12, and the redraw shows 12. Integer.valueOf throws on text that is not a
					// number.
					if (!ModelUtils.isNullOrEmpty(result.getResult())) {
						DynamicBean dynamic = getItem(position);
						dynamic.setZan_num(Integer.valueOf(result.getResult()));
						dynamicList.set(position, dynamic);
						notifyDataSetChanged();
					}
				} else {
					if (!ModelUtils.isNullOrEmpty(result.getMessage())) {
						Toast.makeText(context, result.getMessage() + "", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};
}
