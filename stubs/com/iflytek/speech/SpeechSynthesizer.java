/* Stand-in for the vendor's speech SDK (com.iflytek.speech): no audio; every text it is asked to say
 * is recorded in spoken and reported to the listener as begun and completed. */
package com.iflytek.speech;

import android.content.Context;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer implements ISpeechModule {
	public static final List<String> spoken = new ArrayList<String>();
	private final Map<String, String> params = new HashMap<String, String>();

	public SpeechSynthesizer(Context context, InitListener listener) {
		listener.onInit(this, 0);
	}

	public void setParameter(String key, String value) {
		params.put(key, value);
	}

	public int startSpeaking(String text, SynthesizerListener listener) {
		spoken.add(text);
		try {
			listener.onSpeakBegin();
			listener.onCompleted(0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void stopSpeaking(SynthesizerListener listener) {
		// Speaking ends at once, so nothing is left to stop.
	}

	public void destory() {
		params.clear();
	}
}
