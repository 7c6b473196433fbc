/* Stand-in for the HtmlDialog library (not served): a support DialogFragment showing a title, an HTML
 * body (Html.fromHtml in a scrolling TextView) and an optional positive button, made by its Builder. */
package com.github.jjobes.htmldialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

public class HtmlDialog extends DialogFragment {
	private static final String TAG = "HtmlDialog";
	private static final String ARG_TITLE = "title";
	private static final String ARG_HTML = "html";
	private static final String ARG_SHOW_POSITIVE = "showPositiveButton";
	private static final String ARG_POSITIVE_TEXT = "positiveButtonText";

	private FragmentManager fragmentManager;

	public void show() {
		show(fragmentManager, TAG);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		TextView body = new TextView(getActivity());
		body.setPadding(pad, pad, pad, pad);
		body.setText(Html.fromHtml(args.getString(ARG_HTML, "")));
		body.setMovementMethod(LinkMovementMethod.getInstance());
		ScrollView scrollView = new ScrollView(getActivity());
		scrollView.addView(body);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(args.getString(ARG_TITLE))
				.setView(scrollView);
		if (args.getBoolean(ARG_SHOW_POSITIVE))
			builder.setPositiveButton(args.getString(ARG_POSITIVE_TEXT), null);
		return builder.create();
	}

	public static class Builder {
		private final FragmentManager fragmentManager;
		private String title;
		private String htmlString;
		private boolean showPositiveButton;
		private String positiveButtonText;

		public Builder(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setHtmlString(String htmlString) {
			this.htmlString = htmlString;
			return this;
		}

		public Builder setShowPositiveButton(boolean showPositiveButton) {
			this.showPositiveButton = showPositiveButton;
			return this;
		}

		public Builder setPositiveButtonText(String positiveButtonText) {
			this.positiveButtonText = positiveButtonText;
			return this;
		}

		public HtmlDialog build() {
			Bundle args = new Bundle();
			args.putString(ARG_TITLE, title);
			args.putString(ARG_HTML, htmlString);
			args.putBoolean(ARG_SHOW_POSITIVE, showPositiveButton);
			args.putString(ARG_POSITIVE_TEXT, positiveButtonText);
			HtmlDialog dialog = new HtmlDialog();
			dialog.setArguments(args);
			dialog.fragmentManager = fragmentManager;
			return dialog;
		}
	}
}
