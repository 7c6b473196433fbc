/* Stand-in for the support library's FragmentTransaction (not served): records add/replace/remove/
 * detach/attach steps; commit hands them to the FragmentManager, which runs them at once
 * (or right after the fragment work already under way). addToBackStack lets a back press undo them. */
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {
	static final int ADD = 1, REPLACE = 2, REMOVE = 3, DETACH = 6, ATTACH = 7;

	static final class Op {
		final int cmd;
		final Fragment fragment;
		final int containerId;
		final String tag;
		/** Fragments a replace took out, put back when the transaction is popped. */
		final ArrayList<Fragment> replaced = new ArrayList<>();

		Op(int cmd, Fragment fragment, int containerId, String tag) {
			this.cmd = cmd;
			this.fragment = fragment;
			this.containerId = containerId;
			this.tag = tag;
		}
	}

	final FragmentManager mManager;
	final ArrayList<Op> mOps = new ArrayList<>();
	boolean mAddToBackStack;
	private boolean mCommitted;

	FragmentTransaction(FragmentManager manager) {
		mManager = manager;
	}

	private FragmentTransaction op(int cmd, Fragment fragment, int containerId, String tag) {
		mOps.add(new Op(cmd, fragment, containerId, tag));
		return this;
	}

	public FragmentTransaction add(Fragment fragment, String tag) {
		return op(ADD, fragment, 0, tag);
	}

	public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
		return op(ADD, fragment, containerViewId, tag);
	}

	public FragmentTransaction replace(int containerViewId, Fragment fragment) {
		return op(REPLACE, fragment, containerViewId, null);
	}

	public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
		return op(REPLACE, fragment, containerViewId, tag);
	}

	public FragmentTransaction remove(Fragment fragment) {
		return op(REMOVE, fragment, 0, null);
	}

	public FragmentTransaction detach(Fragment fragment) {
		return op(DETACH, fragment, 0, null);
	}

	public FragmentTransaction attach(Fragment fragment) {
		return op(ATTACH, fragment, 0, null);
	}

	public FragmentTransaction addToBackStack(String name) {
		mAddToBackStack = true;
		return this;
	}

	public int commit() {
		if (mCommitted) {
			throw new IllegalStateException("commit already called");
		}
		mCommitted = true;
		mManager.enqueue(this);
		return -1;
	}

	public int commitAllowingStateLoss() {
		return commit();
	}

	/**
	 * Runs like commit, even after addToBackStack; the real commitNow throws IllegalStateException
	 * then.
	 */
	public void commitNowAllowingStateLoss() {
		commit();
	}
}
