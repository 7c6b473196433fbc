package com.fenbevan.android.translator.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenbevan.android.translator.App;
import com.fenbevan.android.translator.util.Preferences;
import com.fenbevan.android.workers.utils.Utilities;

/**
 * This is executed on device restart. It sets the standard recurring alarm
 * when the word-of-the-day notification is enabled.
 */
public class OnBootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The application is initialized first, because preferences are read here before any
		// activity has run.
		App.initializeApplication(context);
		if (Utilities.debug)
			Utilities.log("##### OnBootReceiver: onReceive: enabled = " + Preferences.isWotdNotificationEnabled());
		// Alarms do not survive a reboot, so the recurring alarm is scheduled again only when the
		// notification is enabled.
		if (Preferences.isWotdNotificationEnabled())
		{
			AlarmService.startAlarm(context);
		}
	}
}
