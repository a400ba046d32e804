/*
 * Lets the user write a comment on one notice and post it, then hands the text back to the screen
 * that opened it. The notice id arrives as the "id" extra, and the publish tap sends the field's
 * text through the default notice model's commentNotice. A successful reply returns RESULT_OK with
 * "isfinish" set to true and the comment text, then closes the screen. A failed request logs the
 * error, shows a network-error toast and leaves the screen open so the user can retry.
 */
package com.almeto.model.activity.notice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.base.BaseActivity;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class NewNoticeCommentActivity extends BaseActivity {
	String noticeId;
	String tag = "NewNoticeCommentActivity";
	ImageView backIV;
	TextView publishTV;
	EditText contentET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_notice_comment);

		Intent intent = getIntent();
		if (intent != null) {
			// If the "id" extra is missing, noticeId stays null and is passed to commentNotice
			// unchanged.
			noticeId = intent.getStringExtra("id");
		}
		initView();

		bindEvent();
	}

	private void initView() {
		backIV = (ImageView) findViewById(R.id.backIV);
		publishTV = (TextView) findViewById(R.id.publishTV);
		contentET = (EditText) findViewById(R.id.contentET);
	}

	private void bindEvent() {
		backIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		publishTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is read at tap time and sent as is, with no length or emptiness check,
				// so an empty field posts an empty string.
				String content = contentET.getText().toString();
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
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						showToast(R.string.operatote_success);
						Intent intent = new Intent();
						intent.putExtra("isfinish", true);
						// The field is read again when the reply arrives, so the returned text is
						// whatever the field holds at that moment, not necessarily what was sent.
						intent.putExtra("content", contentET.getText()
								.toString());
						// NoticeDetailActivity starts this screen with request code 1 and appends
						// the returned content to its comment list.
						setResult(RESULT_OK, intent);
						finish();

					}
				};
				ModelManager.getInstance().getDefaultNotice()
						.commentNotice(noticeId, content, handler);
			}
		});
	}
}
