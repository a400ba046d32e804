package com.almeto.model.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * One process-wide SharedPreferences. init must run before the first read or write; it keeps the
 * application context and does nothing on later calls with the same application.
 */
public class BaseSharedPreUtils {
	private static final String TAG = "BaseSharedPreUtils";
	private static final String PREFS_NAME = "model_prefs";
	private static Context appContext;
	private static SharedPreferences sp;

	public static synchronized void init(Context context) {
		Context app = context.getApplicationContext();
		if (appContext != app) {
			appContext = app;
			sp = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
	}

	/**
	 * The application context stored by init, or null before init.
	 */
	static Context getContext() {
		return appContext;
	}

	public static String getString(String key) {
		return sp.getString(key, null);
	}

	public static String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public static void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * Stores the object by Java serialization as Base64 text. null or "" removes the key, so
	 * getObject then answers null.
	 */
	public static void putObject(String key, Object value) {
		if (value == null || "".equals(value)) {
			sp.edit().remove(key).commit();
			return;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(value);
			oos.close();
			String text = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
			sp.edit().putString(key, text).commit();
		} catch (IOException e) {
			Log.e(TAG, "putObject " + key, e);
		}
	}

	/**
	 * The object stored under key, or null when there is none or it cannot be read back.
	 */
	public static Object getObject(String key) {
		String text = sp.getString(key, null);
		if (text == null || text.length() == 0) {
			return null;
		}
		try {
			byte[] bytes = Base64.decode(text, Base64.NO_WRAP);
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "getObject " + key, e);
			return null;
		}
	}
}
