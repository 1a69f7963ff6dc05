/* Stand-in for the vendor's mobile framework (com.huawei.mjet): the byte range one connection fetches. */
package com.huawei.mjet.request.download.model;

public class DownloadInfo {
	private final long startPos;
	private long endPos = -1;
	private long completeSize;
	private int errorCode;

	public DownloadInfo(long startPos, long completeSize) {
		this.startPos = startPos;
		this.completeSize = completeSize;
	}

	public long getStartPos() {
		return startPos;
	}

	public long getEndPos() {
		return endPos;
	}

	public void setEndPos(long endPos) {
		this.endPos = endPos;
	}

	public long getCompleteSize() {
		return completeSize;
	}

	public void setCompleteSize(long completeSize) {
		this.completeSize = completeSize;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
