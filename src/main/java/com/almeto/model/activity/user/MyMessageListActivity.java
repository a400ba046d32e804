/*
 * Shows the user's message conversations in a pull-to-refresh list whose rows always come from the
 * local MesListDao store. The server is only used to add or refresh that store. onCreate wires the
 * views and starts a fetch; onResume reloads the rows from the database. A pull-down refetches.
 * Each fetched conversation and its messages are written to the DAO before the list is reread. A
 * tap opens ChatRoomActivity and marks the conversation read; a long press deletes it locally
 * after confirmation.
 */
package com.almeto.model.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.ViewHolder;
import com.almeto.model.bean.Message;
import com.almeto.model.bean.MessageListBean;
import com.almeto.model.bean.wrapper.MessageListWrapper;
import com.almeto.model.db.dao.MesListDao;
import com.almeto.model.utils.ParseHtml;
import com.almeto.model.utils.UIHelper;
import com.almeto.model.view.CircleImageView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyMessageListActivity extends BaseActivity {
	/**
	 * Log tag used by the failure callback.
	 */
	String tag = "MyMessageListActivity";
	ImageView backIV;
	/**
	 * Row data shared by the adapter and the click handlers; it is refilled in place from the DAO
	 * so the adapter always reads the same list object.
	 */
	List<MessageListBean> mList = new ArrayList<MessageListBean>();
	MyMessageListAdapter myMessageListAdapter;
	PullToRefreshListView pullToLv;
	ListView msgListLV;
	MessageListWrapper messageListWrapper;
	/**
	 * Avatar loader configured in onCreate and used by every getView call.
	 */
	BitmapUtils bitmapUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		
		initView();
		bindEvent();
		
		bitmapUtils = UIHelper.imageConfig(this);
		
		getData();
	}
	
	/**
	 * Asks the default user for its message list; on success stores it locally, rebuilds mList
	 * from storage, and in every branch ends the pull-to-refresh spinner.
	 */
	private void getData() {
		ModelManager.getInstance().getDefaultUser().getMessageList(new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// Every literal "{}" is turned into null before parsing, so an empty JSON object
				// is read by Gson as a null field instead of an empty bean.
				String back = responseString.trim().replace("{}", "null");
				if(!TextUtils.isEmpty(back)){
					messageListWrapper = new Gson().fromJson(back, MessageListWrapper.class);
					// Only code 100 is treated as success; any other code shows the server's
					// message and leaves the list unchanged.
					if(messageListWrapper.getCode() == 100){
						MesListDao mesListDao = new MesListDao(getApplicationContext());
						if(messageListWrapper.getResult() != null){
							for(MessageListBean bean : messageListWrapper.getResult()){
								// Both the list key and the sender id are set to from_uid, so one
								// stored conversation row exists per sender.
								bean.setMessagelistid(bean.getFrom_uid());
								bean.setFromid(bean.getFrom_uid());
								mesListDao.addMessageList(bean);
								if(bean.getList() != null && bean.getList().size()>0){
									for(int i=0;i<bean.getList().size();i++){
										Message message = bean.getList().get(i);
										// Each message is tied to its conversation through
										// messageid, the same sender id, and carries the
										// conversation's name and avatar for the chat screen.
										message.setMessageid(bean.getMessagelistid());
										message.setFromid(bean.getFromid());
										message.setName(bean.getName());
										message.setAvatar(bean.getAvatar());
										mesListDao.addMessage(message);
									}
								}
							}
						}
						// The rows are reread from the database instead of taken from the
						// response, so conversations stored earlier stay listed alongside new
						// ones.
						mList.clear();
						mList.addAll(mesListDao.findMessageList());
						myMessageListAdapter.notifyDataSetChanged();
					}else {
						showToast(messageListWrapper.getMessage());
					}
				}
				// Runs whether or not the body was empty, so the refresh indicator never stays
				// spinning after a reply.
				pullToLv.onRefreshComplete();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.e(tag, "error="+responseString + "/" + "Throwable=" + throwable);
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
				pullToLv.onRefreshComplete();
			}
		});
	}
	private void initView() {
		backIV = (ImageView) findViewById(R.id.backIV);
		pullToLv = (PullToRefreshListView) findViewById(R.id.msgListLv);
		// The inner ListView is what takes the adapter, headers and item listeners; the wrapper
		// only handles the pull gesture.
		msgListLV = pullToLv.getRefreshableView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mList.clear();
		 MesListDao dao = new MesListDao(getApplicationContext());
		 mList.addAll(dao.findMessageList());
		 myMessageListAdapter = new MyMessageListAdapter();
		 msgListLV.setAdapter(myMessageListAdapter);
		 myMessageListAdapter.notifyDataSetChanged();
	}

	private void bindEvent() {
		
		pullToLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
				Log.i("jim", "onPullUpToRefresh");
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
				// Stamps the pull header with the current date and time before refetching.
				String label = DateUtils.formatDateTime(MyMessageListActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				pullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getData();
				Log.i("jim", "onPullDownToRefresh");
			}
		});
		
		backIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//长按删除
		msgListLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
				new AlertDialog.Builder(MyMessageListActivity.this)
				.setTitle(getResources().getString(R.string.comfirm_delete))
				.setPositiveButton(getResources().getString(R.string.comfirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Positions from the ListView include header rows added by the
						// pull-to-refresh view. With one header, the first data row arrives as
						// position 1 and maps to mList index 0. A negative result means a header
						// was pressed, and nothing is deleted.
						if(position-msgListLV.getHeaderViewsCount()>=0){
							MessageListBean bean = mList.get(position-msgListLV.getHeaderViewsCount());
							MesListDao dao = new MesListDao(getApplicationContext());
							// The row is removed from the database by its list key, then from
							// mList, so the view and the store stay in step.
							dao.deleteFromMessageList(bean.getMessagelistid());
							mList.remove(position-msgListLV.getHeaderViewsCount());
							myMessageListAdapter.notifyDataSetChanged();
						}
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				}).create().show();
				return true;
			}
		});
		msgListLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent msgIntent = new Intent(MyMessageListActivity.this,ChatRoomActivity.class);
				// Conversation id, name and avatar go to the chat screen; the same header offset
				// as for delete turns the position into an mList index.
				msgIntent.putExtra("id", mList.get(position-msgListLV.getHeaderViewsCount()).getId());
				msgIntent.putExtra("name", mList.get(position-msgListLV.getHeaderViewsCount()).getName());
				msgIntent.putExtra("avatar", mList.get(position-msgListLV.getHeaderViewsCount()).getAvatar());
				MesListDao dao = new MesListDao(getApplicationContext());
				// Marks the conversation read before leaving; onResume then reloads the rows so
				// the unread badge clears.
				dao.updateMessageListRead(mList.get(position-msgListLV.getHeaderViewsCount()).getId());
				startActivity(msgIntent);
			}
		});
	}
	
	/**
	 * 消息列表adapter
	 */
	class MyMessageListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Row count follows mList directly, so refilling it and calling notifyDataSetChanged
			// is enough to refresh.
			return (mList != null) ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (mList != null)&&(mList.size() > 0)&&(position < mList.size()) ? mList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return (mList != null)? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MessageListBean messageListBean = mList.get(position);
			
			if (convertView == null) {
				convertView = LayoutInflater.from(MyMessageListActivity.this).inflate(R.layout.my_message_listview_item, null);
			}
			CircleImageView userIconIV = (CircleImageView) ViewHolder.get(convertView, R.id.userIconIV);
			bitmapUtils.display(userIconIV, messageListBean.getAvatar());
			TextView userNameTV = (TextView) ViewHolder.get(convertView, R.id.userNameTV);
			userNameTV.setText(messageListBean.getName());
			
			// Html image tags in the last message are resolved by reading the source as an integer
			// drawable resource id. Each drawable is drawn at half its intrinsic size, for example
			// 48×48 becomes 24×24. A source that fails to parse or load yields null.
			Html.ImageGetter imageGetter = new Html.ImageGetter() {  
			    @Override  
			    public Drawable getDrawable(String source) {  
			        Drawable drawable = null;  
			        try {  
			            String sourceStr =source.trim(); 
			            int i = Integer.parseInt(sourceStr);
			            drawable =getResources().getDrawable(i);
			            drawable.setBounds(0, 0,drawable.getIntrinsicWidth()/2,drawable.getIntrinsicHeight()/2);
			        } catch (Exception e) {  
			            e.printStackTrace();
			            drawable = null;
			        }  
			        return drawable;  
			    }  
			};
			// ParseHtml.parseface converts the last message into HTML before rendering, and the
			// getter above turns its image tags into drawables.
			CharSequence cs = Html.fromHtml(ParseHtml.parseface(messageListBean.getLastMessage()), imageGetter, null);
			TextView shareMsgTv = (TextView) ViewHolder.get(convertView, R.id.shareMsgTV);
			shareMsgTv.setText(cs);
			
			TextView shareTimeTV = (TextView) ViewHolder.get(convertView, R.id.shareTimeTV);
			shareTimeTV.setText(messageListBean.getDate());
			
			TextView newMsgTV = (TextView) ViewHolder.get(convertView, R.id.newMsgTV);
			// Hidden first because convertView is recycled; otherwise a badge from a previous row
			// could show on a row with no unread messages.
			newMsgTV.setVisibility(View.GONE);
			if(messageListBean.getNum() > 0){
				newMsgTV.setVisibility(View.VISIBLE);
				newMsgTV.setText(messageListBean.getNum()+"");
			}
			return convertView;
		}
		
	}
	
}
