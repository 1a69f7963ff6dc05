/*
 * Runs the client's upgrade check and the prompt that follows it. checkUpgrade stores the context
 * and callback, then passes the current version name to UpgradeUtilities.AsyncUpgradeContent with
 * this object as listener. The listener methods arrive on the main thread and either end the check
 * through UpgradeCallback.checkfinished or build and show the update dialog. The dialog's buttons
 * either finish the check or start a download through downloadNewClient, and report to
 * upgradeHandler when one is set. mContext and callback are read by every later step, so
 * checkUpgrade must run before the dialog or the version comparison use them.
 */
package com.huawei.limousine_driver.upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.util.Common;
import com.huawei.limousine_driver.util.IRequestListener;
import com.huawei.mjet.request.error.IHttpErrorHandler;
import com.huawei.mjet.system.AppConfiguration;
import com.huawei.mjet.utility.CR;
import com.huawei.mjet.utility.MPUtils;
import com.huawei.mjet.utility.NetworkUtils;
import com.huawei.mjet.widget.dialog.IDialog;
import com.huawei.mjet.widget.dialog.IDialogContext;

import java.util.HashMap;

public class MPUpgradeManager implements IRequestListener {

    /**
     * 客户端不需要升级
     */
    public static final int CLIENT_UPGRADE_NONE = 1048577;

    /**
     * 客户端需要升级
     */
    public static final int NEW_CLIENT_UPGRADE = 1048578;

    /**
     * 升级成功
     */
    public static final int UPGRADE_SUCCESS = 1048579;

    /**
     * 取消升级
     */
    public static final int UPGRADE_CANCEL = 1048581;

    /**
     * 开始升级
     */
    public static final int UPGRADE_START = 1048582;

    /**
     * 单例模式
     */
    private static volatile MPUpgradeManager manager = null;

    /**
     * Context对象
     */
    private Context mContext = null;

    /**
     * 升级回调对象
     */
    private UpgradeCallback callback = null;

    /**
     * 控制是否在软件已经为最新的时候给出"已经是最新版本"的提示,默认显示
     */
    private boolean isShowResultToast = true;

    /**
     * 外部传入的升级handler
     */
    private Handler upgradeHandler = null;

