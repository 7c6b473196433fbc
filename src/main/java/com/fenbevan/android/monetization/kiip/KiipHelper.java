package com.fenbevan.android.monetization.kiip;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.monetization.CurrencyManager;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.Utilities;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.KiipFragmentCompat;
import me.kiip.sdk.Poptart;

/**
 * All state is static, so one button and one pending reward are shared by the whole app.
 */
public class KiipHelper {

	private static final String KIIP_TAG = "kiip_fragment_tag";
	private static final String MOMENT_ID = "ad-free";
	private static Button kiipRewardButton;
	private static Poptart kiipReward = null;

	/**
	 * The first call does the one-time SDK setup; later calls wire the given view's button and
	 * re-request a reward when none is pending.
	 */
	public static void setupKiipRewardButton(View currencyFragmentView) {
		// this means kiip setup is already done and we are probably coming back from a reward already given;
		// in this case we just need to note that and request another reward
		if (kiipRewardButton != null) {
			// A new view brings a new button, which takes the listener; a held reward leaves it shown
			kiipRewardButton = currencyFragmentView.findViewById(R.id.kiipRewardButton);
			setupRewardButtonListener();
			if (kiipReward == null) {
				requestKiipReward();
			}
		} else {
			// The first view's button; a later view's button is taken above.
			kiipRewardButton = currencyFragmentView.findViewById(R.id.kiipRewardButton);

			// Init must come before getInstance() below, and before the listeners are set.
			Kiip.init(GfContextManager.getActivity().getApplication(), "YOUR_KIIP_APP_KEY", "YOUR_KIIP_APP_SECRET");
			Kiip.getInstance().setTestMode(Utilities.debug);
			setupVirtualCurrencyListener();
			setupRewardButtonListener();
			requestKiipReward();		

			if (Utilities.debug) {
				Utilities.log("### KiipHelper: setupKiipRewardButton: done setup");
			}
		} 
	}
	
	private static void setupRewardButtonListener() {
		kiipRewardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showKiipReward();
			}
		});
	}
	
	// also used to refresh reward
	private static void requestKiipReward() {
		// Every outcome clears or replaces kiipReward, so the button is shown only while a reward
		// is held.
		Kiip.getInstance().saveMoment(MOMENT_ID, new Kiip.Callback() {

			@Override
			public void onFinished(Kiip k, final Poptart p) {
				handleOnSaveMomentFinished(p);
			}

			@Override
			public void onFailed(Kiip k, Exception e) {
				// On failure the button is hidden so a click never reaches a missing reward.
				kiipRewardButton.setVisibility(View.GONE);
				kiipReward = null;
				if (Utilities.debug) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * A null poptart means the moment was saved but no reward is offered now.
	 */
	private static void handleOnSaveMomentFinished(final Poptart p) {
		if (p == null) { // successful moment but no reward to give at the moment
			kiipRewardButton.setVisibility(View.GONE);
			kiipReward = null;
			if (Utilities.debug) {
				Utilities.log("### KiipHelper: handleOnSaveMomentFinished: Successful moment but no reward to give.");
			}
		} else {
			kiipRewardButton.setVisibility(View.VISIBLE);
			kiipReward = p;
			// Once the popup shows, the reward is spent, so it is dropped and a fresh one is
			// requested.
			kiipReward.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
				public void onShow(DialogInterface dialog) {
					kiipRewardButton.setVisibility(View.GONE);
					kiipReward = null;	 // if user has already earned the reward, there is no point in displaying the reward button						
					requestKiipReward();
					if (Utilities.debug) {
						Utilities.log("### KiipHelper: handleOnSaveMomentFinished: onShow: kiipReward = " + kiipReward );
					}
				}
			});
			// refresh the reward once the popup is dismissed, unless onShow's request already brought one
			kiipReward.setOnDismissListener(new DialogInterface.OnDismissListener() {						
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (kiipReward != null) return;
					kiipRewardButton.setVisibility(View.GONE);
					kiipReward = null;
					requestKiipReward();		
					if (Utilities.debug) {
						Utilities.log("### KiipHelper: handleOnSaveMomentFinished: onDismiss: kiipReward = " + kiipReward);
					}
				}
			});
			if (Utilities.debug) {
				Utilities.log("### KiipHelper: handleOnSaveMomentFinished: kiipReward = " + kiipReward);
			}
		}
	}

	/**
	 * used once a user has earned the virtual currency reward;
	 */
	private static void setupVirtualCurrencyListener() {
		// Runs when the user actually earns currency; the amount is added as given by the SDK.
		Kiip.OnContentListener onContentListener = new Kiip.OnContentListener() {
			@Override
			public void onContent(Kiip kiip, String momentID, int virtualCurrencyAmount, String transactionID, String signature) {
				if (Utilities.debug) {
					Utilities.log("### KiipHelper: setupVirtualCurrencyListener: momentId = " + momentID + ", quantity = " + virtualCurrencyAmount);
				}

				CurrencyManager.addCurrency(virtualCurrencyAmount);
				PagerRootFragment.getCurrencyFragment().updateCurrencyTextInUIThread();

				kiipRewardButton.setVisibility(View.GONE);
				// The button stays hidden until the new request returns a reward.
				requestKiipReward();  // user can continue to earn more through this button

				// flurryMap is a shared static map, so it is cleared before each event to avoid
				// stale keys.
				AnalyticsManager.flurryMap.clear();
				AnalyticsManager.flurryMap.put("count", "" + CurrencyManager.getCurrency());
				AnalyticsManager.flurryMap.put("source", "kiip");
				AnalyticsManager.logTimedEvent("currency-earned", AnalyticsManager.flurryMap);
			}
		};
		Kiip.getInstance().setOnContentListener(onContentListener);
	}

	private static void showKiipReward() {
		if (Utilities.debug) {
			Utilities.log("### KiipHelper: showKiipReward: kiipReward = " + kiipReward);
		}

		AnalyticsManager.flurryMap.clear();
		AnalyticsManager.flurryMap.put("count", "" + CurrencyManager.getCurrency());
		AnalyticsManager.flurryMap.put("source", "Kiip");
		AnalyticsManager.logTimedEvent("currency-request", AnalyticsManager.flurryMap);

		// A click can land after the reward was cleared but before the button is hidden.
		if (kiipReward == null) { // this is to account for lag in button display vs. click
			kiipRewardButton.setVisibility(View.GONE);
		} else {
			// The fragment added under the tag on the first click with a reward is reused.
			KiipFragmentCompat kiipFragment = (KiipFragmentCompat) GfContextManager.getActivity()
					.getSupportFragmentManager().findFragmentByTag(KIIP_TAG);
			if (kiipFragment == null) {
				kiipFragment = new KiipFragmentCompat();
				GfContextManager.getActivity().getSupportFragmentManager()
				.beginTransaction()
				.add(kiipFragment, KIIP_TAG)
				.commit();
			}
			kiipFragment.showPoptart(kiipReward);
		}
	}

}
