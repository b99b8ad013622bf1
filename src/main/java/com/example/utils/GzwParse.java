package com.example.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a route's answer {"result":..,"msg":..,"data":..} into rows of maps. Row 0 always
 * exists and holds "result" (Integer), "msg" and the plain fields of the answer and of its
 * data object; a list answer adds one row per element of data's list, the first merged into
 * row 0. Values are Strings, except "result" and "is_wdps" (Integer). An answer that can't be
 * read gives row 0 alone with result 0.
 */
public class GzwParse {

	public static List<Map<String, Object>> parse(String json) {
		return parseJson(json, false);
	}

	public static List<Map<String, Object>> codeParse(String json) {
		return parseJson(json, false);
	}

	public static List<Map<String, Object>> loginParse(String json) {
		return parseJson(json, false);
	}

	// the path only told which account route answered; both answer alike
	public static List<Map<String, Object>> setBankparse(String json, String path) {
		return parseJson(json, false);
	}

	public static List<Map<String, Object>> getBankInforParse(String json) {
		return parseJson(json, false);
	}

	public static List<Map<String, Object>> canDepositparse(String json) {
		return parseJson(json, false);
	}

	public static List<Map<String, Object>> getDepositDetailsParse(String json) {
		return parseJson(json, false);
	}

	public static List<Map<String, Object>> getRecordDetailsParse(String json) {
		return parseJson(json, false);
	}

	public static List<Map<String, Object>> passwordParse(String json) {
		return parseJson(json, false);
	}

	public static List<Map<String, Object>> isSupParse(String json) {
		return parseJson(json, false);
	}

	public static List<Map<String, Object>> showDisContectParse(String json) {
		return parseJson(json, false);
	}

	public static List<Map<String, Object>> getExamineParse(String json) {
		return parseJson(json, false);
	}

	public static List<Map<String, Object>> groupParse(String json) {
		return parseJson(json, false);
	}

	public static List<Map<String, Object>> myDataParse(String json) {
		return parseJson(json, false);
	}

	public static List<Map<String, Object>> getDepositParse(String json) {
		return parseJson(json, true);
	}

	public static List<Map<String, Object>> recordParse(String json) {
		return parseJson(json, true);
	}

	public static List<Map<String, Object>> allGoodsParse(String json) {
		return parseJson(json, true);
	}

	public static List<Map<String, Object>> getCommissionListParse(String json) {
		return parseJson(json, true);
	}

	public static List<Map<String, Object>> disApplyParse(String json) {
		return parseJson(json, true);
	}

	private static List<Map<String, Object>> parseJson(String json, boolean isList) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> first = new HashMap<String, Object>();
		list.add(first);
		try {
			JSONObject obj = new JSONObject(json);
			putFields(first, obj);
			if (obj.opt("data") instanceof JSONObject) {
				putFields(first, obj.getJSONObject("data"));
			}
			JSONArray rows = isList ? listOf(obj) : null;
			for (int i = 0; rows != null && i < rows.length(); i++) {
				Map<String, Object> row = i == 0 ? first : new HashMap<String, Object>();
				putFields(row, rows.getJSONObject(i));
				if (i > 0) {
					list.add(row);
				}
			}
			first.put("result", obj.optInt("result"));
			first.put("msg", obj.optString("msg"));
		} catch (Exception e) {
			e.printStackTrace();
			first.put("result", 0);
			first.put("msg", "数据解析错误");
		}
		return list;
	}

	// data itself when it is a list, else the first list inside data
	private static JSONArray listOf(JSONObject obj) {
		Object data = obj.opt("data");
		if (data instanceof JSONArray) {
			return (JSONArray) data;
		}
		if (data instanceof JSONObject) {
			JSONObject dataObj = (JSONObject) data;
			Iterator<String> keys = dataObj.keys();
			while (keys.hasNext()) {
				Object value = dataObj.opt(keys.next());
				if (value instanceof JSONArray) {
					return (JSONArray) value;
				}
			}
		}
		return null;
	}

	private static void putFields(Map<String, Object> map, JSONObject obj) {
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = obj.opt(key);
			if (key.equals("is_wdps")) {
				map.put(key, obj.optInt(key));
			} else if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
				map.put(key, String.valueOf(value));
			}
		}
	}
}
