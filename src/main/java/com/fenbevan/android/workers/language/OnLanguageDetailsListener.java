/*
 * Package-private callback whose single method receives a LanguageDetailsChecker.
 */
package com.fenbevan.android.workers.language;

interface OnLanguageDetailsListener {

	public abstract void onLanguageDetailsReceived(LanguageDetailsChecker languageData);

}
