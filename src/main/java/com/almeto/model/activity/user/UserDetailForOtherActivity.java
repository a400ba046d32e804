/*
 * Shows another user's profile screen with a details panel, a model-card list and a paged dynamic
 * list, each filled by its own asynchronous request keyed by userId. onCreate reads the intent
 * extras, binds views and listeners, then starts the dynamic, profile and model-card loads. The
 * response handlers write into shared fields (userDetailBean, dynamicList, lastId, modelCardList),
 * which the click listeners and the card adapter read later. Follow, message, report and
 * notification actions act on whichever userId is current. In notification mode, left and right
 * arrows step through a list of user ids from the intent, switching userId and rerunning all three
 * loads.
 */
package com.almeto.model.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.activity.share.SeeImageViewPagerActivity;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.BaseURL;
import com.almeto.model.base.ModelUtils;
import com.almeto.model.base.ViewHolder;
import com.almeto.model.bean.DynamicBean;
import com.almeto.model.bean.ModelCard;
import com.almeto.model.bean.UserDetailBean;
import com.almeto.model.bean.wrapper.DynamicListWrapper;
import com.almeto.model.bean.wrapper.EntityWrapper;
import com.almeto.model.bean.wrapper.ModelCardWrapper;
import com.almeto.model.bean.wrapper.UserDetailWrapper;
import com.almeto.model.common.PopShareAndWarn;
import com.almeto.model.fragment.adapter.DynamicListAdapter;
import com.almeto.model.utils.UIHelper;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class UserDetailForOtherActivity extends BaseActivity {
	/**
	 * Log tag shared by every failure handler in this screen.
	 */
	String tag = "UserDetailForOtherActivity";
	ImageView backIV, hateIV, leftIV, rightIV;
	/**
	 * Id of the user being shown, from the "uid" extra and changed by the arrows; 0 makes the
	 * dynamic loads skip their requests.
	 */
	int userId;
	TextView shareTV, modelCardTV, authInfTV, userNameTV, isVTV, focusNumTV,
			fansNumTV, noticeTV, addFriendLL, messageLL, sexTV, tallTV,
			weightTV, bwhTV, shoseCodeTV, areaTV, professionTypeTV, qqTV,
			weichatTV, mobilePhoneTV, introTV, userDetailTV, noDataTV,
			sendNotificateTV,noticeNumTV;
	ImageView userIconIV, backGroundIV;
	List<ModelCard> modelCardList;
	UserDetailBean userDetailBean;
	ListView modelcardLV;
	ModelCardAdapter modelCardAdapter;
	/**
	 * True only when the "SEND_NOTIFICATE" extra equals 21; initView reads it to hide the report
	 * icon and to show the navigation arrows.
	 */
	boolean isSendNotificate;
	/**
	 * Passed unchanged to both the profile request and the notification request.
	 */
	private String noticeId;
	
	private List<DynamicBean> dynamicList;
	private DynamicListAdapter dynamicListAdapter;
	/**
	 * Paging cursor for the dynamic list: 0 means the next response is treated as a first page,
	 * which clears the list before adding.
	 */
	private int lastId;
	
	private LinearLayout tallLL, weightLL, shoseCodeLL, professionTypeLLayout,
			bwhLL;
	private View linPersonINfo;
	/**
	 * Numeric text parsed in initView to decide whether the send-notification button appears.
	 */
	String isNotify;
	/**
	 * Current index into idstr; moved by the arrows only after a switch succeeds in starting its
	 * loads.
	 */
	int location = 0;
	/**
	 * Ordered user ids for arrow navigation; replaced in onCreate by the intent extra, which can
	 * leave it null.
	 */
	ArrayList<String> idstr = new ArrayList<String>();
	private String ids;

	/**
	 * Starts from a fresh list and adapter each time, so switching users with the arrows discards
	 * the previous user's entries.
	 */
	private void initDynamicData() {
		dynamicList = new ArrayList<DynamicBean>();
		dynamicListAdapter = new DynamicListAdapter(UserDetailForOtherActivity.this,dynamicList);
		
		// Runs after the list exists, because the response handler adds into dynamicList.
		loadFirstPage();
	}
	/**
	 * 第一页的网络异步Callback
	 */
	TextHttpResponseHandler personalDynamicFirstPageCallBack = new TextHttpResponseHandler(){
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// Code 100 counts as success; any other code only shows the server message, and a null
			// parse result is ignored silently.
			Log.e(tag, "error="+responseString+"/Throwable="+throwable);
			Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			// This handler and the next-page one share refreshDynamicListData, which tells first
			// from later pages by lastId, not by which callback answered.
			String back = responseString.trim();
			DynamicListWrapper wrapper = JSON.parseObject(back,DynamicListWrapper.class);
			if(wrapper!=null){
				if(wrapper.getCode()==100){
					//显示分享列表数据
					if(wrapper.getResult()!=null){
						refreshDynamicListData(wrapper);
					}
				}else{
					if(ModelUtils.isNullOrEmpty(wrapper.getMessage())==false){
						Toast.makeText(UserDetailForOtherActivity.this, wrapper.getMessage()+"", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		
	};
	
	/**
	 * 下一页的网络异步Callback
	 */
	TextHttpResponseHandler personalDynamicNextPageCallBack = new TextHttpResponseHandler(){
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			Log.e(tag, "error="+responseString+"/Throwable="+throwable);
			Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			String back = responseString.trim();
			DynamicListWrapper wrapper = JSON.parseObject(back,DynamicListWrapper.class);
			if(wrapper!=null){
				if(wrapper.getCode()==100){
					//显示分享列表数据
					if(wrapper.getResult()!=null){
						refreshDynamicListData(wrapper);
					}
				}else{
					if(ModelUtils.isNullOrEmpty(wrapper.getMessage())==false){
						Toast.makeText(UserDetailForOtherActivity.this, wrapper.getMessage()+"", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		
	};
	
	/**
	 * 加载第一页数据
	 */
	private void loadFirstPage() {
		// With no user id the request is skipped and the list keeps its contents.
		if(userId!=0){
			// Resetting the cursor makes refreshDynamicListData clear the old entries when this
			// page arrives.
			lastId = 0;
			ModelManager.getInstance().getDefaultDynamicShare().getPersonalDynamic(lastId,userId,personalDynamicFirstPageCallBack);
		}
		
	}
	/**
	 * 加载下一页数据
	 */
	private void loadNextPage() {
		// Sends the current cursor, so it depends on a previous response having advanced lastId.
		if(userId!=0){
			ModelManager.getInstance().getDefaultDynamicShare().getPersonalDynamic(lastId,userId,personalDynamicNextPageCallBack);
		}
	}
	/**
	 * 刷新动态列表控件的数据呈现
	 * @param wrapper
	 */
	private void refreshDynamicListData(DynamicListWrapper wrapper) {
		// An empty or null page changes nothing, neither the list nor the cursor.
		List<DynamicBean> listTemp = wrapper.getResult().getList();
		if(listTemp!=null && listTemp.size()>0){
			// A returned lastId of 1 keeps the cursor as it is and skips the clear, but the page
			// is still appended below.
			if(wrapper.getResult().getLastId()==1){
				//最后一页数据
			}else{
				//非最后一页数据
				if(lastId==0){
					//新内容显示前请求清空原有旧数据
					dynamicList.clear();
				}
				// Example: a first page (lastId 0) returning lastId 57 clears the list, stores 57,
				// then adds its items; the next request sends 57 and appends.
				lastId = wrapper.getResult().getLastId();
			}
			//分享解析完毕返回数据列表，赋值给动态列表的适配器中
			dynamicList.addAll(listTemp);
			// A new adapter is built over the same dynamicList each time, so it sees the whole
			// accumulated list.
			dynamicListAdapter = new DynamicListAdapter(UserDetailForOtherActivity.this,dynamicList);
			dynamicListAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Fetches the profile of the current userId; the result drives the details panel and the
	 * follow icon.
	 */
	private void getUserData() {
		ModelManager.getInstance().getDefaultUser().getUser(userId, noticeId, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e(tag, "error="+responseString+"/Throwable="+throwable);
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				String back = responseString.trim();
				// The bean is replaced before parsing, so after any successful HTTP response it is
				// non-null even when the code is not 100 and it stays empty.
				userDetailBean = new UserDetailBean();
				UserDetailWrapper wrapper = JSON.parseObject(back,UserDetailWrapper.class);
				if(wrapper!=null){
					if(wrapper.getCode()==100){
						//显示用户资料
						userDetailBean = wrapper.getResult();
						// initUserData dereferences the bean, so it runs only when the server
						// returned a result.
						if(userDetailBean!=null){
							initUserData();
							// Follow state 0 shows the unfollow image and 1 the follow image;
							// other values leave the icon unchanged.
							if(userDetailBean.getFollow()==0){
								addFriendLL.setBackgroundResource(R.drawable.unfollow);
							}else if(userDetailBean.getFollow()==1){
								addFriendLL.setBackgroundResource(R.drawable.follow);
							}
						}
					}else{
						Log.i("jim", wrapper.getMessage()+"");
						if(ModelUtils.isNullOrEmpty(wrapper.getMessage())==false){
							Toast.makeText(UserDetailForOtherActivity.this, wrapper.getMessage()+"", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		});
	}

	/**
	 * Copies every profile field into its view; called only after a successful profile load, since
	 * it reads userDetailBean directly.
	 */
	private void initUserData() {
		ImageLoader.getInstance().displayImage(userDetailBean.getAvatar(), userIconIV,
				UIHelper.getHearderImageOptions());
		// The face picture URL gets a size suffix appended before loading into the banner.
		ImageLoader.getInstance().displayImage(userDetailBean.getFace_pic()+"-size-300x100", backGroundIV,
				UIHelper.getDynamicImageOpt());
		// Certification text wins when present; otherwise the real-name flag picks between the
		// real-name string with the V badge shown, and a fixed text with the badge hidden.
		if (!TextUtils.isEmpty(userDetailBean.getRenzheng())) {
			authInfTV.setText(userDetailBean.getRenzheng());
		} else {
			if (!TextUtils.isEmpty(userDetailBean.getShiming())) {
				authInfTV.setText(R.string.real_name_auth);
				isVTV.setVisibility(View.VISIBLE);
			} else {
				authInfTV.setText("未实名认证");
				isVTV.setVisibility(View.GONE);
			}
		}
		userNameTV.setText(userDetailBean.getName());
		focusNumTV.setText(userDetailBean.getFollow_num() + "");
		fansNumTV.setText(userDetailBean.getFans_num() + "");
		noticeNumTV.setText(userDetailBean.getEntry_num()+"");
		// Only the exact string "0" selects the women string; any other value, including null,
		// selects the man string.
		sexTV.setText(("0".equals(userDetailBean.getSex()) ? getResources()
				.getString(R.string.women) : getResources().getString(
				R.string.man)));
		tallTV.setText(userDetailBean.getHeight());
		weightTV.setText(userDetailBean.getWeight());
		// Measurements are joined with slashes, e.g. chest 86, waist 60, hips 88 gives "86/60/88".
		bwhTV.setText(userDetailBean.getChest() + "/"
				+ userDetailBean.getWaist() + "/" + userDetailBean.getHips());
		shoseCodeTV.setText(userDetailBean.getShoes_size());
		areaTV.setText(userDetailBean.getAddress());
		professionTypeTV.setText(userDetailBean.getJob_type());
		qqTV.setText(userDetailBean.getQq());
		weichatTV.setText(userDetailBean.getWeixin());
		mobilePhoneTV.setText(userDetailBean.getPhone());
		introTV.setText(userDetailBean.getInfo());

		// User type "0" shows the body-measurement rows and the model-card tab; every other type
		// hides them.
		if ("0".equals(userDetailBean.getUser_type())) {
			tallLL.setVisibility(View.VISIBLE);
			weightLL.setVisibility(View.VISIBLE);
			bwhLL.setVisibility(View.VISIBLE);
			shoseCodeLL.setVisibility(View.VISIBLE);
			professionTypeLLayout.setVisibility(View.VISIBLE);
			modelCardTV.setVisibility(View.VISIBLE);
		} else {
			tallLL.setVisibility(View.GONE);
			weightLL.setVisibility(View.GONE);
			bwhLL.setVisibility(View.GONE);
			shoseCodeLL.setVisibility(View.GONE);
			professionTypeLLayout.setVisibility(View.GONE);
			modelCardTV.setVisibility(View.GONE);
			// Non-"0" users also get a different label on noticeTV, set only in this branch.
			noticeTV.setText("发布");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before initView because initView depends on isSendNotificate and
		// isNotify.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail_for_other);

		Intent intent = getIntent();
		if (intent != null) {
			// Any value other than 21, or a missing extra, leaves the screen in normal mode.
			if (intent.getIntExtra("SEND_NOTIFICATE", 0) == 21) {
				isSendNotificate = true;
			}

			// A missing "uid" yields 0, which makes the dynamic loads skip their requests.
			userId = intent.getIntExtra("uid", 0);
			Log.i("jim", "userid-->" + userId);
			noticeId = intent.getStringExtra("noticeId");
			ids = intent.getStringExtra("ids");
			// getStringArrayListExtra returns null when the extra is absent, replacing the empty
			// list from the field initializer.
			idstr = intent.getStringArrayListExtra("idstr");
			isNotify = intent.getStringExtra("isNotify");
			// The arrows move on from the tapped member (-1 when it is not in idstr).
			location = idstr == null ? 0 : idstr.indexOf(ids);
			

		}
		// Views must be found before bindEvent attaches listeners and before any response handler
		// touches them.
		initView();
		bindEvent();
		// All three loads use the userId read above and run in parallel; their responses can
		// arrive in any order.
		initDynamicData();
		getUserData();
		getModelCardData();
	}

	/**
	 * Looks up every view and applies the notification-mode visibility rules; the details panel
	 * starts visible as the default tab.
	 */
	private void initView() {
		backIV = (ImageView) findViewById(R.id.backIV);
		shareTV = (TextView) findViewById(R.id.shareTV);
		userDetailTV = (TextView) findViewById(R.id.userDetailTV);
		modelCardTV = (TextView) findViewById(R.id.modelCardTV);
		hateIV = (ImageView) findViewById(R.id.hateIV);
		sendNotificateTV = (TextView) findViewById(R.id.sendNotificateTV);
		leftIV = (ImageView) findViewById(R.id.leftIV);
		rightIV = (ImageView) findViewById(R.id.rightIV);

		addFriendLL = (TextView) findViewById(R.id.addFriendLL);
		messageLL = (TextView) findViewById(R.id.messageLL);
		sexTV = (TextView) findViewById(R.id.sexTV);
		tallTV = (TextView) findViewById(R.id.tallTV);
		weightTV = (TextView) findViewById(R.id.weightTV);
		bwhTV = (TextView) findViewById(R.id.bwhTV);
		shoseCodeTV = (TextView) findViewById(R.id.shoseCodeTV);
		areaTV = (TextView) findViewById(R.id.areaTV);
		professionTypeTV = (TextView) findViewById(R.id.professionTypeTV);
		qqTV = (TextView) findViewById(R.id.qqTV);
		weichatTV = (TextView) findViewById(R.id.weichatTV);
		mobilePhoneTV = (TextView) findViewById(R.id.mobilePhoneTV);
		introTV = (TextView) findViewById(R.id.introTV);

		userIconIV = (ImageView) findViewById(R.id.userIconIV);
		authInfTV = (TextView) findViewById(R.id.authInfTV);
		userNameTV = (TextView) findViewById(R.id.userNameTV);
		isVTV = (TextView) findViewById(R.id.isVTV);
		focusNumTV = (TextView) findViewById(R.id.focusNumTV);
		fansNumTV = (TextView) findViewById(R.id.fansNumTV);
		backGroundIV = (ImageView) findViewById(R.id.backGroundIV);
		noticeTV = (TextView) findViewById(R.id.noticeTV);

		noDataTV = (TextView) findViewById(R.id.noDataTV);
		linPersonINfo = findViewById(R.id.linPersonINfo);
		linPersonINfo.setVisibility(View.VISIBLE);

		tallLL = (LinearLayout) findViewById(R.id.tallLL);
		weightLL = (LinearLayout) findViewById(R.id.weightLL);
		shoseCodeLL = (LinearLayout) findViewById(R.id.shoseCodeLL);
		professionTypeLLayout = (LinearLayout) findViewById(R.id.professionTypeLL);
		bwhLL = (LinearLayout) findViewById(R.id.bwhLL);
		
		noticeNumTV = (TextView) findViewById(R.id.noticeNumTV);
		
		// Only notification mode hides the report icon and shows the arrows; otherwise the
		// layout's own visibility stays.
		if (isSendNotificate) {
			hateIV.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(isNotify)) {
				Log.i("jim", "查看个人信息--》" + isNotify);
				// Integer.parseInt throws NumberFormatException for non-numeric text, which would
				// end onCreate here.
				int isNotifyFlag = Integer.parseInt(isNotify);
				// Values 0, 1 and 2 keep the button hidden; for example 3 or -1 shows it.
				if (isNotifyFlag > 2 || isNotifyFlag < 0) {
					// 可以发通知
					sendNotificateTV.setVisibility(View.VISIBLE);
				}
			}
			// 可以切换编辑选择
			leftIV.setVisibility(View.VISIBLE);
			rightIV.setVisibility(View.VISIBLE);
		}

		// Looked up last; the share and tab listeners bound afterwards hide or show it.
		modelcardLV = (ListView) findViewById(R.id.modelcardLV);
	}

	/**
	 * Wires tabs, profile actions and arrow navigation; must follow initView because each listener
	 * captures a view field.
	 */
	private void bindEvent() {
		backIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		shareTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share tab hides all three panels here, reloads the first dynamic page and
				// opens a separate screen for the same user.
				noDataTV.setVisibility(View.GONE);
				linPersonINfo.setVisibility(View.GONE);
				modelcardLV.setVisibility(View.GONE);
				// Reuses loadFirstPage, so the cursor resets and the next page clears the dynamic
				// list.
				loadFirstPage();
				Intent intent = new Intent(UserDetailForOtherActivity.this,
						MyShareActivity.class);
				intent.putExtra("isother", true);
				intent.putExtra("UID", userId);
				startActivity(intent);
				// Each tab listener marks its own tab with the orange background and white text
				// and restores the other two to white with orange text.
				shareTV.setBackgroundColor(getResources().getColor(
						R.color.orage_text_color));
				shareTV.setTextColor(getResources().getColor(R.color.white));
				userDetailTV.setBackgroundColor(getResources().getColor(
						R.color.white));
				userDetailTV.setTextColor(getResources().getColor(
						R.color.orage_text_color));
				modelCardTV.setBackgroundColor(getResources().getColor(
						R.color.white));
				modelCardTV.setTextColor(getResources().getColor(
						R.color.orage_text_color));
			}
		});

		userDetailTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				noDataTV.setVisibility(View.GONE);
				linPersonINfo.setVisibility(View.VISIBLE);
				modelcardLV.setVisibility(View.GONE);

				userDetailTV.setBackgroundColor(getResources().getColor(
						R.color.orage_text_color));
				userDetailTV.setTextColor(getResources().getColor(
						R.color.white));
				shareTV.setBackgroundColor(getResources().getColor(
						R.color.white));
				shareTV.setTextColor(getResources().getColor(
						R.color.orage_text_color));
				modelCardTV.setBackgroundColor(getResources().getColor(
						R.color.white));
				modelCardTV.setTextColor(getResources().getColor(
						R.color.orage_text_color));
			}
		});

		modelCardTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The no-data label is shown only when the list is empty; otherwise it keeps the
				// state last set by getModelCardData.
				if (modelCardList == null || modelCardList.size() == 0) {
					noDataTV.setVisibility(View.VISIBLE);
				}
				modelcardLV.setVisibility(View.VISIBLE);
				linPersonINfo.setVisibility(View.GONE);
				modelCardTV.setBackgroundColor(getResources().getColor(
						R.color.orage_text_color));
				modelCardTV
						.setTextColor(getResources().getColor(R.color.white));
				shareTV.setBackgroundColor(getResources().getColor(
						R.color.white));
				shareTV.setTextColor(getResources().getColor(
						R.color.orage_text_color));
				userDetailTV.setBackgroundColor(getResources().getColor(
						R.color.white));
				userDetailTV.setTextColor(getResources().getColor(
						R.color.orage_text_color));
			}
		});

		hateIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// userDetailBean must already be loaded (until then a tap does nothing); the report
				// page path is passed along with the user's id.
				if (userDetailBean == null)
					return;
				PopShareAndWarn popShareAndWarn = new PopShareAndWarn(
						UserDetailForOtherActivity.this, BaseURL.SHAREURL,
						userDetailBean.getName(), userDetailBean.getInfo(),
						userDetailBean.getId(), "/report-user.html", true);
				popShareAndWarn.showAsDropDown(v, 0, 0);
			}
		});
		// 发通知的点击事件 (to the member shown now, which the arrows may have changed)
		sendNotificateTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current userId is sent as a string in both user arguments, so it follows the
				// member currently selected by the arrows.
				ModelManager.getInstance().getDefaultNotice()
						.noticeNotify(noticeId, String.valueOf(userId), String.valueOf(userId), new TextHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers,
									String responseString, Throwable throwable) {
								Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String responseString) {
								responseString = responseString.trim();
								EntityWrapper responseResultWrapper = JSON
										.parseObject(responseString, EntityWrapper.class);
								// On code 100 the button is hidden, so one notification per screen
								// is sent; on other codes the button stays for a retry.
								if (responseResultWrapper.getCode() == 100) {
									sendNotificateTV.setVisibility(View.GONE);
									Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											getApplicationContext(),
											responseResultWrapper.getMessage(),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
		});

		focusNumTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserAttentionActivity.enterActivity(
						UserDetailForOtherActivity.this, userId);
			}
		});

		fansNumTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserFollowMeListActivity.enterActivity(
						UserDetailForOtherActivity.this, userId);
			}
		});

		addFriendLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Follow state 0 or 1 decides which request is sent; any other value does nothing.
				// The icon and the stored state change only on an HTTP success, not on the
				// response body. userDetailBean is null until getUserData has received its first
				// response, and a tap before then does nothing.
				if (userDetailBean == null)
					return;
				if (userDetailBean.getFollow() == 0) {
					ModelManager.getInstance().getDefaultModel()
							.addFollow(userId, new TextHttpResponseHandler() {
								
								@Override
								public void onSuccess(int statusCode, Header[] headers,
										String responseString) {
									addFriendLL.setBackgroundResource(R.drawable.follow);
									userDetailBean.setFollow(1);
								}
								
								@Override
								public void onFailure(int statusCode, Header[] headers,
										String responseString, Throwable throwable) {
									Log.e(tag, "error="+responseString+"/Throwable="+throwable);
									Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
								}
							});
				} else if (userDetailBean.getFollow() == 1) {
					ModelManager.getInstance().getDefaultModel()
							.delFollow(userId, new TextHttpResponseHandler() {
								
								@Override
								public void onSuccess(int statusCode, Header[] headers,
										String responseString) {
									addFriendLL.setBackgroundResource(R.drawable.unfollow);
									userDetailBean.setFollow(0);
								}
								
								@Override
								public void onFailure(int statusCode, Header[] headers,
										String responseString, Throwable throwable) {
									Log.e(tag, "error="+responseString+"/Throwable="+throwable);
									Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
								}
							});
				}
			}
		});

		messageLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent msgIntent = new Intent(UserDetailForOtherActivity.this,
						ChatRoomActivity.class);
				// Reading an unloaded userDetailBean throws inside this try, so the tap only
				// prints a stack trace and opens nothing.
				try {
					msgIntent.putExtra("id", userDetailBean.getId());
					msgIntent.putExtra("name", userDetailBean.getName());
					msgIntent.putExtra("avatar", userDetailBean.getAvatar());
					startActivity(msgIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		leftIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// location is an index into idstr, from the tapped member. userId is switched first, then
				// all three loads rerun for the new user, and the index moves only after that.
				// This branch is reachable only when the arrows were made visible in notification
				// mode.
				if (location - 1 >= 0) {
					userId = Integer.parseInt(idstr.get(location - 1));
					initDynamicData();
					getUserData();
					getModelCardData();
					location--;
				} else {
					Toast.makeText(UserDetailForOtherActivity.this, "最前一个", Toast.LENGTH_SHORT).show();
				}

			}
		});

		rightIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: with three ids and location 2 the right arrow shows the last-item
				// toast; with location -1 it moves to index 0.
				if (location + 1 < idstr.size()) {
					userId = Integer.parseInt(idstr.get(location + 1));
					Log.i("ppp", "userId  location:" + userId);
					initDynamicData();
					getUserData();
					getModelCardData();
					location++;
				} else {
					Toast.makeText(UserDetailForOtherActivity.this, "最后一个", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Loads the current user's model cards into modelCardList, then refreshes the adapter whatever
	 * the outcome.
	 */
	private void getModelCardData() {
		ModelManager.getInstance().getDefaultUser().getModelCard(userId, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e(tag, "error="+responseString+"/Throwable="+throwable);
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// Every "{}" in the body becomes null before parsing, so an empty object such as
				// "result":{} parses to a null result rather than an empty object.
				String back = responseString.trim().replace("{}", "null");
				// A fresh empty list is stored first, so a non-100 code or a null parse leaves an
				// empty list rather than the previous user's cards.
				modelCardList = new ArrayList<ModelCard>();
				ModelCardWrapper wrapper = JSON.parseObject(back,ModelCardWrapper.class);
				if(wrapper!=null){
					// Only code 100 updates the no-data label; result may still be null, which the
					// adapter treats as zero items.
					if(wrapper.getCode() == 100){
						modelCardList.clear();
						modelCardList = wrapper.getResult();
						if(modelCardList==null || modelCardList.size()==0){
							noDataTV.setVisibility(View.VISIBLE);
						}else{
							noDataTV.setVisibility(View.GONE);
						}
					}else{
						showToast(wrapper.getMessage()+"");
					}
				}
				// Called even on failure codes, so the list view always reflects the current
				// modelCardList.
				initModelCardData();
			}
		});
	}

	private void initModelCardData() {
		// The adapter is created and attached once; later calls only notify it, since it reads the
		// modelCardList field directly.
		if (modelCardAdapter == null) {
			modelCardAdapter = new ModelCardAdapter();
			modelcardLV.setAdapter(modelCardAdapter);
		}
		
		// The listener is reset on each load and reads modelCardList at tap time, so it follows
		// the latest list.
		modelcardLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ModelCard item = modelCardList.get(position);
				Intent intent = new Intent(UserDetailForOtherActivity.this, SeeImageViewPagerActivity.class);
				ArrayList<String> list = new ArrayList<String>();
				list.add(item.getBig());
				intent.putStringArrayListExtra("imageUrls", list);
				intent.putExtra("currentItem",0);
				UserDetailForOtherActivity.this.startActivity(intent);
			}
		});
		
		modelCardAdapter.notifyDataSetChanged();
	}

	/**
	 * Read-only card list for another user: each row shows a thumbnail and a numbered label, with
	 * the delete control hidden.
	 */
	class ModelCardAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as zero rows, so getView is never asked for a row in that case.
			return modelCardList != null ? modelCardList.size() : 0;
		}

		@Override
		public Object getItem(int i) {
			return modelCardList != null ? modelCardList.get(i) : null;
		}

		@Override
		public long getItemId(int i) {
			return modelCardList != null ? i : 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Safe to index here only because getCount returned the size of this same list.
			ModelCard item = modelCardList.get(i);
			if (view == null) {
				view = LayoutInflater.from(UserDetailForOtherActivity.this)
						.inflate(R.layout.model_card_listview_item, null);
			}

			ImageView modelCardIV = ViewHolder.get(view, R.id.modelCardIV);
			ImageView deleteModelCardIV = ViewHolder.get(view,
					R.id.deleteModelCardIV);
			// Hidden on every row, including recycled ones, since this screen never deletes cards.
			deleteModelCardIV.setVisibility(View.GONE);
			TextView modelCardTV = ViewHolder.get(view, R.id.modelCardTV);

			// Options are built per row: placeholder while loading or for empty URLs, user icon on
			// failure, stretched to the view and cached in memory and on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.dynamic_image)
			.showImageForEmptyUri(R.drawable.dynamic_image)
			.showImageOnFail(R.drawable.user_icon).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.cacheInMemory(true).cacheOnDisk(true)
			.build();
	ImageLoader.getInstance().displayImage(item.getSmall(), modelCardIV, options);
			// Labels count from one, e.g. position 0 shows the card text followed by 1.
			modelCardTV.setText(getResources().getString(
					R.string.model_card_text)
					+ (i + 1));
			return view;
		}

	}
}
