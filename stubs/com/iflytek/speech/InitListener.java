/* Stand-in for the vendor's speech SDK (com.iflytek.speech): told when an engine is ready. */
package com.iflytek.speech;

public interface InitListener {
	void onInit(ISpeechModule module, int code);
}
