/*
 * Shows a pull-to-refresh feed of posts and offers a button to publish a new one. loadFirstPage
 * resets lastId to 0 and loadPage asks for either all posts or followed posts, depending on the
 * stored all_share flag. One shared callback merges each page into dynamicList and stores the
 * lastId the server returns, which the next pull-up sends back. The publish button picks a capture
 * or gallery source into mediaFile. onActivityResult then opens PublishShareActivity for a video
 * or SeeImageActivity for a picture.
 */
package com.almeto.model.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.activity.ModelActivity;
import com.almeto.model.activity.SeeImageActivity;
import com.almeto.model.activity.share.PublishShareActivity;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.BaseFragment;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.base.ModelUtils;
import com.almeto.model.bean.DynamicBean;
import com.almeto.model.bean.wrapper.DynamicListWrapper;
import com.almeto.model.fragment.adapter.DynamicListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 分享（动态）列表：全部分享或我关注的分享（隐私设置"all_share"），发布分享的入口
 */
public class ShareFragment extends BaseFragment {
	/**
	 * These request codes also travel as the image_source extra (20 for video; 5 or 7 for
	 * pictures), so changing them changes what the target screens receive.
	 */
	private static final int REQUEST_CAMERA = 5;
	private static final int REQUEST_GALLERY = 7;
	private static final int REQUEST_VIDEO = 20;
	private String tag = "ShareFragment";
	private PullToRefreshListView pullToLv;
	private TextView noData;
	/**
	 * The callback changes this list in place with clear and addAll, then calls
	 * notifyDataSetChanged on the adapter built from it.
	 */
	private List<DynamicBean> dynamicList;
	private DynamicListAdapter dynamicListAdapter;
	// 最后一条动态id
	private int lastId;
	/**
	 * Set anew on each publish choice and read back in onActivityResult; if it is null when a
	 * result arrives, that result is dropped.
	 */
	private File mediaFile;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.share_fragment, container, false);
		// Runs before loadFirstPage below, which reads the all_share flag through
		// BaseSharedPreUtils.
		BaseSharedPreUtils.init(getActivity());
		pullToLv = (PullToRefreshListView) view.findViewById(R.id.shareListLv);
		noData = (TextView) view.findViewById(R.id.noData);
		view.findViewById(R.id.backIV).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ModelActivity) getActivity()).showMenu();
			}
		});
		view.findViewById(R.id.publishIV).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePublish();
			}
		});
		// OnRefreshListener2 separates the two gestures: pull-down restarts from the first page,
		// pull-up continues from the current lastId without resetting it.
		pullToLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadFirstPage();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadPage();
			}
		});
		// The list and adapter exist before the first request is sent, so the callback always has
		// them.
		dynamicList = new ArrayList<DynamicBean>();
		dynamicListAdapter = new DynamicListAdapter(getActivity(), dynamicList);
		pullToLv.setAdapter(dynamicListAdapter);
		loadFirstPage();
		return view;
	}

	private void loadFirstPage() {
		lastId = 0;
		loadPage();
	}

	private void loadPage() {
		// A missing all_share key counts as true, which shows all posts; both branches share one
		// callback.
		if (BaseSharedPreUtils.getBoolean("all_share", true)) {
			ModelManager.getInstance().getDefaultDynamicShare().getAllDynamic(lastId, dynamicCallBack);
		} else {
			ModelManager.getInstance().getDefaultDynamicShare().getFollowDynamic(lastId, dynamicCallBack);
		}
	}

	/**
	 * 选择发布图片（拍照或相册）或视频
	 */
	private void choosePublish() {
		// The item order fixes which: 0 is the camera, 1 the gallery, 2 video capture.
		String[] items = { "拍照", "从相册选择", "拍摄视频" };
		new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A picture file is made for every choice; the video branch then derives its own
				// name from it.
				mediaFile = ModelUtils.createImageFile();
				if (which == 0) {
					startActivityForResult(BaseActivity.captureIntent(MediaStore.ACTION_IMAGE_CAPTURE, mediaFile), REQUEST_CAMERA);
				} else if (which == 1) {
					startActivityForResult(BaseActivity.galleryIntent(mediaFile), REQUEST_GALLERY);
				} else {
					// String.replace swaps every ".jpg" in the path, so ".../x.jpg" becomes
					// ".../x.mp4".
					mediaFile = new File(mediaFile.getPath().replace(".jpg", ".mp4"));
					startActivityForResult(BaseActivity.captureIntent(MediaStore.ACTION_VIDEO_CAPTURE, mediaFile), REQUEST_VIDEO);
				}
			}
		}).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, a null file, or a file that does not exist on disk ends here, so the
		// gallery path only continues if mediaFile was actually written.
		if (resultCode != Activity.RESULT_OK || mediaFile == null || !mediaFile.exists()) {
			return;
		}
		if (requestCode == REQUEST_VIDEO) {
			Intent publish = new Intent(getActivity(), PublishShareActivity.class);
			publish.putExtra("image_source", 20);
			publish.putExtra("image_url", mediaFile.getAbsolutePath());
			startActivity(publish);
		} else if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_GALLERY) {
			// 预览页用图片加载器显示，上传时去掉"file://"
			Intent see = new Intent(getActivity(), SeeImageActivity.class);
			// requestCode is 5 or 7 here, telling the preview whether the picture came from the
			// camera or the gallery.
			see.putExtra("image_source", requestCode);
			see.putExtra("image_url", Uri.fromFile(mediaFile).toString());
			startActivity(see);
		}
	}

	/**
	 * One handler serves both feeds and every page. The clear-on-first-page check reads the field
	 * lastId when the answer arrives, not when the request was sent.
	 */
	TextHttpResponseHandler dynamicCallBack = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			Log.e(tag, "error=" + responseString + "/Throwable=" + throwable);
			Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
			// The refresh indicator is stopped on failure too, or the list would stay in its
			// loading state.
			pullToLv.onRefreshComplete();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			// parseObject can return null; then only the refresh end below runs.
			DynamicListWrapper wrapper = JSON.parseObject(responseString.trim(), DynamicListWrapper.class);
			if (wrapper != null) {
				// Success needs both code 100 and a result. Otherwise, including code 100 with no
				// result, a non-empty message is toasted.
				if (wrapper.getCode() == 100 && wrapper.getResult() != null) {
					// 加载首页数据时 将list数据清空
					if (lastId == 0) {
						// Clearing only for the first page makes a pull-down replace the list,
						// while pull-ups append.
						dynamicList.clear();
					}
					// 最后一页返回lastId为1，再上拉时得到空页
					lastId = wrapper.getResult().getLastId();
					// A null list still updates lastId but adds nothing.
					if (wrapper.getResult().getList() != null) {
						dynamicList.addAll(wrapper.getResult().getList());
					}
					dynamicListAdapter.notifyDataSetChanged();
					// noData follows the whole list, not this page: an empty later page keeps
					// earlier posts and keeps noData hidden.
					noData.setVisibility(dynamicList.isEmpty() ? View.VISIBLE : View.GONE);
				} else if (!ModelUtils.isNullOrEmpty(wrapper.getMessage())) {
					Toast.makeText(getActivity(), wrapper.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			// Reached on every success path, including a null wrapper.
			pullToLv.onRefreshComplete();
		}
	};
}
