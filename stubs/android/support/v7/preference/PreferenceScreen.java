/* Stand-in for the support preference library's PreferenceScreen (not served): the root group that a
 * PreferenceFragmentCompat inflates and lists. */
package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;

public class PreferenceScreen extends PreferenceGroup {
	/** The fragment listing this screen, redrawn when a preference changes. */
	PreferenceFragmentCompat fragment;

	public PreferenceScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
