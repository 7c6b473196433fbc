/*
 * Routes translation requests to a Google web page or the Bing translation API, depending on two
 * flags set by a background connectivity check. setupWebView schedules that check on
 * Utilities.timer. The check probes Google and probes Bing only when the Google probe throws,
 * records the chosen engine in Entry.translationEngine, then prepares that engine's web view on
 * the UI thread. performTranslation reads the same flags to build the URL and text and passes
 * them, with the caller's callback, to GoogleTranslator or BingTranslator. A redirect from the
 * Google probe opens a dialog showing the redirect page, and cancelling it runs the check again.
 */
package com.fenbevan.android.workers.translator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenbevan.android.workers.Entry;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.HttpManager;
import com.fenbevan.android.workers.utils.LocationProvider;
import com.fenbevan.android.workers.utils.Utilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TimerTask;

class TranslationManager {

	/**
	 * LANGFROM, LANGTO and TEXT are placeholders filled by plain string replacement; the Bing URL
	 * has no TEXT because Bing receives the text as POST data.
	 */
	private static final String translationUrlGoogle = "https://translate.google.com/m/translate#LANGFROM/LANGTO/TEXT";
	private static final String translationUrlBing = "https://www.bing.com/translator/api/Translate/TranslateArray?from=LANGFROM&to=LANGTO";  
	/**
	 * Set by performInternetCheck on a timer thread and read elsewhere without synchronization;
	 * volatile, so each read sees the latest check.
	 */
	private static volatile boolean bingAvailable = false;
	/**
	 * Both flags start false, so a translation requested before any check finishes takes the
	 * fallback branch in performTranslation and uses Google.
	 */
	private static volatile boolean googleAvailable = false;
	
	/**
	 * Does nothing when the entry has no source text, and then the callback is never called.
	 * Otherwise the fetch start time is recorded before the URL is built.
	 */
	public static void performTranslation(Entry entry, TranslationCallback translationCallback) {

		if (!Utilities.isEmpty(entry.getFromText())) {
			entry.setFetchStartTime();
			String LangFrom = entry.getLangFromForTranslation();
			String LangTo = entry.getLangToForTranslation();
			String translationUrl = getTranslationUrl(LangFrom, LangTo);
			// Must run after getTranslationUrl and relies on the same flag values: the Google URL
			// needs URL-encoded text, while the Bing text is sent as POST data. Google is used
			// whenever it is marked available, even if an earlier check marked Bing too.
			String textToTranslate = sanitizeTextToTranslate(entry.getFromText());
			if (Utilities.debug) Utilities.log("##### TranslationManager: performTranslation: translationUrl = " + translationUrl);
			if (googleAvailable) {
				GoogleTranslator.performTranslation(getTranslationUrlGoogle(translationUrl, textToTranslate), translationCallback);	
			} else if (bingAvailable) {
				BingTranslator.performTranslation(translationUrl, BingTranslator.getPostData(textToTranslate), translationCallback);
			} else {
				//Neither engine is marked available,
				//so set google as default and perform Google web engine setup
				googleAvailable = true;
				// The flag is set first because the posted UI task reads googleAvailable to decide
				// which web view to set up.
				setupWebViewInUiThread();
				Entry.translationEngine = "google";
				GoogleTranslator.performTranslation(getTranslationUrlGoogle(translationUrl, textToTranslate), translationCallback);
			}
		}
	}
	
