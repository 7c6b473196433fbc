/*
 * Base fragment that runs three kinds of Fyber ads (interstitial, rewarded video and offerwall),
 * each keyed by a request code that also selects that kind's cached intent and requesting flag.
 * requestOrShowAd launches a cached intent, or else spins the button into requesting mode and
 * calls the subclass's performRequest. Fyber's RequestCallback methods then either cache the
 * returned intent and mark the button ready, or clear the flag and reset the button. When the ad
 * activity returns, onActivityResult restores the button and drops the used intent. Subclasses
 * supply the buttons, their texts and visibility, the launch request code and the request itself.
 */
package com.fenbevan.android.monetization;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.ads.interstitials.InterstitialAdCloseReason;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.utils.FyberLogger;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.utils.Utilities;

public abstract class FyberFragment extends Fragment implements RequestCallback {

    // An Intent will be available when ads are fetched and not yet displayed
    // when the button is pressed, if Intent is not available then we have to fetch the ad
    protected Intent intentInterstitial;
    protected Intent intentRewardVideo;
    protected Intent intentOfferwall;

    /**
     * These codes key every per-kind switch below, and each switch throws RuntimeException for any
     * other value, so onActivityResult must only receive one of these three.
     */
    protected static final int INTERSTITIAL_REQUEST_CODE = 8792;
    protected static final int REWARDED_VIDEO_REQUEST_CODE = 8796;
    protected static final int OFFERWALL_REQUEST_CODE = 8795;

    /**
     * True from setButtonToRequestingMode until a callback ends that request; requestOrShowAd
     * ignores calls while it is set.
     */
    private boolean isRequestingStateInterstitial;
    private boolean isRequestingStateRewardVideo;
    private boolean isRequestingStateOfferwall;

    protected static final String TAG = "Fyber";

    /**
     * A full turn over 300 ms around the button's centre, since the pivots are 0.5 relative to the
     * view itself.
     */
    private static final int DEGREES_0 = 0;
    private static final int DEGREES_360 = 360;
    private static final int DURATION_MILLIS = 300;

    private static final float PIVOT_X_VALUE = 0.5f;
    private static final float PIVOT_Y_VALUE = 0.5f;

    /**
     * Per-instance guard so the Fyber start call runs once for each fragment.
     */
    private boolean isFyberInitDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An ad activity has closed: restore the button and drop the used intent

        setButtonToOriginalState(requestCode);
        // The intent is spent once shown, and clearing it also hides the button, so the next press
        // must fetch a new ad.
        setIntent(requestCode, null);

        // Only successful rewarded-video and offerwall results are inspected; an interstitial
        // result only resets the button.
        if (resultCode == Activity.RESULT_OK && requestCode == REWARDED_VIDEO_REQUEST_CODE) {
            handleRewardedVideoAd(data);
        }

