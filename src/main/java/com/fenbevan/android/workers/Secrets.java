package com.fenbevan.android.workers;

/**
 * Service keys. Placeholders only: no real keys are kept in the source.
 */
public class Secrets {
	public static final String FLURRY_ID = "FLURRY_API_KEY_PLACEHOLDER";
}
