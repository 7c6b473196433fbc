/*
 * Shows the entries of a HistoryManager in a list, either all of them in stored order or only
 * those whose indices are in an index list, and lets each row's button remove its entry. Every
 * list position is mapped through getRealPosition to a manager index, so getItem, getItemId,
 * getView and the remove button all address the manager rather than the visible row.
 */
package com.fenbevan.android.translator.history;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenbevan.android.translator.R;
import com.fenbevan.android.workers.Entry;
import com.fenbevan.android.workers.utils.Utilities;

import java.util.List;

class HistoryAdapter extends ArrayAdapter<String> implements View.OnClickListener {
	private Context _context;
	private List<Integer> _indexList;		// here, we save the indices of _historyManager entries that we want to display
	private HistoryManager _historyManager;
	
	HistoryAdapter(Context context, HistoryManager historyManager, List<Integer> indexList) {
		// The backing array only sizes the superclass; its slots stay null, since getCount and
		// getItem are overridden to read the manager.
		super(context, R.layout.history, new String[indexList == null ? historyManager.getSize() : indexList.size()]);
		_context = context;
		_indexList = indexList;
		_historyManager = historyManager;
	}
	
	@Override
	public int getCount() {
		return _indexList != null ? _indexList.size() : _historyManager.getSize();
	}

	@Override
	public String getItem(int position) {
		int realPosition = getRealPosition(position);
		return _historyManager.getEntry(realPosition).TranslatedText;
	}
	
	@Override
	public long getItemId(int position) {
		return getRealPosition(position);
	}
	
	/**
	 * With an index list of 3, 7, 9, position 1 maps to manager index 7; with no list, or an empty
	 * one, the position is used as it is.
	 */
	int getRealPosition(int position) {
		return _indexList != null && _indexList.size() > 0 ? _indexList.get(position) : position;
	}
	
	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup viewGroup) {
		if(convertView == null) {
			LayoutInflater layoutInflator = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflator.inflate(R.layout.item_row, null, false);
		}
		
		int realPosition = getRealPosition(position);
		
		Entry entry = _historyManager.getEntry(realPosition);
		if(Utilities.debug) Utilities.log("#### HistoryAdapter: getView: position = " + realPosition + ", entry = " + entry);
		TextView tvTextToTranslate = convertView.findViewById(R.id.From_Text);
		tvTextToTranslate.setTextColor(Color.BLACK);
		tvTextToTranslate.setText(entry.getFromText());

		TextView tvTranslated = convertView.findViewById(R.id.To_Text);
		tvTranslated.setText(entry.TranslatedText);
		tvTranslated.setTextColor(Color.BLACK);
			
		Button btnRemove = convertView.findViewById(R.id.btnRemove);
		// Keeping the button unfocusable lets the row itself still receive the list's item clicks.
		btnRemove.setFocusableInTouchMode(false);
		btnRemove.setFocusable(false);
		btnRemove.setOnClickListener(this);
		// The tag holds the manager index, not the row position, so onClick removes the right
		// entry even from a filtered view.
		btnRemove.setTag(realPosition);
		
		return convertView;
    }

	@Override
	public void onClick(View view) {
		int index = (int) view.getTag();
		_historyManager.remove(index);
		if(_indexList != null) {		// this only happens when called from HistoryListView
			_indexList = null;		// after a removal, show the full list again
		}
		notifyDataSetChanged();
	}

}
