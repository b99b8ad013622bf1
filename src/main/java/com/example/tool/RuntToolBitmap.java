/*
 * Builds new pictures from a bitmap, drawable or address: rounded copies, a centred square crop, a
 * circle, a download, and conversions between Bitmap and Drawable. Both rounding methods first
 * paint an opaque shape on a new ARGB_8888 canvas, then draw the source over it with SRC_IN, so
 * only pixels inside the shape remain. The download blocks until the stream is read.
 */
package com.example.tool;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.net.URL;

public class RuntToolBitmap {
	/**
	 * Corner radius in pixels, used for both the x and y radius, so corners are circular arcs
	 * whatever the bitmap's size.
	 */
	private static final float ROUND_PX = 12;

	/**
	 * A copy of the bitmap with rounded corners.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap) {
		// ARGB_8888 keeps an alpha channel, so the area outside the rounded rectangle stays
		// transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(rect), ROUND_PX, ROUND_PX, paint);
		// SRC_IN keeps source pixels only where the canvas is already painted, so the shape must
		// be drawn before this mode is set.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** The picture at that address, or null when it can't be had. */
	public static Bitmap getBitmapFromUrl(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The middle square of the bitmap, scaled to edge by edge. */
	public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edge) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Offsets centre the square, e.g. 400x300 gives side 300, left 50, top 0.
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2,
				side, side);
		return Bitmap.createScaledBitmap(square, edge, edge, true);
	}

	/** The middle square of the bitmap cut to a circle. */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The rectangle starts with only left and top, and right and bottom are set from them;
		// e.g. 300x400 gives 0, 50, 300, 350.
		Rect from = new Rect((bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, 0, 0);
		from.right = from.left + side;
		from.bottom = from.top + side;
		canvas.drawBitmap(bitmap, from, new Rect(0, 0, side, side), paint);
		return output;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Math.max(1, …) is needed because a drawable without its own size reports -1, and
		// createBitmap fails on a size below 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static Drawable BitmapToDrawable(Bitmap bitmap) {
		// System resources supply the density, so no Context is needed.
		return new BitmapDrawable(Resources.getSystem(), bitmap);
	}
}
