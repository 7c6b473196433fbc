/*
 * Shows a phrase list for one language pair inside a tab and keeps that pair in static fields
 * shared with the language picker. The list is built lazily: the first time the fragment is
 * unhidden with a view in place, setupLanguage reads the pair from preferences, PhrasebookManager
 * loads and sorts the phrases, and buildListView hands them to a PhraseAdapter. Spinner changes
 * arrive through handleLanguageChange, which saves the pair and rebuilds the list. The static
 * dialogBuilder, created in onViewStateRestored, is what PhraseAdapter uses to open a phrase.
 */
package com.fenbevan.android.phrasebook;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.jjobes.htmldialog.HtmlDialog;
import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.LanguagePickerActivity;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.language.LanguagesManager;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.Utilities;
import com.fenbevan.android.wotd.WordOfTheDay;

import java.util.List;

public class PhrasebookFragment extends Fragment {

	private static final String PHRASEBOOK_IN_LANG	= "phrasebookInLang";
	public static final String PHRASEBOOK_LANG	= "phrasebookLang";

	/**
	 * Shared with PhraseAdapter's click handler and only assigned in onViewStateRestored, so a
	 * phrase can open a dialog only after that callback has run.
	 */
	static HtmlDialog.Builder dialogBuilder;

	/**
	 * Static so the values outlive the fragment instance; setupLanguage overwrites both from
	 * preferences before each load.
	 */
	public static String lang	= "Spanish";
	public static String inLang	= "English";

	/**
	 * Choices for spinner 0, the phrase language, returned by getLanguageArray(0); a name here
	 * only yields phrases if a matching asset file exists.
	 */
	private static String langFromArray[]	= {"Afrikaans", "Ainu", "Albanian", "Arabic", "Armenian", "Bambara", "Basque", 
		"Belarusian", "Bengali", "Bosnian", "Brazilian", "Bulgarian", "Burushaski", "Cantonese", "Capiznon", 
		"Castilian", "Catalan", "Cebuano", "Chinese", "Croatian", "Czech", "Danish", "Dhivehi", "Dutch", 
		"Egyptian", "Esperanto", "Estonian", "Faroese", "Filipino", "Finnish", "French", "Galician", "Georgian", 
		"German", "Greek", "Hakka", "Hawaiian", "Hebrew", "Hindi", "Hungarian", "Icelandic", "Igbo", "Indonesian", 
		"Irish", "Italian", "Japanese", "Jordanian", "Kazakh", "Korean", "Kosovan", "Krio", "Lao", "Latvian", 
		"Lebanese", "List", "Lithuanian", "Macedonian", "Malay", "Malayalam", "Minnan", "Mongolian", "Montenegrin", 
		"Nepali", "Norwegian", "Nyanja", "Pashto", "Penan", "Persian", "Polish", "Portuguese", "Punjabi", 
		"Romanian", "Russian", "Sanskrit", "Serbian", "Sinhala", "Slovak", "Slovenian", "Spanish", "Sranan", 
		"Swahili", "Swedish", "Sylheti", "Taiwanese", "Tamil", "Tanchangya", "Telugu", "Thai", "Tok", "Tumbuka", 
		"Turkish", "Ukrainian", "Urdu", "Uyghur", "Vietnamese", "Welsh", "West", "Yiddish"};

	/**
	 * The only choice offered for spinner 1, the language the phrases are explained in.
	 */
	private static String inLangArray[]	= {"English"};

	private View phrasebookFragmentView;

	/**
	 * Set once buildUI has run, so later unhides skip reloading the asset.
	 */
	private boolean isInitDone										= false;
	/**
	 * Records an unhide that came before the view existed, so onViewCreated can switch to this tab
	 * then.
	 */
	private boolean shouldShowPhrasebookFragment	= false;

