/*
 * Holds one title and content pair, both final and set once by the package-private constructor.
 */
package com.fenbevan.android.phrasebook;

class Phrase {

	private final String title;
	private final String content;
	
	Phrase(String heading, String text) {
		this.title = heading;
		this.content = text;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
	
}
