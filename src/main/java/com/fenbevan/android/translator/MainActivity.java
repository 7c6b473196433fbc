/*
 * Hosts the tabbed screen. onCreate applies the app language and then builds the language bar
 * inherited from LanguagePickerActivity. It starts the shared services, then fills a ViewPager
 * that keeps every page alive, adds a clickable title row and the menu, and picks the start tab
 * from the intent or the default-tab preference. Every tab change ends in onTabSelected, which
 * updates the bar and the title highlight through showTabChrome and sends the tab's fragment
 * onHiddenChanged(false). The static viewPager and tabTitles let other classes switch tabs through
 * activateTab and the show methods; both stay null until onCreate has run.
 */
package com.fenbevan.android.translator;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.material.ViewPagerAdapter;
import com.fenbevan.android.monetization.CurrencyManager;
import com.fenbevan.android.translator.ads.AdHandler;
import com.fenbevan.android.translator.alarm.AlarmService;
import com.fenbevan.android.translator.billing.AndroidIAPListener;
import com.fenbevan.android.translator.billing.BillingHelper;
import com.fenbevan.android.translator.util.Preferences;
import com.fenbevan.android.translator.util.RunOnce;
import com.fenbevan.android.translator.util.SMSHelper;
import com.fenbevan.android.translator.view.TranslatorFragment;
import com.fenbevan.android.translator.view.Tutorial;
import com.fenbevan.android.wear.TranslatorWearableListenerService;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.language.SpeechRecognitionManager;
import com.fenbevan.android.workers.language.TranslationLanguageManager;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.GfTTSUtil;
import com.fenbevan.android.workers.utils.PermissionsManager;
import com.fenbevan.android.workers.utils.Utilities;
import com.fenbevan.android.wotd.WordOfTheDay;

import java.util.ArrayList;

/**
 * The app's screen: a row of tab titles, the language bar and a pager with one page per tab, a
 * menu button and the banner container at the bottom.
 */
public class MainActivity extends LanguagePickerActivity {

	/**
	 * Taken before any of the initialisation work below.
	 */
	public static long startupTime;
	private static final String NOTIFICATION_EXTRA = "notification-widget";
	/**
	 * Item ids given to the popup menu and matched in onMenuSelected; they must stay distinct.
	 */
	private static final int MENU_PREFERENCES = 1, MENU_HISTORY = 2, MENU_FAVORITES = 3,
			MENU_TUTORIAL = 4, MENU_SMS = 5, MENU_UPGRADE = 6, MENU_CONTACT = 7, MENU_REFER = 8;

	/**
	 * Static so that static callers can switch tabs; each onCreate overwrites them with the views
	 * of the newest activity.
	 */
	private static ViewPager viewPager;
	private static LinearLayout tabTitles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		startupTime = System.currentTimeMillis();
		// This runs before super.onCreate and setContentView, so the chosen app locale is already
		// on the resources when the layout and its strings are inflated.
		App.initializeApplication(this);
		super.onCreate(savedInstanceState);
		// AdHandler.setupAds, called further down, finds its activity through GfContextManager, so
		// the activity must be registered here first.
		GfContextManager.setActivity(this);
		setContentView(R.layout.activity_main);
		// the label was read before App applied the app language
		setTitle(R.string.app_name);
		// Must follow setContentView because it looks up the bar's views. It also resets barTab to
		// -1, so the spinners ignore selection events until the first showLanguageBar call.
		setupLanguageBar();

		AnalyticsManager.init();
		TranslationLanguageManager.updateLanguagesMap();
		CurrencyManager.loadCurrency();
		GfTTSUtil.createTtsEngine();

		viewPager = findViewById(R.id.view_pager);
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
		// Every page is kept: each tab's view is made once (its onViewCreated may bring its tab forward)
		viewPager.setOffscreenPageLimit(adapter.getCount());
		viewPager.setAdapter(adapter);
		setupTabTitles(adapter);
		setupMenu();

