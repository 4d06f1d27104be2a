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
		int[] line = new int[Math.max(w, h)];
		for (int y = 0; y < h; y++)
			blurLine(pixels, y * w, 1, w, radius, line);
		for (int x = 0; x < w; x++)
			blurLine(pixels, x, w, h, radius, line);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** Each of the n pixels from start (step apart) becomes the mean of those within radius of it. */
	private static void blurLine(int[] pixels, int start, int step, int n, int radius, int[] line) {
		for (int i = 0; i < n; i++)
			line[i] = pixels[start + i * step];
		for (int i = 0; i < n; i++) {
			int from = Math.max(0, i - radius), to = Math.min(n - 1, i + radius);
			long a = 0, r = 0, g = 0, b = 0;
			for (int j = from; j <= to; j++) {
				int p = line[j];
				a += p >>> 24;
				r += (p >> 16) & 0xFF;
				g += (p >> 8) & 0xFF;
				b += p & 0xFF;
			}
			int count = to - from + 1;
			pixels[start + i * step] = (int) (a / count) << 24 | (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
		}
	}
}