        if (resultCode == Activity.RESULT_OK && requestCode == OFFERWALL_REQUEST_CODE) {
            handleOfferwall(data);
        }
    }

    /**
     * Only logs in debug builds; subclasses can override it to act on the offerwall result.
     */
    protected void handleOfferwall(Intent data) {
        if (Utilities.debug) Utilities.log("### FyberFragment: handleOfferwall: data = " + data);
    }

    private void handleRewardedVideoAd(Intent data) {
        // Assumes data is non-null; a missing AD_STATUS extra gives a null reason, which is logged
        // and then ignored.
        InterstitialAdCloseReason closeReason =
                (InterstitialAdCloseReason) data.getSerializableExtra("AD_STATUS");

        if (Utilities.debug)
            Utilities.log("### FyberFragment: handleRewardedVideoAd: Interstitial closed with status = " + closeReason);

        Log.d(TAG, "Interstitial closed with status - " + closeReason);

        if (closeReason != null) {

            // A click or a user close needs nothing further; any other reason logs the
            // ERROR_MESSAGE extra.
            if (closeReason.equals(InterstitialAdCloseReason.ReasonUserClickedOnAd) ||
                    closeReason.equals(InterstitialAdCloseReason.ReasonUserClosedAd)) {

            } else {
                String errorMessage = data.getStringExtra("ERROR_MESSAGE");
                Log.d(TAG, "Interstitial closed and error - " + errorMessage);
            }
        }
    }

    protected Intent getIntent(int requestCode) {
        Intent intent;

        switch (requestCode) {
            case INTERSTITIAL_REQUEST_CODE:
                intent = intentInterstitial;
                break;

            case REWARDED_VIDEO_REQUEST_CODE:
                intent = intentRewardVideo;
                break;

            case OFFERWALL_REQUEST_CODE:
                intent = intentOfferwall;
                break;

            default:
                throw new RuntimeException("fix me: index = " + requestCode);
        }
        return intent;
    }

    protected void requestOrShowAd(int requestCode, boolean isIntentAvailable) {
        if (Utilities.debug)
            Utilities.log("### FyberFragment: requestOrShowAd: index = " + requestCode + ", isIntentAvailable = " + isIntentAvailable);

        // Only one request per ad kind can be in flight.
        if (isRequestingState(requestCode)) {
            return;
        }

        if (isIntentAvailable) {
            // The launch uses the code getRequestCode maps to, which is the code that
            // onActivityResult later receives.
            startActivityForResult(getIntent(requestCode), getRequestCode(requestCode));
        } else {
            // The requesting flag is set here before performRequest, so a callback that clears it
            // always comes after it was set.
            setButtonToRequestingMode(requestCode);
            performRequest(requestCode);
        }
    }

    @Override
    public void onAdAvailable(Intent intent) {
        // Callbacks arriving after the fragment is detached are dropped, since getResources needs
        // an attached fragment.
        if (!isAdded()) return;

        if (intent == null) return;

        if (Utilities.debug) Utilities.log("### FyberFragment: onAdAvailable: intent = " + intent);

        // The kind is taken from the intent's text, not from the ad format read below.
        int requestCode = getIndex(intent);
        setRequestingState(requestCode, false);

        // Caching the intent also shows the button through showOrHideButton.
        setIntent(requestCode, intent);

        //Check specific ad format
        AdFormat adFormat = AdFormat.fromIntent(intent);
        // The offerwall gets no spin and keeps its text; every other format spins counterclockwise
        // and shows its getShowText label.
        switch (adFormat) {
            case OFFER_WALL:
                break;
            case INTERSTITIAL:
            case REWARDED_VIDEO:
            default:
                Button button = getButton(requestCode);
                Animation animation = getCounterclockwiseAnimation();
                button.startAnimation(animation);
                setButtonToSuccessState(requestCode);
                break;
        }
    }

    /**
     * Matches the uppercased toString, testing OFFERWALL first and then REWARDED, with anything
     * else counted as interstitial.
     */
    private int getIndex(Intent intent) {
        if (Utilities.debug) Utilities.log("### FyberFragment: getIndex: intent = " + intent);

        String s = intent.toString().toUpperCase();

        if (s.contains("OFFERWALL")) {
            return OFFERWALL_REQUEST_CODE;
        } else if (s.contains("REWARDED")) {
            return REWARDED_VIDEO_REQUEST_CODE;
        } else {
            return INTERSTITIAL_REQUEST_CODE;
        }

    }

    @Override
    public void onAdNotAvailable(AdFormat adFormat) {
        if (Utilities.debug) Utilities.log("### FyberFragment: onAdNotAvailable: adFormat = " + adFormat);

        // Unlike the intent overload, this one falls back to the offerwall code.
        int requestCode = getIndex(adFormat);

        setRequestingState(requestCode, false);

        setIntent(requestCode, null);

        // Restores the request label with a counterclockwise spin, after setIntent above has
        // hidden the button.
        resetButtonStateWithAnimation(requestCode);
    }

    /**
     * INTERSTITIAL is matched on the raw name and REWARD on the uppercased one. For example,
     * REWARDED_VIDEO maps to the rewarded code and OFFER_WALL falls through to the offerwall code.
     */
    private int getIndex(AdFormat adFormat) {

        if (Utilities.debug) Utilities.log("### FyberFragment: getIndex: adFormat = " + adFormat);
        int index;

        if (adFormat.toString().contains("INTERSTITIAL")) {
            index = INTERSTITIAL_REQUEST_CODE;

        } else {
            String s = adFormat.toString().toUpperCase();
            if (s.contains("REWARD")) {
                index = REWARDED_VIDEO_REQUEST_CODE;
            } else {
                index = OFFERWALL_REQUEST_CODE;
            }
        }

        return index;
    }

    @Override
    public void onRequestError(RequestError error) {
        if (Utilities.debug)
            Utilities.log("### FyberFragment: onRequestError: error = " + error.getDescription());

        // The error names no ad format, so each request still under way is ended
        for (int requestCode : new int[]{INTERSTITIAL_REQUEST_CODE, REWARDED_VIDEO_REQUEST_CODE, OFFERWALL_REQUEST_CODE}) {
            // Kinds that are idle keep their cached intents and buttons.
            if (!isRequestingState(requestCode)) continue;

            setRequestingState(requestCode, false);

            setIntent(requestCode, null);

            resetButtonStateWithAnimation(requestCode);
        }
    }

    private void setRequestingState(int requestCode, boolean isRequestingState) {
        switch (requestCode) {
            case INTERSTITIAL_REQUEST_CODE:
                isRequestingStateInterstitial = isRequestingState;
                break;

            case REWARDED_VIDEO_REQUEST_CODE:
                isRequestingStateRewardVideo = isRequestingState;
                break;

            case OFFERWALL_REQUEST_CODE:
                isRequestingStateOfferwall = isRequestingState;
                break;

            default:
                throw new RuntimeException("fix me: index = " + requestCode);
        }
    }

    /**
     * Every store also sets the button's visibility: shown when an intent is cached, hidden when
     * it is cleared.
     */
    private void setIntent(int requestCode, Intent intent) {
        boolean isIntentAvailable = intent != null;
        showOrHideButton(requestCode, isIntentAvailable);

        switch (requestCode) {
            case INTERSTITIAL_REQUEST_CODE:
                intentInterstitial = intent;
                break;

            case REWARDED_VIDEO_REQUEST_CODE:
                intentRewardVideo = intent;
                break;

            case OFFERWALL_REQUEST_CODE:
                intentOfferwall = intent;
                break;

            default:
                throw new RuntimeException("fix me: index = " + requestCode);
        }
    }

    protected boolean isIntentAvailable(int requestCode) {
        boolean isIntentAvailable;

        switch (requestCode) {
            case INTERSTITIAL_REQUEST_CODE:
                isIntentAvailable = intentInterstitial != null;
                break;

            case REWARDED_VIDEO_REQUEST_CODE:
                isIntentAvailable = intentRewardVideo != null;
                break;

            case OFFERWALL_REQUEST_CODE:
                isIntentAvailable = intentOfferwall != null;
                break;

            default:
                throw new RuntimeException("fix me: index = " + requestCode);
        }
        return isIntentAvailable;
    }

    protected boolean isRequestingState(int requestCode) {
        // The false start value is overwritten in every case that does not throw.
        boolean isRequesting = false;

        switch (requestCode) {
            case INTERSTITIAL_REQUEST_CODE:
                isRequesting = isRequestingStateInterstitial;
                break;

            case REWARDED_VIDEO_REQUEST_CODE:
                isRequesting = isRequestingStateRewardVideo;
                break;

            case OFFERWALL_REQUEST_CODE:
                isRequesting = isRequestingStateOfferwall;
                break;

            default:
                throw new RuntimeException("fix me: index = " + requestCode);
        }
        return isRequesting;
    }

    /**
     * Maps a kind's code to the code passed to startActivityForResult.
     */
    protected abstract int getRequestCode(int requestCode);

    /**
     * Starts the Fyber request for that kind; its outcome arrives through onAdAvailable,
     * onAdNotAvailable or onRequestError.
     */
    protected abstract void performRequest(int requestCode);

    /**
     * Puts back the request label but leaves visibility to the caller.
     */
    private void resetButtonStateWithAnimation(int requestCode) {
        Button button = getButton(requestCode);
        Animation animation = getCounterclockwiseAnimation();
        button.startAnimation(animation);
        button.setText(getRequestText(requestCode));
    }


    protected void setButtonToRequestingMode(int requestCode) {
        Button button = getButton(requestCode);
        Animation animation = getClockwiseAnimation();
        button.startAnimation(animation);
        // The same label is used for every kind while its request runs.
        button.setText("Cool Offers!");

        setRequestingState(requestCode, true);
    }

    protected void setButtonToSuccessState(int requestCode) {
        String text = getShowText(requestCode);
        Button button = getButton(requestCode);
        int color = getResources().getColor(R.color.colorPrimary);
        setButtonColorAndText(button, text, color);
    }

    protected void setButtonToOriginalState(int requestCode) {
        String text = getRequestText(requestCode);
        Button button = getButton(requestCode);
        int color = getResources().getColor(R.color.colorPrimary);
        setButtonColorAndText(button, text, color);
    }

    /**
     * Text errors are printed and swallowed so a button problem does not break the ad flow.
     */
    private void setButtonColorAndText(Button button, String text, int color) {
        try {
            button.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract Button getButton(int requestCode);

    protected abstract String getRequestText(int requestCode);

    protected abstract String getShowText(int requestCode);

    protected abstract void showOrHideButton(int requestCode, boolean show);

    /**
     * Each call builds a new animation, so every button gets its own instance.
     */
    public static Animation getClockwiseAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        Animation rotate = new RotateAnimation(DEGREES_0, DEGREES_360,
                Animation.RELATIVE_TO_SELF, PIVOT_X_VALUE,
                Animation.RELATIVE_TO_SELF, PIVOT_Y_VALUE);
        rotate.setDuration(DURATION_MILLIS);
        animationSet.addAnimation(rotate);
        return animationSet;
    }

    /**
     * Used when an ad arrives or a request ends without one.
     */
    public static Animation getCounterclockwiseAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        Animation rotate = new RotateAnimation(DEGREES_360, DEGREES_0,
                Animation.RELATIVE_TO_SELF, PIVOT_X_VALUE,
                Animation.RELATIVE_TO_SELF, PIVOT_Y_VALUE);
        rotate.setDuration(DURATION_MILLIS);
        animationSet.addAnimation(rotate);
        return animationSet;
    }

    protected void initFyber() {
        // Paid builds never start Fyber.
        if (TranslatorPreferences.isPaidVersion) return;

        if (isFyberInitDone) return;

        Fyber.Settings settings = Fyber.with("YOUR_FYBER_APP_ID", GfContextManager.getActivity())
                .withSecurityToken("YOUR_FYBER_SECURITY_TOKEN").start();

        if (Utilities.debug) FyberLogger.enableLogging(Utilities.debug);

        // Set only after start returns, so if start throws, a later call tries again.
        isFyberInitDone = true;

        if (Utilities.debug) Utilities.log("### FyberFragment: initFyber: fyber = " + settings);
    }
}
