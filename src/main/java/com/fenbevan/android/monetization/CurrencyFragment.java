/*
 * Shows the user's virtual-currency balance and the buttons that earn more, through Fyber
 * offer-wall and rewarded-video ads, an AdColony video and a Kiip reward button. The view is
 * inflated once and kept. Buttons and balance are wired the first time the fragment is shown,
 * through onHiddenChanged and buildUI, and isInitDone then guards the methods that update from
 * other threads. Ad requests start from the inherited requestOrShowAd, while performRequest,
 * showOrHideButton, getButton and the text getters answer the base class per request code. Rewards
 * arrive in onSuccess, which adds the delta to CurrencyManager and refreshes the balance.
 */
package com.fenbevan.android.monetization;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.InterstitialRequester;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.fyber.utils.FyberLogger;
import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.monetization.kiip.KiipHelper;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.ads.AdColonyAdapter;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.Utilities;
import com.fenbevan.android.wotd.WordOfTheDay;

/**
 * The request codes of FyberFragment (interstitial, offer wall, rewarded video) key every switch
 * below; any other code throws.
 */
public class CurrencyFragment extends FyberFragment implements VirtualCurrencyCallback {
	/**
	 * Kept across onCreateView calls so the wired buttons survive; onHiddenChanged also checks it
	 * for null to tell whether the view exists yet.
	 */
	private View currencyFragmentView;
	
	// UI text and buttons
	private boolean isInitDone = false;
	/**
	 * Null until setupButtons finds them, which is why showOrHideButton checks before use.
	 */
	private Button offerWallButton, fyberRewardedVideoButton, adColonyRewardedVideoButton;
    private AdColonyAdapter adColonyAdapter;

    // Fyber parameters
	private static final String COIN_ID = "ad_free_token";
	
	// Fields
	private boolean shouldShowCurrencyFragment = false;


	/**
	 * Registers this instance with PagerRootFragment, so one the framework builds on restore is
	 * what getCurrencyFragment returns instead of building another.
	 */
	public CurrencyFragment() {
		PagerRootFragment.setCurrencyFragment(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returning the saved view skips re-inflation and keeps the listeners set by setupButtons;
		// isInitDone stays true, so buildUI would not wire a fresh view anyway.
		if (currencyFragmentView != null) {
			return currencyFragmentView;
		}
        // Inflate the layout for this fragment
        currencyFragmentView = inflater.inflate(R.layout.fragment_currency, container, false);
        return currencyFragmentView;
	}

	@Override
	public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Either flag causes a switch to the currency tab; the local flag is cleared so it fires once.
		boolean shouldShow = shouldShowCurrencyFragment || WordOfTheDay.shouldShow(PagerRootFragment.FRAGMENT_INDEX_CURRENCY);
		
		if (Utilities.debug) {
			Utilities.log("### CurrencyFragment: onViewCreated: shouldShow = " + shouldShow);
		}

		if (shouldShow) {
			shouldShowCurrencyFragment = false;
			MainActivity.activateTab(PagerRootFragment.FRAGMENT_INDEX_CURRENCY);
		}
	}

	private void buildUI() {
		// isInitDone turns true only after setupButtons finishes, so the InUIThread methods never
		// touch views before they are found.
		if (!isInitDone) {
			if (Utilities.debug) {
				Utilities.log("### CurrencyFragment: buildUI");
			}
			setupButtons();
			isInitDone = true;
		}
	}
	
	private void setupButtons() {
		updateCurrencyText();
		setupOfferWallButton();
		setupFyberRewardedVideoButton();
		setupAdColonyRewardedVideoButton();
		KiipHelper.setupKiipRewardButton(currencyFragmentView);
	}

