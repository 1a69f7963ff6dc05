/*
 * Sends the app's server requests as HTTP GET calls with every parameter in the query string, and
 * turns every outcome into a JSON string. getContent and getContentPost build the URL through
 * getRequestParamUrl, run it on a fresh client from getHttpClient, and unpack a GZIP-compressed
 * data field. The async variants run them on a new thread and report to an IRequestListener on the
 * main thread. The cookie store captured from the login request is shared by all later clients, so
 * session cookies are only sent once a login has run. A reply containing denied triggers one
 * automatic re-login and a repeat of the request.
 */
package com.huawei.limousine_driver.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.MyLog;
import com.huawei.limousine_driver.ParamsBuilder;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.param.DriverLoginParam;
import com.huawei.limousine_driver.parser.JsonParser;
import com.huawei.limousine_driver.parser.Result;
import com.huawei.limousine_driver.parser.ResultCompress;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 封装HTTP请求
 */
public class HttpUtils {

	private static final String TAG = "HttpUtils";

	/**
	 * Both timeouts are in milliseconds: 20 * 1000 gives 20 seconds to connect and 20 seconds of
	 * silence allowed while reading.
	 */
	private static final int REQUEST_TIMEOUT = 20 * 1000;// 设置请求超时20秒钟
	private static final int SO_TIMEOUT = 20 * 1000; // 设置等待数据超时20秒钟
	/**
	 * With the loop check times++ < TRY_TIMES, a value of 1 allows exactly one attempt.
	 */
	private static final int TRY_TIMES = 1; // 网络请求错误，重新尝试次数。
	/**
	 * Set only after a request whose URL contains login.do; volatile so that clients built on
	 * other request threads see the latest store.
	 */
	private static volatile CookieStore cookieStore;

