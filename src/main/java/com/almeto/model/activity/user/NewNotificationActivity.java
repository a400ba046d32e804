/*
 * Shows one notice message fetched by the "id" extra, and lets the user answer whether they can
 * join or dial the contact. onCreate looks up the views and binds them to the activity's onClick,
 * then getData requests the message. On code 100, initData fills the texts and hides both answer
 * buttons unless the status is "0". Tapping an answer calls reply with 1 or 0; success hides the
 * buttons, and any other code closes the screen with the server message.
 */
package com.almeto.model.activity.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.bean.NoticeMsg;
import com.almeto.model.bean.wrapper.EntityWrapper;
import com.almeto.model.bean.wrapper.NoticeMsgWrapper;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 通知ui
 *
 */
public class NewNotificationActivity extends BaseActivity implements View.OnClickListener
{
	String tag = "NewNotificationActivity";

	/**
	 * Set only by a code-100 reply; it stays null until then, which onClick checks before dialing.
	 */
	NoticeMsg noticeMsg;
	
	ImageView backIV;
	
	// 通告内容
	TextView noticeContentTV;
	// 联系人
	TextView contactNameTV;
	// 联系方式
	TextView contactNumTV;
	
	// 能参加
	LinearLayout canjoinLL;
	// 不能参加
	LinearLayout cannotjoinLL;
	//联系方式
	RelativeLayout contactActionRL;
	
	NoticeMsgWrapper noticeMsgWrapper;
	
	/**
	 * Notice id from the "id" extra, used by both getData and reply.
	 */
	String noticeId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_notification);
		BaseSharedPreUtils.init(this);
		initView();
		bindEvent();
		Intent intent=getIntent();
		if(intent!=null){
			noticeId=intent.getStringExtra("id");
		}
		// Requested after initView so the reply can fill views that already exist.
		getData() ;
	}
	
	public void getData()
	{
		ModelManager.getInstance().getDefaultNotice().getNoticeMsg(noticeId,new TextHttpResponseHandler()
		{

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				Log.e(tag, "error=" + responseString + "/Throwable=" + throwable);
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				String back = responseString.trim();
				// An empty-string result is turned into null before parsing, so getResult returns
				// null and initData is skipped; for example {"code":100,"result":""} is parsed as
				// {"code":100,"result":null}.
				noticeMsgWrapper = JSON.parseObject(back.replace("result\":\"\"", "result\":null"), NoticeMsgWrapper.class);

				if (noticeMsgWrapper != null)
				{
					if (noticeMsgWrapper.getCode() == 100)
					{
						noticeMsg = noticeMsgWrapper.getResult();
						if (noticeMsg != null)
						{
							initData();
						}
					}
					else
					{
						showToast(noticeMsgWrapper.getMessage());
					}
				}
			}
		});
	}

	/**
	 * status 1 means the user can join and 0 means they cannot; both are sent for the same
	 * noticeId.
	 */
	private void reply(int status)
	{
		ModelManager.getInstance().getDefaultNotice().replyNotice(noticeId, status, new TextHttpResponseHandler()
		{

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				Log.e(tag, "error=" + responseString + "/Throwable=" + throwable);
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				String back = responseString.trim();
				EntityWrapper entityWrapper= JSON.parseObject(back, EntityWrapper.class);
				
				if(entityWrapper!= null)
				{
					if(entityWrapper.getCode() == 100)
					{
						// Hiding both buttons after a successful answer prevents a second reply.
						cannotjoinLL.setVisibility(View.GONE);
						canjoinLL.setVisibility(View.GONE);
						
						showToast(R.string.operatote_success);
					}
					else
					{
						finish();
						showToast(entityWrapper.getMessage());
					}
				}
			}
		});
	}

	private void initData()
	{
		noticeContentTV.setText(noticeMsg.getContent());
		contactNameTV.setText(noticeMsg.getName());
		contactNumTV.setText(noticeMsg.getPhone());
		// Only status "0" keeps the answer buttons visible; any other value, or null, hides them.
		if(!"0".equalsIgnoreCase(noticeMsg.getStatus()))
		{
			Log.i("jim", "已经回复过了");
			cannotjoinLL.setVisibility(View.GONE);
			canjoinLL.setVisibility(View.GONE);
		}
	}
	
	private void initView()
	{
		backIV = (ImageView) findViewById(R.id.backIV);
		noticeContentTV = (TextView) findViewById(R.id.noticeContentTV);
		contactNameTV = (TextView) findViewById(R.id.contactNameTV);
		contactNumTV = (TextView) findViewById(R.id.contactNumTV);
		
		canjoinLL = (LinearLayout) findViewById(R.id.canjoinLL);
		cannotjoinLL = (LinearLayout) findViewById(R.id.cannotjoinLL);
		contactActionRL = (RelativeLayout) findViewById(R.id.contactActionRL);
	}
	
	private void bindEvent()
	{
		// All four views share one listener and are told apart by view id in onClick.
		backIV.setOnClickListener(this);
		canjoinLL.setOnClickListener(this);
		cannotjoinLL.setOnClickListener(this);
		contactActionRL.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.backIV:
				finish();
				break;
				// 联系
			case R.id.contactActionRL:
				// The number is trimmed so the tel: URI has no surrounding whitespace. ACTION_DIAL
				// opens the dialer with the number filled in and does not place the call. Until a
				// notice with a number has loaded there is nothing to dial.
				if (noticeMsg == null || noticeMsg.getPhone() == null)
				{
					break;
				}
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + noticeMsg.getPhone().trim()));
				startActivity(intent);
				break;
				// 能参加
			case R.id.canjoinLL:
				reply(1);
				break;
				// 不能参加
			case R.id.cannotjoinLL:
				reply(0);
				break;
			default:
				break;
		}
	}
}
