/*
 * Robolectric tests of the phrasebook tab: the order of its section list, the dialog a row opens,
 * and reloading when the source language changes. Before each test the StandInServer and
 * MainActivity are started, tab 2 is opened and the main looper is drained. Afterwards the
 * phrasebook is switched back to Spanish, so a language change does not leak into the next test.
 * rows() returns the container of the list rows, and titles() collects their trimmed titles.
 */
package com.fenbevan.android.phrasebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.LanguagePickerActivity;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PhrasebookTest {

	@Before
	public void showPhrasebookTab() {
		StandInServer.start();
		Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity.activateTab(2);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void restoreLanguage() {
		// Puts the phrasebook back to Spanish, the language the list and dialog expectations rely
		// on.
		PagerRootFragment.getPhrasebookFragment().handleLanguageChange(0, "Spanish");
	}

	private static ViewGroup rows() {
		// The row views are children of mainListView's first child, not of mainListView itself.
		return (ViewGroup) ((ViewGroup) PagerRootFragment.getPhrasebookFragment().getView()
				.findViewById(R.id.mainListView)).getChildAt(0);
	}

	private static List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows().getChildCount(); i++) {
			// Titles are trimmed so that whitespace around a title does not affect the comparison.
			titles.add(((TextView) rows().getChildAt(i).findViewById(R.id.tvPhraseTitle)).getText().toString().trim());
		}
		return titles;
	}

	@Test
	public void listsSectionsSortedWithGrammarAndIntroductionRules() {
		// Introduction comes first and the rest follow alphabetically, the two Grammar sections
		// sorting by their full titles.
		assertEquals(Arrays.asList("Introduction", "At the restaurant", "Basic phrases", "Directions", "Emergencies",
				"Grammar - pronunciation", "Grammar - verbs", "Greetings", "Numbers"), titles());
	}

	@Test
	public void tappingRowShowsItsHtmlInDialog() {
		// Index 2 is "Basic phrases" in the sorted order checked above.
		rows().getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Basic phrases", shadowOf(dialog).getTitle().toString());
		// The dialog body is the first child of its custom view, a TextView holding the section's
		// HTML.
		TextView body = (TextView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
		assertTrue(body.getText().toString().contains("Please - Por favor"));
		assertEquals("Ok", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void languageChangeReloadsListAndMissingAssetGivesEmptyList() {
		Spinner spinner = LanguagePickerActivity.leftLanguageSpinner;
		// Picking French makes the list empty, since no French phrasebook is loaded.
		spinner.setSelection(Arrays.asList(PhrasebookFragment.getLanguageArray(0)).indexOf("French"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows().getChildCount());
		spinner.setSelection(Arrays.asList(PhrasebookFragment.getLanguageArray(0)).indexOf("Spanish"));
		shadowOf(Looper.getMainLooper()).idle();
		// Back on Spanish, the nine sections listed above return.
		assertEquals(9, rows().getChildCount());
	}
}
