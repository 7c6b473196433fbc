/* Stand-in for the support library's FragmentManager (not served): keeps the fragments of one
 * activity, puts their views into container views found by id, moves
 * them through their lifecycle with the host, and keeps the back stack.
 * Transactions run when committed; one committed while fragment work is under way (e.g. from
 * onCreateView) runs right after that work, when the views it needs are in place. */
package android.support.v4.app;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager {
	/**
	 * The run depth and pending queue are static, shared by every manager. A commit made while any
	 * fragment work runs waits until that work ends, in the same call. The support library posts
	 * commit() to the main thread instead.
	 */
	private static int sRunning;
	private static final ArrayList<Runnable> sPending = new ArrayList<>();

	private final FragmentActivity mActivity;
	int mState = Fragment.INITIALIZING;
	private final ArrayList<Fragment> mFragments = new ArrayList<>();
	private final ArrayList<FragmentTransaction> mBackStack = new ArrayList<>();

	FragmentManager(FragmentActivity activity) {
		mActivity = activity;
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(this);
	}

	public Fragment findFragmentByTag(String tag) {
		for (int i = mFragments.size() - 1; i >= 0; i--) {
			Fragment f = mFragments.get(i);
			if (tag != null && tag.equals(f.mTag)) {
				return f;
			}
		}
		return null;
	}

	public boolean popBackStackImmediate() {
		if (mBackStack.isEmpty()) {
			return false;
		}
		final FragmentTransaction t = mBackStack.remove(mBackStack.size() - 1);
		run(new Runnable() {
			@Override
			public void run() {
				reverse(t);
			}
		});
		return true;
	}

	private static void run(Runnable r) {
		if (sRunning > 0) {
			sPending.add(r);
			return;
		}
		sRunning++;
		try {
			r.run();
			while (!sPending.isEmpty()) {
				sPending.remove(0).run();
			}
		} finally {
			sRunning--;
			sPending.clear();
		}
	}

	void enqueue(final FragmentTransaction t) {
		run(new Runnable() {
			@Override
			public void run() {
				execute(t);
			}
		});
	}

	/** Called by the host activity as it moves through its lifecycle. */
	void dispatch(final int state) {
		run(new Runnable() {
			@Override
			public void run() {
				moveAll(state);
			}
		});
	}

	private void moveAll(int state) {
		mState = state;
		for (Fragment f : new ArrayList<>(mFragments)) {
			int target = f.mAdded ? state
					: (f.mDetached || f.mInBackStack) ? Math.min(state, Fragment.CREATED) : Fragment.INITIALIZING;
			moveToState(f, target);
		}
		if (state == Fragment.INITIALIZING) {
			mFragments.clear();
			mBackStack.clear();
		}
	}

	private void execute(FragmentTransaction t) {
		for (FragmentTransaction.Op op : t.mOps) {
			Fragment f = op.fragment;
			switch (op.cmd) {
			case FragmentTransaction.ADD:
				addFragment(f, op.containerId, op.tag);
				break;
			case FragmentTransaction.REPLACE:
				for (Fragment old : new ArrayList<>(mFragments)) {
					if (old != f && old.mAdded && old.mContainerId == op.containerId) {
						op.replaced.add(old);
						removeFragment(old, t.mAddToBackStack);
					}
				}
				if (f.mAdded && f.mFragmentManager == this) {
					// Already shown under this id: make sure its view sits in the current container.
					f.mContainerId = op.containerId;
					if (f.mView != null) {
						ViewGroup container = findContainer(f);
						if (f.mView.getParent() != container) {
							addView(container, f.mView);
						}
					}
				} else {
					addFragment(f, op.containerId, op.tag);
				}
				break;
			case FragmentTransaction.REMOVE:
				removeFragment(f, t.mAddToBackStack);
				break;
			case FragmentTransaction.DETACH:
				detach(f);
				break;
			case FragmentTransaction.ATTACH:
				attach(f);
				break;
			}
		}
		if (t.mAddToBackStack) {
			mBackStack.add(t);
		}
	}

	private void reverse(FragmentTransaction t) {
		for (int i = t.mOps.size() - 1; i >= 0; i--) {
			FragmentTransaction.Op op = t.mOps.get(i);
			Fragment f = op.fragment;
			switch (op.cmd) {
			case FragmentTransaction.ADD:
				removeFragment(f, false);
				break;
			case FragmentTransaction.REPLACE:
				removeFragment(f, false);
				for (Fragment old : op.replaced) {
					addFragment(old, old.mContainerId, old.mTag);
				}
				break;
			case FragmentTransaction.REMOVE:
				addFragment(f, f.mContainerId, f.mTag);
				break;
			case FragmentTransaction.DETACH:
				attach(f);
				break;
			case FragmentTransaction.ATTACH:
				detach(f);
				break;
			}
		}
	}

	private void addFragment(Fragment f, int containerId, String tag) {
		if (f.mFragmentManager != null && f.mFragmentManager != this) {
			// Still held by another manager (e.g. one of an earlier activity): take it out there first.
			f.mFragmentManager.removeFragment(f, false);
		}
		// Adding an already added fragment returns quietly here; the support library throws
		// IllegalStateException.
		if (f.mAdded) {
			return;
		}
		if (tag != null) {
			f.mTag = tag;
		}
		f.mContainerId = containerId;
		f.mAdded = true;
		f.mRemoving = false;
		f.mDetached = false;
		f.mInBackStack = false;
		mFragments.remove(f);
		mFragments.add(f);
		moveToState(f, mState);
	}

	/** A fragment taken out by a back-stacked transaction keeps its instance (no onDestroy). */
	private void removeFragment(Fragment f, boolean inBackStack) {
		f.mAdded = false;
		f.mRemoving = true;
		f.mInBackStack = inBackStack;
		if (inBackStack) {
			moveToState(f, Math.min(mState, Fragment.CREATED));
		} else {
			mFragments.remove(f);
			moveToState(f, Fragment.INITIALIZING);
		}
	}

	private void detach(Fragment f) {
		if (f.mDetached) {
			return;
		}
		f.mDetached = true;
		if (f.mAdded) {
			f.mAdded = false;
			moveToState(f, Math.min(mState, Fragment.CREATED));
		}
	}

	private void attach(Fragment f) {
		if (!f.mDetached) {
			return;
		}
		f.mDetached = false;
		if (!f.mAdded) {
			f.mAdded = true;
			moveToState(f, mState);
		}
	}

	private void moveToState(Fragment f, int target) {
		while (f.mState < target) {
			switch (f.mState) {
			case Fragment.INITIALIZING:
				f.mActivity = mActivity;
				f.mFragmentManager = this;
				f.onAttach(f.mActivity);
				f.onCreate(null);
				break;
			case Fragment.CREATED:
				createView(f);
				break;
			case Fragment.ACTIVITY_CREATED:
				f.onStart();
				break;
			case Fragment.STARTED:
				f.onResume();
				break;
			}
			f.mState++;
		}
		while (f.mState > target) {
			switch (f.mState) {
			case Fragment.RESUMED:
				f.onPause();
				break;
			case Fragment.STARTED:
				f.onStop();
				break;
			case Fragment.ACTIVITY_CREATED:
				f.onDestroyView();
				if (f.mView != null && f.mContainerId != 0 && f.mView.getParent() instanceof ViewGroup) {
					((ViewGroup) f.mView.getParent()).removeView(f.mView);
				}
				f.mView = null;
				break;
			case Fragment.CREATED:
				f.onDestroy();
				f.onDetach();
				f.mActivity = null;
				f.mFragmentManager = null;
				f.mAdded = f.mRemoving = f.mDetached = f.mInBackStack = false;
				f.mTag = null;
				f.mContainerId = 0;
				break;
			}
			f.mState--;
		}
	}

	private void createView(Fragment f) {
		ViewGroup container = f.mContainerId != 0 ? findContainer(f) : null;
		// Saved state is always null in this stub, which never saves fragment state. The support
		// library passes the state saved before re-creation.
		View view = f.onCreateView(f.onGetLayoutInflater(null), container, null);
		f.mView = view;
		if (view != null) {
			if (container != null) {
				addView(container, view);
			}
			f.onViewCreated(view, null);
		}
		f.onActivityCreated(null);
		if (view != null) {
			f.onViewStateRestored(null);
		}
	}

	private ViewGroup findContainer(Fragment f) {
		View v = mActivity.findViewById(f.mContainerId);
		if (!(v instanceof ViewGroup)) {
			throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.mContainerId)
					+ " for fragment " + f);
		}
		return (ViewGroup) v;
	}

	/** A fragment that keeps its view across view re-creation may hand back one still in an old parent. */
	private static void addView(ViewGroup container, View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
	}
}
