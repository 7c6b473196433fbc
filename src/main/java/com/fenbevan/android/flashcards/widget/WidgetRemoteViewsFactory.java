package com.fenbevan.android.flashcards.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.fenbevan.android.translator.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The widget's rows: the favorites as cards, source text over translation. The widget may run
 * without the app's activity, so the cards are read from the favorites file HistoryManager writes
 * rather than from HistoryManager.favoritesManager, which needs that activity to load.
 */
public class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	/**
	 * Must name the same preferences file that HistoryManager writes the favorites to.
	 */
	private static final String FAVORITES_FILE = "translator_favorites";

	private final Context context;
	private final List<String[]> cards = new ArrayList<String[]>();

	public WidgetRemoteViewsFactory(Context context, Intent intent) {
		this.context = context;
	}

	@Override
	public void onCreate() {
		// Loads at once, so the first getCount already has the rows.
		onDataSetChanged();
	}

	@Override
	public void onDataSetChanged() {
		cards.clear();
		SharedPreferences sp = context.getSharedPreferences(FAVORITES_FILE, Context.MODE_PRIVATE);
		// A missing or zero size gives no rows, and the widget then shows R.id.widget_empty.
		int size = sp.getInt("size", 0);
		for (int k = 0; k < size; k++) {
			// Row k holds the source text at [0] and the translation at [1]; a missing key reads
			// as an empty string.
			cards.add(new String[] {sp.getString("HISTORY_VALUES_TEXT" + k, ""),
					sp.getString("HISTORY_VALUES_TRANSLATED" + k, "")});
		}
	}

	@Override
	public void onDestroy() {
		cards.clear();
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_flashcards_item);
		row.setTextViewText(R.id.widget_card_front, cards.get(position)[0]);
		row.setTextViewText(R.id.widget_card_back, cards.get(position)[1]);
		return row;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Null lets the platform show its default loading row.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across a reload.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
}
