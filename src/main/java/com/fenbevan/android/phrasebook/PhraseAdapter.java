/*
 * Binds the manager's phrase list to RecyclerView rows, rendering title and content as HTML, and
 * opens a phrase in an HTML dialog when its row is tapped.
 */
package com.fenbevan.android.phrasebook;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.jjobes.htmldialog.HtmlDialog;
import com.fenbevan.android.translator.R;

import java.util.List;

class PhraseAdapter extends RecyclerView.Adapter<PhraseAdapter.ViewHolder> {

	private List<Phrase> phrases;

	public PhraseAdapter(List<Phrase> phrases) {
		this.phrases = phrases;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.phrasebook_cell, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {		
		// Html.fromHtml interprets the stored markup, so tags in the JSON show as formatting
		// rather than as text.
		holder.mTextViewTitle.setText(Html.fromHtml(phrases.get(position).getTitle()));
		holder.mTextViewContent.setText(Html.fromHtml(phrases.get(position).getContent()));

		// Recorded for the click listener, which is attached once per holder in its constructor
		// and so must read the currently bound position from here.
		holder.phraseIndex = position;
	}

	@Override
	public int getItemCount() {
		return phrases.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		public TextView mTextViewTitle;
		public TextView mTextViewContent;
		public int phraseIndex;

		public ViewHolder(View holderView) {
			super(holderView);

			mTextViewTitle = holderView.findViewById(R.id.tvPhraseTitle);
			mTextViewContent = holderView.findViewById(R.id.tvPhraseContent);

			holderView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String title = phrases.get(phraseIndex).getTitle();
					final String content = phrases.get(phraseIndex).getContent();
					// Reuses the fragment's static builder, so the title and HTML set here replace
					// those of the previous tap.
					PhrasebookFragment.dialogBuilder.setTitle(title);

					HtmlDialog dialog = PhrasebookFragment.dialogBuilder.setHtmlString(content).build();
					// A failure to show the dialog is only printed, leaving the tap without
					// effect.
					try {
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

}
