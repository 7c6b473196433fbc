/* Stand-in for TourGuide's ChainTourGuide (not served): a guide prepared with playLater(view) to be shown
 * as a step of a Sequence; the guide that plays the sequence shows its steps one at a time with next(). */
package tourguide.tourguide;

import android.app.Activity;
import android.view.View;

public class ChainTourGuide extends TourGuide {
	private Sequence mSequence;

	public ChainTourGuide(Activity activity) {
		super(activity);
	}

	public static ChainTourGuide init(Activity activity) {
		return new ChainTourGuide(activity);
	}

	@Override
	public ChainTourGuide with(Technique technique) {
		super.with(technique);
		return this;
	}

	/** Sets the view this step will highlight when the sequence reaches it. */
	public ChainTourGuide playLater(View view) {
		mHighlightedView = view;
		return this;
	}

	/** Shows the first step of the sequence. */
	public void playInSequence(Sequence sequence) {
		mSequence = sequence;
		next();
	}

	/** Removes the shown step and shows the following one, if any. */
	public void next() {
		ChainTourGuide current = mSequence.current();
		if (current != null)
			current.cleanUp();
		ChainTourGuide following = mSequence.advance();
		if (following != null) {
			if (following.mPointer == null)
				following.mPointer = mSequence.mDefaultPointer;
			following.show();
		}
	}

	/** Also removes the step of the sequence being shown. */
	@Override
	public void cleanUp() {
		if (mSequence != null) {
			ChainTourGuide current = mSequence.current();
			if (current != null && current != this)
				current.cleanUp();
		}
		super.cleanUp();
	}
}