		// A value of -1 means the intent asked for no tab, so the saved default tab is used.
		int tab = handleIntent(getIntent());
		if (tab < 0) {
			tab = TranslatorPreferences.getDefaultTabIndex();
		}
		viewPager.setCurrentItem(tab);
		// The first tab builds itself when its view is created (WordOfTheDay.shouldShow)
		showTabChrome(tab);
		// The listener is added only after setCurrentItem, so the start tab fires no
		// onPageSelected. Its chrome is updated by the direct showTabChrome call instead, and its
		// fragment gets no onHiddenChanged call.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				onTabSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		RunOnce.runOnce();
		// Called after setContentView, because it looks for the banner container in this
		// activity's layout.
		AdHandler.setupAds();
		// the daily word notification is on by default: its alarm is set from the first start
		if (Preferences.isWotdNotificationEnabled()) {
			AlarmService.startAlarm(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent, so that later getIntent calls return it instead of the intent
		// that created the activity.
		setIntent(intent);
		int tab = handleIntent(intent);
		// Unlike onCreate, -1 falls back to no default here; the current tab stays.
		if (tab >= 0) {
			activateTab(tab);
		}
	}

	/**
	 * Acts on what started the activity and returns the tab to show for it, or -1.
	 */
	private int handleIntent(Intent intent) {
		if (intent == null) {
			return -1;
		}
		String text = intent.getStringExtra(Intent.EXTRA_TEXT);
		// A share from another app. The shared text is stored for the translator, and its tab is
		// returned.
		if (Intent.ACTION_SEND.equals(intent.getAction()) && text != null) {
			// Translated by the translator tab when it resumes
			TranslatorFragment.receivedText = text;
			PagerRootFragment.getTranslatorFragment().shouldShowTranslator = true;
			return PagerRootFragment.FRAGMENT_INDEX_TRANSLATOR;
		}
		// The word-of-the-day notification sends this marker as EXTRA_TEXT. The share check above
		// runs first.
		if (NOTIFICATION_EXTRA.equals(text)) {
			WordOfTheDay.showWotd = true;
			return PagerRootFragment.FRAGMENT_INDEX_WOTD;
		}
		// TranslatorWearableListenerService opens the app from the service with no action or extras
		if (intent.getAction() == null && intent.getExtras() == null
				&& (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
			// Returns -1 afterwards too, so the current or default tab is kept.
			TranslatorWearableListenerService.processRequest();
		}
		return -1;
	}

	private void setupTabTitles(ViewPagerAdapter adapter) {
		tabTitles = findViewById(R.id.tab_titles);
		for (int i = 0; i < adapter.getCount(); i++) {
			// A final copy of i, because the click listener captures it.
			final int index = i;
			TextView title = new TextView(this);
			title.setText(adapter.getPageTitle(i));
			title.setTextColor(0xFF202020);
			// View.setPadding takes pixels, so this spacing varies with screen density.
			title.setPadding(24, 24, 24, 24);
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activateTab(index);
				}
			});
			tabTitles.addView(title);
		}
	}

	private void setupMenu() {
		final View menuButton = findViewById(R.id.context_menu);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is built anew on each tap. The fourth argument of add sets the display
				// order.
				PopupMenu popupMenu = new PopupMenu(MainActivity.this, menuButton);
				popupMenu.getMenu().add(0, MENU_PREFERENCES, 0, R.string.main_menu_preferences);
				popupMenu.getMenu().add(0, MENU_HISTORY, 1, R.string.main_menu_history);
				popupMenu.getMenu().add(0, MENU_FAVORITES, 2, R.string.main_menu_favorites);
				popupMenu.getMenu().add(0, MENU_TUTORIAL, 3, R.string.main_menu_tutorial);
				popupMenu.getMenu().add(0, MENU_SMS, 4, R.string.main_menu_sms);
				popupMenu.getMenu().add(0, MENU_UPGRADE, 5, R.string.main_menu_upgrade);
				popupMenu.getMenu().add(0, MENU_CONTACT, 6, R.string.main_menu_contact);
				popupMenu.getMenu().add(0, MENU_REFER, 7, R.string.main_menu_refer);
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Ids not in the switch return false, leaving the click unhandled.
						return onMenuSelected(item.getItemId());
					}
				});
				popupMenu.show();
			}
		});
	}

	private boolean onMenuSelected(int id) {
		switch (id) {
		case MENU_PREFERENCES:
			PagerRootFragment.showPreferences();
			return true;
		case MENU_HISTORY:
			PagerRootFragment.showHistory("menu-history");
			return true;
		case MENU_FAVORITES:
			PagerRootFragment.showFavorites("menu-favorites");
			return true;
		case MENU_TUTORIAL:
			Tutorial.start();
			return true;
		case MENU_SMS:
			SMSHelper.getSMS();
			return true;
		case MENU_UPGRADE:
			BillingHelper.getPaidApp(true, true);
			return true;
		case MENU_CONTACT:
			Utilities.contactUs();
			return true;
		case MENU_REFER:
			Utilities.referFriends();
			return true;
		default:
			return false;
		}
	}

	private static void onTabSelected(int index) {
		showTabChrome(index);
		// For example, the flashcards fragment reloads its card and counts a use when it receives
		// this call.
		getTabFragment(index).onHiddenChanged(false);
	}

	/**
	 * Language bar and highlighted title for the tab shown.
	 */
	private static void showTabChrome(int index) {
		// showLanguageBar hides the bar for tabs past the phrasebook, index 2.
		showLanguageBar(index);
		for (int i = 0; i < tabTitles.getChildCount(); i++) {
			TextView title = (TextView) tabTitles.getChildAt(i);
			// The selected title gets a solid background and bold text. The others get a fully
			// transparent background and normal text.
			title.setBackgroundColor(i == index ? 0xFFB0C4DE : 0x00000000);
			title.setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
		}
		// The titles are wider than a phone: scroll the selected one into view once laid out
		final View selected = tabTitles.getChildAt(index);
		// The runnable casts the row's parent, so tabTitles must sit directly inside a
		// HorizontalScrollView.
		tabTitles.post(new Runnable() {
			@Override
			public void run() {
				((HorizontalScrollView) tabTitles.getParent()).scrollTo(selected.getLeft(), 0);
			}
		});
	}

	private static Fragment getTabFragment(int index) {
		switch (index) {
		case PagerRootFragment.FRAGMENT_INDEX_WOTD:
			return PagerRootFragment.getWotdFragment();
		case PagerRootFragment.FRAGMENT_INDEX_PHRASEBOOK:
			return PagerRootFragment.getPhrasebookFragment();
		case PagerRootFragment.FRAGMENT_INDEX_FLASHCARDS:
			return PagerRootFragment.getFlashcardsFragment();
		case PagerRootFragment.FRAGMENT_INDEX_DICTIONARY:
			return PagerRootFragment.getDictionaryFragment();
		case PagerRootFragment.FRAGMENT_INDEX_CURRENCY:
			return PagerRootFragment.getCurrencyFragment();
		// The translator index, and any index not listed, lands here.
		default:
			return PagerRootFragment.getTranslatorFragment();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SpeechRecognitionManager.VOICE_RECOGNITION_REQUEST_CODE) {
			// A cancelled recognition or missing data leaves the translator untouched.
			if (resultCode == RESULT_OK && data != null) {
				ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (results != null && !results.isEmpty()) {
					TranslatorFragment translatorFragment = PagerRootFragment.getTranslatorFragment();
					// Only the first result is used; RecognizerIntent lists the results by
					// confidence.
					translatorFragment.setSourceText(results.get(0));
					// The flag is set before performTranslation so that the translation can see
					// the text came from voice.
					translatorFragment._fromVoice = true;
					translatorFragment.performTranslation();
				}
			}
		} else if (requestCode == AndroidIAPListener.RC_REQUEST && AndroidIAPListener.mHelper != null) {
			// Only handled when the billing helper has been created.
			AndroidIAPListener.mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Every permission result goes to PermissionsManager, which matches the request codes.
		PermissionsManager.requestPermissionsResult(requestCode, permissions, grantResults);
	}

	public static void showTranslator() {
		activateTab(PagerRootFragment.FRAGMENT_INDEX_TRANSLATOR);
	}

	public static void showWotd() {
		activateTab(PagerRootFragment.FRAGMENT_INDEX_WOTD);
	}

	public static void showPhrasebook() {
		activateTab(PagerRootFragment.FRAGMENT_INDEX_PHRASEBOOK);
	}

	public static void showFlashcards() {
		activateTab(PagerRootFragment.FRAGMENT_INDEX_FLASHCARDS);
	}

	public static void showDictionary() {
		activateTab(PagerRootFragment.FRAGMENT_INDEX_DICTIONARY);
	}

	/**
	 * Shows the tab; the page change listener then updates the bar and the tab fragment. A tab
	 * that is shown already is still told (its fragment may ask for itself from onViewCreated).
	 */
	public static void activateTab(int index) {
		// Before the first onCreate there is no pager, and the call is dropped.
		if (viewPager == null) {
			return;
		}
		// setCurrentItem on the page already shown fires no onPageSelected, so the tab is told
		// directly.
		if (index == viewPager.getCurrentItem()) {
			onTabSelected(index);
		} else {
			viewPager.setCurrentItem(index);
		}
	}

	public static int getCurrentFragmentIndex() {
		// Returns 0, the first page, when no activity has been created yet.
		return (viewPager == null) ? 0 : viewPager.getCurrentItem();
	}
}
