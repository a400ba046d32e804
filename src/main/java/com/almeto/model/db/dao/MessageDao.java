package com.almeto.model.db.dao;

import android.content.Context;

import com.almeto.model.db.MessageDBHelper;

/**
 * 消息的dao
 */
public class MessageDao {
	private Context context;
	private MessageDBHelper dbHelper;
	public MessageDao(Context context) {
		this.context = context;
		this.dbHelper = new MessageDBHelper(context);
	}
	/**
	 * This is a static void method, not a constructor, and does nothing.
	 */
	public static void MessageDao() {
	}
	
	
}
