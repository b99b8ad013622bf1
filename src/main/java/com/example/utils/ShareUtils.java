package com.example.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares to WeChat through its own share screens.
 */
public class ShareUtils {
	/** Hands WeChat Moments' share screen the pictures (up to nine) with the text. */
	public static void share9PicsToWXCircle(Context context, String text, List<String> paths) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String path : paths.subList(0, Math.min(9, paths.size()))) {
			uris.add(Uri.fromFile(new File(path)));
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
		intent.setType("image/*");
		intent.putExtra("Kdescription", text);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		context.startActivity(intent);
	}
}
