/*
 * Sends a map as a URL-encoded form body over HttpURLConnection and reads the whole answer as text
 * in the given charset. getRequestData builds the body, the connection is set up before anything
 * is written, and dealResponseResult reads the stream only after a 200 status.
 */
package com.example.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking form POST, called on worker threads. The answer is never null: when the request
 * fails it starts with "error", and callers treat anything not starting with "{" as a network
 * failure.
 */
public class GzwHttpUtils {

	public static String submitPostData(String strUrlPath, Map<String, String> params, String encode) {
		try {
			// The body is turned into bytes first, because Content-Length counts encoded bytes,
			// not characters.
			byte[] data = getRequestData(params, encode).toString().getBytes(encode);
			HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(strUrlPath).openConnection();
			// Timeouts of 5 s to connect and 10 s per read throw into the catch, giving an "error:
			// …" answer.
			httpURLConnection.setConnectTimeout(5000);
			httpURLConnection.setReadTimeout(10000);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setUseCaches(false);
			// Headers must be set before getOutputStream, which opens the connection.
			httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			httpURLConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream outputStream = httpURLConnection.getOutputStream();
			outputStream.write(data);
			outputStream.close();
			int response = httpURLConnection.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				return dealResponseResult(httpURLConnection.getInputStream(), encode);
			}
			// Any status other than 200 returns this text without reading the body.
			return "error: HTTP " + response;
		} catch (Exception e) {
			e.printStackTrace();
			return "error: " + e;
		}
	}

	// k1=v1&k2=v2, URL-encoded; a pair whose value is null is left out
	private static StringBuffer getRequestData(Map<String, String> params, String encode) throws Exception {
		StringBuffer stringBuffer = new StringBuffer();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			// The separator is written only after a pair has been written, so skipped pairs leave
			// no stray "&": {a=1, b=null, c="x y"} gives "a=1&c=x+y".
			if (stringBuffer.length() > 0) {
				stringBuffer.append("&");
			}
			stringBuffer.append(URLEncoder.encode(entry.getKey(), encode)).append("=").append(URLEncoder.encode(entry.getValue(), encode));
		}
		return stringBuffer;
	}

	private static String dealResponseResult(InputStream inputStream, String encode) throws Exception {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len;
		while ((len = inputStream.read(data)) != -1) {
			byteArrayOutputStream.write(data, 0, len);
		}
		inputStream.close();
		// Bytes are decoded only once all are collected, so a multi-byte character split between
		// two reads comes out whole.
		return new String(byteArrayOutputStream.toByteArray(), encode);
	}
}
