/* Stand-in for the support preference library's Preference (not served): one row (title + summary) of a
 * PreferenceFragmentCompat list, inflated from a preferences XML element, persisting under its key in the
 * default SharedPreferences. Only the members this app and the other stand-ins call. */
package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Preference {
	static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	public interface OnPreferenceClickListener {
		boolean onPreferenceClick(Preference preference);
	}

	private final Context context;
	private final String key;
	private final CharSequence title;
	private CharSequence summary;
	private final String dependency;
	private Object defaultValue;
	private OnPreferenceClickListener onClickListener;
	PreferenceGroup parent;

	/** Reads android:key, title, summary, defaultValue and dependency from the XML element. */
	public Preference(Context context, AttributeSet attrs) {
		this.context = context;
		CharSequence k = text(attrs, "key");
		key = k == null ? null : k.toString();
		title = text(attrs, "title");
		summary = text(attrs, "summary");
		CharSequence d = text(attrs, "dependency");
		dependency = d == null ? null : d.toString();
		CharSequence def = text(attrs, "defaultValue");
		defaultValue = def == null ? null : def.toString();
	}

	/** An android: attribute as text; a resource reference is resolved. */
	CharSequence text(AttributeSet attrs, String name) {
		int id = attrs.getAttributeResourceValue(ANDROID_NS, name, 0);
		return id != 0 ? context.getText(id) : attrs.getAttributeValue(ANDROID_NS, name);
	}

	public Context getContext() {
		return context;
	}

	public String getKey() {
		return key;
	}

	public CharSequence getTitle() {
		return title;
	}

	public void setSummary(CharSequence summary) {
		this.summary = summary;
		notifyChanged();
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setOnPreferenceClickListener(OnPreferenceClickListener onPreferenceClickListener) {
		onClickListener = onPreferenceClickListener;
	}

	public SharedPreferences getSharedPreferences() {
		// This is always the default file; the library returns null before the preference is
		// attached to a manager.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** The click listener runs first; when it returns true the preference's own action is skipped. */
	public void performClick() {
		if (!isEnabled())
			return;
		// Unlike the library, which runs onClick() before asking the listener, here a listener
		// returning true stops the own action.
		if (onClickListener != null && onClickListener.onPreferenceClick(this))
			return;
		onClick();
	}

	/** The preference's own click action (toggle, list dialog, picker); none for a plain row. */
	protected void onClick() {
	}

	/** Disabled while the preference named by android:dependency turns its dependents off. */
	boolean isEnabled() {
		if (dependency == null)
			return true;
		PreferenceGroup root = getRoot();
		Preference p = root == null ? null : root.findPreference(dependency);
		return p == null || !p.shouldDisableDependents();
	}

	boolean shouldDisableDependents() {
		return false;
	}

	/** Called once the preference is in the tree: persists the XML default when nothing is stored yet. */
	void onAttached() {
		if (key != null && defaultValue != null && !getSharedPreferences().contains(key))
			onSetInitialValue(defaultValue);
	}

	protected void onSetInitialValue(Object defaultValue) {
	}

	protected void persistString(String value) {
		// This writes even when the key is null or the value is unchanged; the library's persist
		// methods skip both.
		getSharedPreferences().edit().putString(key, value).apply();
	}

	protected void persistInt(int value) {
		getSharedPreferences().edit().putInt(key, value).apply();
	}

	protected void persistBoolean(boolean value) {
		getSharedPreferences().edit().putBoolean(key, value).apply();
	}

	/** Redraws the list this preference is shown in. */
	protected void notifyChanged() {
		PreferenceGroup root = getRoot();
		if (root instanceof PreferenceScreen && ((PreferenceScreen) root).fragment != null)
			((PreferenceScreen) root).fragment.refresh();
	}

	private PreferenceGroup getRoot() {
		Preference p = this;
		while (p.parent != null)
			p = p.parent;
		return p instanceof PreferenceGroup ? (PreferenceGroup) p : null;
	}

	/** The widget shown at the end of the row (check box, colour swatch); none for a plain row. */
	protected View onCreateWidget(Context context) {
		return null;
	}

	/** Builds the row: title, summary below it, and the widget on the right. */
	View getView(Context context) {
		int pad = dp(context, 16);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad / 2, pad, pad / 2);
		row.setMinimumHeight(dp(context, 56));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		TextView titleView = new TextView(context);
		titleView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		titleView.setText(title);
		texts.addView(titleView);
		if (summary != null && summary.length() > 0) {
			TextView summaryView = new TextView(context);
			summaryView.setTextAppearance(context, android.R.style.TextAppearance_Small);
			summaryView.setText(summary);
			texts.addView(summaryView);
		}
		row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		View widget = onCreateWidget(context);
		if (widget != null)
			row.addView(widget);
		if (!isEnabled())
			row.setAlpha(0.4f);
		return row;
	}

	static int dp(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
