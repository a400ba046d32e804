/*
 * Binds ModelDetailBean users to profession_model_list_item rows, showing avatar, name, a
 * verification badge and text chosen by grade, and a follow icon. Tapping the avatar opens that
 * user's detail screen. Tapping the follow icon sends addFollow or delFollow depending on the
 * bean's current follow flag. dealFollow then applies a successful answer to the bean, redraws the
 * list and posts a refresh event carrying userType and grade.
 */
package com.almeto.model.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.activity.user.UserDetailForOtherActivity;
import com.almeto.model.base.ModelUtils;
import com.almeto.model.base.ViewHolder;
import com.almeto.model.bean.ModelDetailBean;
import com.almeto.model.bean.wrapper.EntityWrapper;
import com.almeto.model.utils.EventBusHelper;
import com.almeto.model.utils.UIHelper;
import com.almeto.model.view.CircleImageView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;

public class ModelListAdapter extends BaseAdapter {
	private String tag = "ModelListAdapter";
	/**
	 * Chooses the verification line in getView. 1 shows the renzheng text, 0 or -1 show a fixed
	 * verified or unverified wording, and any other value leaves those views as a recycled row had
	 * them.
	 */
	private int grade = -1;// 模特类型
	private int userType;
	private Context mContext;
	private List<ModelDetailBean> modelList;
	private DisplayImageOptions options;

	public ModelListAdapter(Context context, List<ModelDetailBean> modelList, int grade, int userType) {
		this.mContext = context;
		this.modelList = modelList;
		this.grade = grade;
		this.userType = userType;
		// Shared display options for every avatar this adapter loads.
		options = UIHelper.getHearderImageOptions();
	}

	@Override
	public int getCount() {
		return modelList.size();
	}

