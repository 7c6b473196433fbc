package com.fenbevan.android.workers.utils;

import android.graphics.Color;

/**
 * Contrast between two colours, by the WCAG relative luminance.
 */
public class Luminance {
	/** Contrast ratio two colours need to keep text readable (WCAG AA for normal text). */
	private static final double MIN_CONTRAST_RATIO = 4.5;

	public static boolean compatible(int color, int otherColor) {
		double l1 = relativeLuminance(color);
		double l2 = relativeLuminance(otherColor);
		// The ratio runs from 1 to 21 and does not depend on argument order. Example: black on
		// white gives (1.0 + 0.05) / (0 + 0.05) = 21.
		double ratio = (Math.max(l1, l2) + 0.05) / (Math.min(l1, l2) + 0.05);
		return ratio >= MIN_CONTRAST_RATIO;
	}

	private static double relativeLuminance(int color) {
		return 0.2126 * channel(Color.red(color)) + 0.7152 * channel(Color.green(color)) + 0.0722 * channel(Color.blue(color));
	}

	private static double channel(int value) {
		double c = value / 255.0;
		// sRGB linearisation: at or below 0.03928 the curve is linear, above it a 2.4 power.
		return c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
	}
}
