/* Stand-in for the TourGuide library's TourGuide (not served): highlights one view of the activity with an
 * overlay (with a hole over the view, through which the view can still be tapped), a pointer dot on the
 * view and a tooltip next to it, all in a layer added to the activity's decor view; cleanUp removes it. */
package tourguide.tourguide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class TourGuide {
	/** How the pointer invites the user to act on the view: a tap. */
	public enum Technique {
		/**
		 * This stub has only Click, and the technique never changes what is drawn, unlike
		 * TourGuide, which also offers swipe techniques and animates the pointer.
		 */
		Click
	}

	protected final Activity mActivity;
	protected Technique mTechnique;
	protected View mHighlightedView;
	public Pointer mPointer;
	public ToolTip mToolTip;
	protected Overlay mOverlay;
	private GuideLayer mLayer;

	public TourGuide(Activity activity) {
		mActivity = activity;
	}

	public static TourGuide init(Activity activity) {
		return new TourGuide(activity);
	}

	public TourGuide with(Technique technique) {
		mTechnique = technique;
		return this;
	}

	public TourGuide setPointer(Pointer pointer) {
		mPointer = pointer;
		return this;
	}

	public TourGuide setToolTip(ToolTip toolTip) {
		mToolTip = toolTip;
		return this;
	}

	public TourGuide setOverlay(Overlay overlay) {
		mOverlay = overlay;
		return this;
	}

	/** Shows the guide on the view at once. */
	public TourGuide playOn(View targetView) {
		mHighlightedView = targetView;
		show();
		return this;
	}

	public void cleanUp() {
		if (mLayer != null) {
			((ViewGroup) mLayer.getParent()).removeView(mLayer);
			mLayer = null;
		}
	}

	void show() {
		cleanUp();
		mLayer = new GuideLayer(mActivity);
		ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
		decor.addView(mLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private static int dp(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/** The layer over the activity: draws the overlay around the hole and places pointer and tooltip. */
	private class GuideLayer extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
		private final Rect hole = new Rect();
		private final Paint paint = new Paint();
		private final View pointerView;
		private final View toolTipView;
		private final int margin;

		GuideLayer(Context context) {
			super(context);
			margin = dp(context, 16);
			if (mOverlay != null) {
				paint.setColor(mOverlay.backgroundColor);
				// The overlay takes every tap outside the hole.
				setClickable(true);
				if (mOverlay.onClickListener != null)
					setOnClickListener(mOverlay.onClickListener);
			}
			if (mPointer != null) {
				int size = dp(context, 24);
				pointerView = mPointer.createView(context);
				addView(pointerView, new LayoutParams(size, size));
			} else {
				pointerView = null;
			}
			if (mToolTip != null) {
				toolTipView = mToolTip.createView(context);
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = margin;
				params.rightMargin = margin;
				addView(toolTipView, params);
			} else {
				toolTipView = null;
			}
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			getViewTreeObserver().addOnGlobalLayoutListener(this);
		}

		@Override
		protected void onDetachedFromWindow() {
			getViewTreeObserver().removeOnGlobalLayoutListener(this);
			super.onDetachedFromWindow();
		}

		/** Follows the highlighted view after every layout of the window. */
		@Override
		public void onGlobalLayout() {
			int[] target = new int[2];
			int[] self = new int[2];
			mHighlightedView.getLocationInWindow(target);
			getLocationInWindow(self);
			int left = target[0] - self[0];
			int top = target[1] - self[1];
			hole.set(left, top, left + mHighlightedView.getWidth(), top + mHighlightedView.getHeight());
			if (pointerView != null) {
				int size = pointerView.getLayoutParams().width;
				int horizontal = mPointer.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
				int x = horizontal == Gravity.LEFT ? hole.left : horizontal == Gravity.RIGHT ? hole.right - size : hole.centerX() - size / 2;
				pointerView.setX(x);
				pointerView.setY(hole.centerY() - size / 2);
			}
			if (toolTipView != null) {
				int y = mToolTip.gravity == Gravity.TOP ? hole.top - margin - toolTipView.getHeight() : hole.bottom + margin;
				toolTipView.setY(Math.max(0, Math.min(y, getHeight() - toolTipView.getHeight())));
			}
			invalidate();
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			if (mOverlay != null) {
				int w = getWidth();
				int h = getHeight();
				canvas.drawRect(0, 0, w, hole.top, paint);
				canvas.drawRect(0, hole.bottom, w, h, paint);
				canvas.drawRect(0, hole.top, hole.left, hole.bottom, paint);
				canvas.drawRect(hole.right, hole.top, w, hole.bottom, paint);
			}
			super.dispatchDraw(canvas);
		}

		/** A touch that starts in the hole goes to the highlighted view below. */
		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN && hole.contains((int) event.getX(), (int) event.getY()))
				return false;
			return super.dispatchTouchEvent(event);
		}
	}
}
