package com.example.testpic;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the pictures to upload in one folder of the phone's storage.
 */
public class RuntFileUtils {
	public static final String SDPATH = Environment.getExternalStorageDirectory() + "/formats/";

	/** Saves the bitmap as SDPATH/name.JPEG and answers the file, or null when it can't be written. */
	public static File saveBitmap(Bitmap bm, String name) {
		File file = new File(SDPATH, name + ".JPEG");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
