/*
 * Receives the HTTP response for one segment of a resumable download and writes its body into the
 * local file, starting at the segment's start offset. receiveBPDownloadResult checks the state and
 * save path, takes the file size from the headers, sets the end offset for single-thread downloads
 * and saves the SSO cookie. It then hands off to dealDownloadResult, which opens the stream for
 * writeToLocalFile to copy chunk by chunk. The running byte counter mCompleteSize is shared by
 * these steps and copied back into info before the finish, error and pause callbacks.
 */
package com.huawei.mjet.request.download.breakpoints.receiver;

import android.content.Context;

import com.huawei.mjet.request.download.model.DownloadInfo;
import com.huawei.mjet.request.download.model.LoadInfo;
import com.huawei.mjet.request.error.IHttpErrorHandler;
import com.huawei.mjet.request.error.MPErrorMsgEnum;
import com.huawei.mjet.request.method.MPHttpMethod;
import com.huawei.mjet.request.receiver.MPHttpResult;
import com.huawei.mjet.utility.Commons;
import com.huawei.mjet.utility.FileUtils;
import com.huawei.mjet.utility.LogTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;

public class BPDownloaderReceiver extends AbsBPDownloadReceiver {
    /**
     * Uses the runtime class, so subclasses log under their own name.
     */
    private final String LOG_TAG = this.getClass().getSimpleName();

    protected Context context;
    protected DownloadInfo info;
    protected LoadInfo loadInfo;
    
    protected long mCompleteSize;

    protected IDownloadReceiveListener mReceiveListener;

    public BPDownloaderReceiver(Context context, DownloadInfo info,
            LoadInfo loadInfo, IDownloadReceiveListener listener, IHttpErrorHandler errorInterface) {
        super(context,errorInterface);
        this.context = context;
        this.info = info;
        this.loadInfo = loadInfo;
        // Starts from the bytes already recorded for this segment, so a resumed download keeps
        // counting from earlier progress.
        this.mCompleteSize = info.getCompleteSize();
        this.mReceiveListener = listener;
    }

    @Override
    protected MPHttpResult receiveBPDownloadResult(MPHttpMethod method, MPHttpResult result) {
        if (method != null) {

            // The bound runnable is needed later for the pause and cancel checks, so it must exist
            // before any bytes are read.
            if (info == null || loadInfo == null || getBindRunable() == null) {
                LogTools.e(LOG_TAG,
                        "[Method:writeToFile]  info or loadInfo or runable is null...");
                failedDownload(MPErrorMsgEnum.UNKNOW_EXCEPTION.code,MPErrorMsgEnum.getErrorMsg(getContext(), MPErrorMsgEnum.UNKNOW_EXCEPTION));
                return result;
            }
            
            if (loadInfo.getSavePath() == null
                    || "".equals(loadInfo.getSavePath())) {
                LogTools.e(LOG_TAG,
                        "[Method:writeToFile]  savepath is null ...");
				failedDownload(MPErrorMsgEnum.DOWNLOAD_SAVE_PATH_IS_NULL.code,MPErrorMsgEnum.getErrorMsg(getContext(), MPErrorMsgEnum.DOWNLOAD_SAVE_PATH_IS_NULL));
                return result;
            }

            // Runs before writeToLocalFile reads loadInfo.getSavePath().
            dealFileSavePath(loadInfo,method.getHeaderFields());
            long netFileSize = getFileSize(method.getHeaderFields());
            // The size reported by the server replaces the stored size whenever the two differ.
            if (netFileSize != loadInfo.getFileSize()){
            	loadInfo.setFileSize(netFileSize);
            }
            
            //多线程下载，不能对每个线程线程info设置endPos 否则会造成线程间的全文件覆盖
            //单进程下完整下载时，需要设置endPos
            if (loadInfo.getThreadCount() == 1){
            	// With startPos 0 this makes the range limit in isStreamOutOfRange equal the full
            	// network file size.
            	info.setEndPos(netFileSize);
            }

            //将sso返回头信息保存后续使用 	
            Commons.saveSSOCookie(getContext(), method);

            result = dealDownloadResult(method, result);
        }
        return result;
    }

