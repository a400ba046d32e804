/*
 * Reads and writes the messagelist and message tables for the user stored under "userdetailbean"
 * in BaseSharedPreUtils, using that user's id as serverid on every row written and every filter.
 * The list keeps one row per conversation: addMessageList merges an incoming summary and adds to
 * its unread count, updateMessageListRead sets the count to 0, and addMessageAndUpdateMessageList
 * stores a chat message and refreshes its conversation row with count 0. findMessageList and
 * findMessage read the list and one conversation's messages back. Every query method dereferences
 * the stored user, so a user must be saved before any of them is called.
 */
package com.almeto.model.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.bean.Message;
import com.almeto.model.bean.MessageListBean;
import com.almeto.model.bean.UserDetailBean;
import com.almeto.model.db.MesListDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表dao
 */
public class MesListDao {

	/**
	 * Each method gets its own database handle from this helper instead of keeping one open.
	 */
	private MesListDBHelper dbHelper;
	private Context context;

	public MesListDao(Context context) {
		this.context = context;
		this.dbHelper = new MesListDBHelper(context);
	}
	/**
	 * 查询消息页面左侧消息列表
	 */
	public List<MessageListBean> findMessageList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<MessageListBean> messageList = new ArrayList<MessageListBean>();
		UserDetailBean userDetailBean = (UserDetailBean)BaseSharedPreUtils.getObject("userdetailbean");
		String sql = "select * from messagelist where serverid = ?";
		// Only rows whose serverid matches the stored user's id are returned.
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userDetailBean.getId())});
		while (cursor.moveToNext()){
			MessageListBean mes = new MessageListBean();
			// The table has no separate id column, so messagelistid fills both id and
			// messagelistid.
			mes.setId(cursor.getString(cursor.getColumnIndex("messagelistid")));
			mes.setMessagelistid(cursor.getString(cursor.getColumnIndex("messagelistid")));
			mes.setFromid(cursor.getString(cursor.getColumnIndex("fromid")));
			mes.setName(cursor.getString(cursor.getColumnIndex("name")));
			mes.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
			mes.setDate(cursor.getString(cursor.getColumnIndex("datestr")));
			// num is stored as text and parsed here; a null or non-numeric value throws
			// NumberFormatException.
			mes.setNum(Integer.parseInt(cursor.getString(cursor.getColumnIndex("num"))));
			mes.setLastMessage(cursor.getString(cursor.getColumnIndex("lastmessage")));
			messageList.add(mes);
		}
		cursor.close();
		return messageList;
	}
	/**
	 * 用于更新消息页面左侧消息列表
	 * @param mes
	 */
	public void addMessageList(MessageListBean mes){
		//更新messageList
		UserDetailBean userDetailBean = (UserDetailBean)BaseSharedPreUtils.getObject("userdetailbean");
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues msgListcv = new ContentValues();
		// The sender's uid is also the conversation key, so every summary from one sender merges
		// into one row.
		msgListcv.put("messagelistid", mes.getFrom_uid());
		msgListcv.put("fromid", mes.getFrom_uid());
		msgListcv.put("name", mes.getName());
		msgListcv.put("avatar", mes.getAvatar());
		msgListcv.put("datestr", mes.getDate());
		msgListcv.put("num", String.valueOf(mes.getNum()));
		msgListcv.put("lastmessage", mes.getLastMessage());
		msgListcv.put("serverid", userDetailBean.getId());
		// The server delivers each message once, so the unread count adds to the stored one.
		Cursor cursor = db.rawQuery("select num from messagelist where messagelistid =? and serverid=?", new String[]{mes.getFrom_uid(), userDetailBean.getId()});
		// Example: a stored num of "3" and an incoming num of 2 write "5"; with no stored row the
		// incoming count is written as is.
		if (cursor.moveToNext()) {
			msgListcv.put("num", String.valueOf(mes.getNum() + Integer.parseInt(cursor.getString(0))));
		}
		cursor.close();
		// Update first and insert only when nothing matched: the schema has no unique constraint
		// on messagelistid plus serverid, so this pair acts as the upsert key.
		int updateCount=db.update("messagelist", msgListcv, "messagelistid =? and serverid=?", new String[]{mes.getFrom_uid(), userDetailBean.getId()});
		if (updateCount==0){
			db.insert("messagelist", null, msgListcv);
		}
		db.close();
	}
	
	/**
	 * 更新左侧消息列表未读转为已读
	 * @param messagelistid 用于更新的主键,不可为空
	 * @return 更新的行数
	 */
	public int updateMessageListRead(String messagelistid){
		//更新messageList
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		UserDetailBean userDetailBean = (UserDetailBean)BaseSharedPreUtils.getObject("userdetailbean");
		
		ContentValues msgListcv = new ContentValues();
		// Only num changes; every other column keeps its value.
		msgListcv.put("num", String.valueOf(0));
		// Returns 0 when the stored user has no row with this id, so callers can tell nothing was
		// marked read.
		int updateCount=db.update("messagelist", msgListcv, "messagelistid =? and serverid=?", new String[]{messagelistid, userDetailBean.getId()});
		db.close();
		return updateCount;
	}
	
	/**
	 * 删除消息列表及聊天内容
	 * @param messagelistid 用于删除的主键,不可为空
	 */
	public void deleteFromMessageList(String messagelistid){
		UserDetailBean userDetailBean = (UserDetailBean)BaseSharedPreUtils.getObject("userdetailbean");
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removes the conversation row and then every chat message with the same key, both limited
		// to the stored user.
		db.execSQL("delete from messagelist where messagelistid=? and serverid=?",new Object[]{messagelistid, userDetailBean.getId()});
		db.execSQL("delete from message where messageid=? and serverid=?",new Object[]{messagelistid,userDetailBean.getId()});
	}
	/**
	 * 增加聊天中的一条记录，并且更新左侧列表
	 * @param mes
	 */
	public void addMessageAndUpdateMessageList(Message mes, String otherId, String otherName, String otherAvator){
		//更新messageList
		UserDetailBean userDetailBean = (UserDetailBean)BaseSharedPreUtils.getObject("userdetailbean");
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues msgListcv = new ContentValues();
		msgListcv.put("messagelistid", otherId);// 如果聊天是自己发的，那么是messagelistid是发给谁的id
		msgListcv.put("fromid", mes.getFromid());
		msgListcv.put("name",otherName);
		msgListcv.put("avatar",otherAvator);
		msgListcv.put("datestr", mes.getDate());
		// Writing 0 clears any unread count for this conversation.
		msgListcv.put("num", "0");
		msgListcv.put("lastmessage", mes.getContent());
		msgListcv.put("serverid", userDetailBean.getId());
		// The row is matched by mes.getMessageid() but the new values set messagelistid to
		// otherId, so a matched row is rekeyed to otherId when they differ, and with no match a
		// fresh row keyed by otherId is inserted.
		int updateCount=db.update("messagelist", msgListcv, "messagelistid =? and serverid=?", new String[]{mes.getMessageid(), userDetailBean.getId()});
		String updateTableSql="update messagelist set " +
				" messagelistid ='" + otherId +
				"',fromid='" + mes.getFromid() +
				"',name='" +otherName + 
				"',avatar='" +otherAvator + 
				"',num ='0',lastmessage='" + mes.getContent() +
				"',serverid='" + userDetailBean.getId() +
				
				"' where messagelistid ='" + mes.getMessageid() +
				"' and serverid='" + userDetailBean.getId() + 
				"'";
		
		Log.i("jim","updateTableSql-->"+updateTableSql);
		Log.i("jim","updateCount-->"+updateCount);
				
		// Insert only when the update above matched no row.
		if (updateCount==0){
			long row= db.insert("messagelist", null, msgListcv);
			Log.i("jim","row---->"+row);
		}
		// The handle is closed before addMessage, which gets its own writable database from the
		// same helper.
		db.close();
		//更新message
		addMessage(mes);
	}
	/**
	 * 增加聊天中的一条记录
	 * @param mes 聊天记录
	 */
	public void addMessage(Message mes){
		UserDetailBean userDetailBean = (UserDetailBean)BaseSharedPreUtils.getObject("userdetailbean");
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		Log.i("im","mes.getMessageid()-->"+mes.getMessageid());
		cv.put("messageid", mes.getMessageid());// 如果聊天是自己发的，那么是messageid是发给谁的id
		cv.put("fromid", mes.getFromid());
		cv.put("name",mes.getName());
		cv.put("avatar",mes.getAvatar());
		cv.put("datestr", mes.getDate());
		cv.put("content", mes.getContent());
		cv.put("serverid", userDetailBean.getId());
		// Every call adds a new row, so storing the same message twice gives two rows; insert
		// returns the new orderid or -1 when the row was not written, and that value is only
		// logged.
		long row= db.insert("message", null, cv);
		Log.i("jim","row---->"+row);
		db.close();
	}

	/**
	 * Returns the stored user's chat messages for one conversation key; the query has no ORDER BY,
	 * so rows come in whatever order SQLite returns them.
	 */
	public List<Message> findMessage(String messageid)   {
		UserDetailBean userDetailBean = (UserDetailBean)BaseSharedPreUtils.getObject("userdetailbean");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<Message> messageList = new ArrayList<Message>();
		String sql = "select * from message where serverid= ? and messageid=?";
		// String.valueOf turns a null messageid into the text "null", so the query then only
		// matches rows whose key is that text.
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userDetailBean.getId()), String.valueOf(messageid)});
		while (cursor.moveToNext()){
			Message mes=new Message();
			// The stored messageid is put into the bean through setId.
			mes.setId(cursor.getString(cursor.getColumnIndex("messageid")));
			mes.setFromid(cursor.getString(cursor.getColumnIndex("fromid")));
			mes.setName(cursor.getString(cursor.getColumnIndex("name")));
			mes.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
			mes.setDate(cursor.getString(cursor.getColumnIndex("datestr")));
			mes.setContent(cursor.getString(cursor.getColumnIndex("content")));
			messageList.add(mes);
		}
		cursor.close();
		return messageList;
	}
	
	
	
	
	
	
	
	
}
