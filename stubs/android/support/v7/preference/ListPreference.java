/* Stand-in for the support preference library's ListPreference (not served): a row whose click shows a
 * single-choice dialog of its entries and persists the chosen entry value as a String. */
package android.support.v7.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

public class ListPreference extends Preference {
	private CharSequence[] entries;
	private CharSequence[] entryValues;

	/** Also reads android:entries and android:entryValues (array resources). */
	public ListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		entries = textArray(context, attrs, "entries");
		entryValues = textArray(context, attrs, "entryValues");
	}

	private static CharSequence[] textArray(Context context, AttributeSet attrs, String name) {
		int id = attrs.getAttributeResourceValue(ANDROID_NS, name, 0);
		return id != 0 ? context.getResources().getTextArray(id) : null;
	}

	public void setEntries(CharSequence[] entries) {
		this.entries = entries;
	}

	public void setEntryValues(CharSequence[] entryValues) {
		this.entryValues = entryValues;
	}

	public void setValue(String value) {
		persistString(value);
		notifyChanged();
	}

	public String getValue() {
		return getSharedPreferences().getString(getKey(), null);
	}

	/** The entry shown for the stored value, or null when the value is not among the entry values. */
	public CharSequence getEntry() {
		int index = findIndexOfValue(getValue());
		return index >= 0 && entries != null && index < entries.length ? entries[index] : null;
	}

	private int findIndexOfValue(String value) {
		if (value != null && entryValues != null) {
			for (int i = 0; i < entryValues.length; i++) {
				if (value.equals(entryValues[i].toString()))
					return i;
			}
		}
		return -1;
	}

	@Override
	protected void onSetInitialValue(Object defaultValue) {
		persistString(defaultValue.toString());
	}

	@Override
	protected void onClick() {
		if (entries == null || entryValues == null)
			return;
		new AlertDialog.Builder(getContext())
				.setTitle(getTitle())
				.setSingleChoiceItems(entries, findIndexOfValue(getValue()), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The choice is stored without asking callChangeListener, unlike the
						// library.
						setValue(entryValues[which].toString());
						dialog.dismiss();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
