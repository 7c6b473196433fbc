/* Stand-in for the support preference library's PreferenceCategory (not served): a titled group; its
 * title is shown as a header row above its preferences. */
package android.support.v7.preference;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class PreferenceCategory extends PreferenceGroup {

	public PreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	View getView(Context context) {
		int pad = dp(context, 16);
		TextView header = new TextView(context);
		header.setTextAppearance(context, android.R.style.TextAppearance_Small);
		header.setTypeface(Typeface.DEFAULT_BOLD);
		header.setPadding(pad, pad, pad, pad / 4);
		header.setText(getTitle());
		return header;
	}
}
