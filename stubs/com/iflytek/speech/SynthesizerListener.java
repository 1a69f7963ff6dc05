/* Stand-in for the vendor's speech SDK (com.iflytek.speech): progress of one spoken text. */
package com.iflytek.speech;

import android.os.RemoteException;

public interface SynthesizerListener {
	void onBufferProgress(int percent) throws RemoteException;

	void onSpeakBegin() throws RemoteException;

	void onSpeakPaused() throws RemoteException;

	void onSpeakProgress(int percent) throws RemoteException;

	void onCompleted(int error) throws RemoteException;

	void onSpeakResumed() throws RemoteException;

	public static abstract class Stub implements SynthesizerListener {
	}
}
