package com.fenbevan.android.translator.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenbevan.android.workers.utils.Utilities;

/**
 * Receives the daily alarm set by AlarmService.startAlarm and starts AlarmService, which shows the
 * word-of-the-day notification.
 */
public class OnAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (Utilities.debug)
			Utilities.log("##### OnAlarmReceiver: onReceive");
		// The notification is built in AlarmService; onReceive only starts it.
		context.startService(new Intent(context, AlarmService.class));
	}
}
