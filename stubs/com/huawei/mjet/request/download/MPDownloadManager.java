/* Stand-in for the vendor's mobile framework (com.huawei.mjet): downloads over HttpURLConnection, one connection
 * per file, through the app's BPDownloaderReceiver. Records live in memory for the process. */
package com.huawei.mjet.request.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.mjet.request.download.breakpoints.receiver.BPDownloaderReceiver;
import com.huawei.mjet.request.download.model.DownloadInfo;
import com.huawei.mjet.request.download.model.LoadInfo;
import com.huawei.mjet.request.error.IHttpErrorHandler;
import com.huawei.mjet.request.error.MPErrorMsgEnum;
import com.huawei.mjet.request.method.MPHttpMethod;
import com.huawei.mjet.request.threadpool.MPPriorityThreadPool;
import com.huawei.mjet.utility.Commons;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MPDownloadManager implements IDownloadManager {
	private static final int STATUS_RUNNING = 1;
	private static final int STATUS_COMPLETE = 2;
	private static final int STATUS_PAUSED = 3;
	private static final int STATUS_FAILED = 4;
	private static final int TIMEOUT = 20000;
	private static final MPDownloadManager instance = new MPDownloadManager();

	private final Map<String, LoadInfo> infos = new HashMap<String, LoadInfo>();
	private final Map<String, Task> tasks = new HashMap<String, Task>();
	private Context context;
	private int threadCount = 1;
	private IHttpErrorHandler errorHandler;
	private MPPriorityThreadPool pool;

	public static IDownloadManager getInstance() {
		return instance;
	}

	private static String key(String url, String params) {
		return params == null ? url : url + "?" + params;
	}

	@Override
	public void setContext(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Size of the pool used when none is set. */
	@Override
	public void setThreadCount(int count) {
		threadCount = count;
	}

	@Override
	public void setHttpErrorHandler(IHttpErrorHandler handler) {
		errorHandler = handler;
	}

	@Override
	public synchronized void setThreadPool(MPPriorityThreadPool pool) {
		this.pool = pool;
	}

	@Override
	public synchronized LoadInfo getDownloadInfo(String url, String params) {
		return infos.get(key(url, params));
	}

	/** Whole file: any old file at savePath is replaced. */
	@Override
	public void startDownload(String url, String method, String savePath, String modeType, IDownloadListener listener) {
		new File(savePath).delete();
		start(url, null, method, 0, savePath, null, listener, 0);
	}

	/** Resumes after the bytes already at savePath. */
	@Override
	public void startBPDownload(String url, String params, String method, int priority, String savePath, Map<String, String> headers, IDownloadListener listener) {
		File f = new File(savePath);
		start(url, params, method, priority, savePath, headers, listener, f.isFile() ? f.length() : 0);
	}

	private synchronized void start(String url, String params, String method, int priority, String savePath, Map<String, String> headers, IDownloadListener listener, long have) {
		String key = key(url, params);
		stop(key);
		LoadInfo old = infos.get(key);
		LoadInfo loadInfo = new LoadInfo(savePath, 1);
		loadInfo.setFileSize(old != null ? old.getFileSize() : 0);
		loadInfo.setCompleteSize(have);
		loadInfo.setDownloadStatus(STATUS_RUNNING);
		infos.put(key, loadInfo);
		Task task = new Task(key, url, params, method, priority, headers, listener, loadInfo, new DownloadInfo(have, have));
		tasks.put(key, task);
		if (pool == null || pool.isShutdown()) {
			pool = new MPPriorityThreadPool(threadCount, threadCount, 0L, TimeUnit.SECONDS);
		}
		pool.execute(task);
	}

	private synchronized Task stop(String key) {
		Task task = tasks.remove(key);
		if (task != null) {
			task.canceled = true;
		}
		return task;
	}

	@Override
	public synchronized void pauseBPDownload(String url, String params) {
		if (stop(key(url, params)) != null) {
			infos.get(key(url, params)).setDownloadStatus(STATUS_PAUSED);
		}
	}

	/** Stops the download and drops its record and file. */
	@Override
	public void cancelDownload(final String url) {
		final Task task = stop(key(url, null));
		deleteDownload(url, null);
		if (task != null && task.listener != null) {
			post(new Runnable() {
				public void run() {
					task.listener.downloadCanceled(url);
				}
			});
		}
	}

	@Override
	public synchronized boolean deleteDownload(String url, String params) {
		stop(key(url, params));
		LoadInfo loadInfo = infos.remove(key(url, params));
		if (loadInfo == null) {
			return false;
		}
		File f = new File(loadInfo.getSavePath());
		return !f.exists() || f.delete();
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** One connection for one download; the receiver stops when it is canceled. */
	public class Task implements Runnable, Comparable<Task>, BPDownloaderReceiver.IDownloadReceiveListener {
		private final String key, url, params, method;
		private final int priority;
		private final Map<String, String> headers;
		private final IDownloadListener listener;
		private final LoadInfo loadInfo;
		private final DownloadInfo info;
		private volatile boolean canceled;
		private int lastProgress = -1;

		Task(String key, String url, String params, String method, int priority, Map<String, String> headers, IDownloadListener listener, LoadInfo loadInfo, DownloadInfo info) {
			this.key = key;
			this.url = url;
			this.params = params;
			this.method = method;
			this.priority = priority;
			this.headers = headers;
			this.listener = listener;
			this.loadInfo = loadInfo;
			this.info = info;
		}

		public boolean isCanceled() {
			return canceled;
		}

		@Override
		public int compareTo(Task o) {
			return Integer.compare(o.priority, priority);
		}

		@Override
		public void run() {
			boolean ranged = info.getStartPos() > 0;
			BPDownloaderReceiver receiver = new BPDownloaderReceiver(context, info, loadInfo, this, errorHandler);
			receiver.setBindRunable(this);
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				conn.setRequestMethod(method);
				if (headers != null) {
					for (Map.Entry<String, String> h : headers.entrySet()) {
						conn.setRequestProperty(h.getKey(), h.getValue());
					}
				}
				String cookie = context.getSharedPreferences(Commons.SSO_PREFS, Context.MODE_PRIVATE).getString(Commons.SSO_COOKIE, null);
				if (cookie != null) {
					conn.setRequestProperty("Cookie", cookie);
				}
				if (ranged) {
					conn.setRequestProperty("Range", "bytes=" + info.getStartPos() + "-");
				}
				if ("POST".equalsIgnoreCase(method)) {
					byte[] body = params == null ? new byte[0] : params.getBytes("UTF-8");
					conn.setDoOutput(true);
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
				}
				receiver.receive(conn.getResponseCode(), new MPHttpMethod(conn), ranged);
			} catch (IOException e) {
				info.setErrorCode(MPErrorMsgEnum.IOEXCEPTION.code);
				onError(info, MPErrorMsgEnum.getErrorMsg(context, MPErrorMsgEnum.IOEXCEPTION));
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				synchronized (MPDownloadManager.this) {
					if (tasks.get(key) == this) {
						tasks.remove(key);
					}
				}
			}
		}

		@Override
		public void downloading(int len) {
			loadInfo.setCompleteSize(loadInfo.getCompleteSize() + len);
			final long size = loadInfo.getFileSize();
			final int progress = size > 0 ? (int) (100 * loadInfo.getCompleteSize() / size) : 0;
			if (progress != lastProgress && listener != null) {
				lastProgress = progress;
				post(new Runnable() {
					public void run() {
						listener.downloadProgress(url, progress, size);
					}
				});
			}
		}

		@Override
		public void onFinish(DownloadInfo info) {
			loadInfo.setCompleteSize(info.getCompleteSize());
			loadInfo.setDownloadStatus(STATUS_COMPLETE);
			if (listener != null) {
				post(new Runnable() {
					public void run() {
						listener.downloadSuccess(url);
					}
				});
			}
		}

		@Override
		public void onError(final DownloadInfo info, final String errorMsg) {
			loadInfo.setCompleteSize(info.getCompleteSize());
			loadInfo.setDownloadStatus(STATUS_FAILED);
			if (!canceled && listener != null) {
				post(new Runnable() {
					public void run() {
						listener.downloadFailure(url, info.getErrorCode(), errorMsg);
					}
				});
			}
		}

		@Override
		public void onPause(DownloadInfo info) {
			loadInfo.setCompleteSize(info.getCompleteSize());
			loadInfo.setDownloadStatus(STATUS_PAUSED);
		}
	}
}
