/*
 * Downloads an app update package, tracks its progress and installs it once it arrives, optionally
 * after an MD5 check. The constructor picks the update URL and starts either a background download
 * shown as a notification or a foreground download with a progress dialog. Download-manager
 * callbacks arrive in downloadListener, which filters by URL and posts messages to
 * downloadHandler; that handler drives the dialog, the retries, the error dialog and the install.
 * Shared fields such as savePath, isSupportBreakpoints, timeout_count and threadPool carry state
 * between retries, so startDownload may run several times on one instance.
 */
package com.huawei.limousine_driver.upgrade;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.Toast;

import com.huawei.mjet.request.INotification;
import com.huawei.mjet.request.MPNotification;
import com.huawei.mjet.request.download.IDownloadListener;
import com.huawei.mjet.request.download.IDownloadManager;
import com.huawei.mjet.request.download.MPDownloadManager;
import com.huawei.mjet.request.download.model.LoadInfo;
import com.huawei.mjet.request.error.IHttpErrorHandler;
import com.huawei.mjet.request.error.MPErrorMsgEnum;
import com.huawei.mjet.request.threadpool.MPPriorityThreadPool;
import com.huawei.mjet.utility.CR;
import com.huawei.mjet.utility.Commons;
import com.huawei.mjet.utility.FileUtils;
import com.huawei.mjet.utility.LogTools;
import com.huawei.mjet.utility.MD5;
import com.huawei.mjet.utility.MPUtils;
import com.huawei.mjet.utility.PackageUtils;
import com.huawei.mjet.utility.ServiceUrl;
import com.huawei.mjet.widget.dialog.IDialog;
import com.huawei.mjet.widget.dialog.IDialogContext;
import com.huawei.mjet.widget.dialog.IProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class MPUpgradeBPDownload {
  private final String TAG = getClass().getSimpleName();
  private Context mainContext;
  private String savePath = "";
  private IDownloadManager downloadManager = null;
  private String downloadUrl = "";
  private IHttpErrorHandler errorHandler = null;

  /**
   * The codes below are the message "what" values that downloadListener posts to downloadHandler.
   */
  private static final int ERROR_CODE = 10002;
  private static final int SUCCEED_CODE = 10001;
  private final int DOWNLOAD_PROGRESS = 10005;
  private static final int TIMEOUT_CODE = 10003;
  private INotification notification;
  private LoadInfo loadInfo = null;
  private int timeout_count = 0;
  private Handler upgradeHandler = null;

  private IProgressDialog downloaddialog = null;
  private IDialog warnningDialog = null;
  private boolean isSupportBreakpoints = true;
  private final String DOWNLOA_MODE_TYPE = "upgrade";

  private MPPriorityThreadPool threadPool = null;
  private String params = null;
  private NotifyCancelReceiver mReceiver;

  /**
   * 进行最小剩余空间缓存
   */
  private int download_free_size = 50 * 1024 * 1024;

  /**
   * Optional flags from the caller; "isBackgroudDownload", "valid" and "clientMD5" are read from
   * it.
   */
  private HashMap<String, String> mFlagMap;

  @SuppressLint("HandlerLeak")
  private Handler downloadHandler = new Handler() {
    public void handleMessage(Message msg) {
      // Every message except progress and timeout closes the dialog first, because success, error
      // and install end the foreground download.
      if (msg.what != DOWNLOAD_PROGRESS && msg.what != TIMEOUT_CODE) {
        dissmissProgressDialog();// stop download progressDialog
      }
      switch (msg.what) {
        case DOWNLOAD_PROGRESS: {
          if (notification != null) {
            notification.updateNotification(msg.arg1);
          }
          // Any progress resets the retry counter, so the three-retry limit only counts timeouts
          // with no progress between them.
          timeout_count = 0;
          if (msg.obj != null) {
            setDialogProgress(msg.arg1);
          }
          break;
        }
        case SUCCEED_CODE: {
          installApk(savePath); // install app
          break;
        }
        case ERROR_CODE: {
          showErrorDialog(mainContext.getString(CR.getStringsId(mainContext, "mjet_update_failure_alert_dialog"))); // show
          // error
          // dialog
          break;
        }
        case TIMEOUT_CODE: {
          // 处理超时情况
          if (timeout_count < 3) { // 重连3次不成功，不再重连
            LogTools.d(TAG, "超时，重连中...");
            startDownload(downloadUrl);
            timeout_count++;
          } else {
            dissmissProgressDialog();// stop download progressDialog
            // 重连3次不成功时，直接报错
            showErrorDialog(mainContext.getString(CR.getStringsId(mainContext,
                "mjet_update_failure_alert_dialog"))); // show error dialog
          }

          break;
        }
      }
    }
  };


  private IDownloadListener downloadListener = new IDownloadListener() {
    @Override
    public void downloadCanceled(String url) {
      // do nothing
    }

    @Override
    public void downloadFailure(String url, int errorCode, String errorMsg) {
      // 判断下载链接是否一致
      if (downloadUrl.equals(url)) {
        LogTools.e(TAG, "[Method:"+"downloadListener]  Upgrade failure errorCode:" + errorCode + ",errorMsg:" + errorMsg);
        // 不支持断点下载
        if (errorCode == MPErrorMsgEnum.NOT_SUPPORT_BREAKPOINT.code) {
          isSupportBreakpoints = false;
          // 删除下载记录，重新执行正常更新流程的下载
          downloadManager.deleteDownload(url, params);
          startDownload(url);
          return;
        } else if (isSupportBreakpoints
            && (errorCode == MPErrorMsgEnum.IOEXCEPTION.code)) {
          sendMessage(TIMEOUT_CODE, errorMsg);
          return;
        }
        sendMessage(ERROR_CODE, errorMsg);
      }
    }

    /**
     * 更新下载进度
     */
    @Override
    public void downloadProgress(String url, int progress, long fileSize) {
      // 进度更新
      if (downloadUrl.equals(url)) {
        // arg1 carries the percentage and obj the total size; the handler only updates the dialog
        // when obj is non-null.
        sendMessage(DOWNLOAD_PROGRESS, progress, Long.valueOf(fileSize));
      }
    }

    @Override
    public void downloadSuccess(String url) {
      if (downloadUrl.equals(url)) {
        sendMessage(SUCCEED_CODE, "");
      }
      // The pool is discarded even when the URL doesn't match, so a later startDownload will build
      // and register a new one.
      threadPool.destory();
      threadPool = null;
    }
  };

  public MPUpgradeBPDownload(Context context, Handler handler, HashMap<String, String> flagMap, IHttpErrorHandler errorHandler, boolean isDownLoadW3) {
    mainContext = context;
    this.errorHandler = errorHandler;
    upgradeHandler = handler;
    // Runs before mFlagMap is assigned but after errorHandler, so the manager receives the
    // caller's error handler.
    initBkDownloadManager(mainContext);
    mFlagMap = flagMap;
    // 根据flag判断下载移动限适应的要么是w3地址，要么是外网的地址

    if (isDownLoadW3) {      //下载w3的升级移动限
      downloadUrl = ServiceUrl.getW3UpdateUrl(context);
    } else {
      downloadUrl = Commons.getAppUpdateUrl(context);
    }


    if (!downloadUrl.equals("")) {
      // Background mode needs the flag present and parsing to true; any other value, or a null
      // map, falls through to the dialog download.
      if (flagMap != null && (flagMap.get("isBackgroudDownload") != null && Boolean.valueOf(flagMap.get("isBackgroudDownload")))) {
        mReceiver = new NotifyCancelReceiver();
        notification = getNotification(context);
        notification.showNotification(null, null, null);
        IntentFilter filter = new IntentFilter();
        filter.addAction("notify_download_cance_click");
        // The receiver listens for the same action string that NotifyCancelReceiver checks,
        // letting a notification click cancel the download.
        context.registerReceiver(mReceiver, filter);
        startDownload(downloadUrl);
      } else {
        startDownloadWithDialog(downloadUrl);
      }
      LogTools.d(TAG, "[Method:"+"MPUpgradeBPDownload]  downloadUrl:" + downloadUrl);
    } else {
      LogTools.e(TAG, "[Method:"+"MPUpgradeBPDownload]  downloadUrl is null...");
      Toast.makeText(context, context.getResources().getString(CR.getStringsId(context, "mjet_update_url_null")), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * get instance of notification
   */
  private INotification getNotification(Context context) {
    // Reuses the existing notification so progress updates and cancellation act on the one shown
    // in the constructor.
    return notification == null ? new MPNotification(context) : notification;
  }

  private void initBkDownloadManager(Context context) {
    downloadManager = MPDownloadManager.getInstance();
    downloadManager.setContext(context);
    // The manager is a shared singleton, so these settings apply to every user of it, not just
    // this download.
    downloadManager.setThreadCount(2);
    downloadManager.setHttpErrorHandler(errorHandler);
  }

  protected final void startDownloadWithDialog(String url) {
    // The download starts before the dialog is built, so the dialog's first progress and title
    // come from whatever record already exists for the URL.
    startDownload(url);
    showProgressDialog(mainContext);
  }

  protected final void startDownload(String url) {
    // The pool survives retries and is only rebuilt after downloadSuccess has discarded it.
    if (threadPool == null) {
      threadPool = new MPPriorityThreadPool(2, 2, 0L, TimeUnit.SECONDS);
      // set thread pool
      downloadManager.setThreadPool(threadPool);
    }
    // A saved record supplies the earlier file path so a resumed download keeps writing into the
    // same file; otherwise a new timestamped path is built.
    loadInfo = downloadManager.getDownloadInfo(url, params);
    if (loadInfo != null) {
      savePath = loadInfo.getSavePath();
    }
    savePath = savePath.equals("") ? getDownloadSavePath(mainContext) : savePath;
    // 判断剩余空间是否够用
    if (FileUtils.getFreeBytes(savePath) > download_free_size) {
      if (!isSupportBreakpoints) {//不支持断点续传
        downloadManager.startDownload(url, "POST", savePath, DOWNLOA_MODE_TYPE, downloadListener);
      } else if (isSupportBreakpoints && downloadManager != null) {//支持断点续传
        // A record with status 2 is removed before the breakpoint download starts again from
        // offset 0.
        if (isDownloaded(loadInfo)) {
          boolean isDeleted = downloadManager.deleteDownload(downloadUrl, params);
          if (!isDeleted) {
            LogTools.e(TAG, "[Method:"+"startDownload]  Failed to delete the file of " + savePath);
          }
        }
        downloadManager.startBPDownload(url, params, "POST", 0, savePath, null, downloadListener);
      }
    } else {
      Toast.makeText(mainContext, CR.getStringsId(mainContext, "mjet_not_space"), Toast.LENGTH_SHORT).show();
    }
  }

  // ********************
  // 暂停下载
  // *********************

  protected final void pauseDownload() {
    if (downloadManager != null && !downloadUrl.equals("")) {
      downloadManager.pauseBPDownload(downloadUrl, params);
    }
  }

  /**
   * judge is download completed
   * @param loadInfo
   * @return
   */
  private boolean isDownloaded(LoadInfo loadInfo) {
    // Returns false when there is no record, so a first-time download never triggers the delete in
    // startDownload.
    if (loadInfo != null) {
      return loadInfo.getDownloadStatus() == 2;
    }
    return false;
  }

  /**
   * download .apk save path:
   * external_storage/package_name/Download/timestamp.apk
   * 
   * @param context
   * @return
   */
  private String getDownloadSavePath(Context context) {
    String savePath = "";
    // With external storage mounted the file goes under the package's Downloads folder; otherwise
    // it goes to internal files with mode 666 so the installer can read it.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      savePath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append(context.getPackageName())
          .append(File.separator).append(Environment.DIRECTORY_DOWNLOADS).append(File.separator).append(getSaveFileName(downloadUrl)).toString();
    } else {
      savePath = context.getFilesDir() + File.separator + getSaveFileName(downloadUrl);
      FileUtils.chmodFile(savePath, "666");
    }
    return savePath;
  }

  /**
   * get save name
   */
  private String getSaveFileName(String downloadUrl) {
    // The name is only the current time in milliseconds plus ".apk", so each fresh path is
    // distinct.
    return System.currentTimeMillis() + ".apk";
  }

  /**
   * 获取下载进度
   */
  private int getDownloadedProgress() {
    int progress = 0;
    if (downloadManager != null) {
      LoadInfo loadInfo = downloadManager.getDownloadInfo(downloadUrl, params);
      if (loadInfo != null && loadInfo.getFileSize() > 0) {
        // Integer percentage of the stored record, for example 512 of 2048 bytes gives 25; a
        // missing record or zero size gives 0.
        progress = (int) (100 * loadInfo.getCompleteSize() / loadInfo.getFileSize());
      }
    }
    return progress;
  }

  protected void showProgressDialog(Context context) {
    initProgressDialog(context, getDownloadedProgress());// get download progress
    setProgressDialogMessage(getFileSize());// set download progress
  }

  // 返回文件大小
  private long getFileSize() {
    LoadInfo loadInfo = downloadManager.getDownloadInfo(downloadUrl, params);
    long fileSize = 0;
    if (loadInfo != null) {
      fileSize = loadInfo.getFileSize();
    }
    return fileSize;
  }
  /**
   * init progress dialog
   * 
   * @param context
   * @param initProgress
   */
  protected void initProgressDialog(Context context, int initProgress) {
    // Only builds the dialog when the context passes the validity check, and casts it to
    // IDialogContext to reach the dialog factory.
    if (MPUtils.checkContextIsValid(mainContext)) {
      // create dialog
      downloaddialog = ((IDialogContext) mainContext).getDialogFactory().createMJetProgressDialog(mainContext, 11);

      // set dialog cancel button
      downloaddialog.setMiddleButton(mainContext.getText(CR.getStringsId(mainContext, "mjet_alert_dialog_cancel")), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // cancel download
          dialog.dismiss();
          // Cancel pauses rather than deletes, so the breakpoint record remains for a later
          // resume, and the upgrade handler is told the user gave up.
          pauseDownload();
          if (upgradeHandler != null) {
            upgradeHandler.sendEmptyMessage(MPUpgradeManager.UPGRADE_CANCEL);
          }
        }
      });
      // set dialog progress
      downloaddialog.setProgress(initProgress);
      downloaddialog.setCancelable(false);
      downloaddialog.setCanceledOnTouchOutside(false);
      downloaddialog.show();
    }
  }

  /**
   * 设置下载进度
   * 
   * @param fileSize
   */
  protected void setProgressDialogMessage(long fileSize) {
    if (downloaddialog != null && mainContext != null) {
      CharSequence normalMsg = mainContext.getText(CR.getStringsId(mainContext, "mjet_version_download"));
      // 下载提示
      if (fileSize > 0) {
        downloaddialog.setTitleText(normalMsg + "(" + formatFileSize(fileSize) + ")");
      } else {
        downloaddialog.setTitleText(normalMsg);
      }
    }
  }

  /**
   * dissmiss progress dialog
   */
  protected void dissmissProgressDialog() {
    if (downloaddialog != null) {
      downloaddialog.dismiss();
    }
  }

  protected void setDialogProgress(int progress) {
    if (downloaddialog != null) {
      // The total size is usually unknown when the dialog opens, so the title is refreshed once
      // the first percent arrives.
      if (progress == 1) {
        // 进度为1时设置下载总字节大小
        setProgressDialogMessage(getFileSize());
      }
      downloaddialog.setProgress(progress);
    }
  }

  /**
   * 格式化下载文件大小
   * 
   * @param fileLength
   * @return
   */
  public static String formatFileSize(long fileLength) {
    String fileSizeString = "";
    DecimalFormat df = new DecimalFormat("#");
    DecimalFormat bigNumDf = new DecimalFormat("0.00");
    // Sizes use 1024 steps: 0 gives "", 500 gives "500B", 2048 gives "2K" and 5,242,880 gives
    // "5.00M"; only M and G keep two decimals.
    if (fileLength < 1) {
      fileSizeString = "";
    } else if (fileLength < 1024) {
      fileSizeString = df.format(fileLength) + "B";
    } else if (fileLength < 1024 * 1024) {
      fileSizeString = df.format(fileLength / 1024.0) + "K";
    } else if (fileLength < 1024 * 1024 * 1024) {
      fileSizeString = bigNumDf.format(fileLength / (1024.0 * 1024.0)) + "M";
    } else {
      fileSizeString = bigNumDf.format(fileLength / (1024.0 * 1024.0 * 1024.0)) + "G";
    }
    return fileSizeString;
  }

  private void installApk(String savePath) {
    File apkfile = new File(savePath);
    // A missing file shows the same failure dialog as a download error, which offers to retry.
    if (!apkfile.exists()) {
      LogTools.e(TAG, "[Method:"+"installApk]  File not found,Please check file is exits:" + savePath);
      showErrorDialog(mainContext.getString(CR.getStringsId(mainContext, "mjet_update_failure_alert_dialog"))); 
      return;
    }
    // 增加安装包签名的判断
    checkAndInstallPackage(apkfile);
  }

  private void checkAndInstallPackage(File apkfile) {
    // Without flags the package installs unchecked; with flags, only "valid" equal to 1 forces the
    // MD5 comparison.
    if (mFlagMap == null) {
      PackageUtils.installPackage(mainContext, apkfile);
    } else {
      int valid = 0;
      if (mFlagMap.get("valid") != null) {
        // A non-numeric "valid" value makes parseInt throw NumberFormatException.
        valid = Integer.parseInt(mFlagMap.get("valid"));
      }
      if (valid == 1) { // 标记为1时，计算本地md5并与服务器的MD5进行比较
        String clientMD5 = mFlagMap.get("clientMD5");
        // A missing clientMD5 counts as a mismatch, so the package is not installed and a security
        // toast is shown.
        if (!TextUtils.isEmpty(clientMD5) && isSameMD5(clientMD5, apkfile) ) {
          PackageUtils.installPackage(mainContext, apkfile);
        } else {
          Toast.makeText(mainContext, mainContext.getString(CR.getStringsId(mainContext, "mjet_client_security_risks")), Toast.LENGTH_SHORT).show();
        }
      } else {
        PackageUtils.installPackage(mainContext, apkfile);
      }
    }
  }

  private boolean isSameMD5(String clientMD5, File apkFile) {
    InputStream fis = null;
    String apkMD5 = "";
    try {
      fis = new FileInputStream(apkFile);
      apkMD5 = MD5.md5sum(fis);
      LogTools.i("apkMD5", apkMD5);
      // A null checksum or any difference from clientMD5 returns false; a missing file also ends
      // in false after logging.
      if (apkMD5 != null && apkMD5.equals(clientMD5)) {
        return true;
      } else {
        return false;
      }
    } catch (FileNotFoundException e) {
      LogTools.e(e);
    } finally {
      Commons.closeInputStream(fis);
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return false;
  }

  private void sendMessage(int what, Object obj) {
    Message msg = new Message();
    msg.what = what;
    msg.obj = obj;
    downloadHandler.sendMessage(msg);
  }

  /**
   * Used only for progress, where arg1 is the percentage and obj the file size.
   */
  private void sendMessage(int what, int arg1, Object obj) {
    Message msg = new Message();
    msg.what = what;
    msg.obj = obj;
    msg.arg1 = arg1;
    downloadHandler.sendMessage(msg);
  }

  /**
   * show error dialog
   * 
   * @param errorMsg
   */
  protected void showErrorDialog(String errorMsg) {
    if (MPUtils.checkContextIsValid(mainContext)) {
      // The dialog is built once and then reused, so later calls show it again with the first
      // error text and buttons.
      if (warnningDialog == null) {
        warnningDialog = ((IDialogContext) mainContext).getDialogFactory().createMJetDialog(mainContext);
        warnningDialog.setTitleText(mainContext.getString(CR.getStringsId(mainContext, "mjet_client_download_failed")));
        warnningDialog.setBodyText(errorMsg);
        warnningDialog.getBodyTextView().setMovementMethod(LinkMovementMethod.getInstance());
        warnningDialog.setLeftButton(mainContext.getString(CR.getStringsId(mainContext, "mjet_alert_dialog_cancel")), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
            if (upgradeHandler != null) {
              upgradeHandler.sendEmptyMessage(MPUpgradeManager.UPGRADE_CANCEL);
            }
          }
        });
        warnningDialog.setRightButton(mainContext.getString(CR.getStringsId(mainContext, "mjet_resume_update")), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
            // Retrying always reopens the progress dialog, even when the first download ran in the
            // background.
            startDownloadWithDialog(downloadUrl);
          }
        });
        warnningDialog.setCancelable(false);
      }
      warnningDialog.show();
    }
  }

  /**
   * notify cancel broadcast receiver
   */
  private class NotifyCancelReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("notify_download_cance_click".equals(action)) {
        // Cancels by URL only and then removes the notification taken from getNotification.
        downloadManager.cancelDownload(downloadUrl);
        getNotification(mainContext).cancelNotification();
      }
    }
  }
}
