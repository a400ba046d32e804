/*
 * Creates the local SQLite database "mes.db" at schema version 1 with three tables: mes,
 * messagelist (one row per conversation in the message list) and message (one row per chat
 * message). Since onCreate runs only when the file does not exist yet and onUpgrade is empty, a
 * change to these tables only reaches databases created after it.
 */
package com.almeto.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 消息列表表
 */
public class MesListDBHelper extends SQLiteOpenHelper{

	public MesListDBHelper(Context context) {
		// SQLiteOpenHelper compares this version 1 with the version stored in the file to decide
		// whether onUpgrade runs.
		super(context, "mes.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE mes (" +
				"_userid integer primary key autoincrement," +
				"dbId varchar(120)," +
				"id varchar(20)," +
				"from_uid varchar(120)," +
				"name varchar(120)," +
				"avatar varchar(120)," +
				"date varchar(120)," +
				"num varchar(120)," +
				"lastMessage varchar(120)" +
				")");
		// serverid holds the signed-in user's id, and MesListDao filters each query, update and
		// delete on it, so one device keeps separate lists per user.
		String createMessageList="create table messagelist(orderid integer primary key autoincrement," +
				"messagelistid varchar(20)," +
				"fromid varchar(20)," + //收到消息的uid
				"name varchar(120)," + //收到消息的uid的名称
				"avatar varchar(120)," + //收到消息的uid的头像
				"datestr varchar(120)," + //时间戳
				"num varchar(20)," + //消息数
				"lastmessage varchar(500)," + //消息 
				"serverid varchar(20)" + //当前用户id
				")";
		db.execSQL(createMessageList);
		// deleteFromMessageList removes message rows whose messageid equals a messagelistid, so
		// both columns carry the same conversation key.
		String createMessage="create table message(orderid integer primary key autoincrement," +
				"messageid varchar(20)," +
				"fromid varchar(20)," + //收到消息的uid
				"name varchar(120)," + //收到消息的uid的名称
				"avatar varchar(120)," + //收到消息的uid的头像
				"datestr varchar(120)," + //时间戳
				"content varchar(500)," + //消息 
				"serverid varchar(20)" + //当前用户id
				")";
		db.execSQL(createMessage);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
