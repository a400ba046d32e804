/*
 * Runs a one-to-one chat screen. It loads the stored conversation with the peer named in the
 * launch intent from MesListDao and shows it in a pull-to-refresh list. Sent messages are saved
 * locally and added to the shared list before they are posted, so they appear at once. A pull-down
 * or the new-message broadcast calls getData, which stores every returned conversation in the
 * database but adds only this peer's messages to the view. A ViewPager of emoji grids inserts face
 * tags into the input field.
 */
package com.almeto.model.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.base.ViewHolder;
import com.almeto.model.bean.Message;
import com.almeto.model.bean.MessageListBean;
import com.almeto.model.bean.UserDetailBean;
import com.almeto.model.bean.wrapper.ChatWrapper;
import com.almeto.model.bean.wrapper.MessageListWrapper;
import com.almeto.model.db.dao.MesListDao;
import com.almeto.model.utils.ParseHtml;
import com.almeto.model.utils.UIHelper;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class ChatRoomActivity extends BaseActivity{
	ImageView backIV;
	TextView explainTV,sendCommentTV;
	PullToRefreshListView msgListView;
	/**
	 * Static, so the adapter and message list are shared by every instance of this screen;
	 * onCreate clears the list so each opened chat starts from its stored messages only.
	 */
	static MsgListAdapter msgListAdapter;
	static ArrayList<Message> msgList=new ArrayList<Message>();

	String id,name,avatar,myUserId;//聊天人的id，名字和头像
	EditText sendET;
	ImageView expression;

	private ArrayList<View> arrayViews = new ArrayList<View>();
	/**
	 * Drawable resource ids from ParseHtml.faceListMap, split into pages of twelve by iniFace.
	 */
	private int[] faces;
	protected String tag= "ChatRoomActivity";
	private MesListDao dao;
	UserDetailBean userDetailBean;
	/**
	 * Static holder for the most recent server response that getData parsed.
	 */
	static MessageListWrapper messageListWrapper;
	ViewPager mFacePager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_room);

		Intent intent=getIntent();

		// Clears messages left in the static list by a previously opened chat before this chat's
		// stored messages are added.
		msgList.clear();

		// Created before the stored conversation is read, because findMessage below needs it.
		dao=new MesListDao(getApplicationContext());

		if(intent!=null){
			id=intent.getStringExtra("id");
			name=intent.getStringExtra("name");
			avatar=intent.getStringExtra("avatar");
			List<Message> storeMessageList=dao.findMessage(id);
			if(storeMessageList!=null&&storeMessageList.size()>0){
				msgList.addAll(storeMessageList);
			}
		}
		Log.i("im","id-->"+id);
		
		// The grids must be built first, because the pager adapter below takes arrayViews as its
		// pages.
		iniFace();
		mFacePager = (ViewPager) findViewById(R.id.faceTabpager);        
		FacePagerAdapter facePagerAdapter = new FacePagerAdapter(arrayViews);
		mFacePager.setAdapter(facePagerAdapter);
		
		
		initView();
		bindEvent();

		// Must run before getObject. The stored user bean must be present, since its id is read
		// straight away and is used later for layout choice and saving.
		BaseSharedPreUtils.init(this);
		userDetailBean=(UserDetailBean) BaseSharedPreUtils.getObject("userdetailbean");
		myUserId=userDetailBean.getId();

		// Paired with unregisterReceiver in onDestroy.
		registerBoradcastReceiver();
	}

	private void initView(){
		explainTV=(TextView) findViewById(R.id.explainTV);
		backIV=(ImageView) findViewById(R.id.backIV);
		msgListView=(PullToRefreshListView) findViewById(R.id.msgListView);
		msgListAdapter=new MsgListAdapter();
		msgListView.setAdapter(msgListAdapter);
		// Scrolls to the newest message, which is the last element of msgList.
		msgListView.getRefreshableView().setSelection(msgList.size()-1);
		sendET=(EditText) findViewById(R.id.sendET);
		sendET.requestFocus();
		expression=(ImageView) findViewById(R.id.expression);
		sendCommentTV=(TextView) findViewById(R.id.sendCommentTV);


		explainTV.setText(name);
	}

	private void bindEvent(){
		msgListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time before the server fetch
				// starts.
				String label = DateUtils.formatDateTime(ChatRoomActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Do work to refresh the list here.
				getData();
				Log.i("jim", "onPullDownToRefresh");

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.i("jim", "onPullUpToRefresh");

			}
		});

		backIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		expression.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the emoji pager between shown and gone; GONE also frees its layout
				// space.
				if(mFacePager.getVisibility()==View.VISIBLE){
					mFacePager.setVisibility(View.GONE);
				}else{
					mFacePager.setVisibility(View.VISIBLE);
				}
			}
		});

		sendCommentTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The message is saved and shown before the network call. It therefore stays in
				// the list and database even if sending fails, and only a toast reports the
				// failure.
				String content=sendET.getText().toString();
				saveMessage(content);
				msgListAdapter.notifyDataSetChanged();
				msgListView.getRefreshableView().setSelection(msgList.size()-1);
				sendChat(content);
				mFacePager.setVisibility(View.GONE);
				sendET.setText("");
				// Despite its name, this hides the soft keyboard through the window of the focused
				// view.
				OnKeyBoardPannelShow();
			}
		});
	}

	/**
	 * 将消息保存至本地数据库
	 * @param content
	 */
	private void saveMessage(String content){
		Log.i("im","saveMessage--id-->"+id);
		Message myMessage=new Message();
		// The message id holds the peer's id, which serves as the conversation key for
		// findMessage. The from id is the signed-in user, which makes getView pick the right-hand
		// layout.
		myMessage.setMessageid(id);
		myMessage.setFromid(userDetailBean.getId());
		myMessage.setName(userDetailBean.getName());
		myMessage.setAvatar(userDetailBean.getAvatar());
		myMessage.setContent(content);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
		String sendTime=df.format(new Date());//发送的本地时间
		myMessage.setDate(sendTime);

		// Also passes the peer's name and avatar so the conversation row in the message list can
		// be written or updated.
		dao.addMessageAndUpdateMessageList(myMessage, id, name, avatar);

		msgList.add(myMessage);
	}

	public void OnKeyBoardPannelShow(){  //输入法调用 
		Log.i("jim", "要输入表情，隐藏输入法");
		InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)); 
		manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);     
	} 
	private void sendChat(String content){
		Log.i("pppp","content:"+content+"    id:"+id);
		// An empty or null peer id skips the request. A non-numeric id would still fail in
		// parseInt.
		if(!TextUtils.isEmpty(id)){
			ModelManager.getInstance().getDefaultDynamicShare().sendChat(Integer.parseInt(id), content, 0, new TextHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
					Log.i(tag, "error="+errorResponse+"/Throwable="+e);
					Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {
					// Whitespace around the body is trimmed before fastjson parses it into a
					// ChatWrapper.
					String back=response.trim();
					ChatWrapper chatWrapper=JSON.parseObject(back, ChatWrapper.class);

					if(chatWrapper!=null){
						chatWrapper.getCode();
					}
				}
			});
		}
	}

	/**
	 * 访问网络获取最新的消息数据，并将其存入本地数据库，并刷新列表
	 */
	private void getData(){
		ModelManager.getInstance().getDefaultUser().getMessageList(new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String error, Throwable e) {
				// Stops the pull indicator on failure. The success path does the same at its end.
				msgListView.onRefreshComplete();
				Log.i("jim", "停止下拉刷新");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				// Turns each empty JSON object into null so Gson reads such fields as null. For
				// example "result":{} becomes "result":null.
				String back=response.trim().replace("{}", "null");

				if(!TextUtils.isEmpty(back)){
					messageListWrapper=new Gson().fromJson(back, MessageListWrapper.class);

					// Results are processed only when the code equals 100; any other code shows
					// the server's message as a toast.
					if(messageListWrapper.getCode()==100){
						if(messageListWrapper.getResult()!=null){
							for(MessageListBean messageListBean:messageListWrapper.getResult()){
								// Recreates the DAO if it is missing, because this callback can
								// arrive through the broadcast as well as the pull.
								if(dao==null){
									dao=new MesListDao(getApplicationContext());
								}
								// Every returned conversation is stored, even those for other
								// peers.
								dao.addMessageList(messageListBean);

								if(messageListBean.getList()!=null&&messageListBean.getList().size()>0){

									for(int i=0;i<messageListBean.getList().size();i++){
										Message message=messageListBean.getList().get(i);

										// The sender's uid becomes both conversation key and from
										// id, so these messages are grouped under that peer and
										// drawn with the left-hand layout.
										message.setMessageid(messageListBean.getFrom_uid());
										message.setFromid(messageListBean.getFrom_uid());
										message.setName(messageListBean.getName());
										message.setAvatar(messageListBean.getAvatar());
										dao.addMessage(message);
										// Only this conversation's messages join the open chat; the
										// others are stored for their own rows.
										if(messageListBean.getFrom_uid().equals(id)){
											msgList.add(message);
										}
									}
									if(messageListBean.getFrom_uid().equals(id)){
										// Shown here, so not unread in the message list.
										dao.updateMessageListRead(id);
									}
									// Runs once per conversation that has messages, refreshing and
									// scrolling to the last entry.
									msgListAdapter.notifyDataSetChanged();
									msgListView.getRefreshableView().setSelection(msgList.size()-1);

								}

							}
						}
					}else{
						showToast(messageListWrapper.getMessage());
					}

				}

				// Reached after any successful response, including an empty one, so the refresh
				// header never stays open.
				msgListView.onRefreshComplete();
				Log.i("jim", "停止下拉刷新");
			}
		});
	}

	class MsgListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reads the static list directly, so every add to msgList needs a notifyDataSetChanged
			// to show.
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return msgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A new row is inflated on every call and the recycled view is ignored, because the
			// row layout depends on who sent the message.
			Message message=msgList.get(position);

			View convertView;
			
			//如果是由我发出的，则使用右边的布局，否则使用左边的布局
			if(message.getFromid().equalsIgnoreCase(myUserId)){
				convertView=LayoutInflater.from(ChatRoomActivity.this).inflate(R.layout.chat_room_right, null);
			}else{
				convertView=LayoutInflater.from(ChatRoomActivity.this).inflate(R.layout.chat_room_left, null);
			}

			TextView msgContentTV=ViewHolder.get(convertView, R.id.msgContentTV);//消息内容

			// Each img source is treated as a drawable resource id and drawn at half its natural
			// size; for example, a 64×64 face is bounded to 32×32. If a source does not parse as
			// an id, null is returned instead of an exception.
			Html.ImageGetter imgGetter = new Html.ImageGetter() {

				public Drawable getDrawable(String source) {
					Drawable drawable = null;
					try {
						String sourceStr = source.trim();
						int resId = Integer.parseInt(sourceStr);
						drawable = getResources().getDrawable(resId);

						drawable.setBounds(0, 0,
								drawable.getIntrinsicWidth() / 2,
								drawable.getIntrinsicHeight() / 2);
					} catch (Exception e) {
						e.printStackTrace();
						drawable = null;
					}
					return drawable;
				}
			};

			// ParseHtml turns the stored text into HTML whose img tags the getter above resolves.
			CharSequence cs = Html.fromHtml(ParseHtml.parseface(message.getContent()), imgGetter,
					null);
			msgContentTV.setText(cs);
			
			ImageView userIconIV=ViewHolder.get(convertView, R.id.userIconIV);//用户头像

			// Own messages use the avatar from the stored user bean; the peer's use the avatar
			// passed in the intent.
			if(message.getFromid().equalsIgnoreCase(myUserId)){
				ImageLoader.getInstance().displayImage(userDetailBean.getAvatar(), userIconIV, UIHelper.getHearderImageOptions());
			}else{
				ImageLoader.getInstance().displayImage(avatar, userIconIV, UIHelper.getHearderImageOptions());
			}

			TextView timeTV=ViewHolder.get(convertView, R.id.timeTV);//消息时间
			timeTV.setText(message.getDate());

			return convertView;
		}

	}

	/**
	 * 广播
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			//收到新消息的广播时，获取消息并刷新列表
			if(intent.getAction().equals("com.almeto.model.message")){
				Log.i("jim", "收到聊天获取消息的广播");
				getData();
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	public void registerBoradcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.almeto.model.message");

		//注册广播        
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	
	private void iniFace() {  
		  
        // 装载gridview  
        LayoutInflater mLi = getLayoutInflater();  
        // Four grids are inflated, and page n of faces fills grid n.
        View gridview1 = mLi.inflate(R.layout.myfacegrid, null);  
        View gridview2 = mLi.inflate(R.layout.myfacegrid, null);  
        View gridview3 = mLi.inflate(R.layout.myfacegrid, null);  
        View gridview4 = mLi.inflate(R.layout.myfacegrid, null);  
        
        GridView gView1 = (GridView) gridview1.findViewById(R.id.chatactivity_face_grid);  
        GridView gView2 = (GridView) gridview2.findViewById(R.id.chatactivity_face_grid);  
        GridView gView3 = (GridView) gridview3.findViewById(R.id.chatactivity_face_grid);  
        GridView gView4 = (GridView) gridview4.findViewById(R.id.chatactivity_face_grid);  
        
        arrayViews.add(gView1);  
        arrayViews.add(gView2);  
        arrayViews.add(gView3);  
        arrayViews.add(gView4);  
        faces = ParseHtml.faceListMap();
  
        
        // m is a running index into faces across pages, while z indexes within the page. With 24
        // faces, 24/12 gives two pages: page 0 takes faces 0 to 11, page 1 takes faces 12 to 23.
        for (int n = 0, m = 0; n < faces.length / 12; n++) {  
            //每12个表情作为一组，添加到适配器集合中  
            
            //处理最后一页显示的表情不满12个的情况。  
            int[] array = faces.length - n * 12 >= 12 ? new int[12] : new int[faces.length - n * 12];
            int z = 0;  
            while (z < 12 && m < faces.length) {  
                array[z] = faces[m];  
                z++;  
                m++;  
            }  
            
            ((GridView) arrayViews.get(n)).setAdapter(new FaceAdapter(array));
            ((GridView) arrayViews.get(n)).setOnItemClickListener(new FaceItemClickListener(array));
            
        }  
  
    }  
	
	//要在输入框插入的html标签的里面的资源id 
	public void onClick_InsertFace(int index) {
		// Inserts an image span whose source is the given resource id, scaled to half size like
		// the list rows, at the cursor.
		Html.ImageGetter imgGetter = new Html.ImageGetter() {

			public Drawable getDrawable(String source) {
				int resId = Integer.parseInt(source);
				Drawable drawable = getResources().getDrawable(resId);

				drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2,
						drawable.getIntrinsicHeight() / 2);
				return drawable;
			}
		};

		CharSequence cs = Html.fromHtml("<img src='" + index + "'/>", imgGetter,
				null);
		sendET.getText().insert(sendET.getSelectionStart(), cs);
	}
	
	
	//adapter  
    class FaceAdapter extends BaseAdapter {  
          
        public int[] mface;  
          
        public FaceAdapter(int[] mface){
        	
            this.mface=mface;  
              
        }  
  
        @Override  
        public int getCount() {  
            return mface.length;  
        }  
  
        @Override  
        public Object getItem(int position) {  
            // Items are not looked up. The click listener built from the same array indexes the
            // face by position.
            return null;  
        }  
  
        @Override  
        public long getItemId(int position) {  
            return 0;  
        }  
  
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {  
            // Inflates a fresh cell each time and shows the face resource at that position.
            View imageLayout = getLayoutInflater().inflate( R.layout.imfaceitem, null);
            ImageView iv = (ImageView) imageLayout.findViewById(R.id.face_iv);
            iv.setImageResource(mface[position]);
              
            return imageLayout;  
        }  
  
    }  
  
  
    public class FaceItemClickListener implements AdapterView.OnItemClickListener {  

        public int[] mface;  
        
        public FaceItemClickListener(int[] markers) {  
            this.mface = markers;  
        }  
        
        @Override  
        public void onItemClick(AdapterView<?> parent, View view, int position,  
                long id) {  
            //获取图片对应标签  
            String content=ParseHtml.getFaceNum(mface[position]);
            sendET.getText().insert(sendET.getSelectionStart(), content);
        } 
    }  
	
	public class FacePagerAdapter extends PagerAdapter {
		public ArrayList<View> mlistViews;

		public FacePagerAdapter(ArrayList<View> listViews) {
			super();
			this.mlistViews = listViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mlistViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return mlistViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mlistViews.get(position), 0);
			return mlistViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved; restoreState ignores whatever it receives.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}
}
