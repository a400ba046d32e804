package com.almeto.model.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.almeto.model.utils.ImageUtils;
import com.almeto.model.utils.SaveImage;
import com.almeto.model.utils.UIHelper;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class ModelUtils {
	private static long lastImageStamp;

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Request parameters from the map: every non-null entry as text, plus "sign", the MD5 of the
	 * same entries joined as k=v&k=v in the map's order (callers pass sorted TreeMaps).
	 */
	public static RequestParams dealParam(Map<String, Object> map) {
		RequestParams params = new RequestParams();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if (entry.getValue() != null) {
				params.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		params.put("sign", sign(map));
		return params;
	}

	/**
	 * The "sign" value for an upload body, computed as in dealParam over the given map.
	 */
	public static String dealUploadImageSignParam(Map<String, Object> map) {
		return sign(map);
	}

	private static String sign(Map<String, Object> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if (entry.getValue() != null) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(entry.getKey()).append('=').append(String.valueOf(entry.getValue()));
			}
		}
		return md5(sb.toString());
	}

	private static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A new, not yet existing file IMG_<time>.jpg in the app's external pictures folder, or in the
	 * cache folder when there is no external storage. The folder exists; the file does not.
	 */
	public static File createImageFile() {
		Context context = BaseSharedPreUtils.getContext();
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = context.getCacheDir();
		}
		dir.mkdirs();
		return new File(dir, "IMG_" + nextImageStamp() + ".jpg");
	}

	/**
	 * Milliseconds, but never twice the same, so two files asked for at once differ.
	 */
	private static synchronized long nextImageStamp() {
		long stamp = System.currentTimeMillis();
		if (stamp <= lastImageStamp) {
			stamp = lastImageStamp + 1;
		}
		lastImageStamp = stamp;
		return stamp;
	}

	/**
	 * Writes a copy of the picture at path reduced to fit 480x800 as JPEG into a new image file and
	 * returns its path. When the picture cannot be decoded, the original path is returned.
	 */
	public static String saveSmallBitmap(String path) {
		Bitmap bitmap = ImageUtils.decodeFromFile(new File(path), 480, 800);
		return bitmap == null ? path : SaveImage.saveImageToGallery(BaseSharedPreUtils.getContext(), bitmap);
	}

	public static DisplayImageOptions initUserIconOption() {
		return UIHelper.getHearderImageOptions();
	}
}
