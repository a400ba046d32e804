package com.almeto.model.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.almeto.model.R;
import com.almeto.model.base.BaseActivity;

/**
 * Shows the page at the "url" extra. Links open in the same view; the title bar shows the page's
 * title and its back icon closes the screen.
 */
public class WebActivity extends BaseActivity {

	ImageView backIV;
	TextView explainTV;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initView();
		bindEvent();
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	private void initView() {
		backIV = (ImageView) findViewById(R.id.backIV);
		explainTV = (TextView) findViewById(R.id.explainTV);
		webView = (WebView) findViewById(R.id.webView);
	}

	private void bindEvent() {
		backIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				explainTV.setText(view.getTitle());
			}
		});
	}
}
