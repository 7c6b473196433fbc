/*
 * Translates text through Bing's web translator. A POST request is run as JavaScript inside a
 * hidden WebView, whose page setupWebView loads. The response returns through the "JSInterface"
 * bridge, which stores the result in Entry and notifies the callback. setupWebView must run before
 * performTranslation or playAudio, since both use webView. The callback and the timer are static,
 * so a new request replaces the callback and timeout of any earlier one.
 */
package com.fenbevan.android.workers.translator;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fenbevan.android.workers.Entry;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.Utilities;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

class BingTranslator {

    private static final boolean debug = Utilities.debug;

    /**
     * Only setupWebViewWorker assigns this field. The methods that run script use it without a
     * null check.
     */
    private static WebView webView = null;

    /**
     * Read by both the timeout task and the JavaScript bridge, and replaced by each
     * performTranslation call.
     */
    private static TranslationCallback _translationCallback;

    public static void performTranslation(final String bingUrl, final String postData, final TranslationCallback translationCallback) {

        // Stored before the timer starts, because the timeout task reads this field.
        _translationCallback = translationCallback;

        startTimer();

        Activity activity = GfContextManager.getActivity();

        // WebView calls must run on the UI thread, so the script is posted there and this method
        // returns at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                performTranslationWorker(bingUrl, postData);
            }
        });
    }

    private static Timer timer = new Timer();

    private static void startTimer() {
        // A cancelled Timer cannot schedule new tasks. The old timer is cancelled, which drops its
        // pending timeout, and a new one is made. The delay of 15000 ms is 15 seconds.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                _translationCallback.translationFailed("Timed out. Please try again.");
            }
        }, 15000);
    }

    public static String getPostData(String textToTranslate) {
        // Backslashes are doubled before quotes are escaped, so it's becomes it\'s. Doing the two
        // steps in the other order would also double the backslash added for the quote.
        return "[{'id':31020571," +
                "'text':'" + textToTranslate.replace("\\", "\\\\").replace("'", "\\'") + "'" +
                "}]";
    }

    private static void performTranslationWorker(final String bingUrl, final String postData) {

        if (debug) {
            System.err.println("##### BingTranslator: performTranslationWorker: bingUrl = " + bingUrl + ", postData = " + postData);
        }

        // Escape the data so it stays inside the double-quoted JavaScript string literal.
        String escapedPostData = postData == null ? null : postData.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");

        // The script sends the body with a JSON content type. Once readyState reaches 4, whatever
        // the HTTP status, the body is stored on window and passed to handleResponse. bingUrl is
        // placed inside single quotes without escaping.
        String javaScript = "var http = new XMLHttpRequest();" +
                "  var url = '" + bingUrl + "';" +
                " var params = \"" + escapedPostData + "\";" +
                " http.open('POST', url, true);" +
                " http.setRequestHeader('Content-type', 'application/json');" +
                " http.onreadystatechange = function() {" +
                " /*if(http.readyState == 4 && http.status == 200) {alert(http.responseText);}*/" +
                "  /*console.log(http.responseText); document.write(http.responseText);*/" +
                " if (http.readyState != 4) return;" +
                " window.responseText = http.responseText;" +
                " window.JSInterface.handleResponse(http.responseText); };"
                + " http.send(params);";

        // evaluateJavascript exists from API 19 (KitKat). Older versions run the script through a
        // javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(javaScript, null);
        } else {
            webView.loadUrl("javascript:" + javaScript);
        }
    }

    public static void playAudio(String bingLangCode, String textToPronounce) {
        bingLangCode = "es-ES";
        // The text is URI-encoded so that spaces or "&" in it cannot break the query string.
        String audioUrl = "https://www.bing.com/translator/api/language/Speak?locale="
                + bingLangCode + "&gender=male&media=audio/mp3&text=" + Uri.encode(textToPronounce);

        if (debug) {
            System.err.println("##### BingTranslator: playAudio: url = " + audioUrl);
        }

        // JSONObject.quote turns the URL into a valid, quoted JavaScript string. Playback starts
        // in the element's load listener.
        String javaScript = "var audioElement = document.createElement('audio');" +
                "audioElement.setAttribute('src', " + JSONObject.quote(audioUrl) + ");" +
                "audioElement.load();" +
                " audioElement.addEventListener('load', function() {console.log('going to play'); audioElement.play();}, true);" +
                "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(javaScript, null);
        } else {
            webView.loadUrl("javascript:" + javaScript);
        }
    }

    static void setupWebView() {
        if (debug) {
            System.err.println("##### BingTranslator: setupWebView");
        }

        Activity activity = GfContextManager.getActivity();

        // The worker assigns webView before the page load below. Each call builds a new WebView
        // and replaces the earlier one.
        setupWebViewWorker(activity);

        String url = "https://www.bing.com/translator";
        webView.loadUrl(url);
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

        // This name must match the window.JSInterface object that the request script calls.
        webView.addJavascriptInterface(new GfJavaScriptInterface(), "JSInterface");

        // Remote inspection of the WebView is enabled only in debug builds on API 19 or later.
        if (debug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    public static String getMediaUrl(String text, String langCode)throws IOException {
        return null; // TODO, return the correct value.
    }

    private static class GfJavaScriptInterface {
        /**
         * The WebView calls this from a background thread, not the UI thread. It expects
         * {"items":[{"text":...}]} and takes the text of the first item.
         */
        @JavascriptInterface
        public void handleResponse(String bingTranslation) {
            if (debug) {
                System.err.println("##### BingTranslator: GfJavaScriptInterface: handleResponse: bingTranslation = " + bingTranslation);
            }
            try {
                JSONObject json = new JSONObject(bingTranslation);
                JSONArray jsonArray = json.getJSONArray("items");
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                String translatedText = jsonObject.getString("text");
                // The timer is cancelled before the callback, so the 15-second timeout cannot also
                // report failure.
                timer.cancel();
                Entry.translatedTextString = translatedText;
                Entry.success = true;
                _translationCallback.translationSuccessful();
            } catch(Exception e) {
                e.printStackTrace();

                // flurryMap is shared and static, so it is cleared first to keep earlier keys out
                // of this event. The raw response is logged to analytics.
                AnalyticsManager.flurryMap.clear();
                AnalyticsManager.flurryMap.put("bingTranslation", bingTranslation);
                AnalyticsManager.logEvent("Exception", AnalyticsManager.flurryMap);
                timer.cancel();
                _translationCallback.translationFailed("Translation failed. Please try again.");
            }
        }
    }

    public static void main(String args[]) {
        final String jsonFromBing[] = {
                "[{\"Alignment\":\"0:4-0:5\",\"From\":\"en\",\"OriginalTextSentenceLengths\":[5],\"TranslatedText\":\"siendo\",\"TranslatedTextSentenceLengths\":[6]}]"
        };

        try {
            for (int i = 0; i < jsonFromBing.length; i++) {

            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
}
