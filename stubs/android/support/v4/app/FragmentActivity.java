/* Stand-in for the support library's FragmentActivity (not served): an Activity whose support
 * FragmentManager follows its lifecycle; a back press first undoes the last back-stacked transaction;
 * a fragment's startActivityForResult marks the request code with the fragment (upper 16 bits) and its
 * result goes to that fragment's onActivityResult instead of the activity's. */
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class FragmentActivity extends Activity {
	private final FragmentManager mSupportFragments = new FragmentManager(this);
	private final ArrayList<Fragment> mResultFragments = new ArrayList<>();

	void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
		if (requestCode == -1) {
			startActivityForResult(intent, -1);
			return;
		}
		mResultFragments.add(fragment);
		// Request code bits above 16 are dropped silently; the real class throws
		// IllegalArgumentException for them.
		startActivityForResult(intent, (mResultFragments.size() << 16) + (requestCode & 0xffff));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int index = requestCode >> 16;
		if (index > 0 && index <= mResultFragments.size()) {
			Fragment fragment = mResultFragments.set(index - 1, null);
			if (fragment != null) {
				fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public FragmentManager getSupportFragmentManager() {
		return mSupportFragments;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSupportFragments.dispatch(Fragment.CREATED);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mSupportFragments.dispatch(Fragment.ACTIVITY_CREATED);
		mSupportFragments.dispatch(Fragment.STARTED);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		mSupportFragments.dispatch(Fragment.RESUMED);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSupportFragments.dispatch(Fragment.STARTED);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mSupportFragments.dispatch(Fragment.ACTIVITY_CREATED);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSupportFragments.dispatch(Fragment.INITIALIZING);
	}

	@Override
	public void onBackPressed() {
		if (!mSupportFragments.popBackStackImmediate()) {
			super.onBackPressed();
		}
	}
}
