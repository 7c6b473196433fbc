/*
 * Tests the preferences screen opened from overflow menu item 0. The notification row schedules or
 * cancels the OnAlarmReceiver alarm. The default tab, app language and font size rows are set
 * through their dialogs, and the first two take effect at the next start. The color picker warns
 * when the text color matches the background, and the remaining rows open their screens or tabs.
 * Helpers find the preference ListView in the decor view and click rows by key. Because these
 * tests change static state, tearDown destroys the activity, restores useDynamicLayout and drops
 * the static translator fragment.
 */
package com.fenbevan.android.translator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.alarm.OnAlarmReceiver;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.utils.Utilities;
import com.fenbevan.ocr.PreferencesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	private ActivityController<MainActivity> controller;
	/**
	 * Read when the test instance is created, before the test body can change it, so tearDown can
	 * put it back.
	 */
	private final boolean useDynamicLayout = TranslatorPreferences.useDynamicLayout;

	@Before
	public void setUp() {
		StandInServer.start();
	}

	@After
	public void tearDown() {
		// controller is set only in start(), so every test calls start() before tearDown runs.
		controller.pause().stop().destroy();
		TranslatorPreferences.useDynamicLayout = useDynamicLayout;
		// the translator tab built with the other layout is dropped
		PagerRootFragment.setTranslatorFragment(null);
	}

	private MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void openPreferences(MainActivity activity) {
		activity.findViewById(R.id.context_menu).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Item 0 opens the preferences; the listener is called directly through the popup's
		// shadow.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
		idle();
	}

	private static int row(MainActivity activity, String key) {
		// Takes the first ListView in the whole window; on the preferences screen each adapter
		// item is a Preference.
		ListView list = find(activity.getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey()))
				return i;
		// Returns -1 when no row has the key, which otherRowsAreActedOn uses to check whether a
		// row is present.
		return -1;
	}

	private static void clickRow(MainActivity activity, String key) {
		int i = row(activity, key);
		find(activity.getWindow().getDecorView(), ListView.class).performItemClick(null, i, i);
		idle();
	}

	/**
	 * Depth-first search returning the first view of the given type, checking the view itself
	 * before its children, or null when none is found.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	private static int wotdAlarms() {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		int n = 0;
		// Counts only alarms whose PendingIntent targets OnAlarmReceiver, so other alarms the app
		// schedules do not change the count.
		for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms())
			if (OnAlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
				n++;
		return n;
	}

	@Test
	public void notificationToggleSetsAndCancelsAlarm() {
		MainActivity activity = start();
		openPreferences(activity);
		// The notification starts enabled: the first click cancels the alarm (0) and the second
		// re-arms exactly one, with no duplicate.
		clickRow(activity, "wotdNotificationEnabled");
		assertEquals(0, wotdAlarms());
		clickRow(activity, "wotdNotificationEnabled");
		assertEquals(1, wotdAlarms());
	}

	@Test
	public void defaultTabOpensOnNextStartAndLetsOtherTabsShow() {
		MainActivity activity = start();
		openPreferences(activity);
		clickRow(activity, "defaultTabIndex");
		// Item 3 in the default-tab dialog is the flashcards tab, which the next start must open.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		idle();
		// Destroying and rebuilding the activity is the "next start" that reads the saved default.
		controller.pause().stop().destroy();
		activity = start();
		// idleFor moves the looper clock forward 300 ms, so delayed tasks also run, not only those
		// due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(PagerRootFragment.FRAGMENT_INDEX_FLASHCARDS, MainActivity.getCurrentFragmentIndex());
		assertTrue(PagerRootFragment.getFlashcardsFragment().getView().isShown());
		((ViewGroup) activity.findViewById(R.id.tab_titles)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(PagerRootFragment.FRAGMENT_INDEX_TRANSLATOR, MainActivity.getCurrentFragmentIndex());
	}

	@Test
	public void appLanguageShowsOnNextStart() {
		MainActivity activity = start();
		openPreferences(activity);
		clickRow(activity, "appLanguage");
		// After the restart, choice 1 shows the tab header as "Traductor" and the menu button as
		// "Menú".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		controller.pause().stop().destroy();
		activity = start();
		assertEquals("Traductor", ((TextView) ((ViewGroup) activity.findViewById(R.id.tab_titles)).getChildAt(0)).getText());
		assertEquals("Menú", ((TextView) activity.findViewById(R.id.context_menu)).getText());
	}

	@Test
	public void textColorLikeBackgroundIsAlerted() {
		MainActivity activity = start();
		openPreferences(activity);
		clickRow(activity, "textColor");
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The color sliders share one parent, found through the first SeekBar; setting every
		// SeekBar under it to 255 gives Color.WHITE, as asserted below.
		ViewGroup sliders = (ViewGroup) find(picker.getWindow().getDecorView(), SeekBar.class).getParent();
		for (int i = 0; i < sliders.getChildCount(); i++)
			if (sliders.getChildAt(i) instanceof SeekBar)
				((SeekBar) sliders.getChildAt(i)).setProgress(255);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Color.WHITE, TranslatorPreferences.getTextColor());
		// The white color is saved anyway, and an alert then warns about contrast with the
		// background.
		assertEquals("Text color needs to have more contrast to background color.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void unreadableColorsOpenTextColorPicker() {
		// White is written straight into the "translator_preferences" file before start, so the
		// startup check finds the colors unreadable.
		RuntimeEnvironment.getApplication().getSharedPreferences("translator_preferences", Context.MODE_PRIVATE)
				.edit().putInt("textColor", Color.WHITE).commit();
		MainActivity activity = start();
		// At startup an alert appears, and its positive button opens the text color picker; asking
		// for preferences while the picker is open only shows a toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Text color", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		openPreferences(activity);
		assertEquals("Preferences already open", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherRowsAreActedOn() {
		MainActivity activity = start();
		openPreferences(activity);
		clickRow(activity, "useDynamicLayout");
		// One click turns the setting off, so it started on.
		assertFalse(TranslatorPreferences.useDynamicLayout);
		clickRow(activity, "fontSize");
		// Choice 5 in the font size list saves 24.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		idle();
		assertEquals(24, TranslatorPreferences.getInt("fontSize", 0));
		clickRow(activity, "speechRate");
		assertNotNull(find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), SeekBar.class));
		// The visual translator row starts PreferencesActivity from the ocr package.
		clickRow(activity, "visualTranslator");
		assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The offline dictionary category is listed exactly when
		// Utilities.isOfflineDictionarySupported() returns true.
		assertEquals(Utilities.isOfflineDictionarySupported(), row(activity, "offline_dict_manager_category") >= 0);
		clickRow(activity, "offline_dict_manager");
		assertEquals(PagerRootFragment.FRAGMENT_INDEX_DICTIONARY, MainActivity.getCurrentFragmentIndex());
		assertTrue(PagerRootFragment.getDictionaryFragment().getView().isShown());
	}

	@Test
	public void chosenFontIsSelectedInTheFontList() throws Exception {
		// a device with one readable font
		Field names = Preferences.class.getDeclaredField("fontNames"), paths = Preferences.class.getDeclaredField("fontPaths");
		names.setAccessible(true);
		paths.setAccessible(true);
		names.set(null, new String[] {"Test Sans"});
		paths.set(null, new String[] {"/system/fonts/TestSans.ttf"});
		try {
			MainActivity activity = start();
			// The saved value is the font path, while the row's entry must show the matching name,
			// "Test Sans".
			TranslatorPreferences.saveString("fontName", "/system/fonts/TestSans.ttf");
			openPreferences(activity);
			ListPreference font = (ListPreference) find(activity.getWindow().getDecorView(), ListView.class)
					.getAdapter().getItem(row(activity, "fontName"));
			assertEquals("Test Sans", font.getEntry());
		} finally {
			names.set(null, null);
		}
	}
}
