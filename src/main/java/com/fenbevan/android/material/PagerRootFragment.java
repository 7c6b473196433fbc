/*
 * Builds each pager page as a host fragment that inflates a per-index layout and puts the matching
 * content fragment into that layout's frame. The index passed to newInstance travels in the
 * arguments bundle to onCreateView. There, three parallel switches pick the layout, the frame and
 * the content fragment, so a new tab needs a case in all three. Content fragments live in static
 * fields shared by every page and the rest of the app; getters create them lazily and setters let
 * fragments register themselves. Static helpers also open preferences over the current tab's frame
 * and show the history and favorites lists after switching to the translator tab.
 */
package com.fenbevan.android.material;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenbevan.android.flashcards.ui.FlashcardsFragment;
import com.fenbevan.android.monetization.CurrencyFragment;
import com.fenbevan.android.phrasebook.PhrasebookFragment;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.history.HistoryListView;
import com.fenbevan.android.translator.offline.DictionaryManagerActivity;
import com.fenbevan.android.translator.util.Preferences;
import com.fenbevan.android.translator.util.ToastManager;
import com.fenbevan.android.translator.view.TranslatorFragment;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.Utilities;
import com.fenbevan.android.wotd.WordOfTheDay;

public class PagerRootFragment extends Fragment {
	/**
	 * Static, so one instance of each content fragment outlives page re-creation and is reachable
	 * from the static helpers; null means not yet created.
	 */
	private static WordOfTheDay wotdFragment;
	private static TranslatorFragment translatorFragment;
	private static PhrasebookFragment phrasebookFragment;
	private static DictionaryManagerActivity dictionaryManagerFragment;
	private static FlashcardsFragment flashcardsFragment;
	private static CurrencyFragment currencyFragment;
	private static Preferences preferencesFragment;
	private static HistoryListView historyFragment, favoritesFragment;
    private static final String FRAGMENT_INDEX = "fragmentIndex";
	/**
	 * These values double as pager positions, because ViewPagerAdapter passes its position
	 * straight to newInstance.
	 */
	public static final int FRAGMENT_INDEX_TRANSLATOR = 0,
			FRAGMENT_INDEX_WOTD = 1, FRAGMENT_INDEX_PHRASEBOOK = 2,
			FRAGMENT_INDEX_FLASHCARDS = 3, FRAGMENT_INDEX_DICTIONARY = 4,
			FRAGMENT_INDEX_CURRENCY = 5;

