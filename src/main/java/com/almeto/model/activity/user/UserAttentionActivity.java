/*
 * Shows a pull-to-refresh list of the accounts that one user follows, loaded from the server one
 * page at a time. The user id comes from the launching intent, which enterActivity builds. Pulling
 * down calls loadFirstPage, which resets the lastId cursor to 0. Pulling up calls loadNextPage,
 * which sends the cursor saved from the last reply. Both replies are parsed and passed to
 * refreshModelList, which reads the isPull flag set by the load call to choose between replacing
 * and appending rows in the list shared with the adapter.
 */
package com.almeto.model.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.activity.user.adapter.UserListAdapter;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.ModelUtils;
import com.almeto.model.bean.ModelDetailBean;
import com.almeto.model.bean.wrapper.ModeInfoListWrapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 用户关注列表
 */
public class UserAttentionActivity extends BaseActivity implements View.OnClickListener {
    private String tag = UserAttentionActivity.class.getSimpleName();
    private ImageView backIV;
    private PullToRefreshListView mListView;
    private List<ModelDetailBean> modelList;
    private UserListAdapter adapter;
    /**
     * Paging cursor from the last reply. 0 means start from the first page, and loadNextPage sends
     * it back to fetch the rows after it.
     */
    private int lastId;
    /**
     * loadFirstPage sets this true and loadNextPage sets it false. refreshModelList reads it to
     * choose between replace and append.
     */
    private boolean isPull = false;
    /**
     * Whose follow list is shown. It is 0 when the intent has no "uid" extra.
     */
    private int uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_attention_list);
        // initView must run first, because initData sets the adapter on the mListView that
        // initView finds.
        initView();
        initData();
    }

    private void initView() {
        backIV = (ImageView) findViewById(R.id.backIV);
        mListView = (PullToRefreshListView) findViewById(R.id.professionModelListLv);
        backIV.setOnClickListener(this);
        // OnRefreshListener2 gives a separate callback for each pull direction, so a pull-down
        // reloads from the start and a pull-up fetches the next page.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFirstPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNextPage();
            }
        });
    }

    private void initData() {
        uid = getIntent().getIntExtra("uid", 0);
        // The adapter gets this same list instance, so later clear and addAll calls followed by
        // notifyDataSetChanged update the rows without a new adapter.
        modelList = new ArrayList<>();
        adapter = new UserListAdapter(this, modelList);
        mListView.setAdapter(adapter);
        loadFirstPage();
    }

    /**
     * 刷新第一页数据
     */
    private void loadFirstPage() {
        lastId = 0;
        isPull = true;
        ModelManager.getInstance().getDefaultUser().getFollowOthers(0, uid, attentionListFirstCallBack);
    }

    /**
     * 加载下一页数据
     */
    private void loadNextPage() {
        isPull = false;
        // Sends lastId as saved by the last handled reply. Before any reply has arrived it is
        // still 0 from loadFirstPage.
        ModelManager.getInstance().getDefaultUser().getFollowOthers(lastId, uid, attentionNextPageCallBack);
    }

    /**
     * 刷新数据
     *
     * @param modeInfoListWrapper
     */
    private void refreshModelList(ModeInfoListWrapper modeInfoListWrapper) {
        List<ModelDetailBean> models = modeInfoListWrapper.getResult().getList();
        // The cursor is taken even when the page is empty, so an empty reply still moves lastId.
        lastId = modeInfoListWrapper.getResult().getLastId();
        // A null page, or an empty next page, leaves the displayed rows untouched; an empty first
        // page (a refresh after unfollowing everyone) clears them.
        if (models != null && (isPull || models.size() > 0)) {
            // Example: a first page of 10 rows with lastId 42 clears the list, which then holds
            // 10. A next page of 5 rows with lastId 57 appends, giving 15. A next page whose reply
            // has lastId 0 replaces those 15 with its own rows.
            if (isPull || lastId == 0) {
                modelList.clear();
            }
            modelList.addAll(models);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIV:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Handler for loadFirstPage. It is created once, as a field, and reused by every pull-down.
     */
    TextHttpResponseHandler attentionListFirstCallBack = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Log.e(tag, "error=" + responseString + "/Throwable=" + throwable);
            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
            mListView.onRefreshComplete();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            String back = responseString.trim();
            ModeInfoListWrapper modeInfoListWrapper = JSON.parseObject(back, ModeInfoListWrapper.class);
            if (modeInfoListWrapper != null) {
                // Only code 100 with a non-null result changes the list. Any other code shows the
                // server message if there is one. A reply that parses to null does nothing except
                // end the refresh.
                if (modeInfoListWrapper.getCode() == 100) {
                    if (modeInfoListWrapper.getResult() != null) {
                        refreshModelList(modeInfoListWrapper);
                    }
                } else {
                    if (!ModelUtils.isNullOrEmpty(modeInfoListWrapper.getMessage())) {
                        Toast.makeText(UserAttentionActivity.this, modeInfoListWrapper.getMessage() + "", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // Ends the pull indicator on every success reply, whatever its code, as onFailure does.
            mListView.onRefreshComplete();
        }
    };
    /**
     * Handled the same way as attentionListFirstCallBack. Replace or append is decided by isPull,
     * not by which handler receives the reply.
     */
    TextHttpResponseHandler attentionNextPageCallBack = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Log.e(tag, "error=" + responseString + "/Throwable=" + throwable);
            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
            mListView.onRefreshComplete();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            String back = responseString.trim();
            ModeInfoListWrapper modeInfoListWrapper = JSON.parseObject(back, ModeInfoListWrapper.class);
            if (modeInfoListWrapper != null) {
                if (modeInfoListWrapper.getCode() == 100) {
                    if (modeInfoListWrapper.getResult() != null) {
                        refreshModelList(modeInfoListWrapper);
                    }
                } else {
                    if (!ModelUtils.isNullOrEmpty(modeInfoListWrapper.getMessage())) {
                        Toast.makeText(UserAttentionActivity.this, modeInfoListWrapper.getMessage() + "", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            mListView.onRefreshComplete();
        }
    };

    /**
     * Puts uid under the "uid" key that initData reads.
     */
    public static void enterActivity(Activity activity, int uid) {
        Intent intent = new Intent(activity, UserAttentionActivity.class);
        intent.putExtra("uid", uid);
        activity.startActivity(intent);
    }
}
