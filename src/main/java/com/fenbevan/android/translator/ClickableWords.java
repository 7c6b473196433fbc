/*
 * Makes every word of a text tappable, so that tapping a word speaks it in the given language.
 * init splits the text with a locale-aware word BreakIterator and puts a ClickableSpan on each
 * segment that starts with a letter or digit. A tap hands Media.speakText to GfAsyncTask.
 */
package com.fenbevan.android.translator;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.fenbevan.android.translator.util.GfAsyncTask;
import com.fenbevan.android.workers.tts.Media;

import java.text.BreakIterator;
import java.util.Locale;

/**
 * Shows text with every word clickable: a tap speaks that word.
 */
public class ClickableWords {

	public static void init(TextView view, String text, final String lang, final int color) {
		SpannableString spannable = new SpannableString(text);
		BreakIterator words = BreakIterator.getWordInstance(new Locale(lang));
		words.setText(text);
		// Each [start, end) pair is the text between two consecutive boundaries, which is a word
		// or a run of spaces or punctuation. The loop stops when next() returns DONE after the
		// last boundary.
		for (int start = words.first(), end = words.next(); end != BreakIterator.DONE; start = end, end = words.next()) {
			final String word = text.substring(start, end);
			// The segments between boundaries are not empty, so codePointAt(0) always has a
			// character to read.
			if (!Character.isLetterOrDigit(word.codePointAt(0))) {
				continue;	// spaces and punctuation
			}
			spannable.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					GfAsyncTask.execute(new Runnable() {
						public void run() {
							Media.speakText(word, lang);
						}
					});
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					// Not calling super drops the default link colour and underline, so words keep
					// the given colour.
					ds.setColor(color);
				}
			}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		view.setTextColor(color);
		view.setText(spannable);
		// Without LinkMovementMethod, taps never reach the ClickableSpans.
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
