/* Stand-in for the support library's ViewPager (not served): shows one page of its PagerAdapter at a
 * time (the others within the offscreen limit are kept, but not shown); setCurrentItem or a horizontal
 * swipe changes the page and tells the OnPageChangeListeners. */
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ViewPager extends FrameLayout {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private PagerAdapter mAdapter;
	private int mCurItem;
	private int mOffscreenPageLimit = 1;
	/** Adapter objects of the pages that exist now, by position. */
	private final SparseArray<Object> mItems = new SparseArray<>();
	private final ArrayList<OnPageChangeListener> mListeners = new ArrayList<>();
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}
	};
	private final int mTouchSlop;
	private float mDownX, mDownY;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
	}

	public void setAdapter(PagerAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
			for (int i = 0; i < mItems.size(); i++) {
				mAdapter.destroyItem(this, mItems.keyAt(i), mItems.valueAt(i));
			}
			mItems.clear();
		}
		mAdapter = adapter;
		mCurItem = 0;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
			populate();
		}
	}

	public PagerAdapter getAdapter() {
		return mAdapter;
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	/**
	 * smoothScroll is ignored and onPageScrolled or onPageScrollStateChanged are never called,
	 * unlike the real class.
	 */
	public void setCurrentItem(int item, boolean smoothScroll) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
		boolean changed = item != mCurItem;
		mCurItem = item;
		populate();
		if (changed) {
			for (OnPageChangeListener listener : new ArrayList<>(mListeners)) {
				listener.onPageSelected(item);
			}
		}
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	/** How many pages on each side of the current one are kept. */
	public void setOffscreenPageLimit(int limit) {
		// Not clamped; the real class raises limits below 1 to 1.
		mOffscreenPageLimit = limit;
		populate();
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		mListeners.add(listener);
	}

	/** Makes the pages around the current one exist, drops the others, and shows the current one. */
	private void populate() {
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		if (mCurItem >= count) {
			mCurItem = Math.max(0, count - 1);
		}
		int first = mCurItem - mOffscreenPageLimit;
		int last = mCurItem + mOffscreenPageLimit;
		for (int i = mItems.size() - 1; i >= 0; i--) {
			int position = mItems.keyAt(i);
			if (position < first || position > last || position >= count) {
				Object object = mItems.valueAt(i);
				mItems.removeAt(i);
				mAdapter.destroyItem(this, position, object);
			}
		}
		for (int position = Math.max(0, first); position <= Math.min(count - 1, last); position++) {
			if (mItems.indexOfKey(position) < 0) {
				mItems.put(position, mAdapter.instantiateItem(this, position));
			}
		}
		for (int i = 0; i < getChildCount(); i++) {
			showIfCurrent(getChildAt(i));
		}
	}

	private void showIfCurrent(View child) {
		for (int i = 0; i < mItems.size(); i++) {
			if (mAdapter.isViewFromObject(child, mItems.valueAt(i))) {
				// Kept pages other than the current one are GONE here; the real class lays them
				// out beside it.
				child.setVisibility(mItems.keyAt(i) == mCurItem ? VISIBLE : GONE);
				return;
			}
		}
	}

	/** Page views may arrive later than instantiateItem (e.g. once their fragment makes its view). */
	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (mAdapter != null) {
			showIfCurrent(child);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			return dx > mTouchSlop && dx > 2 * Math.abs(ev.getY() - mDownY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > mTouchSlop) {
				setCurrentItem(mCurItem + (dx < 0 ? 1 : -1));
			}
			break;
		}
		return true;
	}
}
