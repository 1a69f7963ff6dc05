/*
 * Performs the upgrade query over HTTP and delivers its outcome to an IRequestListener.
 * AsyncUpgradeContent runs getUpgradeContent on a new thread and posts each listener call to the
 * main Looper, in the order onPrepare, onComplete, then one of onSuccess, onError or onException.
 * getUpgradeContent builds a fresh client from getHttpClient for each attempt, sends the version
 * in a "client" header and reads the MS_LATEST_VERSION response header. Failures become small JSON
 * strings containing "error", which is how the listener path tells them apart from a version
 * value. The static cookieStore is the only state shared between requests.
 */
package com.huawei.limousine_driver.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.limousine_driver.MyLog;
import com.huawei.limousine_driver.util.IRequestListener;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UpgradeUtilities {

    /**
     * 记录类名
     */
    private static final String TAG = "UpgradeUtilities";
    /**
     * Both values are milliseconds and feed the connect and socket-read timeouts in getHttpClient.
     */
    private static final int SO_TIMEOUT = 20000; // 超时时间
    private static final int REQUEST_TIMEOUT = 20000; // 超时时间
    /**
     * getUpgradeContent makes up to this many requests; the loop there decides when it stops
     * early.
     */
    private static final int TRY_TIMES = 3; // 请求次数
    private static CookieStore cookieStore;

    /**
     * A new client is built for every attempt. Cookies are shared only once cookieStore is set.
     */
    public static DefaultHttpClient getHttpClient() {

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
        DefaultHttpClient client = new DefaultHttpClient(httpParameters);
        if (cookieStore != null)
            client.setCookieStore(cookieStore);
        return client;
    }

    /**
     * @param url
     *            请求地址
     * @param listener
     *            异步请求监听
     */
    public static void AsyncUpgradeContent(final Context mContext, final String url, final String version, final IRequestListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // 请求准备
                    if (listener != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                listener.onPrepare();
                            }
                        });
                    }
                    // 获取请求内容
                    String content = getUpgradeContent(url, version);
                    // getUpgradeContent returns null only when every attempt got HTTP 200 without
                    // an MS_LATEST_VERSION header; this substitute contains "error", so it goes to
                    // onError.
                    if (content == null) {
                        content = "{\"result\":1,\"error\":\"Upgrade error\"}";
                    }
                    // A final copy is needed so the posted Runnable can capture the value.
                    final String contents = content;
                    // 请求完成
                    if (listener != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                listener.onComplete();
                                // 判断是否有错误
                                if (contents.contains("error")) {
                                    listener.onError(contents);
                                } else {
                                    listener.onSuccess(contents);
                                }
                            }
                        });
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        // onComplete still comes before onException, matching the order on the
                        // normal path.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                listener.onComplete();
                                listener.onException(e); // 抛出异常
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * 获取内容
     *
     * @param url
     *            请求地址
     * @return Content
     */
    public static String getUpgradeContent(String url, String Version) {
        String MS_LATEST_VERSION_KEY = "MS_LATEST_VERSION";
        String resultContent = null;
        // 请求成功时继续下一次请求，出现异常时立即结束
        for (int i = 0; i < TRY_TIMES; i++) {
            DefaultHttpClient httpclient = null;
            try {
                HttpGet httpRequest = new HttpGet(url);
                httpRequest.setHeader("client", Version);

                httpclient = getHttpClient();
                String uri = httpRequest.getURI().toString();
                MyLog.i("uri", uri);
                HttpResponse response = httpclient.execute(httpRequest);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // A 200 reply without the header leaves resultContent as earlier attempts set
                    // it. Example: attempt 1 gets 500, giving the error JSON with "500"; attempt 2
                    // gets 200 without the header and keeps that JSON; attempt 3 gets 200 with
                    // header value "3.1", so "3.1" is returned.
                    Header[] headers = response.getAllHeaders();
                    for (int k = 0; k < headers.length; k++) {
                        String key = headers[k].getName();
                        String value = headers[k].getValue();
                        // Header names are compared with exact, case-sensitive equals, and the
                        // first match wins.
                        if (MS_LATEST_VERSION_KEY.equals(key)) {
                            resultContent = value;
                            MyLog.i(TAG,"Response MS_LATEST_VERSION result:"+resultContent);
                            break;
                        }
                    }
                } else {
                    resultContent = "{\"result\":\"1\",\"error\":\"" + response.getStatusLine().getStatusCode() + "\"}";
                    MyLog.i(TAG, "Response error:" + resultContent);
                }
                // Each client is shut down after its attempt because the next pass builds a new
                // one.
                httpclient.getConnectionManager().shutdown();
            } catch (final Exception e) {
                e.printStackTrace();
                if (httpclient != null) {
                    httpclient.getConnectionManager().shutdown();
                }
                // When e.getMessage() is null, string concatenation embeds the text null; the
                // result still contains "error", so the listener gets onError.
                resultContent = "{\"result\":\"1\",\"error\":\"" + e.getMessage() + "\"}";
                break;
            }
        }

        return resultContent;
    }
}
