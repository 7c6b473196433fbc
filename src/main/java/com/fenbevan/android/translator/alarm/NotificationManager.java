/*
 * Rebuilds the word-of-the-day notification. refreshNotifications first cancels every notification
 * this app has posted. Then, if the preference is on, showNotification reads the current word from
 * WordManager, fills a custom RemoteViews layout with it and posts a notification that opens
 * MainActivity. When the preference is off or getWord returns null, the tray is left empty.
 */
package com.fenbevan.android.translator.alarm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.util.Preferences;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.utils.Utilities;
import com.fenbevan.android.wotd.Word;
import com.fenbevan.android.wotd.WordManager;

public class NotificationManager
{
	public static void refreshNotifications(Context context)
	{
		clearAllNotifications(context);
		if (Preferences.isWotdNotificationEnabled())
		{
			showNotification(context);
		}
	}

	private static void clearAllNotifications(Context context)
	{
		android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	private static void showNotification(Context context)
	{
		GfContextManager.setAppContext(context);
		Utilities.setAppVersionInfo(context);
		String pkgName = context.getPackageName();
		RemoteViews contentView = new RemoteViews(pkgName, R.layout.notification);
		final Word word = WordManager.getWord();
		if (word != null)
		{
			if (Utilities.debug)
				Utilities.log("##### Widget: populateWidget: word = " + word);
			contentView.setTextViewText(R.id.fnWord, word.getLangFromWord());
			contentView.setTextViewText(R.id.fnWordType, "(" + word.wordType + ")");
			contentView.setTextViewText(R.id.enWord, word.getLangToWord());
			contentView.setTextViewText(R.id.fnPhrase, word.getLangFromPhrase());
			int icon = R.drawable.icon;
			CharSequence tickerText = word.getLangFromWord();
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickerText, when);
			// Without the keep preference the notification is removed once tapped; with it, the
			// flags stay at their default and the notification stays until the next refresh clears
			// it.
			if (!Preferences.isWotdNotificationKeep())
				notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.contentView = contentView;
			// This replaces the icon passed to the constructor, so the status bar shows the
			// dedicated notification icon.
			notification.icon = R.drawable.translator_notification_icon;
			Intent notificationIntent = new Intent(context, MainActivity.class);
			// The extra tags the launch as coming from the notification, and SINGLE_TOP with
			// CLEAR_TOP reuses a running MainActivity at the top of its task instead of stacking a
			// new one.
			notificationIntent.putExtra(Intent.EXTRA_TEXT, "notification-widget");
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The id is the current time minus a fixed offset, cast to int. It serves as both the
			// PendingIntent request code and the notification id.
			int id = getNotificationId();
			PendingIntent contentIntent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = contentIntent;
			android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(id, notification);
		}
	}

	private static int getNotificationId()
	{
		return (int) (System.currentTimeMillis() - 1294000000L);
	}
}