    /**
     * 默认处理handler
     */
    private Handler defaultUpgradeHandler = new Handler() {
        // Handles the message codes declared above. The field uses the no-argument Handler
        // constructor, so it is bound to the Looper of the thread that first calls getInstance,
        // and that thread must have one.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case CLIENT_UPGRADE_NONE:
                    MPUpgradeManager.this.showTipsForNoneUpgrade();
                    if (upgradeHandler != null) {
                        // Tells the outside handler that the check ended with nothing to install;
                        // the toast above appears only while isShowResultToast is true.
                        upgradeHandler.sendEmptyMessage(UPGRADE_SUCCESS);
                    }
                    break;
                case NEW_CLIENT_UPGRADE:
                    // A message whose obj is not a HashMap is ignored, so no dialog appears for
                    // it.
                    if (msg.obj instanceof HashMap) {
                        HashMap<String, String> resultMap = (HashMap<String, String>)msg.obj;
                        IDialog dialog = createUpdateClientDialog(resultMap);
                        // createUpdateClientDialog returns null when the stored context fails
                        // MPUtils.checkContextIsValid.
                        if (dialog != null) {
                            dialog.show();
                        }
                    }
                    break;
                case UPGRADE_CANCEL:
                    if (callback != null) {
                        callback.checkfinished();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 单例模式
     * @return 返回对象
     */
    public static MPUpgradeManager getInstance() {
        // Double-checked locking: the volatile field lets callers skip the lock once the instance
        // exists, and the second test inside the lock stops two threads from each creating one.
        if (manager == null) {
            synchronized (MPUpgradeManager.class) {
                if (manager == null) {
                    manager = new MPUpgradeManager();
                }
            }
        }
        return manager;
    }

    /**
     * 下载W3客户端接口
     * @param _context Context
     * @param handler Handler对象
     * @param resultMap Map对象，包含增量包等相关信息
     * @param errorHandler 回掉函数
     */
    public void downloadW3Client(Context _context, Handler handler, HashMap<String, String> resultMap, IHttpErrorHandler errorHandler) {
        this.downloadNewClient(_context, handler, resultMap, errorHandler, true);
    }

    /**
     * 下载客户端接口
     * @param _context Context
     * @param handler Handler对象
     * @param resultMap Map对象，包含增量包等相关信息
     */
    public void downloadNewClient(Context _context, Handler handler, HashMap<String, String> resultMap) {
        this.downloadNewClient(_context, handler, resultMap, null, false);
    }

    /**
     * 下载客户端接口
     * @param _context Context
     * @param handler Handler对象
     * @param resultMap Map对象，包含增量包等相关信息
     * @param errorHandler 错误回调函数
     * @param isW3 是否为W3客户端下载
     */
    public void downloadNewClient(Context _context, Handler handler, HashMap<String, String> resultMap,
                                  IHttpErrorHandler errorHandler, boolean isW3) {
        // The download is driven by constructing MPUpgradeBPDownload; the new object is not stored
        // here.
        new MPUpgradeBPDownload(_context, handler, resultMap, errorHandler, isW3);
    }

    /**
     * 版本升级检测
     * @param context 上下文
     * @param fun 回调函数
     */
    public void checkUpgrade(Context context, UpgradeCallback fun) {
        // The listener methods, the dialog and showTipsForNoneUpgrade all read these two fields,
        // so a second call replaces the context and callback used by a check still pending.
        mContext = context;
        callback = fun;
        String Version = AppConfiguration.getInstance().getVersionName(mContext);
        // Returns at once; the result comes back later on the main thread through onSuccess,
        // onError or onException.
        UpgradeUtilities.AsyncUpgradeContent(mContext, MyApplication.getInstance().getUpgradeUrl(), Version, this);
    }

    /**
     * 更新不可用时候的业务处理
     */
    protected void showTipsForNoneUpgrade() {
        if (isShowResultToast) {
            Toast.makeText(mContext, CR.getStringsId(mContext, "mjet_renew_download_alert"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 创建新客户端更新弹出对话框
     * @return IDialog对象
     */
    public IDialog createUpdateClientDialog(final HashMap<String, String> resultMap) {
        IDialog dialog = null;
        // IDialog对象的上下文
        if (MPUtils.checkContextIsValid(mContext)) {
            // 创建IDialog对象
            dialog = ((IDialogContext)mContext).getDialogFactory().createMJetDialog(mContext);
            // 设置弹框对象的相关属性
            dialog.setTitleText(mContext.getString(CR.getStringsId(mContext, "mjet_version_alert_title")));
            // A missing or empty updateInfo falls back to the default alert text, so the body is
            // never blank.
            String dialogBodyText = "";
            if (resultMap.containsKey("updateInfo")) {
                dialogBodyText = resultMap.get("updateInfo");
            }
            // 如果返回的信息不为空，则显示，否则显示默认提示
            dialog.setBodyText(dialogBodyText == null || "".equals(dialogBodyText) ? mContext.getString(CR.getStringsId(mContext, "mjet_version_alert_dialog")) : dialogBodyText);
            // 显示左右两个按钮
            dialog.setBottomVisibility(View.VISIBLE);
            //设置弹出框不可通过返回键取消
            dialog.setCancelable(false);
            //设置弹出框不可点击框外
            dialog.setCanceledOnTouchOutside(false);
            dialog.setLeftButton(mContext.getString(CR.getStringsId(mContext, "mjet_alert_update_cancel")),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling ends the check for the caller and also reports
                            // UPGRADE_CANCEL when an outside handler is set.
                            dialog.dismiss();
                            if (callback != null) {
                                callback.checkfinished();
                            }
                            if (upgradeHandler != null) {
                                upgradeHandler.sendEmptyMessage(UPGRADE_CANCEL);
                            }
                        }
                    });
            dialog.setRightButton(mContext.getString(CR.getStringsId(mContext, "mjet_alert_update_ok")),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // When NetworkUtils.getAlertOfNetWork returns false nothing more
                            // happens: the dialog is already dismissed and checkfinished is not
                            // called on this path.
                            if (NetworkUtils.getAlertOfNetWork(mContext)) {
                                downloadNewClient(mContext, upgradeHandler, resultMap);
                                if (upgradeHandler != null) {
                                    // UPGRADE_START is sent only when the map flags a background
                                    // download; the map built in onSuccess sets the flag to
                                    // "false", so that path never sends it.
                                    if (resultMap.get("isBackgroudDownload") != null
                                            && Boolean.valueOf(resultMap.get("isBackgroudDownload"))) {
                                        upgradeHandler.sendEmptyMessage(UPGRADE_START);
                                    }
                                }
                            }
                        }
                    });
        }
        return dialog;
    }

    /**
     * 判断版本是否需要更新
     * @param Version 服务器返回版本
     * @return boolean 是否需要更新
     */
    public boolean checkVersionNeedUpdate(String Version) {
        // Example: a server value of "2.1" against a current "2.0" returns true; "2.0", or a value
        // Common.isNull accepts, returns false. The test is plain string equality, so any
        // different string, even an older version, counts as needing an update.
        String currentVersion = AppConfiguration.getInstance().getVersionName(mContext);
        boolean isNeedUpdate = true;
        if (Common.isNull(Version) || Version.equals(currentVersion)) {
            isNeedUpdate = false;
        }
        return isNeedUpdate;
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onSuccess(String content) {
        // content is the MS_LATEST_VERSION header value from UpgradeUtilities.getUpgradeContent; a
        // value of "1", or one Common.isNull accepts, ends the check without a dialog.
        if (Common.isNull(content) || "1".equals(content)) {
            // 检测完成
            if (callback != null) {
                callback.checkfinished();
            }
        } else {
            // 拼装更新信息
            HashMap<String, String> resultMap = new HashMap<String, String>();
            resultMap.put("isBackgroudDownload", "false");
            resultMap.put("updateInfo", mContext.
                getString(CR.getStringsId(mContext, "mjet_version_alert_dialog")));
            IDialog dialog = createUpdateClientDialog(resultMap);
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    @Override
    public void onError(String result) {
        // 检测完成
        if (callback != null) {
            // Reached for non-200 replies, request exceptions and a missing header alike, because
            // UpgradeUtilities turns each of these into a string containing "error".
            callback.checkfinished();
        }
    }

    @Override
    public void onException(Exception e) {
        // 检测完成
        if (callback != null) {
            // getUpgradeContent catches its own request failures, so this runs only for exceptions
            // raised elsewhere in the background thread's work.
            callback.checkfinished();
        }
    }
}
