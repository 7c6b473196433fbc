package com.fenbevan.android.workers;

public class Constants {
	/** Lines of source text shown while the keyboard is hidden; ScreenShotManager lowers it. */
	public static int TEXT_EDIT_MAX_LINES = 5;

	public static final String PREF_FILE_NAME_HISTORY = "translator_history";

	// store links of the paid app (MARKET_URL, BROWSER_URL) and of this app (PLAY_STORE_URL, AMAZON_STORE_URL)
	public static final String MARKET_URL = "market://details?id=com.fenbevan.android.translator.enes.b";
	/**
	 * The same listing as MARKET_URL as a web link; a market: link needs a store app to open it.
	 */
	public static final String BROWSER_URL = "https://play.google.com/store/apps/details?id=com.fenbevan.android.translator.enes.b";
	public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.fenbevan.android.translator.enes.a";
	public static final String AMAZON_STORE_URL = "https://www.amazon.com/gp/mas/dl/android?p=com.fenbevan.android.translator.enes.a";
}
