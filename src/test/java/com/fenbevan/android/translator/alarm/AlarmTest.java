/*
 * Tests the word-of-the-day alarm in three ways. Toggling the preference row schedules or clears a
 * daily RTC_WAKEUP alarm aimed at OnAlarmReceiver near 9:00. The boot receiver re-arms the alarm
 * only when the saved preference is on. Firing the alarm starts AlarmService, whose notification
 * shows WordManager's word and, when tapped, opens tab 1. setUp initializes App against
 * Robolectric's application and keeps the AlarmManager shadow, which records scheduled alarms
 * without firing them.
 */
package com.fenbevan.android.translator.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.App;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.utils.Luminance;
import com.fenbevan.android.wotd.Word;
import com.fenbevan.android.wotd.WordManager;
import com.fenbevan.android.wotd.WordOfTheDay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	private Application app;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		// The app is initialized here for tests such as the boot one, which call a receiver
		// without building any activity.
		App.initializeApplication(app);
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@After
	public void tearDown() {
		// The static flag would otherwise carry over to later tests in the same run.
		WordOfTheDay.showWotd = false;
	}

	@Test
	public void notificationSettingSetsAlarmAroundNine() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		PagerRootFragment.showPreferences();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = findList(activity.findViewById(R.id.root_frame_0));
		// The setting starts enabled, so the first click turns it off (no alarm) and the second
		// turns it back on and schedules one.
		clickRow(list, "wotdNotificationEnabled");
		assertNull(alarms.getNextScheduledAlarm());
		clickRow(list, "wotdNotificationEnabled");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		long now = System.currentTimeMillis();
		// The trigger may be up to two minutes in the past and must be less than 26 hours ahead,
		// which covers the next 9:00 from any current time.
		assertTrue(alarm.getTriggerAtMs() > now - 120000 && alarm.getTriggerAtMs() < now + 26 * 3600000L);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		int minute = at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
		// 8*60+59 = 539 to 9*60+2 = 542 minutes after midnight, that is 8:59 to 9:02 local time.
		assertTrue(minute >= 8 * 60 + 59 && minute <= 9 * 60 + 2);
		// alarm.operation is a PendingIntent; its shadow keeps the wrapped Intent, so the target
		// class can be checked.
		assertEquals(OnAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void bootReArmsAlarmWhenEnabled() {
		TranslatorPreferences.saveBoolean("wotdNotificationEnabled", false);
		// The receiver goes by the saved boolean, not by any UI state: with false saved,
		// BOOT_COMPLETED must schedule nothing.
		new OnBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(alarms.getNextScheduledAlarm());
		TranslatorPreferences.saveBoolean("wotdNotificationEnabled", true);
		new OnBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(OnAlarmReceiver.class.getName(),
				shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void firstStartSetsAlarmWhoseWordNotificationOpensWotdTab() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Building the activity alone schedules the alarm; send() fires its PendingIntent, and
		// after idling, the started service is read from the application's shadow.
		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
		// Robolectric records started services without running them, so the service is built and
		// its onHandleIntent is called directly with the same intent.
		Robolectric.buildService(AlarmService.class, started).create().get().onHandleIntent(started);

		android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		Word word = WordManager.getWord();
		// RemoteViews.apply inflates the notification layout into real views so its TextViews can
		// be read.
		View content = notification.contentView.apply(app, null);
		assertEquals(word.getLangFromWord(), ((TextView) content.findViewById(R.id.fnWord)).getText().toString());
		assertEquals(word.getLangToWord(), ((TextView) content.findViewById(R.id.enWord)).getText().toString());
		assertEquals(word.getLangFromPhrase(), ((TextView) content.findViewById(R.id.fnPhrase)).getText().toString());
		// readable on the light notification background
		for (int id : new int[] {R.id.fnWord, R.id.fnWordType, R.id.enWord, R.id.fnPhrase}) {
			// Each of the four text colors must pass Luminance.compatible against white.
			assertTrue(Luminance.compatible(((TextView) content.findViewById(id)).getCurrentTextColor(), Color.WHITE));
		}

		// FLAG_AUTO_CANCEL makes the notification go away when tapped.
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		notification.contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		// The intent from the tapped notification launches a new activity, which must open on tab
		// 1, the word-of-the-day tab.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, MainActivity.getCurrentFragmentIndex());
		MainActivity.showTranslator();
		// Switching to the translator and then delivering the same intent through newIntent checks
		// that an activity that is already running also returns to tab 1.
		controller.newIntent(tap);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, MainActivity.getCurrentFragmentIndex());
	}

	/**
	 * Depth-first search returning the first ListView found, or null when there is none; for a
	 * view that is not a ViewGroup the loop condition fails at once.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = findList(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	/**
	 * Clicks every row whose Preference key matches, not only the first, then idles so the work
	 * posted by the click runs before the caller asserts.
	 */
	private static void clickRow(ListView list, String key) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (key.equals(((android.support.v7.preference.Preference) list.getAdapter().getItem(i)).getKey())) {
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