    /**
     * getInputStream failures are caught here; writeToLocalFile reports its own I/O errors. A
     * failure while closing the stream is also reported through failedDownload, even if
     * finishDownload has already run.
     */
    protected MPHttpResult dealDownloadResult(MPHttpMethod method, MPHttpResult result){
        InputStream stream = null;
        try {
            LogTools.p(LOG_TAG,
                    "[Method:receiveDownloadResult]  This service support breakpoint download..");
            stream = method.getInputStream();
            writeToLocalFile(stream, loadInfo.getSavePath(), info.getStartPos(),
                    info.getEndPos());
        } catch (IOException e) {
            LogTools.e(LOG_TAG, e.getMessage(), e);

            failedDownload(MPErrorMsgEnum.IOEXCEPTION.code,MPErrorMsgEnum.getErrorMsg(context, MPErrorMsgEnum.IOEXCEPTION));
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                LogTools.e(LOG_TAG, e.getMessage(), e);
                failedDownload(MPErrorMsgEnum.IOEXCEPTION.code,MPErrorMsgEnum.getErrorMsg(context, MPErrorMsgEnum.IOEXCEPTION));
            }
        }
        // The result is returned unchanged; the outcome reaches the caller only through the
        // listener callbacks.
        return result;
    }

    @Override
	protected void onRequestError(int errorCode, String errorMsg) {
		failedDownload(errorCode, errorMsg);
	}

    /**
     * 把流写入文件
     * 
     * @param path
     *            文件保存路径
     * @param stream
     *            输入流
     * @param startPos
     *            起始位置
     * @param endPos
     *            结束位置
     * @throws IOException
     */
    protected void writeToLocalFile( InputStream stream, String path, long startPos,
            long endPos) throws IOException {
        // 创建一个空文件
        RandomAccessFile rdf = null;

        try {
            File file = getFileOfPath(path);

            // In mode "rwd" every write to the file content is stored synchronously before write
            // returns.
            rdf = new RandomAccessFile(file, "rwd");

            // Seeking to this segment's start lets several segments write to separate regions of
            // one file.
            rdf.seek(startPos);
            LogTools
                    .p(LOG_TAG,
                            "[Method:writeToFile]  seek file position:"
                                    + startPos + " start to write...");

            byte[] buffer = new byte[64 * 1024];;
            int len = -1;

            while ((len = stream.read(buffer)) != -1) {
                // A pause stops the loop, but finishDownload still runs afterwards; it does
                // nothing then because the runnable is canceled.
                if (isDownloadPaused()){
                    break;
                }

                // 超出范围时已报错，不再通知完成
                if (isStreamOutOfRange()){
                    return;
                }

                rdf.write(buffer, 0, len);

                countProgress(len);
            }
            // Also reached after a pause break, where the cancel check in finishDownload
            // suppresses onFinish.
            finishDownload();
        } catch (IOException e) {
            LogTools.e(LOG_TAG, "[Method:writeToFile] " + e);
            failedDownload(MPErrorMsgEnum.IOEXCEPTION.code,MPErrorMsgEnum.getErrorMsg(getContext(), MPErrorMsgEnum.IOEXCEPTION));
        } finally {
            try {
                if (rdf != null)
                    rdf.close();
            } catch (IOException e) {
            	LogTools.e(LOG_TAG, e.getMessage(),e);
            	failedDownload(MPErrorMsgEnum.IOEXCEPTION.code,MPErrorMsgEnum.getErrorMsg(getContext(), MPErrorMsgEnum.IOEXCEPTION));
            }
        }
    }
    
    protected IDownloadReceiveListener getDownloadReceiveListener(){
    	return this.mReceiveListener;
    }
    
    protected boolean isStreamOutOfRange(){
    	// The limit is the segment length plus the completeSize stored when the segment started.
    	// For example, with startPos 1000, endPos 2000 and completeSize 300, the limit is 1300.
    	// mCompleteSize starts at 300, so the check fails only after 1000 bytes have been counted.
    	boolean bresult = mCompleteSize >= (info.getEndPos() - info.getStartPos() + info.getCompleteSize()) ? true : false;
    	if (bresult){
    		LogTools.e(LOG_TAG, "[Method:isStreamOutOfRange]  comleteSize is more than need...mCompleteSize:" + mCompleteSize + ",needSize:" + (info.getEndPos() - info.getStartPos() + info.getCompleteSize()));
    		failedDownload(MPErrorMsgEnum.SERVER_EXCEPTION.code, MPErrorMsgEnum.getErrorMsg(getContext(), MPErrorMsgEnum.SERVER_EXCEPTION));
    	}
    	return bresult;
    }
    
    @Override
    protected boolean isContentRangeCorrect(Map<String, List<String>> headMap) {
    	boolean result = true;
    	// For a single thread only the start offset is compared. For example, startPos 500 gives
    	// "500-", and the header "bytes 500-999/2000" becomes "500-999/2000", which passes the
    	// check.
    	if (loadInfo != null && loadInfo.getThreadCount() == 1){
    		//当单进程，单线程完整下载时
    		String contentRange = getContentRange(headMap).replace("bytes ", "");
    		//只考虑起始位置，因为结束位置有可能是未知号用'-'表示（单进程单线程场景下会出现，为了能够完整下载文件，此时不判断结束位置值）
    		String expectRange = info.getStartPos() + "-";
    		LogTools.p(LOG_TAG,"[Method:isContentRangeCorrect] contentRange:" + contentRange + ",expectStartPos:" + expectRange);
    		if (!contentRange.startsWith(expectRange)){
    			LogTools.e(LOG_TAG, "[Method:isContentRangeCorrect] server return contentRange is occur error,contentRange:" + contentRange);
    			result = false;
    		}
    	}else{
    		// Multi-thread segments use the base class check, which can compare against
    		// getExpectContentRange.
    		result = super.isContentRangeCorrect(headMap);
    	}
		return result;
	}

    protected void finishDownload() {
    	// Equivalent to "no runnable, or a runnable that is not canceled".
    	if (getBindRunable() == null || (getBindRunable() != null && !getBindRunable().isCanceled())) {
            LogTools.p(LOG_TAG,
                    "[Method:writeToFile]  download over.....Is finish? ");

            if (info != null) {
                if (mReceiveListener != null) {
                	// completeSize is written back only when a listener exists to receive it.
                	info.setCompleteSize(mCompleteSize);
                    mReceiveListener.onFinish(info);
                }else{
                    LogTools.e(LOG_TAG,"[Method:finishDownload]  mReceiveListener is null,Please set ReceiveListener on Construct..");
                }
            }
        }
    }

    /**
     * The listener receives the length of each chunk, not the running total.
     */
    protected final void countProgress(int len) {
    	mCompleteSize = mCompleteSize + len;

        if (mReceiveListener != null) {
            mReceiveListener.downloading(len);
        }
    }

    /**
     * Does nothing when info is null; otherwise it stores the counter and the error code on info
     * before notifying the listener.
     */
    protected final void failedDownload(int errorCode, String errorMsg) {
        if (info != null) {
        	info.setCompleteSize(mCompleteSize);
        	
        	info.setErrorCode(errorCode);
            if (mReceiveListener != null) {
            	mReceiveListener.onError(info, errorMsg);
            }else{
                LogTools.e(LOG_TAG,"[Method:failedDownload]  mReceiveListener is null,Please set ReceiveListener on Construct..");
            }
        }
    }

    protected final void downloadPaused() {
    	info.setCompleteSize(mCompleteSize);
    		
        LogTools.p(LOG_TAG,"[Method:writeToFile]  pause download,and completeSize:" + mCompleteSize);
        if (mReceiveListener != null) {
            mReceiveListener.onPause(info);
        }

    }

    /**
     * Checking has a side effect: each true result calls downloadPaused, so every call that finds
     * the runnable canceled sends onPause again.
     */
    protected final boolean isDownloadPaused() {
    	boolean result = getBindRunable() != null && getBindRunable().isCanceled();
    	if (result){
    		downloadPaused();
        }
        return result;
    }

    /**
     * A new file is created with mode 644. An existing file is opened as it is, so bytes written
     * by earlier runs or other segments stay in place.
     */
    private File getFileOfPath(String savePath) throws IOException {
        File f = new File(savePath);

        // 如果文件不存在，新建一个
        if (!f.exists()) {
            FileUtils.createFile(savePath);
            
            FileUtils.chmodFile(f.getAbsolutePath(), "644");
        }
        
        return f;
    }

    /**
     * onFinish, onError and onPause all receive the same info object with its completeSize already
     * updated.
     */
    public interface IDownloadReceiveListener {
        /**
         * 下载完成
         */
        void onFinish(DownloadInfo info);

        /**
         * 下载出错
         */
        void onError(DownloadInfo info, String errorMsg);

        /**
         * 正在下载
         */
        void downloading(int len);

        /**
         * 下载暂停
         */
        void onPause(DownloadInfo info);
    }

	@Override
	protected String getExpectContentRange() {
		// Produces "start-end", for example "0-1023" when startPos is 0 and endPos is 1023.
		return info.getStartPos() + "-" + info.getEndPos();
	}

}
