package com.example.tool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.json.JSONObject;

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

	/**
	 * Multipart POST: File values go as files, others as text. The answer's text, or null when
	 * the request fails.
	 */
	public static String testJson(String route, Map<String, Object> params) {
		PostMethod postMethod = new PostMethod(url(route));
		try {
			List<Part> parts = new ArrayList<Part>();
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

	private static String execute(PostMethod postMethod) throws Exception {
		try {
			int status = new HttpClient().executeMethod(postMethod);
			if (status != HttpStatus.SC_OK) {
				throw new Exception("HTTP " + status);
			}
			return new String(postMethod.getResponseBody(), "utf-8");
		} finally {
			postMethod.releaseConnection();
		}
	}

	private static Map<String, Object> toMap(JSONObject obj) {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = obj.opt(key);
			map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
		}
		return map;
	}
}
