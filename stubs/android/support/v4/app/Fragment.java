/* Stand-in for the support library's Fragment (not served): a piece of UI with its own lifecycle.
 * Its FragmentManager places its view into the container view and drives the callbacks below. */
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
	static final int INITIALIZING = 0, CREATED = 1, ACTIVITY_CREATED = 2, STARTED = 3, RESUMED = 4;

	int mState = INITIALIZING;
	FragmentActivity mActivity;
	FragmentManager mFragmentManager;
	Bundle mArguments;
	String mTag;
	int mContainerId;
	View mView;
	boolean mAdded, mRemoving, mDetached, mInBackStack;

	public Fragment() {
	}

	public void setArguments(Bundle args) {
		mArguments = args;
	}

	public final Bundle getArguments() {
		return mArguments;
	}

	public final FragmentActivity getActivity() {
		return mActivity;
	}

	public Context getContext() {
		return mActivity;
	}

	public final Resources getResources() {
		if (mActivity == null) {
			throw new IllegalStateException("Fragment " + this + " not attached to a context.");
		}
		return mActivity.getResources();
	}

	public final String getString(int resId) {
		return getResources().getString(resId);
	}

	public final String getString(int resId, Object... formatArgs) {
		return getResources().getString(resId, formatArgs);
	}

	public View getView() {
		return mView;
	}

	public final FragmentManager getFragmentManager() {
		return mFragmentManager;
	}

	public final int getId() {
		return mContainerId;
	}

	public final boolean isAdded() {
		return mActivity != null && mAdded;
	}

	public final boolean isDetached() {
		return mDetached;
	}

	public final boolean isRemoving() {
		return mRemoving;
	}

	public void startActivity(Intent intent) {
		mActivity.startActivity(intent);
	}

	// The result comes back to this fragment's onActivityResult, routed by the activity.
	public void startActivityForResult(Intent intent, int requestCode) {
		mActivity.startActivityFromFragment(this, intent, requestCode);
	}

	/**
	 * Goes straight to the activity with the raw request code, so the result reaches the
	 * activity's onRequestPermissionsResult and never this fragment's. The support library routes
	 * it back to the fragment.
	 */
	public final void requestPermissions(String[] permissions, int requestCode) {
		mActivity.requestPermissions(permissions, requestCode);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onHiddenChanged(boolean hidden) {
	}

	/** The inflater handed to onCreateView. */
	public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
		return mActivity.getLayoutInflater();
	}

	public void onAttach(Context context) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	public void onActivityCreated(Bundle savedInstanceState) {
	}

	public void onViewStateRestored(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroyView() {
	}

	public void onDestroy() {
	}

	public void onDetach() {
	}
}
