/*
 * Builds the dictionary tab. installDictionaries first copies each bundled asset dictionary that
 * is not yet in the files directory. Each file found there is then opened, and one clickable row
 * is added per index, labelled with the dictionary name and the index's long name.
 */
package com.fenbevan.android.translator.offline;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.offline.util.IntentLauncher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Tab 4: one row per index of each installed dictionary; a row opens DictionaryActivity on it.
 * Dictionaries shipped in assets/dictionaries are copied to the app's files on first use, since
 * they are read through RandomAccessFile.
 */
public class DictionaryManagerActivity extends Fragment {
	private static final String DICTIONARIES_DIR = "dictionaries";

	public DictionaryManagerActivity() {
		super();
		// Each new instance registers itself with PagerRootFragment.
		PagerRootFragment.setDictionaryFragment(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dictionary_manager, container, false);
		LinearLayout list = view.findViewById(R.id.dictionary_list);
		for (File file : installDictionaries(getActivity())) {
			// A file that fails to read is logged and skipped, and rows for the other files are
			// still added.
			try {
				Dictionary dictionary = new Dictionary(file);
				for (Dictionary.Index index : dictionary.indices) {
					TextView row = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, list, false);
					row.setText(dictionary.name + ": " + index.longName);
					// Each row keeps the file and the index's short name, which are enough to
					// reopen this index, with an empty search token.
					row.setOnClickListener(new IntentLauncher(this, file, index.shortName, ""));
					list.addView(row);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return view;
	}

	private static File[] installDictionaries(Context context) {
		File dir = new File(context.getFilesDir(), DICTIONARIES_DIR);
		dir.mkdirs();
		try {
			for (String name : context.getAssets().list(DICTIONARIES_DIR)) {
				File file = new File(dir, name);
				// Only missing files are copied, so a file already in the directory is kept even
				// when the asset with that name differs.
				if (!file.exists()) {
					InputStream in = context.getAssets().open(DICTIONARIES_DIR + "/" + name);
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) > 0) {
						out.write(buffer, 0, count);
					}
					out.close();
					in.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Lists every file in the directory, copied now or earlier. An IOException while listing
		// or copying the assets is only logged.
		return dir.listFiles();
	}
}