	/**
	 * Registers each new instance with PagerRootFragment as the phrasebook fragment.
	 */
	public PhrasebookFragment() {
		super();
		PagerRootFragment.setPhrasebookFragment(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and returned again, so a recreated view gets the same layout
		// that buildListView already filled.
		if (phrasebookFragmentView != null) {
			return phrasebookFragmentView;
		} else {
			phrasebookFragmentView = inflater.inflate(R.layout.phrasebook, container, false);
			return phrasebookFragmentView;
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Either a pending unhide from onHiddenChanged or WordOfTheDay asking for this tab makes
		// it the active one.
		boolean shouldShow	= shouldShowPhrasebookFragment || WordOfTheDay.shouldShow(PagerRootFragment.FRAGMENT_INDEX_PHRASEBOOK);

		if (Utilities.debug) {
			Utilities.log("### PhrasebookFragment: onViewCreated: shouldShow = " + shouldShow);
		}

		if (shouldShow) {
			// Cleared so the pending request activates the tab just once.
			shouldShowPhrasebookFragment = false;
			MainActivity.activateTab(PagerRootFragment.FRAGMENT_INDEX_PHRASEBOOK);
		}
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Rebuilt on each state restore, bound to this fragment's current FragmentManager, with an
		// Ok button.
		dialogBuilder = new HtmlDialog.Builder(getFragmentManager());
		dialogBuilder.setShowPositiveButton(true).setPositiveButtonText("Ok");
	}

	private void setupLanguage() {
		try {
			// The saved language is tried first; a missing asset throws and is only logged,
			// leaving the list empty.
			lang	= TranslatorPreferences.getString(PHRASEBOOK_LANG, LanguagesManager.getDefaultLangName());
			inLang	= TranslatorPreferences.getString(PHRASEBOOK_IN_LANG, "English");

			PhrasebookManager.init(GfContextManager.getActivity(), lang, inLang);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Loads the phrases for the current pair, then rebinds the RecyclerView to them.
	 */
	private void buildUI() {
		setupLanguage();
		buildListView();
	}

	private void buildListView() {
		RecyclerView theListView = phrasebookFragmentView.findViewById(R.id.mainListView);
		theListView.setHasFixedSize(true);
		theListView.setLayoutManager(new LinearLayoutManager(getActivity()));
		
		// The manager's shared list goes to the adapter; if loading failed it is empty and no rows
		// are shown.
		List<Phrase> items = PhrasebookManager.getPhrases();
		PhraseAdapter myAdapter = new PhraseAdapter(items);
		theListView.setAdapter(myAdapter);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// All setup happens only when the tab becomes visible.
		if (hidden) return;

		if (Utilities.debug) {
			Utilities.log(" ### PhrasebookFragment: onHiddenChanged: isInitDone = " + isInitDone + ", lang = " + lang + ", phrasebookFragmentView = " + phrasebookFragmentView + ", ");
		}

		// used when tab is visible at start time and onViewStateRestored is called but onCreateView is not called yet
		if (phrasebookFragmentView == null) {
			shouldShowPhrasebookFragment = true;
			return;
		}

		// The first visible pass loads the asset and builds the list; later passes reuse it.
		if (isInitDone == false) {
			buildUI();
			isInitDone = true;
		} 
		// Each visible pass restores the picker: spinners shown, switch button hidden, spinner 0
		// set to lang and spinner 1 to inLang.
		LanguagePickerActivity.showSpinners();
		LanguagePickerActivity.buttonLanguageSwitcher.setVisibility(View.GONE);

		LanguagePickerActivity.setupLanguageSpinner(PagerRootFragment.FRAGMENT_INDEX_PHRASEBOOK, 0, lang);
		LanguagePickerActivity.setupLanguageSpinner(PagerRootFragment.FRAGMENT_INDEX_PHRASEBOOK, 1, inLang);

		updateUsageCount();
	}

	private void updateUsageCount() {
		// Deferred by 1 ms on the shared handler so the preference write and analytics event run
		// after this callback returns.
		Utilities.handler.postDelayed(new Runnable() {
			@Override
			public void run() {	
				// Reads, increments and saves the stored count, e.g. 4 becomes 5, then logs it
				// together with the phrase language.
				int usageCount = TranslatorPreferences.getInt("PHRASEBOOK_USAGE_COUNT", 0) + 1;
				TranslatorPreferences.saveInt("PHRASEBOOK_USAGE_COUNT", usageCount);

				AnalyticsManager.flurryMap.clear();
				AnalyticsManager.flurryMap.put("lang", lang);
				AnalyticsManager.flurryMap.put("usageCountPhrasebook", "" + usageCount);
				AnalyticsManager.logTimedEvent("phrasebook", AnalyticsManager.flurryMap);
			}
		}, 1);
	}

	/**
	 * Index 0 selects the phrase-language list; any other value, not just 1, selects the
	 * explanation-language list.
	 */
	public static String[] getLanguageArray(int fromOrTo) {
		return (fromOrTo == 0) ? langFromArray : inLangArray;
	}

	/**
	 * Same index rule as getLanguageArray: 0 updates lang and spinner 0, anything else updates
	 * inLang and spinner 1. The new pair is saved to preferences before reloading, because
	 * setupLanguage reads it back from there.
	 */
	public void handleLanguageChange(int fromOrTo, String langLongName) {
		if (fromOrTo == 0) {
			lang = langLongName;
			LanguagePickerActivity.setupLanguageSpinner(PagerRootFragment.FRAGMENT_INDEX_PHRASEBOOK, 0, lang);
		} else {
			inLang = langLongName;
			LanguagePickerActivity.setupLanguageSpinner(PagerRootFragment.FRAGMENT_INDEX_PHRASEBOOK, 1, inLang);
		}
		writeSelectedLanguagesToPrefs();

		setupLanguage();
		buildUI();
	}

	private void writeSelectedLanguagesToPrefs() {
		TranslatorPreferences.saveString(PHRASEBOOK_LANG, lang);
		TranslatorPreferences.saveString(PHRASEBOOK_IN_LANG, inLang);
		if (Utilities.debug) {
			Utilities.log("##### PhrasebookFragment: writeSelectedLanguagesToPrefs: lang = " + lang + ", inLang = " + inLang);
		}
	}

}
