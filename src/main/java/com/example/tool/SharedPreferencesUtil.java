package com.example.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.utils.DateUtils;

/**
 * Small settings kept in the app's one preferences file "shared", beside the login data.
 */
public class SharedPreferencesUtil {
	private static final String NAME = "shared";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private static void write(Context context, String key, String value) {
		SharedPreferences.Editor editor = get(context).edit();
		editor.putString(key, value);
		editor.commit();
	}

	// "0": look for an update on the next start of the main screen; "1": done
	public static void writeCheckUpdateState(String state, Context context) {
		write(context, "checkUpdateState", state);
	}

	public static String readCheckUpdateState(Context context) {
		return get(context).getString("checkUpdateState", "0");
	}

	// address of the update package, for the download screen
	public static void writeDownloadUrl(String url, Context context) {
		write(context, "downloadUrl", url);
	}

	public static String readDownloadUrl(Context context) {
		return get(context).getString("downloadUrl", "");
	}

	// spec data handed from the spec editor to the goods editor
	public static void writeGuiGeValue(String value, Context context) {
		write(context, "guiGeValue", value);
	}

	public static String readGuiGeValue(Context context) {
		return get(context).getString("guiGeValue", "");
	}

	// the goods category picked on the category screen, for the goods editor
	public static void writeTypeIdMe(String id, Context context) {
		write(context, "typeId", id);
	}

	public static String readTypeIdMe(Context context) {
		return get(context).getString("typeId", "");
	}

	public static void writeTypeName(String name, Context context) {
		write(context, "typeName", name);
	}

	public static String readTypeName(Context context) {
		return get(context).getString("typeName", "");
	}

	// guaranteed trading: "2" on
	public static void writeState(String assure, Context context) {
		write(context, "assure", assure);
	}

	public static String readState(Context context) {
		return get(context).getString("assure", "");
	}

	// the same key the login stores the shop's phone under
	public static void writePhone(String phone, Context context) {
		write(context, "shop_phone", phone);
	}

	public static String readPhone(Context context) {
		return get(context).getString("shop_phone", "");
	}

	// shown as the time of the refresh that has just finished
	public static String readTime(Context context) {
		return DateUtils.formatData("yyyy-MM-dd HH:mm", System.currentTimeMillis() / 1000);
	}
}
