/*
 * Keeps a static balance of ad-free time, persisted through TranslatorPreferences under one key as
 * the text of a linear transform of the number. loadCurrency restores it and addCurrency credits
 * it; on a positive balance either one turns on pro mode, disables ads and starts a timer. The
 * timer drains the balance each minute, saving and refreshing the currency fragment each time,
 * until the balance reaches zero and ads are set up again.
 */
package com.fenbevan.android.monetization;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.ads.AdHandler;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.utils.Utilities;

import java.util.Timer;
import java.util.TimerTask;

public class CurrencyManager {

    /**
     * In milliseconds; used as both the timer's first delay and its period.
     */
    private static final long ONE_MINUTE = 60000;

    /**
     * The run method cancels whatever timer this field holds when the balance is spent.
     */
    private static Timer timer;
    private static final String CURRENCY = "CURRENCY";

    /**
     * Balance in units; getTime counts 15 minutes per unit, and saveCurrency never stores it below
     * zero.
     */
    private static double currency;
    private static final double ONE = 1283;
    private static final double TWO = 1361;

    public static double getCurrency() {
        return currency;
    }

    public static void addCurrency(double c) {
        if(Utilities.debug) Utilities.log("### CurrencyManager: addCurrency: currency = " + currency + ", c = " + c);

        // The drain starts only when a positive credit lands on an empty balance; a positive
        // balance is taken to have its drain already running.
        if(c > 0) {
            if(currency <= 0) {
                startAdFreeExperience();
            }
        }

        // A negative c is applied as well; saveCurrency then clamps the result at zero.
        currency += c;
        saveCurrency();
    }

    public static void loadCurrency() {
        // Reset first so a missing or empty stored value leaves the balance at zero.
        currency = 0;

        String c = TranslatorPreferences.getString(CURRENCY, null);

        if(!Utilities.isEmpty(c)) {
            currency = decrypt(c);
        }

        if(currency < 0) currency = 0;

        if(currency > 0) {
            startAdFreeExperience();
        }
    }

    private static void startAdFreeExperience() {
        if(Utilities.debug) Utilities.log("### CurrencyManager: startAdFreeExperience: currency = " + currency);

        TranslatorPreferences.isProVersion = true;
        AdHandler.disableAds();

        timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override public void run() {
                // One sixtieth per one-minute tick, so a balance of 1 lasts 60 ticks.
                final double DELTA = 1.0 / 60;

                currency -= DELTA;

                saveCurrency();

                // Any exception from reaching the currency fragment is swallowed so the drain
                // keeps running.
                try {
                    PagerRootFragment.getCurrencyFragment().updateCurrencyTextInUIThread();
                } catch (Exception e) {
                    if(Utilities.debug) e.printStackTrace();
                }

                if(Utilities.debug) Utilities.log("### CurrencyManager: startAdFreeExperience: run: currency = " + currency);

                // Rounded to 4 places because repeated subtraction of 1/60 can leave a tiny
                // nonzero remainder that would otherwise keep the timer alive.
                if(Utilities.round(currency, 4) <= 0) {
                    timer.cancel();

                    TranslatorPreferences.isProVersion = false;
                    AdHandler.setupAds();
                }
            }
        }, ONE_MINUTE, ONE_MINUTE);
    }

    private static void saveCurrency() {
        if(currency < 0) {
            currency = 0;
        }
        final String c = encrypt(currency);
        TranslatorPreferences.saveString(CURRENCY, c);
    }

    /**
     * Stored as number * ONE + TWO in Java's default double text; decrypt applies the inverse.
     */
    private static String encrypt(double number) {
        return "" + (number * ONE + TWO);
    }

    /**
     * A value that fails to parse yields 0 after its stack trace is printed; any clamping is left
     * to the caller.
     */
    private static double decrypt(String number) {
        double d = 0;

        try {
            d = Double.parseDouble(number);
            d -=TWO;
            d /= ONE;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return d;
    }

    /**
     * Example: currency 5 gives 75 minutes, so hours is 1 and minutes 15, returning "1h 15m  "
     * with two trailing spaces.
     */
    public static String getTime() {
        final double EXCHANGE_RATE = 15.0;
        double minutes = currency * EXCHANGE_RATE;

        int hours = 0;

        if(minutes >= 60) {
            hours = (int) Math.floor(minutes / 60);
        }

        minutes = minutes - hours * 60;
        minutes = (int) Utilities.round(minutes, 0);

        return hours + "h " + (int) minutes + "m  ";
    }
}
