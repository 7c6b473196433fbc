/* Stand-in for VintageChroma's OnColorSelectedListener (not served): told the colour picked in a
 * ChromaPreferenceCompat dialog, after it is stored. */
package com.pavelsikun.vintagechroma;

public interface OnColorSelectedListener {
	void onColorSelected(int color);
}
