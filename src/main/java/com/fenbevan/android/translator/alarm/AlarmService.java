/*
 * Schedules and cancels a daily repeating wake-up alarm that broadcasts to OnAlarmReceiver. When
 * started as an IntentService, it rebuilds the word-of-the-day notification on a worker thread.
 * startAlarm and stopAlarm build the same broadcast PendingIntent (same component, request code
 * 0), which lets cancel find the scheduled alarm.
 */
package com.fenbevan.android.translator.alarm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fenbevan.android.translator.util.Preferences;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.utils.Utilities;

import java.util.Calendar;
import java.util.Random;

public class AlarmService extends IntentService
{
	private static Random randomGenerator = new Random();

	public AlarmService()
	{
		super("Translator");
	}

	public static void startAlarm(Context context)
	{
		if (Utilities.debug)
			Utilities.log("##### AlarmService: startAlarm: enabled = " + Preferences.isWotdNotificationEnabled());
		Calendar cal = Calendar.getInstance();
		// From 9 o'clock onward the first trigger moves to tomorrow; for example, at 14:20 the
		// alarm first fires the next day near 9:00.
		if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 9)
			cal.add(Calendar.DAY_OF_YEAR, 1);
		Intent intent = new Intent(context, OnAlarmReceiver.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);

		// spread the daily alarm around 9:00
		if (System.currentTimeMillis() % 2 == 0)
		{
			// The parity of the current millisecond picks either 8:59 or 9:00 to 9:02, since
			// nextInt(3) gives 0 to 2; seconds come from nextInt(59), which gives 0 to 58.
			cal.set(Calendar.HOUR_OF_DAY, 8);
			cal.set(Calendar.MINUTE, 59);
		} else
		{
			cal.set(Calendar.HOUR_OF_DAY, 9);
			cal.set(Calendar.MINUTE, randomGenerator.nextInt(3));
		}
		cal.set(Calendar.SECOND, randomGenerator.nextInt(59));
		long repeat = AlarmManager.INTERVAL_DAY;
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device at the wall-clock time, and the alarm then repeats every
		// INTERVAL_DAY after the first trigger.
		mgr.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), repeat, pi);
	}

	public static void stopAlarm(Context context)
	{
		if (Utilities.debug)
			Utilities.log("##### AlarmService: stopAlarm");
		Intent intent = new Intent(context, OnAlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancel alarms
		mgr.cancel(pi);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (Utilities.debug)
			Utilities.log("##### AlarmService: onHandleIntent: intent = " + intent);
		GfContextManager.setAppContext(this);
		NotificationManager.refreshNotifications(this);
	}
}
