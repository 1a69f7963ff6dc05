/*
 * Sends HTTP GET requests with query parameters and returns a JSON string for every outcome.
 * uploadContent blocks, while uploadContentAsync runs it on a new thread and then calls the
 * listener on the main thread: onPrepare first, then onComplete followed by onSuccess, onError or
 * onException. getRequestParamUrl builds the query and gzip-compresses the value named "param"
 * before URL-encoding it. Responses that carry a compressed data field are unpacked into plain
 * JSON. Each client reuses the application's cookie store when one is set.
 */
package com.huawei.limousine_driver.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.MyLog;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.parser.JsonParser;
import com.huawei.limousine_driver.parser.ResultCompress;
import com.huawei.mjet.request.async.IHttpAsyncRequest;
import com.huawei.mjet.request.async.MPHttpAsyncRequest;
import com.huawei.mjet.request.error.IHttpErrorHandler;
import com.huawei.mjet.request.receiver.MPHttpResult;
import com.huawei.mjet.request.threadpool.MPPriorityThreadPool;
import com.huawei.mjet.utility.LogTools;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 网络访问封装类
 * 
 */
public class UploadUtils {
	
	private static final String TAG = "UpdateUtils";
	/**
	 * Both timeouts are in milliseconds, so 100000 is 100 seconds.
	 */
	private static final int SO_TIMEOUT = 100000;
	private static final int REQUEST_TIMEOUT = 100000;
	private static final int TRY_TIMES = 3;
	private static IHttpAsyncRequest requestInterface;
	/**
	 * Each call to uploadContentAsync overwrites this, so HttpErrorHandler always reports to the
	 * most recently registered listener.
	 */
	private static IRequestListener requestListener;
	private static HttpErrorHandler heHandler = null;
	private static HandlerThread hThread = null;
	private static MPPriorityThreadPool threadPool = null;
	private CookieStore cookieStore ;// 缓存后台Cookies
	/**
	 * 
	 * 初始化网络访问环境
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// requestInterface stays non-null once it is set, so the pool and thread are only created
		// on the first call.
		if (requestInterface == null) {

			requestInterface = new MPHttpAsyncRequest(context, null, 1);
			threadPool = new MPPriorityThreadPool(1, 10, 3L, TimeUnit.MILLISECONDS);
			hThread = new HandlerThread("httpError");
		}
	}
	
	public static void uploadContentAsync(final Context context, final String url, IRequestListener requestListener) {
		uploadContentAsync(context, url, null, requestListener);
	}

	public static void uploadContentAsync(final Context context, final String url, final List<NameValuePair> param,
			final IRequestListener listener) {
		Log.d(TAG, "requestUrl=" + url);
		init(context);
		requestListener = listener;

		HashMap<String, String> params = new HashMap<String, String>();
		if (param != null) {
			for (NameValuePair item : param) {
				if (item.getName() != null)
					params.put(item.getName(), item.getValue());
			}
		}

		new Thread(new Runnable() {

			public void run() {
				try {

					if (listener != null) {
						// Posting to the main looper lets the listener touch UI code, while the
						// blocking request stays on this worker thread.
						new Handler(Looper.getMainLooper()).post(new Runnable() {

							public void run() {
								listener.onPrepare();
							}
						});
					}

					 // uploadContent catches its own network and parsing failures and returns
					 // error JSON for them, so only exceptions raised outside it reach the catch
					 // below.
					 final String content = uploadContent(context, url, param);

					if (listener != null) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {

							public void run() {
								listener.onComplete();
								// The split is a plain substring test: any result text containing
								// "error" goes to onError, including the JSON built for non-200
								// status codes and for caught exceptions.
								if (content.contains("error")) {
									listener.onError(content);
								} else {
									listener.onSuccess(content);
								}
							}
						});
					}
				} catch (final Exception e) {
					e.printStackTrace();
					// onComplete is still sent before onException, so a listener sees onComplete
					// on every path that ends with a callback.
					if (listener != null) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {

							public void run() {
								listener.onComplete();
								listener.onException(e);
							}
						});
					}
				}
			}
		}).start();
	}

	/**
	 * 发送 get请求
	 * 
	 * @param strUrl
	 *            请求的URL
	 * @param param
	 *            请求参数
	 */
	public static String uploadContent(Context mContext, final String strUrl, List<NameValuePair> param) {
		String result = "";
		DefaultHttpClient httpclient = null;
		try {
			String paramstr = "";
			HashMap<String, String> params = new HashMap<String, String>();
			if (param != null) {
				for (NameValuePair item : param) {
					if (item.getName() != null) {
						params.put(item.getName(), item.getValue());
						paramstr += item.getName() + "=" + item.getValue() + "&";
					}
				}
			}
 			// 发送http请求
			HttpGet httpRequest = new HttpGet(getRequestParamUrl(strUrl, params));
			// A new client is created for each request and its connection manager is shut down
			// afterwards on both the success and the failure path.
			httpclient = getHttpClient();
			String uri = httpRequest.getURI().toString();
			MyLog.i("uri", uri);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// 判断是否请求成功
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 获取返回的数据
				result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				MyLog.i(TAG, "Response result:" + result);
				// A body without "error" is parsed as ResultCompress. If its data field is
				// present, that data is gzip text, which is decompressed, parsed and wrapped as
				// {"result": ..., "data": ...}, so callers get plain JSON. Otherwise the raw body
				// is returned as received.
				if (!result.contains("error")) {
					ResultCompress resultCompress = new JsonParser<ResultCompress>().parser(result,
							ResultCompress.class);
					if (resultCompress.getData() != null) {
						String data = resultCompress.getData();
						String dataJson = GZIP.unCompress(data);
						Map<String, Object> resultMap = new HashMap<String, Object>();
						resultMap.put("result", resultCompress.getResult());
						resultMap.put("data", (new JsonParser<Object>().parser(dataJson, Object.class)));
						result = Common.writeValueAsString(resultMap);
					}
				}
				MyLog.d(TAG, "Response result:" + result);
			} else {
				// A non-200 status gives, for example, {"result":"1","error":"404"}.
				result = "{\"result\":\"1\",\"error\":\"" + httpResponse.getStatusLine().getStatusCode() + "\"}";
				MyLog.d(TAG, "Response error:" + result);
			}
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}

