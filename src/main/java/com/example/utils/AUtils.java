/*
 * Runs HTTP GET, form POST and JSON POST requests with Apache Commons HttpClient off the caller's
 * thread and reports back through the shared mHandler. get starts a new Thread for each call,
 * while post and postContext share a three-thread pool, so extra posts wait in its queue. On
 * status 200 the whole body is read into a byte array, and Callback.response is posted with the
 * request URL. Otherwise, or on a caught exception, isCanncel is posted with an empty string.
 */
package com.example.utils;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class AUtils {
	/**
	 * The no-argument constructor binds this Handler to the Looper of the thread that first
	 * initializes this class, and every callback below runs on that thread.
	 */
	public static Handler mHandler = new Handler();
	public static Executor executor = Executors.newFixedThreadPool(3);
	/**
	 * Results arrive through response with the request URL and the raw body; failures call
	 * isCanncel with an empty string, and every call here ignores its boolean result.
	 */
	public interface Callback{
		 void response(String url, byte[] body) ;
		 boolean isCanncel(String url);
	}

	public static void get(final String url, final Callback callback) {
		new Thread() {
			public void run() {
				try {
					HttpClient httpClient = new HttpClient();  
				    GetMethod getMethod = new GetMethod(url);   
				    int statusCode = httpClient.executeMethod(getMethod);
				    // Only exactly 200 counts as success; 201 or 204, for example, go to cancel.
				    if(statusCode == HttpStatus.SC_OK){
				    	Log.i("info", "---- http link success ----");
				    	// The body is fully buffered before the connection is released, and final
				    	// lets the posted Runnable capture it.
				    	final byte[] responseBody = getMethod.getResponseBody();
				    	mHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.response(url,responseBody);
							}
						});
				    }else{
				    	cancel(callback);
				    	Log.i("info", "---- http link error ----");
				    }
				    getMethod.releaseConnection();
				} catch (HttpException e) {
					cancel(callback);
					e.printStackTrace();
				} catch (IOException e) {
					cancel(callback);
					e.printStackTrace();
				}
			}//end run
		}.start();		
	}
	
	public static void post(final String url, final Map<String, String> params, final Callback callback) {
		executor.execute(new Runnable() {		
			@Override
			public void run() {
				try {
					HttpClient client = new HttpClient();//创建客户端对象
					PostMethod postMethod = new PostMethod(url);
					postMethod.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "utf-8");//设置编码格式
					postMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());
					postMethod.addRequestHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");//设置请求头信息
					
					// With null params no body is set, so the POST goes out empty.
					if (params != null) {   
					    // There is one pair per map entry, in the map's iteration order; an empty
					    // map gives an empty form body.
					    NameValuePair[] data = new NameValuePair[params.size()];   
					    int i=0; 
					    for(Entry<String, String> entry : params.entrySet() ){	
					    	NameValuePair d = new NameValuePair();
					    	d.setName(entry.getKey());
					    	d.setValue(entry.getValue());
					    	data[i++] = d;
					    }   
					    postMethod.setRequestBody(data);					    
					} 
					
					int response = client.executeMethod(postMethod); //提交数据
					if(response == HttpStatus.SC_OK){
						Log.i("info", "---- http link success ----");
						final byte[] responseBody = postMethod.getResponseBody();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.response(url,responseBody);
							}
						});					
					}else{
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.isCanncel("");
							}
						});
						Log.i("info", "---- http link error ----");
					}
					postMethod.releaseConnection();
					
				} catch (Exception e) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.isCanncel("");
						}
					});
					e.printStackTrace();
				}
			}//end run
		});		
	}  
	
	public static void postContext(final String url, final String context, final Callback callback) {
		executor.execute(new Runnable() {		
			@Override
			public void run() {
				try {
					
					HttpClient httpClient = new HttpClient();  
				    PostMethod postMethod = new PostMethod(url);
				    postMethod.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "utf-8");//设置编码格式
					postMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());
					// Encodes context as UTF-8 and sends it as the body with a JSON content type.
					RequestEntity requestEntity = new StringRequestEntity(context,"application/json; charset=UTF-8", "UTF-8"); 
					postMethod.setRequestEntity(requestEntity);
					int statusCode = httpClient.executeMethod(postMethod);
					if(statusCode == HttpStatus.SC_OK){
						Log.i("info", "---- http link success ----");
						final byte[] responseBody = postMethod.getResponseBody();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// A null body triggers neither response nor isCanncel, so the
								// caller hears nothing.
								if(responseBody != null){
									callback.response(url,responseBody);
								}
							}
						});
					}else{
						cancel(callback);
						Log.i("info", "---- http link error ----");
					}
				    postMethod.releaseConnection();
				} catch (HttpException e) {
					cancel(callback);
					e.printStackTrace();
				} catch (IOException e) {
					cancel(callback);
					e.printStackTrace();
				}
			}//end run
		});		
	}  
	
	/**
	 * Posts isCanncel to mHandler so failure reports run on the same thread as successful
	 * responses.
	 */
	private static void cancel(final Callback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.isCanncel("");
			}
		});
	}

}
