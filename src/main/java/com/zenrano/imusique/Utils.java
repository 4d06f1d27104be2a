/*
 * Small helpers: screen size in pixels, reading a stream to its end, and choosing a power-of-two
 * sample size for decoding a bitmap.
 */
package com.zenrano.imusique;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class Utils {

	/** The screen's "width" and "height" in pixels. */
	public static Map<String, Integer> getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		Map<String, Integer> size = new HashMap<String, Integer>();
		size.put("width", metrics.widthPixels);
		size.put("height", metrics.heightPixels);
		return size;
	}

	/**
	 * This reads to the end of the stream in 8 KB chunks and does not close it, so the caller
	 * still owns the stream.
	 */
	public static byte[] getBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/** The largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// options must carry outWidth and outHeight, as a bounds-only decode sets them. For
		// example, a 2000 x 1000 image asked at 400 x 300 gets 2, because at 4 its height of 250
		// falls short.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight)
			inSampleSize *= 2;
		return inSampleSize;
	}
}
