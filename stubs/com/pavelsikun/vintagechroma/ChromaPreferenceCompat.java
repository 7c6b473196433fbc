/* Stand-in for VintageChroma's ChromaPreferenceCompat (not served): a preference row showing a colour
 * swatch; a click opens a dialog with red/green/blue sliders and a preview, and OK stores the colour as an
 * int under the key, then tells the OnColorSelectedListener. */
package com.pavelsikun.vintagechroma;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ChromaPreferenceCompat extends Preference {
	private static final String[] CHANNELS = {"Red", "Green", "Blue"};

	private int color = Color.WHITE;
	private OnColorSelectedListener listener;

	public ChromaPreferenceCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getKey() != null && getSharedPreferences().contains(getKey()))
			color = getSharedPreferences().getInt(getKey(), color);
	}

	public void setOnColorSelectedListener(OnColorSelectedListener listener) {
		this.listener = listener;
	}

	/** Shows and stores the colour. */
	public void setColor(int color) {
		this.color = color;
		persistInt(color);
		notifyChanged();
	}

	@Override
	protected View onCreateWidget(Context context) {
		View swatch = new View(context);
		swatch.setBackground(swatch(context, color));
		int size = dp(context, 32);
		swatch.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		return swatch;
	}

	private static GradientDrawable swatch(Context context, int color) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		// A grey outline keeps a swatch visible when it matches the background.
		d.setStroke(dp(context, 1), Color.GRAY);
		return d;
	}

	@Override
	protected void onClick() {
		Context context = getContext();
		final int[] rgb = {Color.red(color), Color.green(color), Color.blue(color)};
		int pad = dp(context, 16);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		final View preview = new View(context);
		preview.setBackground(swatch(context, color));
		layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 48)));
		for (int i = 0; i < 3; i++) {
			final int channel = i;
			TextView label = new TextView(context);
			label.setText(CHANNELS[i]);
			layout.addView(label);
			SeekBar bar = new SeekBar(context);
			bar.setMax(255);
			bar.setProgress(rgb[i]);
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					rgb[channel] = progress;
					((GradientDrawable) preview.getBackground()).setColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			layout.addView(bar);
		}
		new AlertDialog.Builder(context)
				.setTitle(getTitle())
				.setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int newColor = Color.rgb(rgb[0], rgb[1], rgb[2]);
						setColor(newColor);
						if (listener != null)
							listener.onColorSelected(newColor);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private static int dp(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
