/* Stand-in for TourGuide's Pointer (not served): the dot placed on the guided view; a colour change also
 * recolours the dot already shown. */
package tourguide.tourguide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;

public class Pointer {
	int color = Color.WHITE;
	int gravity = Gravity.CENTER;
	private GradientDrawable shown;

	public Pointer setColor(int color) {
		this.color = color;
		if (shown != null)
			shown.setColor(color);
		return this;
	}

	public Pointer setGravity(int gravity) {
		this.gravity = gravity;
		return this;
	}

	View createView(Context context) {
		shown = new GradientDrawable();
		shown.setShape(GradientDrawable.OVAL);
		shown.setColor(color);
		View view = new View(context);
		view.setBackground(shown);
		return view;
	}
}
