/*
 * Shows the user's favorites one card at a time, reading them from HistoryManager on every draw.
 * onCreateView inflates the card and wires two taps: a tap on the card reveals its back, and Next
 * advances cardIndex and redraws. showCard reloads the favorites, shows either the empty message
 * or the card, and wraps cardIndex into range. When the tab becomes visible again, onHiddenChanged
 * redraws the card and adds one to a usage counter in the preferences.
 */
package com.fenbevan.android.flashcards.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.history.HistoryManager;
import com.fenbevan.android.workers.Entry;
import com.fenbevan.android.workers.TranslatorPreferences;

/**
 * Tab 3: the user's favorites as cards. A card shows the source text, a tap on it reveals the
 * translation and Next moves to the following card, wrapping at the end.
 */
public class FlashcardsFragment extends Fragment {
	/**
	 * Set in the constructor, so it holds the most recently created instance.
	 */
	public static FlashcardsFragment THIS;
	public static int containerId;

	private View flashcardsView;
	/**
	 * Only Next increments it, and showCard reduces it modulo the favorites count. Between calls
	 * it can therefore exceed the count.
	 */
	private int cardIndex = 0;

	public FlashcardsFragment() {
		super();
		THIS = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		flashcardsView = inflater.inflate(R.layout.flashcards, container, false);
		flashcardsView.findViewById(R.id.flashcard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This only reveals the back; showCard hides it again for every card it draws.
				flashcardsView.findViewById(R.id.flashcard_back).setVisibility(View.VISIBLE);
			}
		});
		flashcardsView.findViewById(R.id.flashcard_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cardIndex++;
				showCard();
			}
		});
		showCard();
		return flashcardsView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Before onCreateView runs there is no view, and showCard would dereference a null view.
		// The usage count is also only bumped once the view exists.
		if (!hidden && flashcardsView != null) {
			showCard();
			int usageCount = TranslatorPreferences.getInt("FLASHCARDS_USAGE_COUNT", 0) + 1;
			TranslatorPreferences.saveInt("FLASHCARDS_USAGE_COUNT", usageCount);
		}
	}

	private void showCard() {
		// The favorites are reloaded on every draw, so favorites added or removed on other tabs
		// show up here.
		HistoryManager.loadFavorites();
		int size = HistoryManager.favoritesManager.getSize();
		boolean hasCards = size > 0;
		flashcardsView.findViewById(R.id.flashcards_empty).setVisibility(hasCards ? View.GONE : View.VISIBLE);
		flashcardsView.findViewById(R.id.flashcard).setVisibility(hasCards ? View.VISIBLE : View.GONE);
		flashcardsView.findViewById(R.id.flashcard_next).setVisibility(hasCards ? View.VISIBLE : View.GONE);
		if (!hasCards) {
			return;
		}
		// The modulo wraps the index and also pulls it back into range when favorites have been
		// removed. With 3 cards, Next from index 2 gives 3 % 3 = 0. An index of 4 left over after
		// favorites shrank to 3 shows card 1.
		cardIndex = cardIndex % size;
		Entry entry = HistoryManager.favoritesManager.getEntry(cardIndex);
		((TextView) flashcardsView.findViewById(R.id.flashcard_front)).setText(entry.getFromText());
		TextView back = flashcardsView.findViewById(R.id.flashcard_back);
		back.setText(entry.TranslatedText);
		// INVISIBLE rather than GONE keeps the back's layout space, so the card does not change
		// size when the back is revealed.
		back.setVisibility(View.INVISIBLE);
	}
}
