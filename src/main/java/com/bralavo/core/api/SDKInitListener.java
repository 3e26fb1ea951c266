/*
 * Callbacks through which SDK initialization reports success, or failure with a message.
 */
package com.bralavo.core.api;

public interface SDKInitListener {
    void initSuccess();
    
	void initFail(String message);
}
