/*
 * Bitmap helpers: one mirrors a bitmap left to right, the other turns any Drawable into a Bitmap.
 */
package com.garroro.slidingbar.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

final class ImageUtils {
	private ImageUtils () {
	}
	
	// Mirrors a picture left to right, for a bar on the right side.
	static Bitmap flipBitmap(final Bitmap src) {
		final Matrix matrix = new Matrix();
		// preScale(-1, 1) negates only x, and createBitmap moves the mirrored result back into
		// place, so the output keeps the source size.
		matrix.preScale(-1, 1);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
	}
	
	static Bitmap drawableToBitmap(final Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size report -1, and createBitmap rejects a side below 1, so
		// each side is raised to at least 1 pixel.
		final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
