package com.example.tool;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class RuntFeatureFunction {

	/**
	 * Saves the bitmap as a JPEG in the "Research" folder of the external storage and returns
	 * the file's path, or null when it can't be written.
	 */
	public static String saveTempBitmap(Bitmap bitmap, String fileName) {
		String dirPath = Environment.getExternalStorageDirectory() + "/Research/";
		if (!newFolder(dirPath)) {
			return null;
		}
		File file = new File(dirPath, fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// true when the folder exists afterwards
	public static boolean newFolder(String dirPath) {
		File dir = new File(dirPath);
		return dir.isDirectory() || dir.mkdirs();
	}

	// extension with its dot, e.g. ".jpg"
	public static boolean isPic(String extension) {
		return extension.toLowerCase().matches("\\.(jpg|jpeg|png|bmp|gif)");
	}
}
