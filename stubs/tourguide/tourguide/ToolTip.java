/* Stand-in for TourGuide's ToolTip (not served): a box with a title and a description, placed above
 * (Gravity.TOP) or below (Gravity.BOTTOM, the default) the guided view. Without its own click listener a
 * tap on it goes to the overlay. */
package tourguide.tourguide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ToolTip {
	String title;
	String description;
	int gravity = Gravity.BOTTOM;
	View.OnClickListener onClickListener;

	public ToolTip setTitle(String title) {
		this.title = title;
		return this;
	}

	public ToolTip setDescription(String description) {
		this.description = description;
		return this;
	}

	public ToolTip setGravity(int gravity) {
		this.gravity = gravity;
		return this;
	}

	public ToolTip setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
		return this;
	}

	View createView(Context context) {
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setPadding(pad, pad, pad, pad);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setCornerRadius(pad / 2);
		box.setBackground(background);
		TextView titleView = new TextView(context);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setText(title);
		box.addView(titleView);
		TextView descriptionView = new TextView(context);
		descriptionView.setTextColor(Color.DKGRAY);
		descriptionView.setText(description);
		box.addView(descriptionView);
		if (onClickListener != null)
			box.setOnClickListener(onClickListener);
		return box;
	}
}
