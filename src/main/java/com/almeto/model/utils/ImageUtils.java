package com.almeto.model.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageUtils {

	/**
	 * Decodes an image file so that the result fits within maxWidth x maxHeight, keeping its
	 * aspect ratio. The file is read at the largest power-of-two reduction that still covers the
	 * bounds, then scaled down to fit. Smaller images are returned at their own size. Returns null
	 * if the file cannot be decoded (missing, empty or not an image), as BitmapFactory does.
	 */
	public static Bitmap decodeFromFile(File file, int maxWidth, int maxHeight) {
		String path = file.getAbsolutePath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int width = options.outWidth;
		int height = options.outHeight;
		if (width <= 0 || height <= 0) {
			return null;
		}

		int sampleSize = 1;
		while (width / (sampleSize * 2) >= maxWidth && height / (sampleSize * 2) >= maxHeight) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}

		float scale = Math.min((float) maxWidth / bitmap.getWidth(),
				(float) maxHeight / bitmap.getHeight());
		if (scale >= 1f) {
			return bitmap;
		}
		int scaledWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int scaledHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
