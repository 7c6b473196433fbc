package com.fenbevan.android.flashcards.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.fenbevan.android.translator.R;

/**
 * Home-screen widget listing the flashcards; its rows come from UpdateWidgetService.
 */
public class FlashcardsWidgetProvider extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Each widget gets its own adapter intent carrying its id.
		for (int appWidgetId : appWidgetIds) {
			Intent intent = new Intent(context, UpdateWidgetService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// A distinct data URI per widget keeps the service from reusing one factory for all.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_flashcards);
			views.setRemoteAdapter(R.id.widget_list, intent);
			views.setEmptyView(R.id.widget_list, R.id.widget_empty);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
		// Widgets whose factories already exist reload their rows through onDataSetChanged, so new
		// favorites show.
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_list);
	}
}
