/*
 * Tests the dictionary tab, index 4. Its list shows both directions of the shipped English-Spanish
 * dictionary, and opening a row puts a search screen into the tab's root frame. Searching lists
 * "word — translation" results or shows a no-match message that names the query. Back returns to
 * the list.
 */
package com.fenbevan.android.translator.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
	private MainActivity activity;

	@Before
	public void showDictionaryTab() {
		StandInServer.start();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.activateTab(4);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ViewGroup dictionaryList() {
		return (ViewGroup) PagerRootFragment.getDictionaryFragment().getView().findViewById(R.id.dictionary_list);
	}

	private View openRow(int row) {
		// Child 0 of the list is not a dictionary row, so row n is child n+1; row 0 is child 1,
		// "English → Spanish".
		dictionaryList().getChildAt(row + 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The opened screen is the first child of root_frame_4, the container for tab 4.
		return ((ViewGroup) activity.findViewById(R.id.root_frame_4)).getChildAt(0);
	}

	private static List<String> search(View screen, String text) {
		((EditText) screen.findViewById(R.id.dictionary_search)).setText(text);
		shadowOf(Looper.getMainLooper()).idle();
		ListView results = (ListView) screen.findViewById(R.id.dictionary_results);
		List<String> found = new ArrayList<String>();
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			// Each result's toString is what gets compared, so adapter items must print as "word —
			// translation".
			found.add(results.getAdapter().getItem(i).toString());
		}
		return found;
	}

	@Test
	public void listsShippedDictionaryAndOpensIt() {
		assertEquals("English-Spanish: English → Spanish", ((TextView) dictionaryList().getChildAt(1)).getText().toString());
		assertEquals("English-Spanish: Spanish → English", ((TextView) dictionaryList().getChildAt(2)).getText().toString());
		View screen = openRow(0);
		assertTrue(screen.isShown());
		assertEquals("English → Spanish", ((EditText) screen.findViewById(R.id.dictionary_search)).getHint().toString());
	}

	@Test
	public void searchShowsMatchesBothWaysSaysNoMatchAndBackReturnsToList() {
		View screen = openRow(0);
		// "Good" matches the lowercase entries, so matching ignores case; the three results must
		// come in this order.
		assertEquals(Arrays.asList("good morning — buenos días", "good night — buenas noches", "goodbye — adiós"),
				search(screen, "Good"));
		// An empty result list goes with a visible no-match text that contains the query.
		assertEquals(Arrays.asList(), search(screen, "xyz"));
		TextView noMatch = (TextView) screen.findViewById(R.id.dictionary_no_match);
		assertTrue(noMatch.isShown() && noMatch.getText().toString().contains("xyz"));
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dictionaryList().isShown());
		screen = openRow(1);
		// Row 1 is Spanish → English, so searching "hola" finds "hello — hola".
		assertEquals(Arrays.asList("hello — hola"), search(screen, "hola"));
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
