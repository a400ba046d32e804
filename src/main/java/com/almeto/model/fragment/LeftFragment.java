/*
 * A sliding-menu fragment that switches the main screen's center content among five child
 * fragments. It shows the signed-in user's avatar, name and verified mark, and flags new messages
 * with a badge. onCreateView reuses one root view, wires the clicks and opens tab 1 or tab 0. It
 * then sends two independent requests: one for user info and one for the message list.
 * OnTabSelected hides every child already created and adds or shows the chosen one in
 * R.id.center_frame, so each child is built once and kept. Every click ends by toggling the host
 * ModelActivity's sliding menu.
 */
package com.almeto.model.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.activity.ModelActivity;
import com.almeto.model.activity.user.MyMessageListActivity;
import com.almeto.model.activity.user.UserDetailActivity;
import com.almeto.model.base.BaseFragment;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.base.ModelUtils;
import com.almeto.model.bean.Message;
import com.almeto.model.bean.MessageListBean;
import com.almeto.model.bean.UserDetailBean;
import com.almeto.model.bean.wrapper.MessageListWrapper;
import com.almeto.model.bean.wrapper.UserDetailWrapper;
import com.almeto.model.db.dao.MesListDao;
import com.almeto.model.utils.UIHelper;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;

public class LeftFragment extends BaseFragment implements View.OnClickListener {
	private View rootView;
	private TextView shareTV, noticeTV, professionTV, newTV, otherTV;
	private TextView userNameTV, isVTV;
	private ImageView userIconIV;
	private RelativeLayout msgListRL;
	private ModelActivity mActivity;

	private FragmentManager fragmentManager;
	private ShareFragment shareFragment;
	private NoticeFragment noticeFragment;
	private ProfessionFragment professionFragment;
	private NewFragment newFragment;
	private OtherFragment otherFragment;
	UserDetailBean userDetailBean;
	public TextView newMsgTV;
	String tag = "LeftFragment";
	private String notice = "";

	
	/**
	 * Only the exact value "notice" changes anything: onCreateView then opens tab 1 instead of tab
	 * 0.
	 */
	public LeftFragment(String notice) {
		this.notice = notice;
	}

	/**
	 * The public no-argument constructor a fragment needs to be recreated; this one opens tab 0.
	 */
	public LeftFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before onCreateView, whose user-info reply writes to and reads from
		// BaseSharedPreUtils.
		BaseSharedPreUtils.init(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated once and kept. On later calls the same view is re-bound, its
		// listeners are set again, a tab is selected again and both requests are sent again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.left_menu_fragment, null);
		}
		// This is the manager that holds this fragment itself, so the tab fragments are added
		// beside it into the host's center_frame rather than nested inside it.
		this.fragmentManager = this.getFragmentManager();
		initView(rootView);
		bindEvent();
		if ("notice".equals(notice)) {
			OnTabSelected(1);
		} else {
			OnTabSelected(0);
		}
		
		// The two requests run independently, and their replies may arrive in either order.
		getUserInfo();
		