	private static String sanitizeTextToTranslate(String textToTranslate) {
		if (Utilities.debug) Utilities.log("##### TranslationManager: getTranslationUrl: bingAvailable = " + bingAvailable + ", textToTranslate = " + textToTranslate);
		// Encodes under exactly the flag combinations for which getTranslationUrl keeps the Google
		// URL; for example "ni hao" becomes "ni+hao".
		if (!bingAvailable || googleAvailable) {
			try {
				textToTranslate = URLEncoder.encode(textToTranslate, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				textToTranslate = null;
			}
		}
		return textToTranslate;
	}

	private static String getTranslationUrl(String LangFrom, String LangTo) {
		String translateUrl = translationUrlGoogle;
		// Bing is chosen only when it alone is available; with both or neither flag set the Google
		// URL is kept, its TEXT placeholder left for getTranslationUrlGoogle to fill.
		if (bingAvailable && !googleAvailable) {
			translateUrl = translationUrlBing;
		}
		return translateUrl.replace("LANGFROM", LangFrom).replace("LANGTO", LangTo);
	}

	private static String getTranslationUrlGoogle(String translateUrl, String textToTranslate) {
		if (Utilities.debug) Utilities.log("##### TranslationManager: before: translateUrl.length = " + translateUrl.length() + ", translateUrl = " + translateUrl);
		if (Utilities.debug) Utilities.log("##### TranslationManager: before: length = " + textToTranslate.length() + ", textToTranslate = " + textToTranslate);
		// fixLength measures against the URL while it still contains the placeholder, then the
		// trimmed text replaces TEXT.
		translateUrl = translateUrl.replace("TEXT", fixLength(translateUrl, textToTranslate));
		if (Utilities.debug) Utilities.log("##### TranslationManager: after: length = " + translateUrl.length() + ", translateUrl = " + translateUrl);
		if (Utilities.debug) Utilities.log("##### TranslationManager: getTranslationUrl: translateUrl.length = " + translateUrl.length());
		return translateUrl;
	}

	// Truncates the encoded text so the final URL stays within MAX characters,
	// preferring to cut before an escape sequence or an encoded space.
	private static String fixLength(String url, String text) {
		// With a 60-character URL, desiredLength is 2048; text of 2048 or more characters is then
		// cut at the later of the last '%' and the last '+' at or before index 2038, or at 2048
		// when neither is found.
		final int MAX = 2108;
		int desiredLength = MAX - url.length();
		if (text.length() >= desiredLength) {
			int previousPercentage;
			int previousSpace; 
			previousPercentage = Math.max(text.lastIndexOf('%', desiredLength - 10), text.lastIndexOf('+', desiredLength - 10));
			// A cut point at index 0 gives no useful text, so it falls through to the space search.
			if (previousPercentage > 0) {
				text = text.substring(0, previousPercentage);
			} else {
				previousSpace = text.lastIndexOf('+', desiredLength - 10);
				if (previousSpace > 0) {
					text = text.substring(0, previousSpace);
				} else {
					text = text.substring(0, desiredLength);
				}
			}
		}
		return text;
	}

	static void setupWebView() {
		TranslationManager.testInternetAvailable();
	}
		
	private static void testInternetAvailable() {
		
		// The probes make network calls, so they run on the timer's thread after a delay of 3
		// rather than on the caller's thread.
		Utilities.timer.schedule(new TimerTask() {
			@Override
			public void run() {	
				performInternetCheck();
				// Google wins when both flags are set, matching the order in performTranslation;
				// "none" is recorded when neither probe succeeded.
				Entry.translationEngine = googleAvailable? "google":
									 bingAvailable? "bing" :
										 							"none";
				if (Utilities.debug) Utilities.log("#### TranslationManager: testInternetAvailable: bingAvailable = " + bingAvailable + ", googleAvailable = " + googleAvailable + ", Entry.translationEngine = " + Entry.translationEngine);
				setupWebViewInUiThread();
			}
		}, 3);	
	}

	private static void setupWebViewInUiThread() {
		// WebView work must happen on the UI thread, so setup is posted to the activity. At most
		// one engine is set up, and none when both flags are false.
		GfContextManager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (googleAvailable) {
					GoogleTranslator.setupWebView();
				} else {
					if (bingAvailable) {
						BingTranslator.setupWebView();
					}
				}
			}
		});
	}

	/**
	 * Each flag is written only when its probe returns, so a probe that throws leaves the flag at
	 * its previous value. Bing is probed only when the Google probe throws something other than a
	 * redirect; a Google probe that returns false leaves bingAvailable as it was.
	 */
	private static void performInternetCheck() {
		try {
			googleAvailable = HttpManager.checkWifiLogin("https://www.google.com");
		} catch (HttpManager.RedirectException e1) {
			e1.printStackTrace();
			// flurryMap is a shared static map, cleared before each event so keys from an earlier
			// report do not carry into this one.
			AnalyticsManager.flurryMap.clear();
			AnalyticsManager.addStackTraceToMap(e1);
			AnalyticsManager.flurryMap.put("engine", "google");
			AnalyticsManager.logEvent("Exception-check-internet", AnalyticsManager.flurryMap);
			// A redirect from the Google probe is shown to the user, and Bing is not probed.
			showInternetRedirectView(e1.redirectUrl.toString());
		} catch (Exception e2) {
			e2.printStackTrace();
			AnalyticsManager.flurryMap.clear();
			AnalyticsManager.addStackTraceToMap(e2);
			AnalyticsManager.flurryMap.put("engine", "google");
			AnalyticsManager.flurryMap.put("country", LocationProvider.getCountryCode());
			AnalyticsManager.logEvent("Exception-check-internet", AnalyticsManager.flurryMap);

			try {
				bingAvailable = HttpManager.checkWifiLogin("https://www.bing.com");
			} catch (Exception e3) {
				e3.printStackTrace();
				AnalyticsManager.flurryMap.clear();
				AnalyticsManager.addStackTraceToMap(e3);
				AnalyticsManager.flurryMap.put("country", LocationProvider.getCountryCode());
				AnalyticsManager.flurryMap.put("engine", "bing");
				AnalyticsManager.logEvent("Exception-check-internet", AnalyticsManager.flurryMap);
			}
		}
	}

	private static void showInternetRedirectView(final String internetConnectionUrl) {
		GfContextManager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showInternetRedirectViewOnUiThread(internetConnectionUrl);
			}
		});
	}

	private static void showInternetRedirectViewOnUiThread(final String internetConnectionUrl) {

		final AlertDialog.Builder alert = new AlertDialog.Builder(GfContextManager.getActivity());
		alert.setTitle("Internet connection required");
		WebView webView = new WebView(GfContextManager.getActivity()) {
			@Override
			public boolean onCheckIsTextEditor() {
				return true;
			}
		};
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(internetConnectionUrl);
		webView.setWebViewClient(new WebViewClient(){
			// Keeps every link navigation inside this WebView instead of handing it to another
			// app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		alert.setView(webView);
		alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		// Cancelling by back press or a touch outside reruns the connectivity check; the Close
		// button only dismisses, which does not fire this listener.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				TranslationManager.testInternetAvailable();
			}
		});
		// Any exception from showing the dialog is printed and otherwise ignored.
		try {
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
	}
}
