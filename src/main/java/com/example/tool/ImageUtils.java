package com.example.tool;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pictures of a product saved for a share, in the folder aShareImgs of the phone's storage.
 */
public class ImageUtils {
	private static File folder() {
		return new File(Environment.getExternalStorageDirectory().getPath() + "/aShareImgs");
	}

	/** Deletes the pictures saved before. */
	public static void del() {
		File[] files = folder().listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/** The picture at that address, or null when it can't be had. */
	public static Bitmap returnBitmap(String url) {
		return RuntToolBitmap.getBitmapFromUrl(url);
	}

	/** Saves the bitmap as dir/name.jpg; nothing when there is no bitmap. */
	public static void SavaImage(Bitmap bitmap, String dir, String name) {
		if (bitmap == null) {
			return;
		}
		new File(dir).mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".jpg"))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The paths of the saved pictures, in the order of their names. */
	public static List<String> getImagePathFromSD() {
		List<String> paths = new ArrayList<String>();
		File[] files = folder().listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				paths.add(file.getPath());
			}
		}
		return paths;
	}
}