	@Override
	public ModelDetailBean getItem(int i) {
		return modelList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final ModelDetailBean modelDetailBean = modelList.get(i);
		// The id is kept as the avatar's tag and read back when it is tapped.
		final int userId = modelDetailBean.getId();
		
		if (view == null) {
			// A reused view keeps its old state, so the fields below are set again on each bind.
			view = LayoutInflater.from(mContext).inflate(R.layout.profession_model_list_item, null);
		}
		CircleImageView userIconIV = ViewHolder.get(view, R.id.userIconIV);
		TextView userNameTV = ViewHolder.get(view, R.id.userNameTV);
		TextView areaTV = ViewHolder.get(view, R.id.areaTV);
		TextView authInfTV = ViewHolder.get(view, R.id.authInfTV);
		ImageView followIV = ViewHolder.get(view, R.id.followIV);
		ImageView isVIV = ViewHolder.get(view, R.id.isVIV);

		if (!ModelUtils.isNullOrEmpty(modelDetailBean.getAvatar())) {
			ImageLoader.getInstance().displayImage(modelDetailBean.getAvatar(), userIconIV, options);
		} else {
			// A null URI makes ImageLoader show its empty-uri image in place of a recycled row's
			// avatar.
			ImageLoader.getInstance().displayImage(null, userIconIV, options);
		}
		if (!ModelUtils.isNullOrEmpty(modelDetailBean.getName())) {
			userNameTV.setVisibility(View.VISIBLE);
			userNameTV.setText(modelDetailBean.getName());
		} else {
			userNameTV.setVisibility(View.GONE);
		}
		if (grade == 1) {
			if (!ModelUtils.isNullOrEmpty(modelDetailBean.getShiming())) {
				isVIV.setVisibility(View.VISIBLE);
			} else {
				isVIV.setVisibility(View.GONE);
			}
			if (!ModelUtils.isNullOrEmpty(modelDetailBean.getRenzheng())) {
				authInfTV.setVisibility(View.VISIBLE);
				authInfTV.setText(modelDetailBean.getRenzheng());
			} else {
				authInfTV.setVisibility(View.GONE);
			}
		} else if (grade == 0 || grade == -1) {
			// Here the text is always visible. For example, grade 0 with a non-empty shiming shows
			// the badge and "已实名认证", and an empty one hides the badge and shows "未实名认证".
			authInfTV.setVisibility(View.VISIBLE);
			if (!ModelUtils.isNullOrEmpty(modelDetailBean.getShiming())) {
				isVIV.setVisibility(View.VISIBLE);
				authInfTV.setText("已实名认证");
			} else {
				isVIV.setVisibility(View.GONE);
				authInfTV.setText("未实名认证");
			}
		}
		// A follow value other than 0 or 1 leaves whatever icon the view last had.
		if (modelDetailBean.getFollow() == 0) {
			followIV.setImageResource(R.drawable.unfollow);
		} else if (modelDetailBean.getFollow() == 1) {
			followIV.setImageResource(R.drawable.follow);
		}

		userIconIV.setTag(userId);
		// 进入详情
		userIconIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int uid = (Integer) view.getTag();
				Intent intent = new Intent(mContext, UserDetailForOtherActivity.class);
				intent.putExtra("uid", uid);
				mContext.startActivity(intent);
			}
		});

		// 关注
		followIV.setTag(i);
		followIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final int position = (Integer) view.getTag();
				// The bean is captured as final, so the server's answer updates that bean even if
				// the list changes before it arrives.
				final ModelDetailBean modeldetail = modelList.get(position);
				final int uid = modeldetail.getId();
				// The current flag picks the request. A value other than 0 or 1 sends nothing.
				if (modeldetail.getFollow() == 0) {// 如果未关注，点击进行关注
					// 关注用户
					ModelManager.getInstance().getDefaultModel().addFollow(uid, new TextHttpResponseHandler() {
						@Override
						public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
							Log.e(tag, "error=" + s + "/Throwable=" + throwable);
						}

						@Override
						public void onSuccess(int i, Header[] headers, String s) {
							// 1 is the state after a successful follow, and the unfollow branch
							// passes 0.
							dealFollow(s, modeldetail, position, 1);
						}
					});

				} else if (modeldetail.getFollow() == 1) {// 如果已关注，点击取消关注
					// 取消关注
					ModelManager.getInstance().getDefaultModel().delFollow(uid, new TextHttpResponseHandler() {
						@Override
						public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
							Log.e(tag, "error=" + s + "/Throwable=" + throwable);
						}

						@Override
						public void onSuccess(int i, Header[] headers, String s) {
							dealFollow(s, modeldetail, position, 0);
						}
					});
				}
			}
		});

		return view;
	}

	/**
	 * Parses the trimmed answer, and only code 100 changes state: the bean's follow flag becomes
	 * the given value. Other codes show the server's message if there is one, and a null parse
	 * does nothing.
	 */
	public void dealFollow(String s, ModelDetailBean modeldetail, int position, int follow) {
		s = s.trim();
		EntityWrapper entityWrapper = JSON.parseObject(s, EntityWrapper.class);
		if (entityWrapper != null) {
			if (entityWrapper.getCode() == 100) {
				modeldetail.setFollow(follow);
				// This writes back the same object at position. The icon refreshes through
				// notifyDataSetChanged. A search key typed or a reload since the tap may have
				// cleared or changed the list, so it is written back only where it still stands.
				if (position < modelList.size() && modelList.get(position) == modeldetail) {
					modelList.set(position, modeldetail);
				}
				// The redraw runs even if the bean is no longer in the list, in which case the
				// changed flag stays on that detached bean.
				notifyDataSetChanged();
				// The event carries userType and grade so listeners can tell which list to reload.
				EventBusHelper.getInstance().postRefreshModelList(userType, grade);
			} else {
				if (!ModelUtils.isNullOrEmpty(entityWrapper.getMessage())) {
					Toast.makeText(mContext, entityWrapper.getMessage() + "", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
