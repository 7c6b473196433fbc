/*
 * Gets a translation by loading a Google Translate mobile-page URL into a hidden WebView and
 * watching the resources the page loads. When the page requests the "translate_a/single" endpoint,
 * that URL is fetched again off the UI thread, and its content goes to
 * HandleTranslation.extractTranslation. The static callback is then told the outcome. A 15-second
 * timer reports failure if no result arrives first.
 */
package com.fenbevan.android.workers.translator;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.utils.HttpManager;
import com.fenbevan.android.workers.utils.Utilities;

import java.util.Timer;
import java.util.TimerTask;

class GoogleTranslator {

    private static final boolean debug = Utilities.debug;

    private static WebView webView = null;

    private static TranslationCallback _translationCallback;

    public static void performTranslation(final String url, final TranslationCallback translationCallback) {

        // Stored before the timer starts, because the timeout task reads this field.
        _translationCallback = translationCallback;

        startTimer();

        Activity activity = GfContextManager.getActivity();

        // WebView methods must be called on the UI thread, so the load is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                performTranslationWorker(url);
            }
        });
    }

    private static Timer timer = new Timer();

    private static void startTimer() {
        // A cancelled Timer cannot be reused, so it is replaced. Cancelling also drops any timeout
        // still pending from an earlier request.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                _translationCallback.translationFailed("Timed out. Please try again.");
            }
        }, 15000);
    }

    private static void performTranslationWorker(final String url) {
        // The WebView is created lazily, so performTranslation works even if setupWebView was
        // never called.
        if (webView == null) {
            setupWebView();
        }

        webView.loadUrl(url);
    }

    static void setupWebView() {
        // This guard makes the method do nothing once the view exists, so the default page loads
        // only on the first call.
        if (webView == null) {
            if (debug) {
                System.err.println("##### GoogleTranslator: setupWebView");
            }

            Activity activity = GfContextManager.getActivity();

            setupWebViewWorker(activity);

            String url = "https://translate.google.com/m/translate#en/es/";
            webView.loadUrl(url);
        }
    }

    private static void setupWebViewWorker(Context context) {
        webView = new WebView(context) {
            @Override
            public boolean onCheckIsTextEditor() {
                return true;
            }
        };
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);

        // onLoadResource sees every subresource the page requests. Matching on a prefix catches
        // the API request that the page's own script makes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {

                if (debug) Utilities.log("##### GoogleTranslator: WebViewClient: onLoadResource: url = " + url);

                // Every matching load starts its own download, so one page that makes several such
                // requests produces several extractions and callbacks.
                if (url.startsWith("https://translate.google.com/translate_a/single")) {
                    downloadTranslationJson(url);
                }
            }
        });
    }

    private static void downloadTranslationJson(final String url) {
        if (debug) {
            System.err.println("##### GoogleTranslator: downloadTranslationJson: url = " + url);
        }

        // The fetch runs on a background thread, because Android forbids network access on the
        // main thread.
        AsyncTask.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String content = HttpManager.getContentFromUrl(url);
                            if (debug) {
                                System.err.println("##### GoogleTranslator: DownloadListener: onDownloadStart: url = "
                                        + url + ", jsonResponse = " + content);
                            }
                            // Any exception from the download or from parsing jumps to the catch
                            // block, which reports a fixed failure message.
                            HandleTranslation.extractTranslation(content);
                            _translationCallback.translationSuccessful();
                            timer.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                            timer.cancel();
                            _translationCallback.translationFailed("Translation failed. Please try again.");
                        }
                    }
                }
        );
    }
}
