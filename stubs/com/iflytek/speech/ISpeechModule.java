/* Stand-in for the vendor's speech SDK (com.iflytek.speech): a speech engine module. */
package com.iflytek.speech;

public interface ISpeechModule {
}
