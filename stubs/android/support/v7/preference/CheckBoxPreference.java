/* Stand-in for the support preference library's CheckBoxPreference (not served): a boolean row with a
 * check box; a click toggles and persists the value. */
package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

public class CheckBoxPreference extends Preference {

	public CheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isChecked() {
		return getSharedPreferences().getBoolean(getKey(), false);
	}

	public void setChecked(boolean checked) {
		persistBoolean(checked);
		notifyChanged();
	}

	@Override
	protected void onClick() {
		// This toggles without asking callChangeListener first, unlike the library.
		setChecked(!isChecked());
	}

	@Override
	protected void onSetInitialValue(Object defaultValue) {
		persistBoolean(Boolean.parseBoolean(defaultValue.toString()));
	}

	@Override
	boolean shouldDisableDependents() {
		return !isChecked();
	}

	@Override
	protected View onCreateWidget(Context context) {
		CheckBox checkBox = new CheckBox(context);
		checkBox.setChecked(isChecked());
		// The row takes the click, not the box.
		checkBox.setClickable(false);
		checkBox.setFocusable(false);
		return checkBox;
	}
}
