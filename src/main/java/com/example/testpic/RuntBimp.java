package com.example.testpic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures being picked for one form, kept between its screens: the paths picked (drr for the detail pictures,
 * drrCover for the covers), their decoded bitmaps and the files saved from them for the upload; max and maxCover
 * count the paths already decoded.
 */
public class RuntBimp {
	public static int max = 0;
	public static int maxCover = 0;
	public static List<String> drr = new ArrayList<String>();
	public static List<String> drrCover = new ArrayList<String>();
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<Bitmap> bmpCover = new ArrayList<Bitmap>();
	public static List<File> filsImgs = new ArrayList<File>();
	public static List<File> filsCover = new ArrayList<File>();

	/** The picture at path, halved in size until neither side is over 1000 pixels. */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / sample > 1000 || options.outHeight / sample > 1000) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("not a picture: " + path);
		}
		return bitmap;
	}
}
