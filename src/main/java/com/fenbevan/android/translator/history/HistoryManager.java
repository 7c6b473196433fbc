/*
 * Keeps a capped, newest-first list of translation entries and mirrors it into a SharedPreferences
 * file, with one manager for the history file and one for the favorites file. The two static
 * instances are made lazily by loadHistory and loadFavorites, which fill the list from storage;
 * after that, addNewEntry, remove, clear and replaceLastEntry change the list, and all but
 * replaceLastEntry save it back after a change. Saves run on a background task or on the timer
 * thread, so the list is synchronized and a save copies it under its lock.
 */
package com.fenbevan.android.translator.history;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenbevan.android.translator.util.GfAsyncTask;
import com.fenbevan.android.workers.Constants;
import com.fenbevan.android.workers.Entry;
import com.fenbevan.android.workers.TranslatorPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

import static com.fenbevan.android.workers.GfContextManager.getActivity;
import static com.fenbevan.android.workers.utils.Utilities.debug;
import static com.fenbevan.android.workers.utils.Utilities.isEmpty;
import static com.fenbevan.android.workers.utils.Utilities.log;
import static com.fenbevan.android.workers.utils.Utilities.timer;

public class HistoryManager {
	/**
	 * Once the list passes 100 entries after an insert, the oldest entry is dropped.
	 */
	private static final int MAX_SIZE = 100;
	
	// Changed on the UI thread, the timer thread and the save task: each use holds the list's lock.
	private final List<Entry> entryList = Collections.synchronizedList(new ArrayList<Entry>());
	
    /**
     * Each entry is stored as one key per field with its index appended, for example
     * HISTORY_VALUES_TEXT0 for the newest source text.
     */
    private static final String HISTORY_VALUES_TEXT = "HISTORY_VALUES_TEXT";
    private static final String HISTORY_VALUES_TRANSLATED = "HISTORY_VALUES_TRANSLATED";
    private static final String HISTORY_VALUES_ROMANIZED_FROM = "HISTORY_VALUES_ROMANIZED_FROM";
    private static final String HISTORY_VALUES_ROMANIZED = "HISTORY_VALUES_ROMANIZED";
    private static final String HISTORY_VALUES_LANGFROM = "HISTORY_VALUES_LANGFROM";
    private static final String HISTORY_VALUES_LANGTO = "HISTORY_VALUES_LANGTO";
    private static final String HISTORY_VALUES_LANGFROMLONG = "HISTORY_VALUES_LANGFROMLONG";
    private static final String HISTORY_VALUES_LANGTOLONG = "HISTORY_VALUES_LANGTOLONG";
    /**
     * Number of stored entries; loading reads only keys below it, so keys left over from a longer
     * list are ignored.
     */
    private static final String SIZE = "size";

    public static HistoryManager historyManager;
    public static HistoryManager favoritesManager;
    
    /**
     * Set by loadHistory or loadFavorites right after construction and before any load or save.
     */
    private String preferencesFileName = null;

	private HistoryManager() { }

	public void clear() {
		entryList.clear();
		saveHistory();
  	}

