/*
 * Reports the outcome of a translation: success, or failure with a message.
 */
package com.fenbevan.android.workers.translator;

public interface TranslationCallback {

	void translationSuccessful();
	void translationFailed(String message);
}
