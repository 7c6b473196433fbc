/*
 * Drives the app through its screens once per sample language and saves a screenshot of each to
 * external storage. main waits 10 s, runs setup and then starts the first language. Each
 * screenshot step shows a screen and calls storeScreenshot, which after 500 ms captures it,
 * advances currentIndex and chains the next step, or moves on to the next language. All progress
 * lives in static fields, so the steps must run one after another on the handler and only one run
 * may be active at a time. deviceForm must be non-empty before main runs, or setup throws.
 */
package com.fenbevan.android.translator.util;

import android.Manifest;
import android.os.Environment;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.workers.Constants;
import com.fenbevan.android.workers.Entry;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.language.TranslationLanguageManager;
import com.fenbevan.android.workers.utils.PermissionsManager;
import com.fenbevan.android.workers.utils.Utilities;
import com.fenbevan.android.wotd.WordManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ScreenShotManager {

	private static final String SAMPLE_ENGLISH_SENTENCE = "This translator is easy to use and makes me happy.";
	/**
	 * Maps a language display name to a prepared translation of SAMPLE_ENGLISH_SENTENCE; insertion
	 * order fixes the order in which languages are shot.
	 */
	private static final LinkedHashMap<String, String> languageMap = new LinkedHashMap<String, String>();
	/**
	 * Holds romanized forms for only some languages; for the rest get returns null, so the entry
	 * gets no romanized text.
	 */
	private static final LinkedHashMap<String, String> languageRomMap = new LinkedHashMap<String, String>();
	private static List<String> languageList = new ArrayList<String>();
	/**
	 * Prefix of every screenshot file name; an empty value makes performSetup throw.
	 */
	private static String deviceForm = "";


	private static String currentLangLongName = null;
	private static String currentFeature = null;
	/**
	 * Position in languageList of the language being shot.
	 */
	private static int currentLangIndex = 0;
	/**
	 * Step within the current language; takeScreenshots uses it to choose the screen.
	 */
	private static int currentIndex = 0;
	/**
	 * Steps per language: storeScreenshot moves on to the next language once currentIndex reaches
	 * 5, that is, after step 4.
	 */
	private static int MAX_INDEXES = 5;

	public static void main() {
		// Setup and the first language run on Utilities.handler 10 s after main is called.
		Utilities.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				performSetup();
				currentLangIndex = 0;
				takeScreenshotsForCurrentLang();
			}
		}, 10000);

	}

	private static void takeScreenshotsForCurrentLang() {

		currentLangLongName = languageList.get(currentLangIndex);
		// Each new language starts again at step 0, the translator screen.
		currentIndex = 0;

		takeScreenshots();
	}

	private static void performSetup() {

		// An Error rather than an exception is thrown here, so setup refuses the run when
		// deviceForm is empty or the app is not the pro version.
		if (Utilities.isEmpty(deviceForm)) {
			throw new Error("set up deviceForm type");
		}

		if (!TranslatorPreferences.isProVersion) {
			throw new Error("Runs only on pro version");
		}

		// Sets the shared Constants.TEXT_EDIT_MAX_LINES to 2 for the rest of the process.
		Constants.TEXT_EDIT_MAX_LINES = 2;

		loadLanguageList();

		PermissionsManager.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "Needs storage permission to work.", new PermissionsManager.PermissionsCallback() {
			@Override
			public void onPermissionDenied(boolean permanentlyDenied) {
				if (Utilities.debug) {
					Utilities.log("##### TranslatorFragment: onPermissionDenied: permanentlyDenied = " + permanentlyDenied);
				}
			}

			@Override
			public void onPermissionGranted() {
				if (Utilities.debug) {
					Utilities.log("##### TranslatorFragment: onPermissionGranted");
				}

				File file = new File(Environment.getExternalStorageDirectory(), "screenshots");
				// mkdirs returns false when the directory already exists, so success is judged by
				// exists() and not by this return value.
				boolean createdSuccessfully = file.mkdirs();
				System.err.println("### ScreenshotManager: performSetup: file = " + file + ", exists = " + file.exists() + ", createdSuccessfully = " + createdSuccessfully );

				if (!file.exists()) {
					throw new Error("Could not create directory for storing screenshots");
				}
			}

			@Override
			public void hasPermissions() {
				if (Utilities.debug) {
					Utilities.log("##### TranslatorFragment: hasPermissions");
				}

				File file = new File(Environment.getExternalStorageDirectory(), "screenshots");
				// Same directory check as in onPermissionGranted.
				boolean createdSuccessfully = file.mkdirs();
				System.err.println("### ScreenshotManager: performSetup: file = " + file + ", exists = " + file.exists() + ", createdSuccessfully = " + createdSuccessfully );

				if (!file.exists()) {
					throw new Error("Could not create directory for storing screenshots");
				}
			}
		});

	}

	private static void loadLanguageList() {

		languageMap.clear();

		languageMap.put("Arabic", "هذه الترجمة هي سهلة الاستخدام ويجعلني سعيدا.");
		languageMap.put("Chinese Simple", "这译者是易于使用，让我很开心。");
		languageMap.put("Dutch", "Deze vertaler is eenvoudig te gebruiken en maakt me gelukkig.");
		languageMap.put("Filipino", "Ang tagasalin na ito ay madaling gamitin at gumagawa ako masaya.");
		languageMap.put("French", "Ce traducteur est facile à utiliser et qui me rend heureux.");
		languageMap.put("German", "Dieser Übersetzer ist einfach zu bedienen und macht mich glücklich.");
		languageMap.put("Hebrew", "מתרגם קל לשימוש משמח אותי.");
		languageMap.put("Hindi", "अनुवादक उपयोग करने के लिए आसान है और मुझे खुश करता है।");
		languageMap.put("Indonesian", "Penerjemah ini mudah digunakan dan membuat saya senang.");
		languageMap.put("Italian", "Questo traduttore è facile da usare e mi rende felice.");
		languageMap.put("Japanese", "このトランスレータは使いやすいですし、私を幸せにします。");
		languageMap.put("Korean", "이 변환기는 사용이 편리하고 나를 행복하게합니다.");
		languageMap.put("Portuguese", "Este conversor é fácil de usar e me faz feliz.");
		languageMap.put("Russian", "Этот переводчик является простым в использовании и делает меня счастливым.");
		languageMap.put("Spanish", "Este traductor es fácil de usar y me hace feliz.");
		languageMap.put("Thai", "แปลนี่คือใช้งานง่ายและทำให้ฉันมีความสุข");
		languageMap.put("Turkish", "Bu çevirmen kullanımı kolaydır ve beni mutlu ediyor.");
		languageMap.put("Ukrainian", "Цей перекладач є простим у використанні і робить мене щасливим.");
		languageMap.put("Vietnamese", "Trình dịch này là dễ sử dụng và làm cho tôi hạnh phúc.");

		// Snapshot of the keys in insertion order, so index 0 is Arabic and the last index is
		// Vietnamese.
		languageList = new ArrayList<String>(languageMap.keySet());

		languageRomMap.clear();
		languageRomMap.put("Arabic", "hdhih alttarjamat hi sahlat alaistikhdam yajealni saeida.");
		languageRomMap.put("Chinese Simple", "Zhè yì zhě shì yìyú shǐyòng, ràng wǒ hěn kāixīn.");
		languageRomMap.put("Hindi", "anuvaadak upayog karane ke lie aasaan hai aur mujhe khush karata hai.");
		languageRomMap.put("Japanese", "Kono toransurēta wa tsukai yasuidesushi, watashi o shiawaseni shimasu.");
		languageRomMap.put("Korean", "i byeonhwangineun sayong-i pyeonlihago naleul haengboghagehabnida.");
		languageRomMap.put("Russian", "Etot perevodchik yavlyayetsya prostym v ispol'zovanii i delayet menya schastlivym.");
		languageRomMap.put("Thai", "P\u00e6l n\u012b\u0300 kh\u1ee5\u0304x ch\u0131\u0302 ng\u0101n ng\u0300\u0101y l\u00e6a th\u1ea3h\u0304\u0131\u0302 c\u0304h\u1ea1n m\u012b khw\u0101m s\u0304uk\u0304h");
		languageRomMap.put("Ukrainian", "Tsey perekladach ye prostym u vykorystanni i robytʹ mene shchaslyvym.");
	}

	private static void takeScreenshots() {

		// Steps 0 to 4 select the translator, word of the day, phrasebook, flashcards and
		// dictionary screens; each branch ends in storeScreenshot, which schedules the next step.
		switch (currentIndex) {

			case 0:
				screenshotTranslator();
				break;

			case 1:
				screenshotWotD();
				break;

			case 2:
				screenshotPhrasebook();
				break;

			case 3:
				screenshotFlashcards();
				break;

			case 4:
				screenshotOfflineDictionary();
				break;

			case 5:
				screenshotWidget();
				break;
		}
	}

	private static void screenshotTranslator() {

		currentFeature = "translator";

		MainActivity.showTranslator();

		// Builds an English-to-current-language entry from the prepared translation and hands it
		// to the translator as a history selection.
		Entry entry = new Entry();
		entry.setFromText(SAMPLE_ENGLISH_SENTENCE);
		entry.setLangFrom("en");
		entry.setLangFromLong("English");
		entry.TranslatedText = languageMap.get(currentLangLongName);
		entry.RomanizedToText = languageRomMap.get(currentLangLongName);
		entry.setLangTo(TranslationLanguageManager.getLangName(currentLangLongName));
		entry.setLangToLong(currentLangLongName);

		PagerRootFragment.getTranslatorFragment().handleHistorySelection(entry);
		Utilities.handler.post(PagerRootFragment.getTranslatorFragment().updateTranslationRunnable);
		// This panel is closed again in storeScreenshot before each following step.
		PagerRootFragment.getTranslatorFragment().postTranslationActions.open(false);

		storeScreenshot(false);
	}

	private static void screenshotWotD() {

		currentFeature = "wotd";


		// Word of the day knows Chinese variants only by the plain name
		if (currentLangLongName.startsWith("Chinese")) {
			// This rewrites currentLangLongName for the remaining steps of this language, so
			// "Chinese Simple" becomes "Chinese" for the phrasebook and in the file names; the
			// next language reloads the name from languageList.
			currentLangLongName = "Chinese";
		}

		// When the word-of-the-day table has no entry for the language, the screen is not changed
		// and no file is written, but the step still advances.
		boolean skipScreenshot = true;
		if (!Utilities.isEmpty(WordManager.wotdLanguages.get(currentLangLongName))) {
			skipScreenshot = false;
			PagerRootFragment.getWotdFragment().handleLanguageChange(0, currentLangLongName);
			MainActivity.showWotd();
		}

		storeScreenshot(skipScreenshot);
	}

	private static void screenshotPhrasebook() {

		currentFeature = "phrasebook";

		MainActivity.showPhrasebook();
		PagerRootFragment.getPhrasebookFragment().handleLanguageChange(0, currentLangLongName);
		storeScreenshot(false);
	}

	private static void screenshotFlashcards() {

		currentFeature = "flashcards";

		MainActivity.showFlashcards();
		storeScreenshot(false);
	}

	private static void screenshotOfflineDictionary() {

		currentFeature = "dict";

		MainActivity.showDictionary();
		storeScreenshot(false);
	}

	private static void screenshotWidget() {

	}

	private static void storeScreenshot(final boolean skipScreenshot) {

		// The name is built now, from the current fields; for example a deviceForm "phone" with
		// French on the translator step gives /screenshots/phone_French_translator.png.
		final String fileName = "/screenshots/" + deviceForm + "_" + currentLangLongName + "_" + currentFeature + ".png";

		Utilities.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A skipped step still runs the rest of this block, so the chain continues.
				if (!skipScreenshot) {
					File file = Utilities.takeScreenshot(fileName);
					System.err.println("### ScreenshotManager: storeScreenshot: file = " + file);
				}

				currentIndex++;
				PagerRootFragment.getTranslatorFragment().postTranslationActions.close(false);
				if (currentIndex < MAX_INDEXES) {
					takeScreenshots();
				} else {
					currentLangIndex++;
					// After the last language nothing more is scheduled and the run ends;
					// languageMap and languageList hold the same number of names.
					if (currentLangIndex < languageMap.size()) {
						takeScreenshotsForCurrentLang();
					}
				}
			}
		}, 500);
	}
}
