/*
 * Runs a dialog that lists the history or the favorites entries, filters them as the user types,
 * and sends a tapped entry back to the translator screen. The caller sets historyOrFavorites
 * before the view is created; onCreateView then picks and, if needed, loads the matching
 * HistoryManager and installs a full-list adapter. Each change of the search text rebuilds the
 * matching indices and swaps in a new adapter restricted to them, and a tap maps the row through
 * the current adapter back to a manager index.
 */
package com.fenbevan.android.translator.history;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.workers.Entry;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.utils.Utilities;

import java.util.ArrayList;

public class HistoryListView extends DialogFragment {
	private ArrayList<Integer> matchingIndices = new ArrayList<>();
	private EditText filterText = null;
	private ListView list = null;
	private HistoryAdapter adapter = null;
	
	private HistoryManager _historyManager = null;
	/**
	 * 0 selects the history; any other value selects the favorites.
	 */
	public int historyOrFavorites = 0;
    public static final String HistoryOrFavorites = "historyOrFavorites";
    public static final String HistoryIndex = "historyIndex";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.history, container, false);

		// Keeps the soft keyboard hidden when the dialog opens, even though the search box can
		// take focus.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		filterText = view.findViewById(R.id.search_box);
		filterText.addTextChangedListener(filterTextWatcher);
		
		list = view.findViewById(R.id.ListView01);
		list.setClickable(true);
		list.setTextFilterEnabled(true);
		list.setEmptyView(view.findViewById(R.id.emptyMessage));

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is mapped through the current adapter, so a tap in a filtered
				// list still finds the right entry.
				Entry entry = _historyManager.getEntry(adapter.getRealPosition(position));
				PagerRootFragment.getTranslatorFragment().handleHistorySelection(entry);
				getDialog().dismiss();
			}
		});
		
		// This runs after list is found, since setupHistoryManager sets the adapter on it.
		setupHistoryManager(historyOrFavorites);
		filterText.setHint(filterText.getHint() + (historyOrFavorites == 0 ? " History" : " Favorites"));
		
		return view;
    }

	private void setupHistoryManager(int historyOrFavorites) {
		this.historyOrFavorites = historyOrFavorites;
		_historyManager = historyOrFavorites == 0 ? HistoryManager.historyManager : HistoryManager.favoritesManager;
		// The static managers are only created by their load methods, so the first use loads from
		// storage and then reads the field again.
		if(_historyManager == null) {	// not loaded yet
			if(historyOrFavorites == 0) {
				HistoryManager.loadHistory();
			} else {
				HistoryManager.loadFavorites();
			}
			_historyManager = historyOrFavorites == 0 ? HistoryManager.historyManager : HistoryManager.favoritesManager;
		}
		adapter = new HistoryAdapter(GfContextManager.getAppContext(), _historyManager, null);
		list.setAdapter(adapter);
	}
	
	private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) { }
        
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

			// The same matchingIndices list is handed to each new adapter, so it is cleared and
			// rebuilt before that adapter is made.
			matchingIndices.clear();
			
            for(int i = 0; i < _historyManager.getSize(); i++) {
            	String sourceText = _historyManager.getEntry(i).getFromText();
                // String.contains is case-sensitive, so "Hello" does not match a search for
                // "hello".
                if(sourceText.contains(s)) {
                	// An entry that matches in both texts is added only once, and the indices stay
                	// in ascending order, that is newest first.
                	addUnique(i);
                }
                String translatedText = _historyManager.getEntry(i).TranslatedText;
                if(!Utilities.isEmpty(translatedText) && translatedText.contains(s)) {
                	addUnique(i);
                }
            }

			adapter = new HistoryAdapter(GfContextManager.getActivity(), _historyManager, matchingIndices);
			list.setAdapter(adapter);

        }
        
        private void addUnique(int i) {
        	if(!matchingIndices.contains(i)) {
        		matchingIndices.add(i);
        	}
        }

    };

	@Override
	public void onDestroy() {
		super.onDestroy();
		filterText.removeTextChangedListener(filterTextWatcher);
	}

}
