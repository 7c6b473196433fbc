package com.fenbevan.android.translator;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.phrasebook.PhrasebookFragment;
import com.fenbevan.android.workers.language.TranslationLanguageManager;
import com.fenbevan.android.wotd.WordManager;

/**
 * The language bar on top of the tabs: a source and a target language spinner and a swap button.
 * Its items and its actions follow the tab shown (0 translator, 1 word of the day, 2 phrasebook);
 * the tabs keep it in step through the statics below.
 */
public class LanguagePickerActivity extends FragmentActivity {

	/**
	 * Shared by all tabs; null until setupLanguageBar runs, which is why callers check
	 * leftLanguageSpinner.
	 */
	public static Spinner leftLanguageSpinner, rightLanguageSpinner;
	public static View buttonLanguageSwitcher;
	private static View languageBar;
	/**
	 * The tab whose languages the spinners hold, -1 before the first tab is shown.
	 */
	private static int barTab = -1;
	/**
	 * Language long names per tab (0-2) and side (0 from, 1 to), as the tabs last set them.
	 */
	private static final String[][] selectedLanguages = new String[3][2];
	/**
	 * Position each spinner was last set to; a selection event at that position is not a user
	 * pick.
	 */
	private static final int[] expectedPositions = {-1, -1};

	protected void setupLanguageBar() {
		languageBar = findViewById(R.id.language_bar);
		leftLanguageSpinner = findViewById(R.id.left_language_spinner);
		rightLanguageSpinner = findViewById(R.id.right_language_spinner);
		buttonLanguageSwitcher = findViewById(R.id.button_language_switcher);
		// Until a tab is shown, LanguageSelectedListener ignores every selection.
		barTab = -1;

		leftLanguageSpinner.setOnItemSelectedListener(new LanguageSelectedListener(0));
		rightLanguageSpinner.setOnItemSelectedListener(new LanguageSelectedListener(1));
		buttonLanguageSwitcher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (barTab == 0) {
					PagerRootFragment.getTranslatorFragment().handleSwitchLanguage();
				} else if (barTab == 1) {
					PagerRootFragment.getWotdFragment().handleLanguageSwitch();
				}
			}
		});
	}

	/**
	 * Shows the bar with the languages of the given tab; tabs after the phrasebook have no bar.
	 */
	public static void showLanguageBar(int tab) {
		// Null before setupLanguageBar has run.
		if (languageBar == null) {
			return;
		}
		if (tab > 2) {
			languageBar.setVisibility(View.GONE);
			return;
		}
		languageBar.setVisibility(View.VISIBLE);
		// showSpinners also shows the swap button, so it must come before the phrasebook hides it.
		showSpinners();
		// The phrasebook has no swap
		buttonLanguageSwitcher.setVisibility(tab == 2 ? View.GONE : View.VISIBLE);

		// Reloaded on every show, so the translator's recently used languages come first
		barTab = tab;
		// barTab must already be the new tab: loadItems reads selectedLanguages[barTab], and a
		// selection event fired now is checked against it.
		loadItems(leftLanguageSpinner, 0, getLanguageArray(tab, 0));
		loadItems(rightLanguageSpinner, 1, getLanguageArray(tab, 1));
	}

	public static void showSpinners() {
		if (leftLanguageSpinner == null) {
			return;
		}
		leftLanguageSpinner.setVisibility(View.VISIBLE);
		rightLanguageSpinner.setVisibility(View.VISIBLE);
		buttonLanguageSwitcher.setVisibility(View.VISIBLE);
	}

	/**
	 * Selects langLongName in the from (0) or to (1) spinner of tab tabIndex. It is remembered for
	 * that tab and shown at once when the bar holds that tab.
	 */
	public static void setupLanguageSpinner(int tabIndex, int fromOrTo, String langLongName) {
		// Kept even when another tab holds the bar; loadItems applies it when this tab is next
		// shown. tabIndex must be 0 to 2.
		selectedLanguages[tabIndex][fromOrTo] = langLongName;
		if (tabIndex == barTab && leftLanguageSpinner != null) {
			select(fromOrTo == 0 ? leftLanguageSpinner : rightLanguageSpinner, fromOrTo, langLongName);
		}
	}

	/**
	 * Any tab other than 0 and 1 gets the phrasebook's arrays, which differ per side.
	 */
	private static String[] getLanguageArray(int tab, int fromOrTo) {
		if (tab == 0) {
			return TranslationLanguageManager.getLanguageArray();
		} else if (tab == 1) {
			return WordManager.wotdLanguagesArray;
		}
		return PhrasebookFragment.getLanguageArray(fromOrTo);
	}

	private static void loadItems(Spinner spinner, int fromOrTo, String[] items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(spinner.getContext(),
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		select(spinner, fromOrTo, selectedLanguages[barTab][fromOrTo]);
	}

	private static void select(Spinner spinner, int fromOrTo, String langLongName) {
		int position = -1;
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals(langLongName)) {
				position = i;
				break;
			}
		}
		// A name not in the items, or null when the tab set none, keeps the spinner's current
		// position.
		if (position < 0) {
			position = spinner.getSelectedItemPosition();
		}
		// Set first: the spinner may report the selection from within setSelection
		expectedPositions[fromOrTo] = position;
		spinner.setSelection(position);
	}

	private static class LanguageSelectedListener implements AdapterView.OnItemSelectedListener {
		private final int fromOrTo;

		LanguageSelectedListener(int fromOrTo) {
			this.fromOrTo = fromOrTo;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Selections made by setupLanguageSpinner are not passed on
			if (position == expectedPositions[fromOrTo] || barTab < 0) {
				return;
			}
			// Recorded so a repeated event at this position is not passed on again.
			expectedPositions[fromOrTo] = position;
			String langLongName = parent.getItemAtPosition(position).toString();
			// Remembered for the tab, so showing it again restores this pick.
			selectedLanguages[barTab][fromOrTo] = langLongName;
			if (barTab == 0) {
				PagerRootFragment.getTranslatorFragment().handleLanguageChange(fromOrTo, langLongName);
			} else if (barTab == 1) {
				PagerRootFragment.getWotdFragment().handleLanguageChange(fromOrTo, langLongName);
			} else {
				PagerRootFragment.getPhrasebookFragment().handleLanguageChange(fromOrTo, langLongName);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
