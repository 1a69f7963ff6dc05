/* Stand-in for the vendor's mobile framework (com.huawei.mjet): file downloads, whole or resumed. */
package com.huawei.mjet.request.download;

import android.content.Context;

import com.huawei.mjet.request.download.model.LoadInfo;
import com.huawei.mjet.request.error.IHttpErrorHandler;
import com.huawei.mjet.request.threadpool.MPPriorityThreadPool;

import java.util.Map;

public interface IDownloadManager {
	void setContext(Context context);

	void setThreadCount(int count);

	void setHttpErrorHandler(IHttpErrorHandler handler);

	void setThreadPool(MPPriorityThreadPool pool);

	LoadInfo getDownloadInfo(String url, String params);

	void startDownload(String url, String method, String savePath, String modeType, IDownloadListener listener);

	void startBPDownload(String url, String params, String method, int priority, String savePath, Map<String, String> headers, IDownloadListener listener);

	void pauseBPDownload(String url, String params);

	void cancelDownload(String url);

	boolean deleteDownload(String url, String params);
}
