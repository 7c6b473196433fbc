/* Stand-in for the support library's FragmentActivity (not served): an Activity whose support
 * FragmentManager follows its lifecycle; a back press first undoes the last back-stacked transaction. */
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;

public class FragmentActivity extends Activity {
	private final FragmentManager mSupportFragments = new FragmentManager(this, null);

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
