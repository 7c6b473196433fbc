/*
 * Click listener that opens a dictionary screen for one file, index short name and search token by
 * swapping a DictionaryActivity fragment into the root_frame_4 container. The fragment and its
 * arguments are built once in the constructor, and each click runs the onGo hook before the
 * fragment transaction.
 */
package com.fenbevan.android.translator.offline.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.offline.DictionaryActivity;

import java.io.File;

public class IntentLauncher implements View.OnClickListener 	{
	private Fragment currentFragment;
	private DictionaryActivity dictionaryActivity;
	
	public IntentLauncher(Fragment f, File filePath, String shortName, String token) {
		this.currentFragment = f;
		dictionaryActivity = new DictionaryActivity();
		
		Bundle args = new Bundle();
		// The file is passed as its absolute path, and the arguments are attached before the
		// fragment is ever added.
		args.putString("dictFile", filePath.getAbsolutePath());
		args.putString("indexShortName", shortName);
		args.putString("searchToken", token);
		dictionaryActivity.setArguments(args);
	}
	
	/**
	 * Empty hook that subclasses may override; go() runs it before the transaction starts.
	 */
	protected void onGo() {
	}
	
	@Override
	public void onClick(View v) {
		go();
	}
	
	private void go() {
		onGo();
		
		FragmentManager fragmentManager = currentFragment.getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		// Replaces whatever the container shows and adds to the back stack, so Back returns to the
		// previous screen.
		ft.replace(R.id.root_frame_4, dictionaryActivity).addToBackStack(null).commit();
	}
}
