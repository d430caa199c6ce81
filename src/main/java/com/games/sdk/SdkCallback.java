/*
 * Receives an asynchronous outcome: a result object on success or a message on error.
 */
package com.games.sdk;

public interface SdkCallback {
	void success(Object obj);
	void error(String error);
}
