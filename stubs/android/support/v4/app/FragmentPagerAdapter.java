/* Stand-in for the support library's FragmentPagerAdapter (not served): each pager page is a
 * fragment added to the pager's own view; a page leaving the pager's range is detached (its view
 * goes, the instance stays, found again by its tag "android:switcher:<pager id>:<position>"). */
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
	private final FragmentManager mFragmentManager;

	public FragmentPagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Keyed by position; the real class uses getItemId, which defaults to the position.
		String name = "android:switcher:" + container.getId() + ":" + position;
		Fragment fragment = mFragmentManager.findFragmentByTag(name);
		if (fragment != null) {
			mFragmentManager.beginTransaction().attach(fragment).commitNowAllowingStateLoss();
		} else {
			fragment = getItem(position);
			mFragmentManager.beginTransaction().add(container.getId(), fragment, name).commitNowAllowingStateLoss();
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		mFragmentManager.beginTransaction().detach((Fragment) object).commitNowAllowingStateLoss();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
