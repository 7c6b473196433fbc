/*
 * Wraps one private SharedPreferences file in static getters and setters, plus two flags read when
 * the class loads. Each call fetches the preferences through GfContextManager's application
 * context; when that context is not set, the getters return their default. The setters write with
 * apply and need the context to be set. setPurchased raises both flags together.
 */
package com.fenbevan.android.workers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.fenbevan.android.workers.utils.Luminance;

/**
 * Static key/value store of the app's settings and counters, kept in its own preferences file
 * (the settings screen's values are copied in here by Preferences).
 */
public class TranslatorPreferences {
	private static final String PREFERENCES_NAME = "translator_preferences";
	private static final String LANGUAGE_PICKER_PREFERENCES_NAME = "translator_language_picker";
	private static final String PURCHASED = "purchased";
	private static final String USE_DYNAMIC_LAYOUT = "useDynamicLayout";
	private static final String TEXT_COLOR = "textColor";
	private static final String TEXT_BACKGROUND_COLOR = "textBackgroundColor";
	private static final String DEFAULT_TAB_INDEX = "defaultTabIndex";
	private static final String PLAYBACK_SPEED = "playbackSpeed";
	private static final String PLAYBACK_VOLUME = "playbackVolume";

	// read once the app context is known (App.initializeApplication runs before first use)
	public static boolean useDynamicLayout = getBoolean(USE_DYNAMIC_LAYOUT, true);
	/**
	 * Read once at class load; if no app context is set at that moment, it takes the default
	 * false.
	 */
	public static boolean isPaidVersion = getBoolean(PURCHASED, false);
	/** Ad-free: paid, or during the ad-free time CurrencyManager grants. */
	public static boolean isProVersion = isPaidVersion;

	private static SharedPreferences getPreferences() {
		Context context = GfContextManager.getAppContext();
		return context == null ? null : context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defaultValue) {
		SharedPreferences sp = getPreferences();
		return sp == null ? defaultValue : sp.getString(key, defaultValue);
	}

	public static void saveString(String key, String value) {
		// apply updates the in-memory values at once and writes to disk in the background.
		getPreferences().edit().putString(key, value).apply();
	}

	public static int getInt(String key, int defaultValue) {
		SharedPreferences sp = getPreferences();
		return sp == null ? defaultValue : sp.getInt(key, defaultValue);
	}

	public static void saveInt(String key, int value) {
		getPreferences().edit().putInt(key, value).apply();
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		SharedPreferences sp = getPreferences();
		return sp == null ? defaultValue : sp.getBoolean(key, defaultValue);
	}

	public static void saveBoolean(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).apply();
	}

	private static float getFloat(String key, float defaultValue) {
		SharedPreferences sp = getPreferences();
		return sp == null ? defaultValue : sp.getFloat(key, defaultValue);
	}

	public static void useDynamicLayout(boolean value) {
		useDynamicLayout = value;
		saveBoolean(USE_DYNAMIC_LAYOUT, value);
	}

	public static void setPurchased() {
		saveBoolean(PURCHASED, true);
		isPaidVersion = true;
		// Only the purchased flag is stored; isProVersion is not saved, and at the next class load
		// it is copied from isPaidVersion again.
		isProVersion = true;
	}

	public static int getTextColor() {
		// With no stored colours, the text is black on white.
		return getInt(TEXT_COLOR, Color.BLACK);
	}

	public static void setTextColor(int color) {
		saveInt(TEXT_COLOR, color);
	}

	public static int getTextBackgroundColor() {
		return getInt(TEXT_BACKGROUND_COLOR, Color.WHITE);
	}

	public static void setTextBackgroundColor(int color) {
		saveInt(TEXT_BACKGROUND_COLOR, color);
	}

	/**
	 * False when the stored text and background colours (e.g. from an older version) lack contrast.
	 */
	public static boolean checkColorCompatibilityIfUpgrading() {
		// Both colours are read through the getters, so unset ones count as black and white.
		return Luminance.compatible(getTextColor(), getTextBackgroundColor());
	}

	public static int getDefaultTabIndex() {
		return getInt(DEFAULT_TAB_INDEX, 0);
	}

	public static void setDefaultTabIndex(int index) {
		saveInt(DEFAULT_TAB_INDEX, index);
	}

	/** Speech speed as a fraction, 1.0 is normal. */
	public static float getPlaybackSpeed() {
		return getFloat(PLAYBACK_SPEED, 1.0f);
	}

	public static void setPlaybackSpeed(float speed) {
		// Writes the float directly, the same way the save methods do for the other types.
		getPreferences().edit().putFloat(PLAYBACK_SPEED, speed).apply();
	}

	/** Volume 0..1. */
	public static float getPlaybackVolume() {
		return getFloat(PLAYBACK_VOLUME, 1.0f);
	}

	/**
	 * Only returns the name; no method here reads or writes that second file.
	 */
	public static String getLanguagePickerPreferencesName() {
		return LANGUAGE_PICKER_PREFERENCES_NAME;
	}
}
