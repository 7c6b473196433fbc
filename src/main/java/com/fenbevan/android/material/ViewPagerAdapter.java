/*
 * Feeds the main ViewPager with one page per tab title, each page a PagerRootFragment whose index
 * is the page position.
 */
package com.fenbevan.android.material;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenbevan.android.translator.R;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;

import java.util.Arrays;

public class ViewPagerAdapter extends FragmentPagerAdapter {
	
    public static String titles[];

    
    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
		// With n titles a paid build keeps n-1, so getCount drops to n-1 and getItem never
		// receives position n-1. titles is static, so getPageTitle reads whatever the latest
		// constructor loaded.
		titles = GfContextManager.getAppContext().getResources().getStringArray(R.array.defaultTabIndexNames);
		if (TranslatorPreferences.isPaidVersion) {
			// If it's paid, drop the last tab
			titles = Arrays.copyOf(titles, titles.length - 1);

		}
    }

    @Override
    public Fragment getItem(int index) {
        return PagerRootFragment.newInstance(index);
    }
 
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
 
    @Override
    public int getCount() {
        return titles.length;
    }
 
}
