/* Stand-in for the support preference library's PreferenceGroup (not served): the base of
 * PreferenceCategory and PreferenceScreen, holding child preferences in order. */
package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferenceGroup extends Preference {
	final List<Preference> preferences = new ArrayList<Preference>();

	public PreferenceGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addPreference(Preference preference) {
		// A preference already held is added twice; the library's addPreference skips it.
		preferences.add(preference);
		preference.parent = this;
		preference.onAttached();
		notifyChanged();
	}

	public boolean removePreference(Preference preference) {
		boolean removed = preferences.remove(preference);
		if (removed) {
			preference.parent = null;
			notifyChanged();
		}
		return removed;
	}

	/** Searches this group and the groups inside it. */
	public Preference findPreference(CharSequence key) {
		for (Preference p : preferences) {
			if (key.toString().equals(p.getKey()))
				return p;
			if (p instanceof PreferenceGroup) {
				Preference found = ((PreferenceGroup) p).findPreference(key);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