  	public void addNewEntry(final Entry entry) {
		if(!Entry.success) {	// only save history when translation successful
			return;
		}
		if(debug) log("### HistoryManager: addNewEntry: entry = " + entry + ", entryList = " + entryList);

		if(!shouldAddHistoryEntry(entry)) {
			return;
		}

		// Example: if the newest entry's source is "hel" and the new one is "hello", "hello"
		// starts with "hel", so the newest entry is overwritten rather than a new one added.
		if(isRealTimeTranslationContinuation(entry)) {
			entryList.set(0, entry);		// replace first entry if entries build on each other
			saveHistory();

		} else {
			// A new entry is inserted on the timer thread after a 1 ms delay; insertion, usage
			// counting and trimming happen under the list lock, and the save then runs on that
			// same thread.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized (entryList) {
						entryList.add(0, entry);	// add at beginning of list
						incrementUsageCount();
						int size = entryList.size();
						if(size > MAX_SIZE) {
							entryList.remove(size - 1);	// remove old entries to limit list size
						}
					}
					saveHistoryWorker();
					if(debug) log("### HistoryManager: addNewEntry: entryList = " + entryList);
				}
			}, 1);
		}
	}
	
	private boolean shouldAddHistoryEntry(Entry entry) {
		boolean shouldAdd = false;
		// An entry is kept only if both texts are non-empty, the source has at least two
		// characters and it differs, trimmed, from the translation; for example "ok" translated to
		// "ok" is skipped.
		if(!isEmpty(entry.getFromText()) && !isEmpty(entry.TranslatedText)
        		&& entry.getFromText().length() >= 2				// ignore single-character text
        		&& !entry.getFromText().trim().equals(entry.TranslatedText.trim())) {  // prevent saving entries with the same text
			if(entryList.size() < 1) {	// empty list
				shouldAdd = true;
			} else {
				Entry lastEntry = entryList.get(0);
				// Only the newest entry is compared, so a repeat of an older entry is still added.
				boolean isSameAsLast = entry.getFromText().trim().equals(lastEntry.getFromText().trim());
				if(debug) log("### HistoryManager: shouldAddHistoryEntry: isSameAsLast = " + isSameAsLast);
				shouldAdd = !isSameAsLast;
			}
		}
		return shouldAdd;
	}

	private boolean isRealTimeTranslationContinuation(Entry entry) {
		boolean isContinuation = false;
		if(entryList.size() >= 1) {	// not empty
			Entry lastEntry = entryList.get(0);
            isContinuation = entry.getFromText().startsWith(lastEntry.getFromText());
		}
		return isContinuation;
	}

	/**
	 * Changes only the list in memory; unlike the other mutators it does not save, and on an empty
	 * list it does nothing.
	 */
	public void replaceLastEntry(Entry entry) {
		if(entryList.size() >= 1) {	// not empty
			entryList.set(0, entry);
		}
	}

    private void saveHistory() {
		GfAsyncTask.execute(new Runnable() {
			public void run() {
		   		saveHistoryWorker();
			}
		});
    }

    private void saveHistoryWorker() {
    	// The Editor is filled while holding the list lock so the stored size and entries come
    	// from one snapshot; apply then writes them to disk asynchronously.
    	SharedPreferences spr = getActivity().getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = spr.edit();
    	synchronized (entryList) {
	    	int size = entryList.size();
	        editor.putInt(SIZE, size);
	        for(int k = 0; k < size; k++) {
	        	Entry element = entryList.get(k);
	        	editor.putString(HISTORY_VALUES_TEXT + k, element.getFromText());
	        	editor.putString(HISTORY_VALUES_TRANSLATED + k, element.TranslatedText);
	        	editor.putString(HISTORY_VALUES_ROMANIZED_FROM + k, element.RomanizedFromText);
	        	editor.putString(HISTORY_VALUES_ROMANIZED + k, element.RomanizedToText);
	        	editor.putString(HISTORY_VALUES_LANGFROM + k, element.getLangFrom());
	        	editor.putString(HISTORY_VALUES_LANGTO + k, element.getLangTo());
	        	editor.putString(HISTORY_VALUES_LANGFROMLONG + k, element.getLangFromLong());
	        	editor.putString(HISTORY_VALUES_LANGTOLONG + k, element.getLangToLong());
	        }
    	}
        editor.apply();
    }

	private void loadHistoryWorker() {
        SharedPreferences sp = getActivity().getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        int size = sp.getInt(SIZE, 0);
        // Clearing first keeps the list from holding entries twice if loading runs again; missing
        // keys read back as null.
        entryList.clear();
        for(int k = 0; k < size; k++) {
        	Entry entry = new Entry();
        	entry.setFromText(sp.getString(HISTORY_VALUES_TEXT + k, null));
        	entry.TranslatedText = sp.getString(HISTORY_VALUES_TRANSLATED + k, null);
        	entry.RomanizedFromText = sp.getString(HISTORY_VALUES_ROMANIZED_FROM + k, null);
        	entry.RomanizedToText = sp.getString(HISTORY_VALUES_ROMANIZED + k, null);
        	entry.setLangFrom(sp.getString(HISTORY_VALUES_LANGFROM + k, null));
        	entry.setLangTo(sp.getString(HISTORY_VALUES_LANGTO + k, null));
        	entry.setLangFromLong(sp.getString(HISTORY_VALUES_LANGFROMLONG + k, null));
        	entry.setLangToLong(sp.getString(HISTORY_VALUES_LANGTOLONG + k, null));
        	entryList.add(entry);
        }
		if(debug) log("### HistoryManager: loadHistory: size = " + entryList.size() + ", historyToTranslate = " + entryList);
    }

	public Entry getEntry(int index) {
		return entryList.get(index);
	}

	public int getSize() {
		return entryList.size();
	}

	public void remove(int index) {
		// An index at or past the end is only logged; nothing is removed or saved.
		if(index >= entryList.size()) {
			if(debug) log("##### HistoryManager: remove: index = " + index + ", historyToTranslate.size() = " + entryList.size());
			return;
		}
		entryList.remove(index);
		saveHistory();
	}

    public static void loadHistory() {
    	// Creates the manager and reads storage only on the first call; later calls keep the
    	// loaded instance.
    	if(historyManager == null) {
    		historyManager = new HistoryManager();
    		historyManager.preferencesFileName = Constants.PREF_FILE_NAME_HISTORY;
			historyManager.loadHistoryWorker();
    	}
    }
    
    public static void loadFavorites() {
    	if(favoritesManager == null) {
    		favoritesManager = new HistoryManager();
    		// Favorites use their own preferences file, so the two lists never share keys.
    		favoritesManager.preferencesFileName = "translator_favorites";
    		favoritesManager.loadHistoryWorker();
    	}
    }

	/**
	 * Runs only for newly inserted entries, not for continuations that overwrite the newest one.
	 */
	private void incrementUsageCount() {
		int usageCount = TranslatorPreferences.getInt("usageCount", 0);
		TranslatorPreferences.saveInt("usageCount", ++usageCount);
	}

}
