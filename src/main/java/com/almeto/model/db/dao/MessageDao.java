/*
 * Keeps a Context and its own MesListDBHelper over the same database file that MesListDao uses.
 */
package com.almeto.model.db.dao;

import android.content.Context;

import com.almeto.model.db.MesListDBHelper;

/**
 * 消息的dao
 */
public class MessageDao {
	private Context context;
	private MesListDBHelper dbHelper;
	public MessageDao(Context context) {
		this.context = context;
		this.dbHelper = new MesListDBHelper(context);
	}
	public static void MessageDao() {
	}
	
	
}
