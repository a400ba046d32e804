/*
 * Shows the members who applied to, or were notified about, one notice in a grid, with two tab
 * labels to switch between the lists. onCreate reads the notice id. onResume and both tab clicks
 * then call initData, which fetches the chosen list, updates that tab's count label, rebuilds
 * idstr and replaces the grid adapter. Tapping an avatar opens the user detail screen with the
 * notice id, that member's uid and the shared idstr list. noticeIV opens the template editor for
 * the same notice.
 */
package com.almeto.model.activity.notice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.activity.user.UserDetailForOtherActivity;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.ViewHolder;
import com.almeto.model.bean.NoticeApplyModelBean;
import com.almeto.model.bean.wrapper.NoticeApplyModelWrapper;
import com.almeto.model.utils.UIHelper;
import com.almeto.model.view.CircleImageView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ViewNoticeMemActivity extends BaseActivity implements
		View.OnClickListener {
	String tag = "ViewNoticeMemActivity";
	ImageView backIV;
	GridView memsGV;
	ImageView noticeIV;
	TextView alreadyApply;
	TextView alreadyNotify;
	MemAdapter memAdapter;
	List<NoticeApplyModelBean> list = new ArrayList<NoticeApplyModelBean>();
	/**
	 * The most recently loaded list. Each successful load replaces it, and so does each tab click.
	 */
	List<NoticeApplyModelBean> modelBeanList;
	LinearLayout switchLLaa;
	String noticeId;
	String ids = "";
	/**
	 * Uids from the last loaded list whose status is not "1". It is handed to the user detail
	 * screen when an avatar is tapped.
	 */
	ArrayList<String> idstr = new ArrayList<String>();
	int alreadyNoticeNum = 0;
	/** The tab last loaded: notify "0" (applied) or "1" (notified). */
	String shownNotify = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_notice_mem);
		initView();
		bindEvent();
		Intent intent = getIntent();
		if (intent != null){
			// An empty or absent "id" extra becomes "0", so initData still has an id to send.
			noticeId = intent.getStringExtra("id");
			if (TextUtils.isEmpty(noticeId)) {
				noticeId = "0";
			}
		}
		modelBeanList = new ArrayList<NoticeApplyModelBean>();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloads the tab shown each time the screen returns to the foreground, e.g. after the
		// template or user detail screens close.
		initData(noticeId, shownNotify);
		
	}

	/**
	 * Fetches the member list for the notice id and notify value ("0" for applied, "1" for
	 * notified). The response arrives through the callback, so the UI changes only after the
	 * request completes. shownNotify is set before the request, so onResume reloads the same tab
	 * even when this load fails.
	 */
	private void initData(String id, final String notify) {
		shownNotify = notify;
		ModelManager.getInstance()
				.getDefaultNotice()
				.getApplyModelList(id, notify, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable error) {
						Log.e(tag, "error=" + responseString + "/Throwable=" + error);
						Toast.makeText(getApplicationContext(), "网络异常",
								Toast.LENGTH_LONG).show();
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						// Empty JSON objects are rewritten to null before parsing. For example,
						// "result":{} becomes "result":null, so a null result list reaches the
						// else branch below.
						String back = responseString.trim().replace("{}","null");
						NoticeApplyModelWrapper noticeApplyModelWrapper = JSON
								.parseObject(back,
										NoticeApplyModelWrapper.class);
						if (noticeApplyModelWrapper != null) {
							// Only code 100 counts as success; any other code shows the server's
							// message instead.
							if (noticeApplyModelWrapper.getCode() == 100) {
								if (modelBeanList != null
										&& modelBeanList.size() > 0) {
									// Empties the previous list, which the old adapter still
									// references, before the new result replaces it.
									modelBeanList.clear();
								}
								modelBeanList = noticeApplyModelWrapper.getResult();
								if (modelBeanList != null) {
									// Only the label of the requested tab changes. For example,
									// notify "1" with 3 members sets alreadyNotify to 已通知3人, and
									// alreadyApply keeps its old count.
									if("0".equals(notify)){
										alreadyApply.setText("已报名"+modelBeanList.size()+"人");
									}else{
										alreadyNotify.setText("已通知"+modelBeanList.size()+"人");
									}
									// Members with status "1" are left out of idstr, which holds
									// only the list just loaded.
									idstr.clear();
									for (NoticeApplyModelBean noticeApplyModelBean : modelBeanList) {
										if (!"1".equals(noticeApplyModelBean
												.getStatus())) {
											idstr.add(noticeApplyModelBean.getUid());
										}
									}
									
									// A new adapter is built for every load rather than refreshing
									// the old one.
									memAdapter = new MemAdapter(modelBeanList);
									memsGV.setAdapter(memAdapter);
									memAdapter.notifyDataSetChanged();
									return;
								}else{
									// A null result gives an adapter with zero items, so the grid
									// empties while the labels and idstr keep their previous
									// values.
									memAdapter = new MemAdapter(modelBeanList);
									memsGV.setAdapter(memAdapter);
									memAdapter.notifyDataSetChanged();
								}
							} else {
								showToast(noticeApplyModelWrapper.getMessage());
							}

						}
					}
				});
	}

	private void initView() {
		backIV = (ImageView) findViewById(R.id.backIV);
		noticeIV = (ImageView) findViewById(R.id.noticeIV);
		memsGV = (GridView) findViewById(R.id.memsGV);
		alreadyApply = (TextView) findViewById(R.id.alreadyApply);
		alreadyNotify = (TextView) findViewById(R.id.alreadyNotify);
		switchLLaa = (LinearLayout) findViewById(R.id.switchLLaa);

	}

	private void bindEvent() {
		backIV.setOnClickListener(this);
		noticeIV.setOnClickListener(this);
		alreadyNotify.setOnClickListener(this);
		alreadyApply.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIV:
			finish();
			break;
		case R.id.noticeIV:
			Intent write = new Intent(ViewNoticeMemActivity.this,
					WriteNewNotificateForNoticeActivity.class);
			write.putExtra("noticeId", noticeId);
			startActivity(write);
			break;
		// The applied tab highlights its own label and hides switchLLaa. The request is
		// asynchronous, so the list reset below runs before the response arrives.
		case R.id.alreadyApply:
			alreadyNotify.setTextColor(Color.parseColor("#000000"));
			alreadyApply.setTextColor(Color.parseColor("#C99065"));
			switchLLaa.setVisibility(View.GONE);
			initData(noticeId, "0");
			modelBeanList=new ArrayList<NoticeApplyModelBean>();
			break;
		case R.id.alreadyNotify:
			alreadyNotify.setTextColor(Color.parseColor("#C99065"));
			alreadyApply.setTextColor(Color.parseColor("#000000"));
			// The notified tab shows switchLLaa; the applied tab hides it.
			switchLLaa.setVisibility(View.VISIBLE);
			modelBeanList=new ArrayList<NoticeApplyModelBean>();
			initData(noticeId, "1");
			break;
		default:
			break;
		}
	}

	class MemAdapter extends BaseAdapter {
		private List<NoticeApplyModelBean> modelBeanLists;

		public MemAdapter(List<NoticeApplyModelBean> modelBeanList) {
			this.modelBeanLists = modelBeanList;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, matching the null-result path in initData.
			return modelBeanLists == null ? 0 : modelBeanLists.size();
		}

		@Override
		public Object getItem(int position) {
			return modelBeanLists.get(position);
		}

		@Override
		public long getItemId(int id) {
			// The row position doubles as its id.
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup root) {
			final NoticeApplyModelBean noticeApplyModelBean = modelBeanLists
					.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(ViewNoticeMemActivity.this)
						.inflate(R.layout.notice_mens_grid_item, null);
			}
			final CircleImageView userIconIV = ViewHolder.get(convertView,
					R.id.userIconIV);
			ImageLoader.getInstance().displayImage(
					noticeApplyModelBean.getAvatar(), userIconIV,
					UIHelper.getHearderImageOptions());

			// A fresh listener is set on every bind, so a recycled cell opens the member now at
			// this position, not the one it showed before.
			userIconIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(ViewNoticeMemActivity.this,
							UserDetailForOtherActivity.class);
					intent.putExtra("SEND_NOTIFICATE", 21);
					intent.putExtra("noticeId", noticeId);
					// The uid must be numeric text, because parseInt throws on anything else.
					intent.putExtra("uid",
							Integer.parseInt(noticeApplyModelBean.getUid()));
					intent.putStringArrayListExtra("idstr", idstr);
					intent.putExtra("ids", noticeApplyModelBean.getUid());
					Log.i("kai", "通知状态--》"+noticeApplyModelBean.getStatus());
					intent.putExtra("isNotify",noticeApplyModelBean.getStatus());
					startActivity(intent);
				}
			});

			TextView userNameTV = ViewHolder
					.get(convertView, R.id.userNameTV);
			userNameTV.setText(noticeApplyModelBean.getName());
			ImageView joinStateIV = ViewHolder.get(convertView,
					R.id.joinStateIV);
			// Status "0" hides the badge, "1" shows ican, "2" shows icannot, and any other value,
			// null included, hides it. Visibility is set in every branch because recycled cells
			// keep whatever the last bind left.
			if ("0".equals(noticeApplyModelBean.getStatus())) {
				Log.i("kai", "已通知-->");
				joinStateIV.setVisibility(View.GONE);
			} else if ("1".equals(noticeApplyModelBean.getStatus())) {
				Log.i("kai", "status-->"+noticeApplyModelBean.getStatus());
				Log.i("kai", "可以参加-->");
				joinStateIV.setImageResource(R.drawable.ican);
				joinStateIV.setVisibility(View.VISIBLE);
			} else if ("2".equals(noticeApplyModelBean.getStatus())) {
				Log.i("kai", "status-->"+noticeApplyModelBean.getStatus());
				Log.i("kai", "不能参加-->");
				joinStateIV.setVisibility(View.VISIBLE);
				joinStateIV.setImageResource(R.drawable.icannot);
			} else {
				joinStateIV.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

}
