/*
 * Searches models as the user types and loads further pages as the end of the list comes into
 * view. Each change to the search text clears modelList, resets the lastId cursor to 0 and asks
 * the model client for a first page. Reaching the last item asks for the next page from the
 * current cursor. answerFor wraps each request so only answers matching the current key and cursor
 * reach getSearchhUsersCallBack. That callback advances lastId and appends the results the adapter
 * shows.
 */
package com.almeto.model.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.ModelUtils;
import com.almeto.model.bean.ModelDetailBean;
import com.almeto.model.bean.wrapper.ModeInfoListWrapper;
import com.almeto.model.fragment.adapter.ModelListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 搜索模特
 */
public class SearchModelActivity extends BaseActivity {

	String tag = "SearchModelActivity";
	TextView cancelTV;
	EditText searcheKeyET;
	PullToRefreshListView mListView;
	private ModelListAdapter adapter;
	List<ModelDetailBean> modelList = new ArrayList<ModelDetailBean>();
	/**
	 * Stays -1 unless the launching intent sets "grade"; userType defaults to 0 the same way in
	 * initData.
	 */
	private int grade = -1;
	/**
	 * Paging cursor. 0 starts a new search, and each successful response that answerFor passes on
	 * sets it to the server's lastId.
	 */
	private int lastId = 0;
	private String serachKey = null;
	private int userType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_model);

		initView();
		bindEvent();
	}

	private void initView() {
		cancelTV = (TextView) findViewById(R.id.cancelTV);
		searcheKeyET = (EditText) findViewById(R.id.searcheKeyET);
		mListView = (PullToRefreshListView) findViewById(R.id.modelList);
		// Pull gestures are off, so further pages come only from the last-item listener.
		mListView.setMode(Mode.DISABLED);
		initData();
	}

	private void initData() {
		userType = getIntent().getIntExtra("userType", 0);
		grade = getIntent().getIntExtra("grade", grade);
		// Replaces the field's initial list, so the adapter, the text watcher and
		// getSearchhUsersCallBack all share this one list.
		modelList = new ArrayList<ModelDetailBean>();
		adapter = new ModelListAdapter(SearchModelActivity.this,
				modelList, grade, userType);
		mListView.setAdapter(adapter);
	}

	private void bindEvent() {
		cancelTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchModelActivity.this.finish();
			}
		});
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit, deletions included. Example: typing "a" then "ab" sends key
				// "a" from 0, then clears the list and sends "ab" from 0. When the answer for "a"
				// arrives, serachKey is "ab", so answerFor drops it.
				serachKey = s.toString();
				Log.i("model", "搜索成功-->temp");
				// 搜索所有模特
				modelList.clear();
				if (!ModelUtils.isNullOrEmpty(serachKey)) {
					lastId = 0;
					ModelManager.getInstance()
							.getDefaultModel()
							.searchUser(userType, serachKey, grade, lastId,
									answerFor(serachKey, lastId));
				} else {
					// Empty text sends no request and redraws the cleared, empty list.
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		searcheKeyET.addTextChangedListener(watcher);
		mListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Example: the first page left lastId at 20, and two quick calls here both
						// ask from 20. Whichever succeeds first moves lastId on, and the other's
						// from no longer matches, so it is dropped.
						ModelManager.getInstance()
								.getDefaultModel()
								.searchUser(userType, serachKey, grade, lastId,
										answerFor(serachKey, lastId));
					}
				});
	}

	/**
	 * The handler of one request, asked with this key and cursor. Its answer goes on to
	 * getSearchhUsersCallBack only while both are still the current ones, so an answer for an
	 * earlier key, or for a page another answer has already added, is dropped.
	 */
	private TextHttpResponseHandler answerFor(final String key, final int from) {
		return new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				getSearchhUsersCallBack.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// Only successes are filtered; every failure still reaches the network toast.
				if (TextUtils.equals(key, serachKey) && from == lastId) {
					getSearchhUsersCallBack.onSuccess(statusCode, headers, responseString);
				}
			}
		};
	}

	TextHttpResponseHandler getSearchhUsersCallBack = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			Log.e(tag, "error=" + responseString + "/Throwable=" + throwable);
			Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			String back = responseString.trim();

			ModeInfoListWrapper wrapper = JSON.parseObject(back,
					ModeInfoListWrapper.class);
			if (wrapper != null) {
				if (wrapper.getCode() == 100) {
					if (wrapper.getResult() != null) {
						// The cursor moves even when the page holds no models, so the next
						// last-item request starts from the server's new value.
						lastId = wrapper.getResult().getLastId();
						List<ModelDetailBean> models = wrapper.getResult()
								.getList();
						if (models != null && models.size() > 0) {
							// Appends to the list; answerFor has dropped answers for an
							// earlier key or an already added page.
							modelList.addAll(models);
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					if (!ModelUtils.isNullOrEmpty(wrapper.getMessage())) {
						Toast.makeText(SearchModelActivity.this,
								wrapper.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
			// Runs for every answer that got through answerFor, error codes included, to end the
			// list's loading state.
			mListView.onRefreshComplete();
		}

	};
}
