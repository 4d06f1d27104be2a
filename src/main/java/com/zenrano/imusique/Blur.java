/*
 * Blurs a bitmap by averaging each pixel with its neighbours within radius. It first works along
 * every row, then along every column of the row-blurred result, which together give a square box
 * blur. fastblur works on a copy, so the source bitmap is left as it was, and blurLine handles one
 * line at a time through a shared buffer.
 */
package com.zenrano.imusique;

import android.content.Context;
import android.graphics.Bitmap;

/** Blurs a picture with a box blur, across then down. */
public class Blur {

	public static Bitmap fastblur(Context context, Bitmap source, int radius) {
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// One buffer serves both rows and columns, so it is sized to the longer side.
		int[] line = new int[Math.max(w, h)];
		for (int y = 0; y < h; y++)
			blurLine(pixels, y * w, 1, w, radius, line);
		for (int x = 0; x < w; x++)
			blurLine(pixels, x, w, h, radius, line);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Each of the n pixels from start (step apart) becomes the mean of those within radius of it,
	 * channel by channel, with the sums of a window that slides along the line.
	 */
	private static void blurLine(int[] pixels, int start, int step, int n, int radius, int[] line) {
		// The line is copied first because means are written back into pixels while the window
		// slides; reading pixels directly would mix blurred values into later means.
		for (int i = 0; i < n; i++)
			line[i] = pixels[start + i * step];
		long[] sums = new long[4];
		int from = 0, to = -1;
		for (int i = 0; i < n; i++) {
			// Near the ends the window is cut, not padded. With radius 2, pixel 0 averages pixels
			// 0 to 2 (3 values), and pixel 5 of a long line averages pixels 3 to 7.
			while (to < Math.min(n - 1, i + radius))
				add(sums, line[++to], 1);
			while (from < i - radius)
				add(sums, line[from++], -1);
			int mean = 0;
			for (int c = 0; c < 4; c++)
				mean |= (int) (sums[c] / (to - from + 1)) << (8 * c);
			pixels[start + i * step] = mean;
		}
	}

	private static void add(long[] sums, int pixel, int sign) {
		for (int c = 0; c < 4; c++)
			sums[c] += sign * ((pixel >>> (8 * c)) & 0xFF);
	}
}
