/* Stand-in for the vendor's speech SDK (com.iflytek.speech): there is no speech component to fetch. */
package com.iflytek.speech;

import android.content.Context;

public class SpeechUtility {
	private static SpeechUtility utility;

	public static SpeechUtility getUtility(Context context) {
		if (utility == null) {
			utility = new SpeechUtility();
		}
		return utility;
	}

	public String getComponentUrl() {
		// No component can be downloaded here.
		return null;
	}
}
