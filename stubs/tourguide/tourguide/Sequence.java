/* Stand-in for TourGuide's Sequence (not served): the ordered steps (ChainTourGuides) of a tour, with the
 * pointer used by steps that have none. */
package tourguide.tourguide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Sequence {
	/** OverlayListener: each step's overlay click listener moves the tour on (by calling next()). */
	public enum ContinueMethod {
		OverlayListener
	}

	private final ChainTourGuide[] mTourGuideArray;
	final Pointer mDefaultPointer;
	private int mCurrentPosition = -1;

	private Sequence(SequenceBuilder builder) {
		mTourGuideArray = builder.guides.toArray(new ChainTourGuide[builder.guides.size()]);
		mDefaultPointer = builder.defaultPointer;
	}

	ChainTourGuide current() {
		return mCurrentPosition >= 0 && mCurrentPosition < mTourGuideArray.length ? mTourGuideArray[mCurrentPosition] : null;
	}

	ChainTourGuide advance() {
		mCurrentPosition++;
		return current();
	}

	public static class SequenceBuilder {
		private final List<ChainTourGuide> guides = new ArrayList<ChainTourGuide>();
		private Pointer defaultPointer;

		public SequenceBuilder add(ChainTourGuide... tourGuides) {
			guides.addAll(Arrays.asList(tourGuides));
			return this;
		}

		public SequenceBuilder setDefaultPointer(Pointer pointer) {
			defaultPointer = pointer;
			return this;
		}

		/** OverlayListener is the only method: nothing to set up, the overlay listeners call next(). */
		public SequenceBuilder setContinueMethod(ContinueMethod continueMethod) {
			// The argument is ignored in this stub, unlike TourGuide's Sequence, which keeps the
			// chosen continue method.
			return this;
		}

		public Sequence build() {
			return new Sequence(this);
		}
	}
}