			// Any exception, such as a timeout or a decompression failure, is replaced by the same
			// generic error JSON built from a localized string, and the exception is only printed.
			result = "{\"result\":\"1\",\"error\":\"" + mContext.getString(R.string.http_error) + "\"}";
		}
		MyLog.d(TAG, result);
		return result;
	}

	/**
	 * 创建带超时设置和Cookie的HttpClient
	 */
	public static DefaultHttpClient getHttpClient() {
		final DefaultHttpClient client;
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		client = new DefaultHttpClient(httpParams);
		// Sharing the application-wide store keeps cookies from earlier responses across requests;
		// without it each new client would start with no cookies.
		if(MyApplication.getInstance().cookieStore!=null)
		{
			client.setCookieStore(MyApplication.getInstance().cookieStore);
		}
		return client;
	}

	public static String getRequestParamUrl(String actionName, HashMap<String, String> params) {
		StringBuffer sb = new StringBuffer(actionName);
		// HashMap order is not fixed, so parameters can appear in any order, for example
		// url?id=7&param=<encoded gzip of the value>.
		if (params != null) {
			sb.append("?");
		}
		Object[] key = params.keySet().toArray();
		int count = params.size();
		for (int i = 0; i < count; i++) {
			try {
				String strKey = key[i].toString();
				String strValue = params.get(key[i]);
				// "param"参数需先压缩再编码
				if (strKey.equals("param")) {
					// Only the value of the key "param" is compressed; all values, including this
					// compressed one, are then URL-encoded as UTF-8.
					strValue = GZIP.compress(strValue);
				}
				sb.append(strKey).append("=").append(URLEncoder.encode(strValue, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				MyLog.i(TAG, "Encode Exception:" + e.toString());
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The separator is added between entries, so no "&" trails the last one.
			if (i != (count - 1)) {
				sb.append("&");
			}
		}
		MyLog.i(TAG, "RequestParamUrl:" + sb);
		return sb.toString();
	}

	/**
	 * 
	 * 网络访问统一错误处理Handler
	 * 
	 */
	static class HttpErrorHandler extends Handler implements IHttpErrorHandler {

		/**
		 * Constructor
		 */
		public HttpErrorHandler(Looper looper) {
			super(looper);
		}

		@Override
		public boolean handleErrorInfo(MPHttpResult httpResult) {
			LogTools.d(TAG, "handleErrorInfo.httpResult=" + httpResult);
			// Every error callback goes to the static listener, which belongs to the latest
			// uploadContentAsync call and not necessarily to the request that failed.
			if (requestListener != null) {
				requestListener.onError(httpResult.getResult());
			}
			return false;
		}

		@Override
		public boolean handleErrorInfo(JSONObject jsonObject) {
			LogTools.d(TAG, "handleErrorInfo.httpResult=" + jsonObject);
			if (requestListener != null) {
				requestListener.onError(jsonObject.toString());
			}
			return false;
		}

		@Override
		public void handleErrorCode(int errCode, String result) {
			LogTools.d(TAG, "handleErrorCode.httpResult=" + result + ",code=" + errCode);
			if (requestListener != null) {
				requestListener.onError(result);
			}
		}
	}

}