	/**
	 * A new client is built for every request, so no connection is reused, and the caller shuts
	 * its connection manager down afterwards. The shared cookie store is attached only once a
	 * login has filled it.
	 */
	public static DefaultHttpClient getHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		if (cookieStore != null) {
			httpClient.setCookieStore(cookieStore);
		}
		return httpClient;
	}

	/**
	 * Serializes the stored login parameters to JSON under the name param, which
	 * getRequestParamUrl GZIP-compresses. Because the URL contains login.do, getContent captures
	 * the cookies and masks parameter values in the log. Blocks until the reply arrives.
	 */
	public static String login() {

		DriverLoginParam driver = MyApplication.getInstance().getLoginParam();
		String paramStr = Common.writeValueAsString(driver);
		List<NameValuePair> param = ParamsBuilder.create().addParam("param",
				paramStr);
		String url = MyApplication.getInstance().getHost() + "app/driver/login.do";
		return getContent(MyApplication.getInstance(), url, param);
	}

	/**
	 * 异步请求，线程内无参数,检查会话情况和是否需要自动登陆
	 * 
	 * @param context
	 *            上下文句柄
	 * @param url
	 *            请求链接
	 * @param listener
	 *            请求监听器
	 */
	public static void getContentAsync(final Context context, final String url,
			final IRequestListener listener) {
		// Passes a null list, which getContent replaces with a new list holding only locale and
		// osType.
		getContentAsync(context, url, null, listener);
	}

	/**
	 * 异步请求，线程内监听请求，检查会话情况和是否需要自动登陆
	 * 
	 * @param context
	 *            上下文句柄
	 * @param url
	 *            请求链接
	 * @param param
	 *            请求参数
	 * @param listener
	 *            请求监听器
	 */
	public static void getContentAsync(final Context context, final String url,
			final List<NameValuePair> param, final IRequestListener listener) {

		// Starts one new thread per call. Callbacks are posted to the main looper's queue, so
		// onPrepare runs before onComplete and the result callback, all on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// onPrepare
					if (listener != null) {
						new Handler(Looper.getMainLooper())
								.post(new Runnable() {
									@Override
									public void run() {
										listener.onPrepare();
									}
								});
					}
					// 获取结果
					String resultJson = getContent(context, url, param);
					// Session loss is detected by the text denied anywhere in the reply. Re-login
					// is tried only when both user name and password are stored. The original
					// request is repeated only if the login reply parses with result 0; otherwise
					// the login reply itself becomes the content.
					if (resultJson.contains("denied")) {  //denied 查看是否需要重新登陆
						DriverLoginParam driver = MyApplication.getInstance().getLoginParam();
						if (driver!=null && !Common.isNull(driver.getPassword())
								&& !Common.isNull(driver.getUserName())) {
							resultJson = login();
							Result lostSession = new JsonParser<Result>().parserResult(resultJson);
							if (lostSession!=null && lostSession.getResult().intValue() == 0) {
								// The same param list is reused, so getContent appends locale and
								// osType to it a second time; the map built from it keeps one
								// value per name.
								resultJson = getContent(context, url, param);
							}
						}
					}
					
					final String content = resultJson;

					// onSuccess
					if (listener != null) {
						new Handler(Looper.getMainLooper())
								.post(new Runnable() {
									@Override
									public void run() {
										listener.onComplete();
										// Any content containing the text error goes to onError,
										// including the JSON that getContent builds for a non-200
										// status or a failed request. Everything else goes to
										// onSuccess, and onComplete always fires first.
										if (content.contains("error")) {
											listener.onError(content);
										} else {
											listener.onSuccess(content);
										}

									}
								});
					}
				} catch (final Exception e) {
					// Exceptions thrown on this thread, such as from parsing the re-login reply,
					// reach the listener as onException after onComplete. Network failures inside
					// getContent come back as error JSON instead.
					e.printStackTrace();
					if (listener != null) {
						new Handler(Looper.getMainLooper())
								.post(new Runnable() {
									@Override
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
	 * 取得网络上内容
	 * 
	 * @param mContext 上下文句柄
	 * @param url 请求链接
	 * @param param 请求参数
	 */
	public static String getContent(Context mContext, String url,
			List<NameValuePair> param) {
		// The caller's list is appended to, not copied, so locale and osType are added on every
		// call that passes the same list.
		if (param == null) {
			param = new ArrayList<NameValuePair>();
		}
		param.add(new BasicNameValuePair("locale", MyApplication.getInstance()
				.getResources().getConfiguration().locale.getCountry()));

		param.add(new BasicNameValuePair("osType", "A"));
		String result = null;

		int times = 0;
		// With TRY_TIMES at 1 the body runs once: times goes from 0 to 1 and the next check, 1 <
		// 1, fails. A caught exception therefore ends the loop with the error JSON.
		while (times++ < TRY_TIMES) {
			DefaultHttpClient httpclient = null;
			try {
				// 将参数list转化为hashmap
				HashMap<String, String> params = new HashMap<String, String>();
				if (param != null) {
					for (NameValuePair attr : param) {
						// Pairs without a name are dropped, and a repeated name keeps its last
						// value.
						if (attr.getName() == null) {
							continue;
						}
						params.put(attr.getName(), attr.getValue());
						// 登录请求不记录密码
						MyLog.d(TAG,
								"param :" + attr.getName() + ":"
										+ (url.contains("login.do") ? "***" : attr.getValue()));
					}
				}
				HttpGet httpRequest = new HttpGet(getRequestParamUrl(url, params));
				// 发出HTTP request，创建HttpClient对象
				httpclient = getHttpClient();
				String uri = httpRequest.getURI().toString();
				// For login requests only the bare URL is logged, which keeps parameter values out
				// of the log.
				MyLog.i("uri", url.contains("login.do") ? url : uri);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				// Capturing the store here is what lets getHttpClient send the session cookies on
				// every later request. It is also mirrored onto the application object's
				// cookieStore field.
				if (url.contains("login.do")) {
					cookieStore = httpclient
							.getCookieStore();
					MyApplication.getInstance().cookieStore = cookieStore;
				}
				// 请求成功
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 取得返回的字符串
					result = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");
					MyLog.i(TAG, "Response result:" + result);
					// Replies mentioning error are returned unchanged. Other replies are read as
					// ResultCompress, whose data field holds a GZIP-compressed JSON string.
					if (!result.contains("error")) {
						ResultCompress data = new JsonParser<ResultCompress>().parser(result,ResultCompress.class);
						//如果data有值再解析这个压缩的字符串，否则result只有错误状态码
						if (data.getData() != null) {
							String dataString = data.getData();
							dataString = GZIP.unCompress(dataString);
							 Map<String,Object> resultmap = new HashMap<String,Object> ();
							resultmap.put("result", data.getResult());
							resultmap.put("data", new JsonParser<Object>().parser(dataString,Object.class));
							// The reply is rebuilt as {"result": ..., "data": ...} with data as
							// plain JSON, so callers never see the compressed form. When data is
							// null, the raw reply is returned as it is.
							result = Common.writeValueAsString(resultmap);
						}
					}
					MyLog.d(TAG, "Response result:" + result);
				} else {
					// A non-200 status becomes error JSON carrying the code; for example, 404
					// gives {"result":"1","error":"404"}, which the async callers route to
					// onError.
					result = "{\"result\":\"1\",\"error\":\""
							+ httpResponse.getStatusLine().getStatusCode()
							+ "\"}";
					MyLog.d(TAG, "Response error:" + result);
				}
				// The connection manager is shut down on both the success and failure paths,
				// because each request gets its own client.
				httpclient.getConnectionManager().shutdown();
				break;
			} catch (Exception e) {
				e.printStackTrace();
				if (httpclient != null) {
					httpclient.getConnectionManager().shutdown();
				}
				// Network or parsing failures become error JSON with the localized http_error
				// text, so this method returns a string rather than throwing.
				result = "{\"result\":\"1\",\"error\":\""
						+ mContext.getString(R.string.http_error) + "\"}";
				MyLog.e(TAG, "try againt");
			}
		}

		return result;
	}

	/**
	 * post请求内容 --only get
	 * 
	 * @param context 上下文句柄
	 * @param url 请求链接
	 * @param param 请求参数
	 * @param listener 请求监听器
	 */
	public static void getContentAsyncPost(final Context context, final String url,
			final List<NameValuePair> param, final IRequestListener listener) {

		// Same flow as getContentAsync, except that the request and its repeat go through
		// getContentPost.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// onPrepare
					if (listener != null) {
						new Handler(Looper.getMainLooper())
								.post(new Runnable() {
									@Override
									public void run() {
										listener.onPrepare();
									}
								});
					}
					// 获取结果
					String resultJson = getContentPost(context, url, param);
					if (resultJson.contains("denied")) {  //denied 查看是否需要重新登陆
						DriverLoginParam driver = MyApplication.getInstance().getLoginParam();
						if (driver!=null && !Common.isNull(driver.getPassword())
								&& !Common.isNull(driver.getUserName())) {
							resultJson = login();
							Result lostSession = new JsonParser<Result>().parserResult(resultJson);
							if (lostSession!=null && lostSession.getResult().intValue() == 0) {
								// Only the repeat uses getContentPost; the re-login itself always
								// goes through login and getContent.
								resultJson = getContentPost(context, url, param);
							}
						}
					}
					
					final String content = resultJson;

					// onSuccess
					if (listener != null) {
						new Handler(Looper.getMainLooper())
								.post(new Runnable() {
									@Override
									public void run() {
										listener.onComplete();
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
					if (listener != null) {
						new Handler(Looper.getMainLooper())
								.post(new Runnable() {
									@Override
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
	 * 取得网络上内容 --only get
	 * 
	 * @param mContext 上下文句柄
	 * @param url 请求链接
	 * @param param 请求参数
	 */
	public static String getContentPost(Context mContext, String url,List<NameValuePair> param) {
		// Performs exactly the same steps as getContent, including sending an HttpGet with the
		// parameters in the query string.
		if (param == null) {
			param = new ArrayList<NameValuePair>();
		}
		param.add(new BasicNameValuePair("locale", MyApplication.getInstance()
				.getResources().getConfiguration().locale.getCountry()));

		param.add(new BasicNameValuePair("osType", "A"));
		String result = null;

		int times = 0;
		while (times++ < TRY_TIMES) {
			DefaultHttpClient httpclient = null;
			try {
				// 将参数list转化为hashmap
				HashMap<String, String> params = new HashMap<String, String>();
				if (param != null) {
					for (NameValuePair attr : param) {
						if (attr.getName() == null) {
							continue;
						}
						params.put(attr.getName(), attr.getValue());
						// 登录请求不记录密码
						MyLog.d(TAG,
								"param :" + attr.getName() + ":"
										+ (url.contains("login.do") ? "***" : attr.getValue()));
					}
				}
				HttpGet httpRequest = new HttpGet(getRequestParamUrl(url, params));
				// 发出HTTP request，创建HttpClient对象
				httpclient = getHttpClient();
				String uri = httpRequest.getURI().toString();
				MyLog.i("uri", url.contains("login.do") ? url : uri);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				if (url.contains("login.do")) {
					cookieStore = httpclient
							.getCookieStore();
					MyApplication.getInstance().cookieStore = cookieStore;
				}
				// 请求成功
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 取得返回的字符串
					result = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");
					MyLog.i(TAG, "Response result:" + result);
					if (!result.contains("error")) {
						ResultCompress data = new JsonParser<ResultCompress>().parser(result,ResultCompress.class);
						//如果data有值再解析这个压缩的字符串，否则result只有错误状态码
						if (data.getData() != null) {
							String dataString = data.getData();
							dataString = GZIP.unCompress(dataString);
							 Map<String,Object> resultmap = new HashMap<String,Object> ();
							resultmap.put("result", data.getResult());
							resultmap.put("data", new JsonParser<Object>().parser(dataString,Object.class));
							result = Common.writeValueAsString(resultmap);
						}
					}
					MyLog.d(TAG, "Response result:" + result);
				} else {
					result = "{\"result\":\"1\",\"error\":\""
							+ httpResponse.getStatusLine().getStatusCode()
							+ "\"}";
					MyLog.d(TAG, "Response error:" + result);
				}
				httpclient.getConnectionManager().shutdown();
				break;
			} catch (Exception e) {
				e.printStackTrace();
				if (httpclient != null) {
					httpclient.getConnectionManager().shutdown();
				}
				result = "{\"result\":\"1\",\"error\":\""
						+ mContext.getString(R.string.http_error) + "\"}";
				MyLog.e(TAG, "try againt");
			}
		}

		return result;
	}

	/**
	 * 拼接get方法的request的url
	 * 
	 * @param path
	 *            地址
	 * @param parameters
	 *            参数
	 * @return url
	 */
	public static String getRequestParamUrl(String path,
			HashMap<String, String> parameters) {
		// Appends ?, then key=value pairs joined by &, then a fixed meapLoginCheck=false. Pair
		// order follows HashMap iteration, not the caller's list. For example, path a.do with
		// {osType=A} gives a.do?osType=A&meapLoginCheck=false, and an empty map gives
		// a.do?&meapLoginCheck=false.
		StringBuffer sb = new StringBuffer(path);
		if (parameters != null) {
			sb.append("?");
		}
		// 添加请求参数
		Object paraKeys[] = parameters.keySet().toArray();
		int parameterLength = parameters.size();
		for (int i = 0; i < parameterLength; i++) {
			try {
				String key = paraKeys[i].toString();
				String value = parameters.get(paraKeys[i]);
				// Only the value named param is GZIP-compressed, then URL-encoded like every other
				// value.
				if (key.equals("param")) {
					value = GZIP.compress(value);
				}
				sb.append(key);
				sb.append("=");
				sb.append(URLEncoder.encode(value, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				MyLog.i(TAG, "Encode Exception:" + e.toString());
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// No & is added after the last pair, because the fixed suffix supplies its own.
			if (i != parameterLength - 1) {
				sb.append("&");
			}
		}
		sb.append("&meapLoginCheck=false");
		// 登录请求不记录带密码的参数
		MyLog.i(TAG, "RequestParamUrl:" + (path.contains("login.do") ? path : sb));
		return sb.toString();
	}

}
