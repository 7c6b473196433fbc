/* Stand-in for TourGuide's Overlay (not served): the tinted layer over the screen, with a hole over the
 * guided view; a tap on it outside the hole calls its click listener. */
package tourguide.tourguide;

import android.graphics.Color;
import android.view.View;

public class Overlay {
	int backgroundColor = Color.parseColor("#99000000");
	View.OnClickListener onClickListener;

	public Overlay setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		return this;
	}

	public Overlay setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
		return this;
	}
}
