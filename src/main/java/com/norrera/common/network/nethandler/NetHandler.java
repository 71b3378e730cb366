/*
 * Sends the app's HTTP traffic through one shared Volley queue: JSON requests, multipart file
 * uploads and file downloads, each addressed by an action turned into a full URL by
 * StringUtils.fullUrl. The four public JSON methods all go through sendRequest, which moves GET
 * and DELETE parameters into the query string, attaches the common headers from getRequestHeaders
 * and a single-attempt retry policy, and converts Volley callbacks into the Listener interface.
 * When a failure carries no server response, callers still get a NetworkResponse whose status code
 * is AppDef.TTErrorCodeServerError. The singleton and its queue are created by sharedInstance, and
 * cancelRequest and cancelAllRequest use mRequestQueue directly, so they depend on that call
 * having happened first.
 */
package com.norrera.common.network.nethandler;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.Volley;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.ParseError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.DownloadRequest;
import com.android.volley.request.JsonRequest;
import com.android.volley.request.MultiPartRequest;
import com.android.volley.toolbox.HttpHeaderParser;
import com.norrera.MainApplication;
import com.norrera.common.AppDef;
import com.norrera.common.module.StorageModule;
import com.norrera.common.utils.DeviceUtils;
import com.norrera.common.utils.MyLogger;
import com.norrera.common.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NetHandler {

	private static NetHandler mInstance;

	private RequestQueue mRequestQueue;

	private MyLogger mLogger = MyLogger.getLogger(getClass()
			.getCanonicalName());

	/**
	 * Lazily builds the single instance on first call and gives it a queue bound to the
	 * application context, so the queue outlives any one Activity.
	 */
	public static NetHandler sharedInstance() {

		if (mInstance == null) {
			mInstance = new NetHandler();
			mInstance.mRequestQueue = Volley
					.newRequestQueue(MainApplication.getAppContext());

		}
		return mInstance;
	}

	public Object sendPostRequest(String action, JSONObject params,
			Listener listener) {

		return sendRequest(Request.Method.POST, action, params, listener);

	}

	public Object sendPutRequest(String action, JSONObject params,
			Listener listener) {

		return sendRequest(Request.Method.PUT, action, params, listener);

	}

	public Object sendGetRequest(String action, JSONObject params,
			Listener listener) {

		return sendRequest(Request.Method.GET, action, params, listener);

	}

	public Object sendDeleteRequest(String action, JSONObject params,
			Listener listener) {

		return sendRequest(Request.Method.DELETE, action, params, listener);

	}

	/**
	 * Returns the request's tag, an Integer from hashCode, which the caller can later pass to
	 * cancelRequest.
	 */
	private Object sendRequest(int method, String action, final JSONObject params,
			final Listener listener) {

		String url = StringUtils.fullUrl(action);

		url = addQueryParamsIfNeeded(method, url, params);
		// GET and DELETE send no body because their parameters were already appended to the URL by
		// addQueryParamsIfNeeded; POST and PUT send params as the JSON body.
		JSONObject requestParams = method == Request.Method.GET || method == Request.Method.DELETE ? null : params;

		JsonRequest<JSONObject> request = new TTJsonObjectRequest(method, url,
				requestParams, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {

						if (listener != null) {
							listener.onResponse(arg0);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError vollyEror) {

						if (listener != null) {
							// Volley leaves networkResponse null when no HTTP response arrived,
							// for example on a timeout or a lost connection, so a substitute
							// response carrying the server-error code is sent instead.
							if (vollyEror.networkResponse != null) {
								listener.onErrorResponse(vollyEror.networkResponse);
							} else {
								listener.onErrorResponse(new NetworkResponse(AppDef.TTErrorCodeServerError, null, null, false));
							}
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				return getRequestHeaders();
			}
		};
		request.setRetryPolicy(getRetryPolicy());
		requestQueue().add(request);
		
		// The tag is set after the request is queued; cancelAll compares tags when it is called,
		// so the request can still be cancelled by this value.
		request.setTag(request.hashCode());
		return request.getTag();

	}

	/**
	 * Returns no tag, so an upload can only be stopped through cancelAllRequest; filePaths must
	 * not be null.
	 */
	public void sendUploadFileRequest(String action,
			Map<String, String> params, List<String> filePaths,
			final Listener listener, Response.ProgressListener progressListener) {

		String url = StringUtils.fullUrl(action);

		MultiPartRequest<String> request = new MultiPartRequest<String>(
				Request.Method.POST, url, new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {

						if (listener != null) {
							JSONObject dataObj = null;
							try {
								dataObj = new JSONObject(arg0);
							} catch (Exception e) {
							}
							
							// A body that is not valid JSON is reported through onErrorResponse
							// with the server-error code, not as a success.
							if (dataObj != null) {
								listener.onResponse(dataObj);
							} else {
								listener.onErrorResponse(new NetworkResponse(AppDef.TTErrorCodeServerError, null, null, false));
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError vollyEror) {

						if (listener != null) {
							if (vollyEror.networkResponse != null) {
								listener.onErrorResponse(vollyEror.networkResponse);
							} else {
								listener.onErrorResponse(new NetworkResponse(AppDef.TTErrorCodeServerError, null, null, false));
							}
						}

					}
				}) {

			@Override
			protected Response<String> parseNetworkResponse(
					NetworkResponse response) {

				try {
					
					// 防止返回为空的数据
					String str = new String(response.data, getProtocolCharset());
					
					// An empty body becomes a minimal JSON object, so the success listener can
					// still parse it and report success.
					if (TextUtils.isEmpty(str)) {
						str = "{\"message\":\"ok\"}";
					}
					
					return Response.success(
							str,
							HttpHeaderParser.parseCacheHeaders(response));

				} catch (UnsupportedEncodingException e) {
					return Response.error(new ParseError(e));
				}

			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				return getRequestHeaders();
			}
		};
		
		if (params != null) {
			for (String key : params.keySet()) {
				request.addStringParam(key, params.get(key));
			}
		}
		
		// Part names depend on the count: one path is sent as "file", while three paths are sent
		// as "file0", "file1" and "file2".
		if (filePaths.size() == 1) {
			request.addFile("file",filePaths.get(0));
		} else {
			for (int i = 0; i < filePaths.size(); i++) {
				request.addFile("file"+i, filePaths.get(i));
			}
		}
		
		request.setRetryPolicy(getRetryPolicy());
		request.setOnProgressListener(progressListener);
		requestQueue().add(request);

	}

	public Object sendDownloadRequest(String url, String savePath,
			final DownloadListener listener, Response.ProgressListener progressListener) {

		String realUrl = StringUtils.fullUrl(url);
		DownloadRequest request = new DownloadRequest(realUrl, savePath,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						mLogger.d("DOWNLOAD REQUEST response: " + response);
						if (listener != null) {
							// The value passed on is whatever string DownloadRequest delivers on
							// success.
							listener.onDownloadFinish(response);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						if (listener != null) {
							listener.onDownloadError();
						}
					}
				});

		request.setRetryPolicy(getRetryPolicy());
		request.setOnProgressListener(progressListener);
		requestQueue().add(request);

		// As in sendRequest, the tag is the request's hashCode, here as text because callers keep
		// it as a String.
		request.setTag(String.valueOf(request.hashCode()));
		return request.getTag();

	}

	/**
	 * Only GET and DELETE are changed; other methods get the URL back untouched, and a null params
	 * object leaves it unchanged.
	 */
	private String addQueryParamsIfNeeded(int method, String url,
			JSONObject params) {

		if ((method == Request.Method.GET || method == Request.Method.DELETE) && params != null) {
			// 拼接query

			Iterator<?> it = params.keys();

			while (it.hasNext()) {
				try {
					String key = it.next().toString();
					String value = params.optString(key);
					// Empty values and the text "null", which optString gives for a JSON null, are
					// left out; for {"page":1,"q":"a b"} the query gets page=1 and q=a+b, since
					// URLEncoder turns a space into '+'.
					if (!TextUtils.isEmpty(value) && !value.equals("null")) {
						url = StringUtils.addParamToUrl(url, key,
								URLEncoder.encode(value, "utf-8"));
					}

					
				} catch (Exception e) {
					// A failure on one key is logged and skips only that key; the loop goes on
					// with the rest.
					e.printStackTrace();
				}

			}
		}
		return url;
	}

	/**
	 * Rebuilds the queue if it is missing, so the send methods still work when the field is null.
	 */
	private RequestQueue requestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley
					.newRequestQueue(MainApplication.getAppContext());
		}
		return mRequestQueue;
	}

	public interface Listener {
		void onResponse(JSONObject responseObj);

		void onErrorResponse(NetworkResponse error);
	}

	public interface DownloadListener {
		void onDownloadFinish(String response);

		void onDownloadError();
	}

	public void cancelRequest(Object tag) {

		// The tag must match what a send method returned: an Integer for JSON requests and a
		// String for downloads; a value of the other type matches nothing.
		mRequestQueue.cancelAll(tag);
	}
	
	public void cancelAllRequest() {
		mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
			
			@Override
			public boolean apply(Request<?> request) {
				// Accepting every request cancels everything still in the queue, uploads included.
				return true;
			}
		});
	}

	/**
	 * With MAX_RETRIES at 0 the first retry call raises retryCount to 1, which is above the limit,
	 * so the error is rethrown and each request makes exactly one attempt of up to 30 seconds.
	 */
	private class MyRetryPolicy implements RetryPolicy {

		/** The current timeout in milliseconds. */
		private static final int TIMEOUT_MS = 30000;
		
		/** The maximum number of retries. */
		private static final int MAX_RETRIES = 0;

		private int retryCount = 0;

		/** The maximimum number of retries. */
		private int maxRetryTimes = MAX_RETRIES;

		@Override
		public int getCurrentTimeout() {

			return TIMEOUT_MS;
		}

		@Override
		public int getCurrentRetryCount() {

			return retryCount;
		}

		@Override
		public void retry(VolleyError error) throws VolleyError {

			retryCount++;
			if (retryCount > maxRetryTimes) {
				throw error;
			}

		}

	}

	/**
	 * A new policy is returned each time because retryCount is per-request state; sharing one
	 * instance would make one request's retries count against another's.
	 */
	private RetryPolicy getRetryPolicy() {

		return new MyRetryPolicy();
	}

	/**
	 * Headers are rebuilt for every request, so a login or logout saved in preferences affects the
	 * next request sent.
	 */
	private Map<String, String> getRequestHeaders() {

		Map<String, String> headers = new HashMap<String, String>();

		Context context = MainApplication.getAppContext();
		
		headers.put("Accept", "application/json");
		headers.put("Accept-Language", "zh-Hans-CN");
		headers.put("Control", "no-cache");
		headers.put("imei", DeviceUtils.getIMEI(context));
		headers.put("os", "android");
		headers.put("requestFrom", "android");
		headers.put("osv", Build.VERSION.RELEASE);
		headers.put("model", Build.MODEL);
		headers.put("wh", DeviceUtils.getDisplay(context));
		headers.put("mt", NetworkUtils.getPhoneType(context));
		headers.put("apn", NetworkUtils.getNetWorkDetailType(context));
		headers.put("operator", DeviceUtils.getOperater(context));
		headers.put("channelNo", "1");
		headers.put("productNo", "1");
		headers.put("ver", DeviceUtils.getVersionName(context));
		headers.put("versionNo", DeviceUtils.getVersionName(context));
		
		String loginUserInfo = context.getSharedPreferences(StorageModule.preferenceKey, Context.MODE_PRIVATE).getString("loginUserInfo", null);
		if (!TextUtils.isEmpty(loginUserInfo)) {
			try {
				JSONObject userObj = new JSONObject(loginUserInfo);
				// getString throws if either key is missing, and the catch below then skips both
				// identity headers; a stored userId without a sessionId sends neither.
				String userId = userObj.getString("userId");
				String sessionId = userObj.getString("sessionId");
				
				if (!TextUtils.isEmpty(userId) && !userId.equals("null")) {
					headers.put("userId", userId);
				}
				if (!TextUtils.isEmpty(sessionId) && !sessionId.equals("null")) {
					headers.put("sessionId", sessionId);
				}
				
			} catch (Exception e) {
			}
		} 
		
		// the session id is kept out of the log
		Map<String, String> loggedHeaders = new HashMap<String, String>(headers);
		loggedHeaders.remove("sessionId");
		// Logged at warn level from a copy, so the map sent with the request still contains
		// sessionId.
		Log.w("REQUEST headers >> ", "headers==" + loggedHeaders);

		return headers;

	}

}
