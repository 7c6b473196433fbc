package com.fenbevan.ocr.language;

/**
 * The translation hook of the OCR and handwriting screens. The app sets translator to a subclass
 * that translates through its own engines; performTranslation returns the translation, or
 * ASYNC_TRANSLATION_MSG when the result arrives later through
 * TranslateAsyncTask.translationCallback. The base class translates nothing and returns null.
 */
public class Translator {
	/**
	 * Compared with equals, so a real translation equal to this string would be taken as pending.
	 */
	public static final String ASYNC_TRANSLATION_MSG = "ASYNC_TRANSLATION_MSG";

	/**
	 * Must be replaced before the screens translate; the default returns null, so every
	 * translation shows as failed.
	 */
	public static Translator translator = new Translator();

	public String performTranslation(String langFrom, String langTo, String text) {
		return null;
	}
}
