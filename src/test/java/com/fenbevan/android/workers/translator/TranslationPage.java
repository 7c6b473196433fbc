package com.fenbevan.android.workers.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.fenbevan.android.workers.utils.Utilities;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Plays the translate page's part under Robolectric, where the WebView runs no JavaScript. */
public final class TranslationPage {
	/**
	 * Class names as strings, so their static fields are read by reflection.
	 */
	public static final String GOOGLE = "com.fenbevan.android.workers.translator.GoogleTranslator";
	public static final String BING = "com.fenbevan.android.workers.translator.BingTranslator";

	private TranslationPage() {
	}

	/**
	 * Reads a static field of any visibility. Reflection failures become unchecked, so callers
	 * need no throws clause.
	 */
	public static Object staticField(String className, String name) {
		try {
			Field field = Class.forName(className).getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Null until the translator has created its web view.
	 */
	public static WebView googleWebView() {
		return (WebView) staticField(GOOGLE, "webView");
	}

	public static void cancelTimer(String className) {
		((Timer) staticField(className, "timer")).cancel();
	}

	/** The translator's web view outlives the test; an earlier test's last request must not pass for this one's. */
	public static void forgetLoads() {
		if (googleWebView() != null) {
			// Replaces the last loaded URL, so a later match can only come from a new load.
			googleWebView().loadUrl("about:blank");
		}
	}

	/** Plays the page's script for this page URL: it loads translate_a/single for the #from/to/text it was opened with. */
	public static void answer(String url) {
		// The limit of 3 keeps any '/' in the text inside hash[2]. For example, "#en/es/a/b" gives
		// en, es and "a/b".
		String[] hash = url.substring(url.indexOf('#') + 1).split("/", 3);
		WebView web = googleWebView();
		// The app sees the page's fetch only through onLoadResource. The text goes in as it
		// appeared in the page URL, with no re-encoding.
		shadowOf(web).getWebViewClient().onLoadResource(web, "https://translate.google.com/translate_a/single?client=t&sl="
				+ hash[0] + "&tl=" + hash[1] + "&q=" + hash[2]);
	}

	/** Waits (up to 5 s) for the app to load the translate page for this text, then plays it: it fetches translate_a/single. */
	public static void answerWhenLoaded(String from, String to, String text) throws InterruptedException {
		String page = "https://translate.google.com/m/translate#" + from + "/" + to + "/" + text;
		WebView webView = null;
		// The update step sleeps 10 ms between checks. The loop stops as soon as the page URL
		// matches.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			webView = googleWebView();
			if (webView != null && page.equals(shadowOf(webView).getLastLoadedUrl())) {
				break;
			}
		}
		// After the deadline, a page that never loaded fails here.
		assertEquals(page, shadowOf(webView).getLastLoadedUrl());
		shadowOf(webView).getWebViewClient().onLoadResource(webView,
				"https://translate.google.com/translate_a/single?client=t&sl=" + from + "&tl=" + to + "&dt=t&dt=qca&q=" + text);
	}

	/** Runs the main looper's clock on until the condition holds or ms have passed (no assertion). */
	public static void waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// Advances the looper clock by 20 ms, then sleeps 20 ms of real time so background
			// threads progress too.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void pause(long ms) {
		// The condition never holds, so this always waits the full time.
		waitFor(() -> false, ms);
	}

	/** Waits for a task scheduled after the work already queued on the shared timer thread (history/favorites saves). */
	public static void awaitSharedTimer() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// A Timer runs its tasks one after another on a single thread, so this task runs only
		// after tasks due before it have finished.
		Utilities.timer.schedule(new TimerTask() {
			public void run() {
				done.countDown();
			}
		}, 5);
		// Fails if the queued work takes longer than 5 s.
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}
}
