/*
 * Robolectric tests of the flashcards tab and its home-screen widget, both fed from the favorites
 * list. Each test starts the StandInServer and MainActivity and clears the favorites before and
 * after, so no test sees another's cards. addFavorite stores a text and translation pair as the
 * favorites button would, then waits on the shared timer thread that does the saving.
 * showFlashcards switches tabs and drains the main looper before any view is read.
 */
package com.fenbevan.android.flashcards;

import static com.fenbevan.android.workers.translator.TranslationPage.awaitSharedTimer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.fenbevan.android.flashcards.ui.FlashcardsFragment;
import com.fenbevan.android.flashcards.widget.UpdateWidgetService;
import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.history.HistoryManager;
import com.fenbevan.android.workers.Entry;
import com.fenbevan.android.workers.TranslatorPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FlashcardsTest {

	private boolean savedSuccess;

	@Before
	public void setUp() {
		StandInServer.start();
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// addFavorite sets the static Entry.success, so the earlier value is kept here and put
		// back in tearDown.
		savedSuccess = Entry.success;
		HistoryManager.loadFavorites();
		HistoryManager.favoritesManager.clear();
	}

	@After
	public void tearDown() {
		HistoryManager.favoritesManager.clear();
		Entry.success = savedSuccess;
	}

	@Test
	public void cardsShowSourceRevealTranslationAndMoveOn() throws Exception {
		addFavorite("hello", "hola");
		addFavorite("good night", "buenas noches");
		View view = showFlashcards();
		TextView back = view.findViewById(R.id.flashcard_back);
		// The front shown first is the pair added last, so the deck starts from the newest
		// favorite and next moves to the older "hello".
		assertEquals("good night", text(view, R.id.flashcard_front));
		assertEquals(View.INVISIBLE, back.getVisibility());
		// Tapping the card reveals its back, and moving to the next card hides the back again.
		view.findViewById(R.id.flashcard).performClick();
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals("buenas noches", back.getText().toString());
		view.findViewById(R.id.flashcard_next).performClick();
		assertEquals("hello", text(view, R.id.flashcard_front));
		assertEquals(View.INVISIBLE, back.getVisibility());
		// The test expects the stored usage preference to read 1 after this one visit to the tab.
		assertEquals(1, TranslatorPreferences.getInt("FLASHCARDS_USAGE_COUNT", 0));
	}

	@Test
	public void noFavoritesSaysHowToAddSome() {
		View view = showFlashcards();
		assertEquals(View.VISIBLE, view.findViewById(R.id.flashcards_empty).getVisibility());
		// With no favorites the card itself is GONE and only the empty-list message is visible.
		assertEquals(View.GONE, view.findViewById(R.id.flashcard).getVisibility());
	}

	@Test
	public void widgetListsTheCards() throws Exception {
		addFavorite("hello", "hola");
		addFavorite("good night", "buenas noches");
		Context context = RuntimeEnvironment.getApplication();
		RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(UpdateWidgetService.class)
				.onGetViewFactory(new Intent(context, UpdateWidgetService.class));
		// The factory loads its cards in onCreate, so the count is read only after this call.
		factory.onCreate();
		assertEquals(2, factory.getCount());
		// apply inflates the RemoteViews into real views so their text can be read; position 1
		// holds the first pair added.
		View row = factory.getViewAt(1).apply(context, new FrameLayout(context));
		assertEquals("hello", text(row, R.id.widget_card_front));
		assertEquals("hola", text(row, R.id.widget_card_back));
	}

	/* What the post-translation favorites button does after a successful translation. */
	private static void addFavorite(String text, String translation) throws InterruptedException {
		Entry entry = new Entry();
		entry.setFromText(text);
		entry.TranslatedText = translation;
		// Marks the entry as a successful translation, matching the state after the
		// post-translation favorites button.
		Entry.success = true;
		HistoryManager.favoritesManager.addNewEntry(entry);
		// the entry is added and saved on the shared timer thread: wait for a later task there
		awaitSharedTimer();
	}

	private static View showFlashcards() {
		MainActivity.activateTab(PagerRootFragment.FRAGMENT_INDEX_FLASHCARDS);
		shadowOf(Looper.getMainLooper()).idle();
		// isShown requires the view and all its parents to be visible, so this proves the tab
		// really became active.
		assertTrue(FlashcardsFragment.THIS.getView().isShown());
		return FlashcardsFragment.THIS.getView();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
