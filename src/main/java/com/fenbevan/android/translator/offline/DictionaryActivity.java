/*
 * Shows one index of a dictionary file as a search box over a result list. onCreateView loads the
 * file named in the arguments and picks the index, then wires the box so every edit calls
 * showMatches, which refills the list from Index.find and shows or hides the no-match text. The
 * index and both views are kept in fields because the watcher and showMatches use them after
 * onCreateView returns.
 */
package com.fenbevan.android.translator.offline;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbevan.android.translator.R;
import com.fenbevan.android.workers.TranslatorPreferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One index of a dictionary (arguments dictFile, indexShortName, searchToken): a search box and
 * the entries whose token starts with the typed text.
 */
public class DictionaryActivity extends Fragment {
	private Dictionary.Index index;
	private ListView resultList;
	private TextView noMatchView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dictionary, container, false);
		EditText searchBox = view.findViewById(R.id.dictionary_search);
		resultList = view.findViewById(R.id.dictionary_results);
		noMatchView = view.findViewById(R.id.dictionary_no_match);

		Bundle args = getArguments();
		try {
			// The whole file is read again each time the view is created, and an unknown
			// indexShortName falls back to the dictionary's first index.
			Dictionary dictionary = new Dictionary(new File(args.getString("dictFile")));
			index = dictionary.getIndex(args.getString("indexShortName"));
		} catch (IOException e) {
			e.printStackTrace();
			noMatchView.setText(R.string.dictionary_cannot_open);
			// Returns before the watcher is attached, so the view only shows the cannot-open
			// message.
			return view;
		}
		searchBox.setHint(index.longName);
		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showMatches(s.toString());
			}
		});
		// Setting the text fires afterTextChanged. With no searchToken the box is empty, and an
		// empty prefix matches every row, so every entry is listed once.
		searchBox.setText(args.getString("searchToken"));
		showMatches(searchBox.getText().toString());

		int usageCount = TranslatorPreferences.getInt("DICTIONARY_USAGE_COUNT", 0) + 1;
		TranslatorPreferences.saveInt("DICTIONARY_USAGE_COUNT", usageCount);
		return view;
	}

	private void showMatches(String token) {
		List<String> texts = new ArrayList<String>();
		for (Dictionary.DictEntry entry : index.find(token)) {
			texts.add(entry.text);
		}
		resultList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, texts));
		if (texts.isEmpty()) {
			noMatchView.setText(getActivity().getString(R.string.dictionary_no_match, token));
			noMatchView.setVisibility(View.VISIBLE);
		} else {
			noMatchView.setVisibility(View.GONE);
		}
	}
}