		/**
		 * 获取消息列表
		 */
		ModelManager.getInstance()
				.getDefaultUser().getMessageList(
						new TextHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode,
									Header[] headers,
									String responseString,
									Throwable throwable) {
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers,
									String responseString) {
								// Every "{}" anywhere in the body becomes null before parsing, so
								// an empty object reaches Gson as a null field, e.g. "result":{}
								// becomes "result":null, and a body of just "{}" parses to null.
								// An empty or blank reply skips everything, including the badge.
								String back = responseString.trim().replace("{}",
										"null");
								if (!TextUtils.isEmpty(back)) {
									MessageListWrapper messageListWrapper = new Gson()
											.fromJson(back,
													MessageListWrapper.class);
									// A code 100 reply with messages shows the badge. Any other
									// code, or a body that parses to null, hides it.
									if (messageListWrapper != null && messageListWrapper.getCode() == 100) {
										// A code 100 reply whose result is null or empty leaves
										// the badge as it was.
										if (messageListWrapper.getResult() != null
												&& messageListWrapper
														.getResult().size() > 0) {
											MesListDao dao = new MesListDao(
													mActivity);
											for (MessageListBean bean : messageListWrapper
													.getResult()) {
												// Each list is stored with the sender's uid as both
												// its list id and its sender id.
												bean.setMessagelistid(bean
														.getFrom_uid());
												bean.setFromid(bean
														.getFrom_uid());
												dao.addMessageList(bean);
												if (bean.getList() != null
														&& bean.getList()
																.size() > 0) {
													for (int i = 0; i < bean
															.getList().size(); i++) {
														// Each message is stamped with its list's id, sender
														// id, name and avatar before it is stored, so a
														// stored message carries the sender's display data.
														Message message = bean
																.getList()
																.get(i);
														message.setMessageid(bean
																.getMessagelistid());
														message.setFromid(bean
																.getFromid());
														message.setName(bean
																.getName());
														message.setAvatar(bean
																.getAvatar());
														dao.addMessage(message);
													}
												}
											}
											// The badge is shown once per reply, after all
											// messages are stored. It stays until msgListRL is
											// clicked or a later reply with another code hides it.
											newMsgTV.setVisibility(View.VISIBLE);
										}
									} else {
										newMsgTV.setVisibility(View.GONE);
									}
								}
							}

						});
		return rootView;
	}

	
	/**
	 * 初始化用户数据
	 */
	private void initUserData() {
		// This runs only after a code 100 reply has set userDetailBean. The verified mark is never
		// hidden here, so once any reply carries a non-empty shiming, the mark stays shown.
		ImageLoader.getInstance().displayImage(userDetailBean.getAvatar(),
				userIconIV, UIHelper.getHearderImageOptions());
		userNameTV.setText(userDetailBean.getName());
		if (!TextUtils.isEmpty(userDetailBean.getShiming())) {
			isVTV.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * 获取用户默认数据
	 */
	@SuppressWarnings("deprecation")
	public void getUserInfo() {
		// The reply may land after other fragments have already started. Its result is the only
		// place where "userdetailbean" is written.
		ModelManager.getInstance()
				.getDefaultUser().getUserInfo(0,
						new TextHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								Log.e(tag, "error=" + responseString + "/Throwable="
										+ throwable);
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String responseString) {
								// Unlike the message-list reply, "{}" is not rewritten here, and
								// fastjson parses the body. A reply that parses to null is ignored
								// without any notice.
								String back = responseString.trim();
								UserDetailWrapper userDetailWrapper = JSON
										.parseObject(back,
												UserDetailWrapper.class);
								if (userDetailWrapper != null) {
									if (userDetailWrapper.getCode() == 100) {
										userDetailBean = userDetailWrapper
												.getResult();
										if (userDetailBean != null) {
											initUserData();
											Log.i("jim", "保存用户信息");
											// NoticeFragment reads this key in initView and
											// onClick to choose between search and publish.
											BaseSharedPreUtils.putObject(
													"userdetailbean",
													userDetailBean);
											//释放对象并重新加载
											userDetailBean = null;
											// From here on the field holds the object as read back
											// from preferences, not the one that was parsed.
											userDetailBean = (UserDetailBean) BaseSharedPreUtils
													.getObject(
															"userdetailbean");
										}
									}else {
										Log.i("jim",userDetailWrapper.getMessage());
										// The toast appears only for a non-empty server message. A
										// reply with another code still leaves the views as they
										// were.
										if (!ModelUtils.isNullOrEmpty(userDetailWrapper.getMessage())) {
											Toast.makeText(mActivity,userDetailWrapper.getMessage(), Toast.LENGTH_LONG).show();
										}
									}
								}
							}
						});
	}

	/**
	 * The host must be a ModelActivity, or this cast throws. onClick uses it to toggle the sliding
	 * menu, and the request callbacks use it, since getActivity() is null once an answer arrives
	 * after the fragment is detached.
	 */
	@Override
	public void onAttach(Activity activity) {
		mActivity = (ModelActivity) activity;
		super.onAttach(activity);
	}

	/**
	 * This must run before bindEvent, which sets listeners on these views, and before any reply
	 * that touches newMsgTV or the user views.
	 */
	private void initView(View v) {
		userIconIV = (ImageView) v.findViewById(R.id.userIconIV);
		userNameTV = (TextView) v.findViewById(R.id.userNameTV);
		isVTV = (TextView) v.findViewById(R.id.isVTV);
		shareTV = (TextView) v.findViewById(R.id.shareTV);
		noticeTV = (TextView) v.findViewById(R.id.noticeTV);
		professionTV = (TextView) v.findViewById(R.id.professionTV);
		newTV = (TextView) v.findViewById(R.id.newTV);
		otherTV = (TextView) v.findViewById(R.id.otherTV);
		msgListRL = (RelativeLayout) v.findViewById(R.id.msgListRL);
		newMsgTV = (TextView) v.findViewById(R.id.newMsgTV);
	}

	/**
	 * All seven views share onClick, which tells them apart by view id.
	 */
	private void bindEvent() {
		shareTV.setOnClickListener(this);
		noticeTV.setOnClickListener(this);
		professionTV.setOnClickListener(this);
		newTV.setOnClickListener(this);
		otherTV.setOnClickListener(this);
		userIconIV.setOnClickListener(this);
		msgListRL.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each tab case marks only its own label as selected, so after a tab click exactly one of
		// the five labels is selected.
		switch (v.getId()) {
		case R.id.shareTV:
			shareTV.setSelected(true);
			noticeTV.setSelected(false);
			professionTV.setSelected(false);
			newTV.setSelected(false);
			otherTV.setSelected(false);
			OnTabSelected(0);
			break;
		case R.id.noticeTV:
			noticeTV.setSelected(true);
			shareTV.setSelected(false);
			professionTV.setSelected(false);
			newTV.setSelected(false);
			otherTV.setSelected(false);
			OnTabSelected(1);
			break;
		case R.id.professionTV:
			professionTV.setSelected(true);
			noticeTV.setSelected(false);
			shareTV.setSelected(false);
			newTV.setSelected(false);
			otherTV.setSelected(false);
			OnTabSelected(2);
			break;
		
		case R.id.newTV:
			newTV.setSelected(true);
			professionTV.setSelected(false);
			noticeTV.setSelected(false);
			shareTV.setSelected(false);
			otherTV.setSelected(false);
			OnTabSelected(3);
			break;
		case R.id.otherTV:
			otherTV.setSelected(true);
			newTV.setSelected(false);
			professionTV.setSelected(false);
			noticeTV.setSelected(false);
			shareTV.setSelected(false);
			OnTabSelected(4);
			break;
		case R.id.userIconIV:
			Intent intent = new Intent(getActivity(), UserDetailActivity.class);
			startActivity(intent);

			break;
		case R.id.msgListRL:
			Intent msgList = new Intent(getActivity(),
					MyMessageListActivity.class);

			// The badge is cleared before the message list opens, whether or not any message is
			// read there.
			newMsgTV.setVisibility(View.GONE);
			startActivity(msgList);
			break;

		default:
			break;
		}
		// Every click, including the icon and the message row, ends by toggling the menu, so
		// opening a screen also closes the menu.
		mActivity.getSlidingMenu().toggle();
	}

	/**
	 * 显示主页面中心的碎片信息
	 * 
	 * @param position
	 */
	private void OnTabSelected(int position) {
		// The fragments are hidden first and then one is shown or added, which leaves only the
		// chosen one visible. For example, picking 2 then 0 hides profession and shows share. A
		// position outside 0 to 4 commits a transaction that only hides.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);

		switch (position) {
		case 0:
			// A child is created and added on its first selection only. After that it is only
			// shown, so its views and loaded data survive tab switches.
			if (null == shareFragment) {
				shareFragment = new ShareFragment();
				transaction.add(R.id.center_frame, shareFragment);
			} else {
				transaction.show(shareFragment);
			}
			break;
		case 1:
			if (null == noticeFragment) {
				noticeFragment = new NoticeFragment();
				transaction.add(R.id.center_frame, noticeFragment);
			} else {
				transaction.show(noticeFragment);
			}
			break;
		case 2:
			if (null == professionFragment) {
				professionFragment = new ProfessionFragment();
				transaction.add(R.id.center_frame, professionFragment);
			} else {
				transaction.show(professionFragment);
			}
			break;
		case 3:
			if (null == newFragment) {
				newFragment = new NewFragment();
				transaction.add(R.id.center_frame, newFragment);
			} else {
				transaction.show(newFragment);
			}
			break;
		case 4:
			if (null == otherFragment) {
				otherFragment = new OtherFragment();
				transaction.add(R.id.center_frame, otherFragment);

			} else {
				transaction.show(otherFragment);
			}
			break;

		}
		// commit schedules the transaction; it does not run it at once.
		transaction.commit();
	}

	/**
	 * 隐藏所有的Fragment
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Fragments never created are still null and are skipped.
		if (shareFragment != null) {
			transaction.hide(shareFragment);
		}
		if (noticeFragment != null) {
			transaction.hide(noticeFragment);
		}
		if (professionFragment != null) {
			transaction.hide(professionFragment);
		}
		if (null != newFragment) {
			transaction.hide(newFragment);
		}
		if (null != otherFragment) {
			transaction.hide(otherFragment);
		}

	}

	/**
	 * These getters, like the other two, return null until their tab has been selected at least
	 * once.
	 */
	public ProfessionFragment getProfessionFragment() {
		return professionFragment;
	}

	public NewFragment getNewFragment() {
		return newFragment;
	}

	public OtherFragment getOtherFragment() {
		return otherFragment;
	}
}
