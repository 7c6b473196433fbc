/*
 * Robolectric tests that open MainActivity and press the translator fragment's OCR or finger-paint
 * button, then check the launched screen and what it shows. Each test sets the text that
 * TextRecognizer will report and answers the translation requests with answerWhenLoaded for the
 * "en"→"es" pair. It then polls the screen's translation view until the "translating" text is
 * replaced. setUp starts StandInServer and saves Translator.translator. tearDown clears the
 * recognised text, restores that field and starts the server again, because one test stops it.
 */
package com.fenbevan.ocr;

import static com.fenbevan.android.workers.translator.TranslationPage.answerWhenLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.ocr.language.Translator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.ocr.TextRecognizer;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OcrTest {
	private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private MainActivity main;
	private Translator translator;

	@Before
	public void setUp() {
		StandInServer.start();
		// Kept so tearDown can put the static field back to its value from before the test,
		// whatever the screens set it to.
		translator = Translator.translator;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs tasks posted to the main looper during setup, so the activity's queued work is done
		// before a test looks up the translator fragment.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		// A null recognised text is what makes a capture show ocr_nothing_recognised, as the first
		// half of nothingRecognisedOrAFailedTranslationIsShown relies on.
		TextRecognizer.setRecognisedText(null);
		Translator.translator = translator;
		// Started again because nothingRecognisedOrAFailedTranslationIsShown stops the server
		// mid-test.
		StandInServer.start();
	}

	@Test
	public void visualTranslatorTranslatesTheTypoSuggestionOfTheRecognisedText() throws Exception {
		// No permissions are granted in this test, so the click only requests them; the screen
		// starts once the grant below is reported.
		PagerRootFragment.getTranslatorFragment().getView().findViewById(R.id.btnOCR).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		// The two results pair by index with request.requestedPermissions, so every requested
		// permission is reported as granted.
		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		Activity ocr = startNext(CaptureActivity.class);

		TextRecognizer.setRecognisedText("helo");
		ocr.findViewById(R.id.capture_button).performClick();
		// Answers for both the recognised word "helo" and its suggestion "hello". The assertions
		// then expect the source view to keep "helo" while the translation starts with "hola".
		answerWhenLoaded("en", "es", "helo");
		answerWhenLoaded("en", "es", "hello");
		assertEquals("helo", ((TextView) ocr.findViewById(R.id.ocr_source_text)).getText().toString());
		// startsWith leaves room for any text the screen appends after the translated word.
		assertTrue(waitForTranslation(ocr, 5000).startsWith("hola"));
	}

	@Test
	public void handwritingTranslatesTheRecognisedText() throws Exception {
		shadowOf(main.getApplication()).grantPermissions(PERMISSIONS);
		PagerRootFragment.getTranslatorFragment().getView().findViewById(R.id.btnFingerPaint).performClick();
		Activity paint = startNext(FingerPaint.class);

		TextRecognizer.setRecognisedText("cat");
		paint.findViewById(R.id.recognize_button).performClick();
		answerWhenLoaded("en", "es", "cat");
		assertTrue(waitForTranslation(paint, 5000).startsWith("gato"));
	}

	@Test
	public void nothingRecognisedOrAFailedTranslationIsShown() throws Exception {
		shadowOf(main.getApplication()).grantPermissions(PERMISSIONS);
		PagerRootFragment.getTranslatorFragment().getView().findViewById(R.id.btnOCR).performClick();
		Activity ocr = startNext(CaptureActivity.class);
		// No recognised text is set yet, so this capture yields the "nothing recognised" message
		// instead of a translation.
		ocr.findViewById(R.id.capture_button).performClick();
		assertEquals(ocr.getString(R.string.ocr_nothing_recognised), ((TextView) ocr.findViewById(R.id.ocr_source_text)).getText().toString());

		TextRecognizer.setRecognisedText("dog");
		// With the server down, the translation request fails. The wait below is 20000 ms rather
		// than 5000 so the failure has time to reach the view.
		StandInServer.stop();
		ocr.findViewById(R.id.capture_button).performClick();
		answerWhenLoaded("en", "es", "dog");
		assertEquals(ocr.getString(R.string.ocr_translation_failed), waitForTranslation(ocr, 20000));
	}

	@Test
	public void deniedPermissionStartsNothing() {
		shadowOf(main.getApplication()).denyPermissions(PERMISSIONS);
		PagerRootFragment.getTranslatorFragment().getView().findViewById(R.id.btnOCR).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		shadowOf(Looper.getMainLooper()).idle();
		// Drains every started intent. Each one must have no component, so neither CaptureActivity
		// nor FingerPaint was started after the denial.
		for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
			assertNull(started.getComponent()); // only the system's permission dialog
		}
	}

	/**
	 * Consumes the next intent the main activity started. It asserts the target class and the
	 * "en"/"es" language extras, then builds and sets up that activity with the same intent.
	 */
	private Activity startNext(Class<? extends Activity> screen) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals("en", intent.getStringExtra("langFrom"));
		assertEquals("es", intent.getStringExtra("langTo"));
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Idles the main looper every 10 ms until the view's text differs from ocr_translating or
	 * millis pass (5000 ms is about 500 polls). It returns the text either way, so a timeout
	 * returns the "translating" text and the caller's assertion fails.
	 */
	private static String waitForTranslation(Activity screen, long millis) throws InterruptedException {
		TextView translation = (TextView) screen.findViewById(R.id.ocr_translation_text);
		String translating = screen.getString(R.string.ocr_translating);
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!translating.equals(translation.getText().toString())) {
				break;
			}
		}
		return translation.getText().toString();
	}
}
