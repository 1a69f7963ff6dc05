/* Stand-in for the vendor's mobile framework (com.huawei.mjet): state of one download (status 1 running, 2 complete, 3 paused, 4 failed). */
package com.huawei.mjet.request.download.model;

public class LoadInfo {
	private String savePath;
	private final int threadCount;
	private long fileSize;
	private long completeSize;
	private int downloadStatus;

	public LoadInfo(String savePath, int threadCount) {
		this.savePath = savePath;
		this.threadCount = threadCount;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getCompleteSize() {
		return completeSize;
	}

	public void setCompleteSize(long completeSize) {
		this.completeSize = completeSize;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}
}
