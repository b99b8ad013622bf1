package com.example.tool;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.json.JSONObject;

import android.util.Log;

import com.example.utils.GzwConstant;

/**
 * Blocking calls to the shop server, made on worker threads. A route is the query alone
 * ("g=AppInterface&m=..&a=.."); the server's address is put before it.
 */
public class RuntHTTPApi {

	private static String url(String route) {
		return GzwConstant.XG_PATH + "/index.php?" + route;
	}

	/**
	 * Form POST. The answer as a map: objects become maps, lists stay JSONArray, other values
	 * keep their JSON type. Null when the request or the answer fails.
	 */
	public static Map<String, Object> toReApi(String route, Map<String, String> params) {
		PostMethod postMethod = new PostMethod(url(route));
		postMethod.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "utf-8");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			postMethod.addParameter(entry.getKey(), entry.getValue());
		}
		try {
			return toMap(new JSONObject(execute(postMethod)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** GET with the params in the query, after the route (which ends in "&"); the answer as toReApi gives it. */
	public static Map<String, Object> toGetReApi(String route, Map<String, String> params) {
		StringBuilder query = new StringBuilder(route);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			query.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8)).append('&');
		}
		GetMethod getMethod = new GetMethod(url(query.toString()));
		try {
			return toMap(new JSONObject(execute(getMethod)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Multipart POST as testJson sends it (a list of files goes as one part each); the answer as toReApi gives it. */
	public static Map<String, Object> toReApiMultiUpload(String route, Map<String, Object> params) {
		Map<String, Object> parts = new LinkedHashMap<String, Object>();
		List<Part> files = new ArrayList<Part>();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (entry.getValue() instanceof List) {
				for (Object file : (List<?>) entry.getValue()) {
					try {
						files.add(new FilePart(entry.getKey(), (File) file));
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
			} else {
				parts.put(entry.getKey(), entry.getValue());
			}
		}
		String answer = multipart(route, parts, files);
		try {
			return answer == null ? null : toMap(new JSONObject(answer));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Logs the answer's entries, each under the prefix. */
	public static void printMap(Map<String, Object> map, String prefix) {
		if (map != null) {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				Log.i("RuntHTTPApi", prefix + entry.getKey() + ": " + entry.getValue());
			}
		}
	}

	/**
	 * Multipart POST: File values go as files, others as text. The answer's text, or null when
	 * the request fails.
	 */
	public static String testJson(String route, Map<String, Object> params) {
		return multipart(route, params, new ArrayList<Part>());
	}

	private static String multipart(String route, Map<String, Object> params, List<Part> parts) {
		PostMethod postMethod = new PostMethod(url(route));
		try {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (entry.getValue() instanceof File) {
					parts.add(new FilePart(entry.getKey(), (File) entry.getValue()));
				} else {
					parts.add(new StringPart(entry.getKey(), String.valueOf(entry.getValue()), "utf-8"));
				}
			}
			postMethod.setRequestEntity(new MultipartRequestEntity(parts.toArray(new Part[parts.size()]),
					postMethod.getParams()));
			return execute(postMethod);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String execute(HttpMethodBase method) throws Exception {
		try {
			int status = new HttpClient().executeMethod(method);
			if (status != HttpStatus.SC_OK) {
				throw new Exception("HTTP " + status);
			}
			return new String(method.getResponseBody(), "utf-8");
		} finally {
			method.releaseConnection();
		}
	}

	private static Map<String, Object> toMap(JSONObject obj) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = obj.opt(key);
			map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
		}
		return map;
	}
}
