/*
 * Adapts a caller-owned list of ModelDetailBean rows for a ListView, drawing each user's avatar,
 * name, verification text and follow icon into a recycled row layout. Tapping the avatar opens
 * UserDetailForOtherActivity for that row's id. Tapping the follow icon sends addFollow or
 * delFollow, chosen by the row's current follow flag. On an HTTP success, dealFollow flips the
 * flag only when the server returns code 100, then redraws. Row views come from ViewHolder.get on
 * the recycled convertView.
 */
package com.almeto.model.activity.user.adapter;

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
import com.almeto.model.utils.UIHelper;
import com.almeto.model.view.CircleImageView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;

public class UserListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ModelDetailBean> modelList;
	private DisplayImageOptions options;
	private String tag = "UserListAdapter";
	public UserListAdapter(Context pContext,List<ModelDetailBean> mModelList){
		this.mContext = pContext;
		// Keeps the caller's list reference, so rows the caller adds or clears show up after
		// notifyDataSetChanged.
		this.modelList = mModelList;
		options = UIHelper.getHearderImageOptions();
	}
	@Override
	public int getCount() {
		return modelList.size();
	}

	@Override
	public Object getItem(int position) {
		return modelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they change when rows are cleared or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ModelDetailBean modelDetail = modelList.get(position);
		// The id is kept as a String for the avatar tag; it goes to the detail screen as the int
		// "uid" extra that screen reads.
		String userId = String.valueOf(modelDetail.getId());
		if (convertView == null) {
			// Inflates only when the ListView has no recycled row to reuse.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.profession_model_list_item, null);
		}
		CircleImageView userIconIV = (CircleImageView) ViewHolder.get(convertView, R.id.userIconIV);
		TextView userNameTV = (TextView) ViewHolder.get(convertView, R.id.userNameTV);
		TextView areaTV = (TextView) ViewHolder.get(convertView, R.id.areaTV);
		TextView authInfTV = (TextView) ViewHolder.get(convertView, R.id.authInfTV);
		ImageView followIV = (ImageView) ViewHolder.get(convertView, R.id.followIV);
		ImageView isVIV = (ImageView) ViewHolder.get(convertView, R.id.isVIV);
		/* 更新UI */
		if (!ModelUtils.isNullOrEmpty(modelDetail.getAvatar())) {
			ImageLoader.getInstance().displayImage(modelDetail.getAvatar(), userIconIV, options);
		}
		if (!ModelUtils.isNullOrEmpty(modelDetail.getName())) {
			userNameTV.setVisibility(View.VISIBLE);
			userNameTV.setText(modelDetail.getName());
		} else {
			userNameTV.setVisibility(View.GONE);
		}
		// A non-empty shiming value shows the badge. The auth text is visible either way, using
		// renzheng when present and otherwise a fixed fallback that differs by branch.
		if (!ModelUtils.isNullOrEmpty(modelDetail.getShiming())) {
			isVIV.setVisibility(View.VISIBLE);
			authInfTV.setVisibility(View.VISIBLE);
			if (!ModelUtils.isNullOrEmpty(modelDetail.getRenzheng())) {
				authInfTV.setText(modelDetail.getRenzheng());
			} else {
				authInfTV.setText("已实名认证");
			}
		} else {
			isVIV.setVisibility(View.GONE);
			authInfTV.setVisibility(View.VISIBLE);
			if (!ModelUtils.isNullOrEmpty(modelDetail.getRenzheng())) {
				authInfTV.setText(modelDetail.getRenzheng());
			} else {
				authInfTV.setText("未实名认证");
			}
		}
		// Only the values 0 and 1 pick an icon; any other value leaves the recycled view's current
		// icon.
		if(modelDetail.getFollow() == 0){
			followIV.setImageResource(R.drawable.unfollow);
		}else if(modelDetail.getFollow() == 1){
			followIV.setImageResource(R.drawable.follow);
		}
		
		userIconIV.setTag(userId);
		userIconIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String uid = (String) v.getTag();
				if (!ModelUtils.isNullOrEmpty(uid)) {
					Intent i = new Intent(mContext, UserDetailForOtherActivity.class);
					i.putExtra("uid", Integer.parseInt(uid));
					mContext.startActivity(i);
				}
			}
		});
		// The row index is stored on the view, so the click reads it back instead of relying on
		// the getView argument; a new listener replaces the old one on every bind.
		followIV.setTag(position);
		followIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both are final because the HTTP callbacks below use them after onClick returns.
				final int position = (Integer) v.getTag();
				final ModelDetailBean modeldetail = modelList.get(position);
				int uid = modeldetail.getId();
				// Flag 0 sends addFollow and on success asks dealFollow to set 1; flag 1 sends
				// delFollow and targets 0. Failures only log, so the flag and icon stay unchanged.
				if(modeldetail.getFollow() == 0){
					ModelManager.getInstance().getDefaultModel().addFollow(uid, new TextHttpResponseHandler() {
						
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							Log.e(tag, "error="+responseString+"/Throwable="+throwable);
						}
						
						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							dealFollow(responseString, modeldetail, position, 1);
						}
					});
				}else if(modeldetail.getFollow() == 1){
					ModelManager.getInstance().getDefaultModel().delFollow(uid, new TextHttpResponseHandler() {
						
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							Log.e(tag, "error="+responseString+"/Throwable="+throwable);
						}
						
						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							dealFollow(responseString, modeldetail, position, 0);
						}
					});
				}
			}
		});
		return convertView;
	}
	/**
	 * Parses the follow response. Code 100 sets the flag on the same bean and writes it back at
	 * the index, and the redraw swaps the icon. A non-100 code shows a non-empty server message,
	 * and an unparsable body changes nothing.
	 */
	public void dealFollow(String result,ModelDetailBean modeldetail,int position,int follow){
		String back = result.trim();
		EntityWrapper entityWrapper = JSON.parseObject(back, EntityWrapper.class);
		if(entityWrapper != null){
			if(entityWrapper.getCode() == 100){
				modeldetail.setFollow(follow);
				modelList.set(position, modeldetail);
				notifyDataSetChanged();
			}else{
				if(!ModelUtils.isNullOrEmpty(entityWrapper.getMessage())){
					Toast.makeText(mContext, entityWrapper.getMessage()+"", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