	/**
	 * The "" + turns the rounded balance into text; this runs after each reward and on each show
	 * of the tab.
	 */
	private void updateCurrencyText() {
		TextView currencyCountTextView = currencyFragmentView.findViewById(R.id.currency_count_currency);
		currencyCountTextView.setText("" + Utilities.round(CurrencyManager.getCurrency(),2));

		TextView currencyTimeTextView = currencyFragmentView.findViewById(R.id.currency_count_time);
		currencyTimeTextView.setText(CurrencyManager.getTime());
	}

	
	private void setupOfferWallButton() {
		offerWallButton = currencyFragmentView.findViewById(R.id.offer_wall_button);
		
		// Called with false once at setup; on a click the second argument is whatever
		// isIntentAvailable reports for the same code.
		requestOrShowAd(OFFERWALL_REQUEST_CODE, false);

		offerWallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// flurryMap is a shared static map, so it is cleared first to keep keys from an
				// earlier event out of this one; count is the balance before the ad.
				AnalyticsManager.flurryMap.clear();
				AnalyticsManager.flurryMap.put("count", "" + CurrencyManager.getCurrency());
				AnalyticsManager.flurryMap.put("source", "fyber-offerwall");
				AnalyticsManager.logTimedEvent("currency-request", AnalyticsManager.flurryMap);
				boolean isAvailable = isIntentAvailable(OFFERWALL_REQUEST_CODE);
				requestOrShowAd(OFFERWALL_REQUEST_CODE, isAvailable);
			}
		});
	}
	
	private void setupFyberRewardedVideoButton() {
		fyberRewardedVideoButton = currencyFragmentView.findViewById(R.id.fyber_rewarded_video_button);
		
		requestOrShowAd(REWARDED_VIDEO_REQUEST_CODE, false);
		
		fyberRewardedVideoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsManager.flurryMap.clear();
				AnalyticsManager.flurryMap.put("count", "" + CurrencyManager.getCurrency());
				AnalyticsManager.flurryMap.put("source", "fyber-video");
				AnalyticsManager.logTimedEvent("currency-request", AnalyticsManager.flurryMap);
				boolean isAvailable = isIntentAvailable(REWARDED_VIDEO_REQUEST_CODE);
				requestOrShowAd(REWARDED_VIDEO_REQUEST_CODE, isAvailable);
			}
		});
	}

	private void setupAdColonyRewardedVideoButton() {
		// The adapter doubles as a done flag, so a second call returns before creating another
		// AdColonyAdapter or listener.
		if (adColonyAdapter != null) {
			return;
		}
		adColonyRewardedVideoButton = currencyFragmentView.findViewById(R.id.adcolony_rewarded_video_button);
		adColonyAdapter = new AdColonyAdapter();
		adColonyRewardedVideoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsManager.flurryMap.clear();
				AnalyticsManager.flurryMap.put("count", "" + CurrencyManager.getCurrency());
				AnalyticsManager.flurryMap.put("source", "adColony");
				AnalyticsManager.logTimedEvent("currency-request", AnalyticsManager.flurryMap);
				adColonyAdapter.playVideoAd();
			}
		});
	}
	
	@Override
	protected void showOrHideButton(int adType, boolean show) {
		int visibility = (show) ? View.VISIBLE : View.GONE;
		switch (adType) {
		// The interstitial has no button, so visibility changes for it are ignored.
		case INTERSTITIAL_REQUEST_CODE:
			break;
		// Buttons are null until setupButtons has found them, so earlier calls change nothing.
		case OFFERWALL_REQUEST_CODE:
			if (offerWallButton != null) {
				offerWallButton.setVisibility(visibility);
			}
			break;
		case REWARDED_VIDEO_REQUEST_CODE:
			if (fyberRewardedVideoButton != null) {
				fyberRewardedVideoButton.setVisibility(visibility);
			}
			break;
		default:
			throw new RuntimeException("fix me: index = " + adType);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only a show, not a hide, does the work below.
		if (hidden) return;
		// Runs on every show; buildUI's flag keeps setup from repeating.
		initFyber();
		if (Utilities.debug) {
			Utilities.log("### CurrencyFragment: onHiddenChanged");
		}
		// Before the view exists the request is recorded; onViewCreated replays it.
		if (currencyFragmentView == null) {
			shouldShowCurrencyFragment = true;
			return;
		}
		buildUI();
		// buildUI also sets this text on its first run, so on that show it is set twice; later
		// shows rely on this call alone.
		updateCurrencyText();
		updateUsageCount();
	}
	
	private void updateUsageCount() {
		// Posted with a 1 ms delay, so the counting and logging run after this callback returns. A
		// missing key counts from 0: a stored 4 becomes 5, and nothing stored becomes 1.
		Utilities.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int usageCount = TranslatorPreferences.getInt("CURRENCY_USAGE_COUNT", 0) + 1;
				TranslatorPreferences.saveInt("CURRENCY_USAGE_COUNT", usageCount);
				AnalyticsManager.flurryMap.clear();
				AnalyticsManager.flurryMap.put("count", "" + CurrencyManager.getCurrency());
				AnalyticsManager.flurryMap.put("usageCountCurrency", "" + usageCount);
				AnalyticsManager.logTimedEvent("currency", AnalyticsManager.flurryMap);
			}
		}, 1);
	}

	@Override
	protected void performRequest(int index) {
		// Interstitial and offer-wall requests name this fragment as their callback; the rewarded
		// video attaches a VirtualCurrencyRequester whose results also reach this fragment.
		switch (index) {
		case INTERSTITIAL_REQUEST_CODE:
			InterstitialRequester.create(this)
			.withCallback(this)
			.request(getActivity());
			break;
		case OFFERWALL_REQUEST_CODE:
			OfferWallRequester.create(this)
			.withCallback(this)
			.request(getActivity());
			break;
		case REWARDED_VIDEO_REQUEST_CODE:
			RewardedVideoRequester.create(this)
			.withVirtualCurrencyRequester(getVirtualCurrencyRequester())
			.request(getActivity());
			break;
		default:
			throw new RuntimeException("fix me: index = " + index);
		}
	}
	
	@Override
	public String getRequestText(int index) {
		String text = null;
		switch (index) {
		case INTERSTITIAL_REQUEST_CODE:
			text = "Fullscreen";
			break;
		case OFFERWALL_REQUEST_CODE:
			text = "Offers";
			break;
		case REWARDED_VIDEO_REQUEST_CODE:
			text = "Video";
			break;
		default:
			throw new RuntimeException("fix me: index = " + index);
		}
		return text;
	}
	
	@Override
	public String getShowText(int index) {
		String text = null;
		switch (index) {
		case INTERSTITIAL_REQUEST_CODE:
			text = "Get Fullscreen";
			break;
		case OFFERWALL_REQUEST_CODE:
			text = "Cool Offers!";
			break;
		case REWARDED_VIDEO_REQUEST_CODE:
			text = "Watch Video";
			break;
		default:
			throw new RuntimeException("fix me: index = " + index);
		}
		return text;
	}
	
	@Override
	public Button getButton(int index) {
		Button button = null;
		switch (index) {
		case OFFERWALL_REQUEST_CODE:
			button = offerWallButton;
			break;
		case REWARDED_VIDEO_REQUEST_CODE:
			button = fyberRewardedVideoButton;
			break;
		default:
			throw new RuntimeException("fix me: index = " + index);
		}
		return button;
	}
	
	@Override
	protected int getRequestCode(int index) {
		// Each ad is started with its own code as the request code.
		int requestCode = 0;
		switch (index) {
		case INTERSTITIAL_REQUEST_CODE:
			requestCode = INTERSTITIAL_REQUEST_CODE;
			break;
		case OFFERWALL_REQUEST_CODE:
			requestCode = OFFERWALL_REQUEST_CODE;
			break;
		case REWARDED_VIDEO_REQUEST_CODE:
			requestCode = REWARDED_VIDEO_REQUEST_CODE;
			break;
		default:
			throw new RuntimeException("fix me: index = " + index);
		}
		return requestCode;
	}

	/**
	 * Scoped to COIN_ID, with this fragment as the VirtualCurrencyCallback, so results come back
	 * to onSuccess and onError below.
	 */
	private VirtualCurrencyRequester getVirtualCurrencyRequester() {
		return VirtualCurrencyRequester.create(this) // pass the target fragment
													// or activity
				.notifyUserOnReward(true) // default is false (will show a toast notification
										  // on reward)
				.forCurrencyId(COIN_ID);
	}

	@Override
	public void onError(VirtualCurrencyErrorResponse error) {
		if (Utilities.debug) {
			Utilities.log("### FyberFragment: onError: VCS error received - " + error.getErrorMessage());
		}
	}

	@Override
	public void onSuccess(VirtualCurrencyResponse response) {
		if (Utilities.debug) {
			Utilities.log("### FyberFragment: onSuccess: VCS success received - " + response);
		}
		// Be careful that this is an async callback and the activity might not be
		// available
		// or the fragment might not be visible anymore
		double coins = response.getDeltaOfCoins();
		// Print out the delta of coins received from the server to the developer
		// console
		FyberLogger.d("Fyber", "VCS coins received - " + coins);
		// The delta, not a total, is added; for example, a balance of 3 and a delta of 2.5 give
		// 5.5.
		CurrencyManager.addCurrency(coins);
		updateCurrencyText();
		AnalyticsManager.flurryMap.clear();
		AnalyticsManager.flurryMap.put("count", "" + CurrencyManager.getCurrency());
		AnalyticsManager.flurryMap.put("source", "fyber");
		AnalyticsManager.logTimedEvent("currency-earned", AnalyticsManager.flurryMap);
	}

	@Override
	public void onRequestError(RequestError error) {
		// The SDK has recognized an error performing the VCS or an ad request
		if (Utilities.debug) {
			Utilities.log("### FyberFragment: onRequestError: error requesting vcs: " + error.getDescription());
		}
		// Delegating keeps the base class's handling of failed requests after the debug log.
		super.onRequestError(error);
	}
	
	public void updateCurrencyTextInUIThread() {
		// Before buildUI the views are not wired, so the update is dropped; the next show
		// refreshes the balance anyway.
		if (!isInitDone) {
			return;
		}
		// runOnUiThread runs at once when called on the main thread and posts otherwise, so
		// callers on any thread may use this.
		GfContextManager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateCurrencyText();
			}
		});
	}

	public void toggleAdColonyButtonInUIThread(final boolean adAvailable) {
		// The guard also ensures adColonyRewardedVideoButton was found, since setupButtons assigns
		// it before isInitDone turns true.
		if (!isInitDone) {
			return;
		}
		GfContextManager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adColonyRewardedVideoButton.setVisibility((adAvailable) ? View.VISIBLE : View.GONE);
			}
		});
	}
}
