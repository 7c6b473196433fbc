/*
 * Builds the app's settings screen from the preferences XML resource, wires click handlers and
 * color pickers, and mirrors each setting the user changes into TranslatorPreferences before
 * refreshing the translator view. onCreatePreferences inflates the screen once and then configures
 * individual rows. onResume and onPause bracket a shared-preferences listener, so changes are
 * handled only while the screen is shown. The font list comes from FontManager, which scans font
 * folders and asks TTFAnalyzer for each file's name; the results are cached in two static parallel
 * arrays for the life of the process.
 */
package com.fenbevan.android.translator.util;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.material.ViewPagerAdapter;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.alarm.AlarmService;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.utils.GfTTSUtil;
import com.fenbevan.android.workers.utils.Luminance;
import com.fenbevan.android.workers.utils.Utilities;
import com.fenbevan.ocr.PreferencesActivity;
import com.pavelsikun.vintagechroma.ChromaPreferenceCompat;
import com.pavelsikun.vintagechroma.OnColorSelectedListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Preferences Screen, implemented using PreferenceFragmentCompat
 */
public class Preferences extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Font display names, shared by every instance; fontNames[i] names the font whose file is
	 * fontPaths[i]. It stays null until loadFonts first runs, and that null is how loadFonts knows
	 * it still has to scan.
	 */
	private static String[] fontNames;
	/**
	 * Absolute font file paths, parallel to fontNames; these are the values the fontName list
	 * stores.
	 */
	private static String[] fontPaths;

	@Override
	public void onCreatePreferences(Bundle bundle, String rootKey) {
		// Inflating must come first, because every later step looks rows up with findPreference.
		addPreferencesFromResource(R.xml.preferences);
		handleAndroidVersion();

		handleFontList();
		addSpeechRateHandler();
		updateDefaultTabIndex();
		addVisualTranslatorPreferences();
		addTranslatorColors();
		// Runs last, so that when asked to open the text color picker, its listener and current
		// color are already in place.
		checkShouldShowTextColor();
	}

	private void checkShouldShowTextColor() {
		// Arguments are optional; with no bundle, or with the flag false or missing, nothing
		// opens.
		Bundle b = this.getArguments();
		if (b != null) {
			boolean shouldShow = b.getBoolean("showTextColorPreference");
			if (shouldShow) {
				ChromaPreferenceCompat pref = (ChromaPreferenceCompat) this.findPreference("textColor");
				// Simulates a tap so the color picker dialog opens straight away.
				pref.performClick();
			}
		}
	}

	private void addTranslatorColors() {
		// Neither listener reverts the choice; a low-contrast color only raises an alert.
		OnColorSelectedListener listenerColor = new OnColorSelectedListener() {
			@Override
			public void onColorSelected(@ColorInt int newColor) {
				// Passing true marks the new color as the text color, so it is checked against the
				// stored background color.
				if ( ! validateColorContrast(newColor, true)) {
					AlertManager.showAlert("Text color needs to have more contrast to background color.");
				}
			}
		};

		OnColorSelectedListener listenerBackgroundColor = new OnColorSelectedListener() {
			@Override
			public void onColorSelected(@ColorInt int newColor) {
				// Passing false marks the new color as the background, so it is checked against
				// the stored text color.
				if ( ! validateColorContrast(newColor, false)) {
					AlertManager.showAlert("Text color needs to have more contrast to background color.");
				}
			}
		};

		ChromaPreferenceCompat textColorPref = (ChromaPreferenceCompat) this.findPreference("textColor");
		textColorPref.setOnColorSelectedListener(listenerColor);
		// The default and the displayed color are both seeded from TranslatorPreferences, so the
		// picker starts at the color the app currently applies.
		textColorPref.setDefaultValue(TranslatorPreferences.getTextColor());
		textColorPref.setColor(TranslatorPreferences.getTextColor());
		
		ChromaPreferenceCompat backgroundColorPref = (ChromaPreferenceCompat) this.findPreference("textBackgroundColor");
		backgroundColorPref.setDefaultValue(TranslatorPreferences.getTextBackgroundColor());
		backgroundColorPref.setColor(TranslatorPreferences.getTextBackgroundColor());
		backgroundColorPref.setOnColorSelectedListener(listenerBackgroundColor);
	}

	private void addVisualTranslatorPreferences() {
		Preference pref = this.findPreference("visualTranslator");
		// Opens the visual translator settings activity from the activity held by
		// GfContextManager, with request code 0; returning true marks the click as handled.
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i=new Intent();
				i.setClass(GfContextManager.getActivity(),
						PreferencesActivity.class);
				GfContextManager.getActivity().startActivityForResult(i, 0);
				return true;
			}
		});
	}

	private void updateDefaultTabIndex() {
		Preference preference = this.findPreference("defaultTabIndex");
		int defaultIndex = TranslatorPreferences.getDefaultTabIndex();
		// An index past the end of the titles falls back to the first title. For example, with
		// three titles a stored 5 shows titles[0]. Only the summary changes here, not the stored
		// index.
		preference.setSummary(defaultIndex < ViewPagerAdapter.titles.length ? ViewPagerAdapter.titles[defaultIndex] : ViewPagerAdapter.titles[0]);
	}

	private void addSpeechRateHandler() {
		Preference lp = this.findPreference("speechRate");
		lp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Clicking the row hands speech rate changes to the seek bar helper, passing null.
				GfTTSUtil.addVoiceSpeedSeekBarWorker(null);
				return true;
			}
		});
	}


	/**
	 * Fills the static font arrays from a filesystem scan, at most once per process because of the
	 * early return. Both lists are appended in the same loop over the map, so positions stay
	 * paired even though HashMap iteration order is unspecified.
	 */
	private void loadFonts() {
		if (fontNames != null)
			return;
		ArrayList<String> fontPathsList = new ArrayList<String>();
		ArrayList<String> fontNamesList = new ArrayList<String>();
		HashMap<String, String> fonts = FontManager.enumerateFonts();
		for (String path : fonts.keySet()) {
			fontPathsList.add(path);
			fontNamesList.add(fonts.get(path));
		}
		// Each array is presized from its list, so toArray fills it and returns that same array.
		fontNames = new String[fontNamesList.size()];
		fontNames = fontNamesList.toArray(fontNames);
		fontPaths = new String[fontPathsList.size()];
		fontPaths = fontPathsList.toArray(fontPaths);
	}

	private void handleFontList() {
		loadFonts();
		// An empty or unknown stored path matches no font, so the name, and with it the summary,
		// becomes null.
		String selectedFontPath = TranslatorPreferences.getString("fontName", "");
		String selectedFontName = getFontNameForPath(selectedFontPath);
		ListPreference lp = (ListPreference) this.findPreference("fontName");
		// Entries are the names the user sees and entry values are the paths that get stored,
		// which is why the two arrays must stay aligned.
		lp.setEntries(fontNames);
		lp.setEntryValues(fontPaths);
		// The entry values are font paths, so the value is the stored path; the summary shows its name.
		lp.setValue(selectedFontPath);
		lp.setSummary(selectedFontName);

	}

	/**
	 * Linear search over the parallel arrays; it returns the name at the matching position, or
	 * null when no path matches.
	 */
	private String getFontNameForPath(String fontPath) {
		for (int i = 0; i < fontPaths.length; i++) {
			if (fontPaths[i].equals(fontPath)) {
				return fontNames[i];
			}
		}
		return null;
	}

	private void handleAndroidVersion() {
		// On devices without offline dictionary support, the whole dictionary category is removed
		// from the screen.
		if (! Utilities.isOfflineDictionarySupported()) {
			// remove dict prefs header
			PreferenceScreen preferenceScreen = this.getPreferenceScreen();
			PreferenceCategory category = (PreferenceCategory) findPreference("offline_dict_manager_category"); 
			preferenceScreen.removePreference(category);
		} else {
			// the Dictionaries row closes the settings and shows the dictionary manager's tab
			findPreference("offline_dict_manager").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Pops the settings screen off the back stack synchronously before switching,
					// so the dictionary is shown without the settings on top.
					getFragmentManager().popBackStackImmediate();
					MainActivity.showDictionary();
					return true;
				}
			});
		}
	}

	/**
	 * Registration here is paired with removal in onPause, so the listener is attached only while
	 * the screen is in the foreground.
	 */
	public void onResume() {
		super.onResume();
		// Register OnSharedPreferenceChangeListener
		this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// Refreshes the language and font size summaries on every resume, not only at creation.
		loadPreferences();
	}

	public void onPause() {
		super.onPause();
		// Unregister OnSharedPreferenceChangeListener
		this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Each branch copies the changed value from the screen's SharedPreferences into
	 * TranslatorPreferences and then refreshes whatever depends on it. Keys not listed here are
	 * ignored.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key)
	{
		// Enabling starts the wotd alarm and disabling stops it, both through the activity held by
		// GfContextManager.
		if ("wotdNotificationEnabled".equals(key)) {
			boolean wotdEnabled = sharedPreferences.getBoolean("wotdNotificationEnabled",
					true);
			TranslatorPreferences.saveBoolean("wotdNotificationEnabled", wotdEnabled);
			if (Utilities.debug)
				Utilities.log("##### Preferences: wotdEnabled = " + wotdEnabled + ", isWotdNotificationEnabled() = " + isWotdNotificationEnabled());
			if (wotdEnabled) {
				AlarmService.startAlarm(GfContextManager.getActivity());
			} else {
				AlarmService.stopAlarm(GfContextManager.getActivity());
			}
		} else if ("wotdNotificationKeep".equals(key)) {
			boolean wotdKeep = sharedPreferences.getBoolean("wotdNotificationKeep", false);
			TranslatorPreferences.saveBoolean("wotdNotificationKeep", wotdKeep);
		} else if ("enterIsNewLine".equals(key)) {
			boolean enterIsNewLine = sharedPreferences.getBoolean("enterIsNewLine", false);
			TranslatorPreferences.saveBoolean("enterIsNewLine", enterIsNewLine);
		} else if ("fontName".equals(key)) {
			// The stored value is the font's path, not its name, and the summary name is looked up
			// from that path.
			String fontPath = sharedPreferences.getString("fontName", "");
			TranslatorPreferences.saveString("fontName", fontPath);
			ListPreference lp = (ListPreference) this.findPreference("fontName");
			lp.setSummary(getFontNameForPath(fontPath));
			// Rebuilding the translator UI applies the new font at once.
			PagerRootFragment.getTranslatorFragment().buildUI();
		} else if ("fontSize".equals(key)) {
			String val = sharedPreferences.getString("fontSize", "14");
			// The list stores the size as a string, for example "18", which is parsed to 18; a
			// value that is not numeric would throw NumberFormatException.
			int fontSize = Integer.valueOf(val);
			TranslatorPreferences.saveInt("fontSize", fontSize);
			updateFontSize();
			// Fonts are refreshed directly only when the translator tab is current, while buildUI
			// below runs in either case.
			if (MainActivity.getCurrentFragmentIndex() == PagerRootFragment.FRAGMENT_INDEX_TRANSLATOR)
				PagerRootFragment.getTranslatorFragment().updateFonts();
			ListPreference lp = (ListPreference) this.findPreference("fontSize");
			// The summary shows the bare number, for example "18".
			lp.setSummary("" + fontSize);
			PagerRootFragment.getTranslatorFragment().buildUI();
		} else if ("useDynamicLayout".equals(key)) {
			// A missing value counts as true, matching the dynamic layout as the default.
			boolean useDynamicLayout = sharedPreferences.getBoolean("useDynamicLayout", true);
			TranslatorPreferences.useDynamicLayout(useDynamicLayout);
			// The translator view is set up again before buildUI, so the rebuild uses the newly
			// chosen layout.
			PagerRootFragment.getTranslatorFragment().setupTranslatorFragmentView();
			PagerRootFragment.getTranslatorFragment().buildUI();
		} else if ("textColor".equals(key)) {
			// Black text and white background are the fallbacks when the key holds no value.
			int textColor = sharedPreferences.getInt("textColor", Color.BLACK);
			TranslatorPreferences.setTextColor(textColor);
			PagerRootFragment.getTranslatorFragment().buildUI();
		} else if ("textBackgroundColor".equals(key)) {
			int textBackgroundColor = sharedPreferences.getInt("textBackgroundColor", Color.WHITE);
			TranslatorPreferences.setTextBackgroundColor(textBackgroundColor);
			PagerRootFragment.getTranslatorFragment().buildUI();
		} else if ("defaultTabIndex".equals(key)) {
			String activeTabIndexString = sharedPreferences.getString("defaultTabIndex", "0" );
			// The tab index is stored as a string, for example "2", and parsed to 2 before saving.
			// updateDefaultTabIndex then redraws the summary from the saved value.
			int activeTabIndex = Integer.parseInt(activeTabIndexString);
			TranslatorPreferences.setDefaultTabIndex(activeTabIndex);
			updateDefaultTabIndex();
		} else if ("appLanguage".equals(key)) {
			String appLanguage = sharedPreferences.getString("appLanguage", "English");
			TranslatorPreferences.saveString("appLanguage", appLanguage);
			updateAppLanguage();
			PagerRootFragment.getTranslatorFragment().buildUI();
		} else if ("speechRate".equals(key)) {
			float val = sharedPreferences.getFloat("speechRate", 0.9f);
			// The value is divided by 100 before saving, so 90 becomes a playback speed of 0.9 and
			// 100 becomes 1.0.
			TranslatorPreferences.setPlaybackSpeed(val/100.0f);
			ListPreference lp = (ListPreference) this.findPreference("speechRate");
			// The summary shows the undivided value, for example 90.
			lp.setSummary("Voice speed (100 is normal), current - " + val);
		}
	}
	
	/** Called when the text color or text background color is changed by user. Make sure there is enough contrast between the two to make text visible.
	 * 
	 * @param newColor
	 * @param foreOrBackground if true, this is the text color, otherwise text background color
	 * @return true if the new color works with the existing
	 */
	private boolean validateColorContrast(int newColor, boolean foreOrBackground) {
		// Luminance.compatible makes the final decision on whether the pair of colors passes.
		int otherColor = !foreOrBackground ? TranslatorPreferences.getTextColor() : TranslatorPreferences.getTextBackgroundColor();
		boolean isCompatible = Luminance.compatible(newColor, otherColor);
		// Debug output goes to System.err only when Utilities.debug is set.
		if (Utilities.debug) 
			System.err.println("### Preferences: validateColorContrast: newColor = " + newColor + ", otherColor = " + otherColor + ", isCompatible = " + isCompatible);
		return isCompatible;
	}

	public static boolean isWotdNotificationEnabled() {
		return TranslatorPreferences.getBoolean("wotdNotificationEnabled", true);
	}

	public static boolean isWotdNotificationKeep() {
		return TranslatorPreferences.getBoolean("wotdNotificationKeep", false);
	}

	public static boolean isEnterNewLine() {
		return TranslatorPreferences.getBoolean("enterIsNewLine", false);
	}
	
	public static boolean isListenTextEnabled() {
		// Always reports true; no stored setting is read.
		return true;
	}

	/**
	 * Uses the stored language when there is one. With none stored, it shows the display name of
	 * the current configuration's locale instead, without saving it.
	 */
	public void updateAppLanguage() {
		ListPreference listPreference = (ListPreference) this.findPreference("appLanguage");
		String language = TranslatorPreferences.getString("appLanguage", null);
		if (language == null) {
			Resources res = this.getResources();
			Configuration conf = res.getConfiguration();
			language = conf.locale.getDisplayLanguage();
		}
		listPreference.setSummary(language);
	}

	private void loadPreferences() {
		updateAppLanguage();
		updateFontSize();
	}

	/**
	 * Shows the selected font size as the summary.
	 */
	private void updateFontSize()
	{
		ListPreference listPreference = (ListPreference) this.findPreference("fontSize");
		// getEntry returns the label of the current value, or null when that value is not one of
		// the entry values, which leaves the summary blank.
		listPreference.setSummary(listPreference.getEntry());
	}

	/**
	 * Lists readable font files as a map from absolute path to font name.
	 */
	public static class FontManager {

		public FontManager() {
		}

		static public HashMap<String, String> enumerateFonts() {
			// Missing directories, and directories whose listing fails so that listFiles returns
			// null, are skipped.
			String[] fontdirs = new String[] { "/system/fonts", "/system/font", "/data/fonts" };
			HashMap<String, String> fonts = new HashMap<String, String>();
			// One analyzer is reused for every file, and it reopens its file field on each call.
			TTFAnalyzer analyzer = new TTFAnalyzer();
			for (String fontdir : fontdirs) {
				File dir = new File(fontdir);
				if (!dir.exists())
					continue;

				File[] files = dir.listFiles();

				if (files == null)
					continue;

				for (File file : files) {
					String fontname = analyzer.getTtfFontName(file.getAbsolutePath());
					// Files the analyzer cannot name are left out. Keys are absolute paths, so two
					// files with the same font name both appear.
					if (fontname != null) {
						fonts.put(file.getAbsolutePath(), fontname);
					}
				}
			}

			return fonts;
		}
	}

	/**
	 * Reads a font file's big-endian table directory to find the 'name' table and extract one name
	 * string from it. The open file lives in m_file, which every private read helper uses, so
	 * calls must not overlap on one instance.
	 */
	static class TTFAnalyzer
	{

		private RandomAccessFile m_file = null;

		public String getTtfFontName(String fontFilename) {
			try {
				// The file is opened here and closed when the method returns.
				m_file = new RandomAccessFile(fontFilename, "r");

				// A file whose first four bytes match neither accepted version value gives null.
				// Returning inside the try still runs finally, which closes the file.
				int version = readDword();

				if (version != 0x74727565 && version != 0x00010000) {
					return null;
				}

				// After the table count, three 16-bit header fields are read and discarded,
				// leaving the position at the first 16-byte directory entry.
				int numTables = readWord();
				readWord();
				readWord();
				readWord();

				for (int i = 0; i < numTables; i++) {
					// Each directory entry holds a tag, an unused dword, an offset and a length,
					// all big-endian.
					int tag = readDword();
					readDword();
					int offset = readDword();
					int length = readDword();

					// 'name' table
					if (tag == 0x6E616D65) {
						// Reads the whole table into memory from its absolute file offset; a short
						// read throws, and the method then returns null.
						byte[] table = new byte[length];
						m_file.seek(offset);
						read(table);

						// Inside the table, the record count sits at byte 2 and the start of
						// string storage at byte 4.
						int count = getWord(table, 2);
						int string_offset = getWord(table, 4);

						for (int record = 0; record < count; record++) {
							/**
							 * Records start at byte 6 and are 12 bytes each, so record 2 begins at
							 * 30. Within a record, the platform field is at +0, the name id at +6,
							 * the length at +8 and the offset at +10.
							 */
							int nameid_offset = record * 12 + 6;
							int platformID = getWord(table, nameid_offset);
							int nameid_value = getWord(table, nameid_offset + 6);

							/**
							 * Only a record with platform 1 and name id 4 is used, and the first
							 * one found wins.
							 */
							if (nameid_value == 4 && platformID == 1) {
								int name_length = getWord(table, nameid_offset + 8);
								int name_offset = getWord(table, nameid_offset + 10);

								// The offset counts from string storage, so storage at 200 and an
								// offset of 16 give byte 216 of the table.
								name_offset += string_offset;

								// The range check keeps the String constructor inside the table; a
								// record that fails it is skipped and the search goes on. The
								// bytes are decoded with the platform default charset.
								if (name_offset >= 0 && name_offset + name_length <= table.length)
									return new String(table, name_offset, name_length);
							}
						}
					}
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally {
				// Closes the file held in the field on every exit path, including the early
				// returns.
				try {
					if (m_file != null)
						m_file.close();
				} catch (IOException e) {
				}
			}

			return null;
		}

		private int readByte() throws IOException {
			return m_file.read() & 0xFF;
		}

		private int readWord() throws IOException {
			int b1 = readByte();
			int b2 = readByte();

			// Combines two bytes big-endian, so bytes 0x01 and 0x02 give 0x0102, which is 258.
			return b1 << 8 | b2;
		}

		private int readDword() throws IOException {
			int b1 = readByte();
			int b2 = readByte();
			int b3 = readByte();
			int b4 = readByte();

			// Combines four bytes big-endian; a first byte of 0x80 or more gives a negative int.
			return b1 << 24 | b2 << 16 | b3 << 8 | b4;
		}

		private void read(byte[] array) throws IOException {
			// Throws when fewer bytes arrive than the array holds, so callers never work with a
			// partly filled table.
			if (m_file.read(array) != array.length)
				throw new IOException();
		}

		private int getWord(byte[] array, int offset) {
			// Masking with 0xFF turns Java's signed bytes unsigned, so 0xFF reads as 255 rather
			// than -1; the two bytes are then combined big-endian as in readWord.
			int b1 = array[offset] & 0xFF;
			int b2 = array[offset + 1] & 0xFF;

			return b1 << 8 | b2;
		}
	}
}
