/*
 * Wraps a single SpeechSynthesizer that reads messages aloud. Voice settings come from
 * PreferencesWrapper and are applied again on each speak, so a change made in settings takes
 * effect on the next message. A start that fails is retried once after half a second on a
 * background thread. processInstall and checkSpeechServiceInstall install the speech service from
 * the app's assets and detect whether its package is present.
 */
package com.huawei.limousine_driver;

import android.content.pm.PackageInfo;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.huawei.limousine_driver.util.TTSApkInstaller;
import com.iflytek.speech.ISpeechModule;
import com.iflytek.speech.InitListener;
import com.iflytek.speech.SpeechSynthesizer;
import com.iflytek.speech.SpeechUtility;
import com.iflytek.speech.SynthesizerListener;

import java.util.List;

public class TTSWrapper {
    private static final String TAG = "TTSWrapper";
    public static TTSWrapper instance = null;
    private SpeechSynthesizer mTts;

    /**
     * Built lazily on the first call; the constructor uses MyApplication.getInstance() as context,
     * so the first call must come after the application's onCreate.
     */
    public static TTSWrapper getInstance() {
        if (instance == null) {
            instance = new TTSWrapper();
        }
        return instance;
    }

    private TTSWrapper() {
        // mTtsInitListener is declared below, but Java runs field initializers before the
        // constructor body, so the field is already set here.
        mTts = new SpeechSynthesizer(MyApplication.getInstance(), mTtsInitListener);
        setParam();
    }

    /**
     * 初始化监听。
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(ISpeechModule module, int code) {
            Log.d(TAG, "InitListener init() code = " + code);
        }
    };

    /**
     * 合成回调监听。
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener.Stub() {

        @Override
        public void onBufferProgress(int percent) throws RemoteException {
        }

        @Override
        public void onSpeakBegin() throws RemoteException {
        }

        @Override
        public void onSpeakPaused() throws RemoteException {
        }

        @Override
        public void onSpeakProgress(int percent) throws RemoteException {
        }

        @Override
        public void onCompleted(int error) throws RemoteException {
        }

        @Override
        public void onSpeakResumed() throws RemoteException {
        }
    };

    /**
     * 参数设置
     */
    private void setParam() {
        // 根据合成引擎设置相应参数
        mTts.setParameter("engine_type", PreferencesWrapper.getInstance().getPreferenceStringValue("engine_preference",
            "local"));
        // 设置发音人
        if (PreferencesWrapper.getInstance().getPreferenceStringValue("engine_preference", "local")
            .equalsIgnoreCase("local")) {
            // Every setting is a string preference with a default, so untouched preferences give
            // engine "local", voice "xiaoyan" and "50" for speed, pitch and volume.
            mTts.setParameter("voice_name",
                PreferencesWrapper.getInstance().getPreferenceStringValue("role_cn_preference", "xiaoyan"));
        }
        else {
            mTts.setParameter("voice_name", PreferencesWrapper.getInstance().getPreferenceStringValue("role_cn_preference", "xiaoyan"));
        }
        // 设置合成语速
        mTts.setParameter("speed", PreferencesWrapper.getInstance().getPreferenceStringValue("speed_preference", "50"));
        // 设置合成音调
        mTts.setParameter("pitch", PreferencesWrapper.getInstance().getPreferenceStringValue("pitch_preference", "50"));
        // 设置合成音量
        mTts.setParameter("volume", PreferencesWrapper.getInstance().getPreferenceStringValue("volume_preference", "50"));
    }

    public void speak(final String msg) {
        // The "tts" preference defaults to true, so speech stays on until it is turned off.
        if (!PreferencesWrapper.getInstance().getPreferenceBooleanValue("tts", true)) {
            // 如果TTS没开启就不进行朗读
            return;
        }
        setParam();
        int code = mTts.startSpeaking(msg, mTtsListener);
        // A nonzero code means the synthesizer did not start; the retry waits 500 ms off the
        // calling thread, applies the settings again and tries once more, ignoring the second
        // result.
        if (code != 0) {
            new Thread() {
                public void run() {
                    try {
                        sleep(500);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    setParam();
                    mTts.startSpeaking(msg, mTtsListener);
                };
            }.start();
        }
    }

    public void stopSpeak() {
        if (mTts != null) {
            mTts.stopSpeaking(mTtsListener);
        }
    }

    /**
     * Stops playback before releasing the synthesizer; the field keeps its reference afterwards.
     */
    protected void destory() {
        if (mTts != null) {
            mTts.stopSpeaking(mTtsListener);
            mTts.destory();
        }
    }
    
    public boolean processInstall() {
        // 安装是否成功
        boolean tag = false;

        SpeechUtility.getUtility(MyApplication.getInstance()).getComponentUrl();
        // 从assets安装语音服务
        String resFileName = "SpeechService.apk";
        // Returns true only when the asset installer reports success; a failure also shows a short
        // toast.
        if (!TTSApkInstaller.installFromAssets(MyApplication.getInstance(), resFileName)) {
            Toast.makeText(MyApplication.getInstance(), "安装失败", Toast.LENGTH_SHORT).show();
        }
        else {
            tag = true;
        }
        return tag;
    }

    public boolean checkSpeechServiceInstall() {
        boolean flag = false;
        final String ApkPackageName = "com.iflytek.speechcloud";
        List<PackageInfo> appList = MyApplication.getInstance().getPackageManager().getInstalledPackages(0);
        // Scans all installed packages linearly and stops at the first whose name equals the
        // speech service package.
        for (int i = 0; i < appList.size(); i++) {
            PackageInfo thisInfo = appList.get(i);
            if (thisInfo.packageName.equals(ApkPackageName)) {
                flag = true;
                break;
            }
        }
        return flag;
    }
}
