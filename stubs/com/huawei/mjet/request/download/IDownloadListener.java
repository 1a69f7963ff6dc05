/* Stand-in for the vendor's mobile framework (com.huawei.mjet): download callbacks, delivered on the main thread. */
package com.huawei.mjet.request.download;

public interface IDownloadListener {
	void downloadProgress(String url, int progress, long fileSize);

	void downloadSuccess(String url);

	void downloadFailure(String url, int errorCode, String errorMsg);

	void downloadCanceled(String url);
}