	public static PagerRootFragment newInstance(int index) {
		PagerRootFragment rootFragment = new PagerRootFragment();
		Bundle args = new Bundle();
		args.putInt(FRAGMENT_INDEX, index);
		rootFragment.setArguments(args);
		return rootFragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The arguments exist only for instances made by newInstance; the index chooses the
		// layout, the frame and the fragment below.
		int fragmentIndex = getArguments().getInt(FRAGMENT_INDEX);
		int layout = getLayoutId(fragmentIndex);
		View v = inflater.inflate(layout, container, false);

        // The commit is asynchronous, so the replace runs after this view has been returned and
        // attached, when its frame id can be found.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(getFrameId(fragmentIndex), getFragment(fragmentIndex));
        // commitAllowingStateLoss avoids the exception that commit throws once the activity has
        // saved its state; such a change may be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
        return v;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// After a 200 ms delay the flashcards tab is brought forward when
		// WordOfTheDay.shouldShow(FRAGMENT_INDEX_FLASHCARDS) is true, presumably letting the pager settle first.
		if (WordOfTheDay.shouldShow(FRAGMENT_INDEX_FLASHCARDS)) {
			Utilities.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					MainActivity.showFlashcards();
				}
			}, 200);
		}
	}

	/**
	 * Unknown indexes fall back to pager_root_fragment_0, matching getFragment's translator
	 * default and getFrameId's root_frame_0, so index 9 yields the translator page.
	 */
	private static int getLayoutId(int index) {
		int layout = R.layout.pager_root_fragment_0;
		switch (index) {
		case FRAGMENT_INDEX_TRANSLATOR:
			break;
		case FRAGMENT_INDEX_WOTD:
			layout = R.layout.pager_root_fragment_1;
			break;
		case FRAGMENT_INDEX_PHRASEBOOK:
			layout = R.layout.pager_root_fragment_2;
			break;
		case FRAGMENT_INDEX_FLASHCARDS:
			layout = R.layout.pager_root_fragment_3;
			break;
		case FRAGMENT_INDEX_DICTIONARY:
			layout = R.layout.pager_root_fragment_4;
			break;
		case FRAGMENT_INDEX_CURRENCY:
			layout = R.layout.pager_root_fragment_currency;
			break;
		default:
			break;
		}
		return layout;
	}

	private static Fragment getFragment(int index) {
		Fragment fragment = null;
		switch (index) {
		case FRAGMENT_INDEX_TRANSLATOR:
	        fragment = PagerRootFragment.getTranslatorFragment();
			break;
		case FRAGMENT_INDEX_WOTD:
	        fragment = PagerRootFragment.getWotdFragment();
			break;
		case FRAGMENT_INDEX_PHRASEBOOK:
	        fragment = PagerRootFragment.getPhrasebookFragment();
			break;
		case FRAGMENT_INDEX_FLASHCARDS:
	        fragment = PagerRootFragment.getFlashcardsFragment();
			break;
		case FRAGMENT_INDEX_CURRENCY:
	        fragment = PagerRootFragment.getCurrencyFragment();
			break;
		case FRAGMENT_INDEX_DICTIONARY:
	        fragment = PagerRootFragment.getDictionaryFragment();
			break;
		default:
	        fragment = PagerRootFragment.getTranslatorFragment();
			break;
		}
		return fragment;
	}

	/**
	 * Must return the id of a frame inside the layout getLayoutId picks for the same index, or the
	 * replace in onCreateView has no container.
	 */
	private static int getFrameId(int index) {
		int frameId = R.id.root_frame_0;
		switch (index) {
		case FRAGMENT_INDEX_TRANSLATOR:
			break;
		case FRAGMENT_INDEX_WOTD:
			frameId = R.id.root_frame_1;
			break;
		case FRAGMENT_INDEX_PHRASEBOOK:
			frameId = R.id.root_frame_2;
			break;
		case FRAGMENT_INDEX_FLASHCARDS:
			frameId = R.id.root_frame_3;
			break;
		case FRAGMENT_INDEX_DICTIONARY:
			frameId = R.id.root_frame_4;
			break;
		case FRAGMENT_INDEX_CURRENCY:
			frameId = R.id.root_frame_currency;
			break;
		default:
			break;
		}
		return frameId;
	}

	public static void showPreferences() {
		showPreferences(false);
	}
	
	/**
	 * One Preferences instance is reused; if it is added and not being detached or removed it is
	 * on screen, so a second request only shows a toast.
	 */
	public static void showPreferences(boolean isTextColor) {
		if (preferencesFragment == null) {
			preferencesFragment = new Preferences();
		}
		if (preferencesFragment.isAdded() && !preferencesFragment.isDetached() && !preferencesFragment.isRemoving()) {
			ToastManager.showToast("Preferences already open");
		} else {
			// Arguments are reset on every open, so a plain open after a text-color open no longer
			// carries the showTextColorPreference flag.
			if (isTextColor) {
				Bundle args = new Bundle();
				args.putBoolean("showTextColorPreference", true);
				preferencesFragment.setArguments(args);
			} else {
				preferencesFragment.setArguments(null);
			}
			// Preferences replaces the content of whichever tab is current, and the back stack
			// entry lets back restore that tab.
			GfContextManager.getActivity().getSupportFragmentManager()
					.beginTransaction()
					.replace(getFrameId(MainActivity.getCurrentFragmentIndex()), preferencesFragment, null)

					.addToBackStack(null) // So back button goes back to main
											// page
					.commitAllowingStateLoss();
		}
	}

	/**
	 * historyOrFavorites is 0 here and 1 in showFavorites, which is what sets the two
	 * HistoryListView instances apart; the tag is only the analytics event name.
	 */
	public static void showHistory(String flurryTag) {
		if (historyFragment == null) {
			historyFragment = new HistoryListView();
			historyFragment.historyOrFavorites = 0;
		}
		AnalyticsManager.logEvent(flurryTag);
		MainActivity.showTranslator();

		// The isAdded check keeps a repeated call from showing the same instance twice while it is
		// still up.
		if (!historyFragment.isAdded()) {
			historyFragment.show(GfContextManager.getActivity()
					.getSupportFragmentManager(), null);
		} 
	}

	public static void showFavorites(String flurryTag) {
		if (favoritesFragment == null) {
			favoritesFragment = new HistoryListView();
			favoritesFragment.historyOrFavorites = 1;
		}
		AnalyticsManager.logEvent(flurryTag);
		MainActivity.showTranslator();

		if (!favoritesFragment.isAdded()) {
			favoritesFragment.show(GfContextManager.getActivity()
					.getSupportFragmentManager(), null);
		}
	}


	/**
	 * FlashcardsFragment.THIS is read on every call, so the cached field follows it and a new
	 * instance is made only while it is null. containerId is set to root_frame_3, the frame
	 * getFrameId returns for FRAGMENT_INDEX_FLASHCARDS.
	 */
	public static FlashcardsFragment getFlashcardsFragment() {
		flashcardsFragment = FlashcardsFragment.THIS;
		if (flashcardsFragment == null) {
			flashcardsFragment = new FlashcardsFragment();
		}
		FlashcardsFragment.containerId = R.id.root_frame_3;
		return flashcardsFragment;
	}

	public static TranslatorFragment getTranslatorFragment() {
		if (translatorFragment == null) {
			translatorFragment = new TranslatorFragment();
		}
		return translatorFragment;
	}

	/**
	 * Setters let fragments register themselves, as CurrencyFragment's constructor does, so a
	 * framework-built instance replaces the cached one.
	 */
	public static void setTranslatorFragment(
			TranslatorFragment pTranslatorFragment) {
		translatorFragment = pTranslatorFragment;
	}
	
	public static WordOfTheDay getWotdFragment() {
		if (wotdFragment == null) {
			wotdFragment = new WordOfTheDay();
		}
		return wotdFragment;
	}

	public static void setWotdFragment(WordOfTheDay pWordOfTheDay) {
		wotdFragment = pWordOfTheDay;
	}
	
	public static PhrasebookFragment getPhrasebookFragment() {
		if (phrasebookFragment == null) {
			phrasebookFragment = new PhrasebookFragment();
		}
		return phrasebookFragment;
	}

	public static void setPhrasebookFragment(
			PhrasebookFragment pPhrasebookFragment) {
		phrasebookFragment = pPhrasebookFragment;
	}
	
	public static CurrencyFragment getCurrencyFragment() {
		if (currencyFragment == null) {
			currencyFragment = new CurrencyFragment();
		}
		return currencyFragment;
	}

	public static void setCurrencyFragment(
			CurrencyFragment pCurrencyFragment) {
		currencyFragment = pCurrencyFragment;
	}

	public static DictionaryManagerActivity getDictionaryFragment() {
		if (dictionaryManagerFragment == null) {
			dictionaryManagerFragment = new DictionaryManagerActivity();
		}
		return dictionaryManagerFragment;
	}

	public static void setDictionaryFragment(
			DictionaryManagerActivity pDictionaryManagerActivity) {
		dictionaryManagerFragment = pDictionaryManagerActivity;
	}
}
