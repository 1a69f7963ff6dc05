/* Stand-in for the vendor's mobile framework (com.huawei.mjet): base of the breakpoint receiver. It checks the
 * response (status, Content-Range) and hands a usable one to receiveBPDownloadResult. */
package com.huawei.mjet.request.download.breakpoints.receiver;

import android.content.Context;

import com.huawei.mjet.request.download.MPDownloadManager;
import com.huawei.mjet.request.download.model.LoadInfo;
import com.huawei.mjet.request.error.IHttpErrorHandler;
import com.huawei.mjet.request.error.MPErrorMsgEnum;
import com.huawei.mjet.request.method.MPHttpMethod;
import com.huawei.mjet.request.receiver.MPHttpResult;
import com.huawei.mjet.utility.LogTools;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public abstract class AbsBPDownloadReceiver {
	private final Context context;
	private final IHttpErrorHandler errorHandler;
	private MPDownloadManager.Task bindRunable;

	public AbsBPDownloadReceiver(Context context, IHttpErrorHandler errorHandler) {
		this.context = context;
		this.errorHandler = errorHandler;
	}

	protected abstract MPHttpResult receiveBPDownloadResult(MPHttpMethod method, MPHttpResult result);

	/** Expected "start-end" of the Content-Range. */
	protected abstract String getExpectContentRange();

	/** Entry point: ranged tells whether a Range header was sent. */
	public MPHttpResult receive(int code, MPHttpMethod method, boolean ranged) {
		MPHttpResult result = new MPHttpResult(String.valueOf(code));
		if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
			if (errorHandler != null) {
				errorHandler.handleErrorCode(code, "HTTP " + code);
			}
			onRequestError(MPErrorMsgEnum.SERVER_EXCEPTION.code, MPErrorMsgEnum.getErrorMsg(context, MPErrorMsgEnum.SERVER_EXCEPTION));
		} else if (ranged && (code != HttpURLConnection.HTTP_PARTIAL || !isContentRangeCorrect(method.getHeaderFields()))) {
			onRequestError(MPErrorMsgEnum.NOT_SUPPORT_BREAKPOINT.code, MPErrorMsgEnum.getErrorMsg(context, MPErrorMsgEnum.NOT_SUPPORT_BREAKPOINT));
		} else {
			result = receiveBPDownloadResult(method, result);
		}
		return result;
	}

	public void setBindRunable(MPDownloadManager.Task task) {
		bindRunable = task;
	}

	protected MPDownloadManager.Task getBindRunable() {
		return bindRunable;
	}

	protected Context getContext() {
		return context;
	}

	protected void onRequestError(int errorCode, String errorMsg) {
		LogTools.e("AbsBPDownloadReceiver", errorCode + ": " + errorMsg);
	}

	protected boolean isContentRangeCorrect(Map<String, List<String>> headMap) {
		return getContentRange(headMap).replace("bytes ", "").startsWith(getExpectContentRange());
	}

	/** The Content-Range header, "" if there is none. */
	protected String getContentRange(Map<String, List<String>> headMap) {
		String range = header(headMap, "Content-Range");
		return range == null ? "" : range;
	}

	/** Whole file size: the total of Content-Range, else Content-Length, else -1. */
	protected long getFileSize(Map<String, List<String>> headMap) {
		String range = getContentRange(headMap);
		int slash = range.lastIndexOf('/');
		try {
			if (slash >= 0 && !range.endsWith("*")) {
				return Long.parseLong(range.substring(slash + 1).trim());
			}
			String length = header(headMap, "Content-Length");
			return length == null ? -1 : Long.parseLong(length.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** A folder as save path gets the file name of Content-Disposition (or "download"). */
	protected void dealFileSavePath(LoadInfo loadInfo, Map<String, List<String>> headMap) {
		File f = new File(loadInfo.getSavePath());
		if (f.isDirectory()) {
			String name = "download";
			String disposition = header(headMap, "Content-Disposition");
			if (disposition != null && disposition.contains("filename=")) {
				name = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim();
			}
			loadInfo.setSavePath(new File(f, name).getPath());
		}
	}

	private static String header(Map<String, List<String>> headMap, String name) {
		for (Map.Entry<String, List<String>> e : headMap.entrySet()) {
			if (name.equalsIgnoreCase(e.getKey()) && !e.getValue().isEmpty()) {
				return e.getValue().get(0);
			}
		}
		return null;
	}
}
