/*
 * Static helpers used across the app for network checks, dates, store links, version info, a
 * writable cache directory, screenshots and email intents. The public static fields PACKAGE_NAME,
 * APP_VERSION_NAME, APP_VERSION_CODE and BuildConfig_FLAVOR are shared state that
 * setAppVersionInfo and outside code fill in, and the store-link, support and referral methods
 * read them. The cache directory is picked lazily by getRootDir through initializeCacheDir and
 * checkCacheWritable, which share sIsDiskCacheAvailable and sRootDir. contactUs chains
 * getAppInfoString, takeScreenshot and sendEmail into one support email.
 */
package com.fenbevan.android.workers.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.fenbevan.android.workers.Constants;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

public class Utilities {
    /**
     * Stays null until setAppVersionInfo runs, so getAppInstallUri and getAppInfoString show null
     * if called earlier.
     */
    public static String PACKAGE_NAME = null;
    public static String APP_VERSION_NAME = "Unknown";
    /**
     * Defaults stay in place when the package lookup in setAppVersionInfo fails.
     */
    public static int APP_VERSION_CODE = -9999;
    public static String BuildConfig_FLAVOR = null;

    /**
     * Gates log and the verbose tracing in the cache and date helpers.
     */
    public static boolean debug = false;

    public static final String EMPTY = "";

    public static final String SPACE = " ";

    public static final String NEWLINE = "\n";

    public static Timer timer = new Timer();

    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes this class,
     * so that thread needs one.
     */
    public static Handler handler = new Handler();

    /**
     * Together with sRootDir, records the outcome of the last cache probe; only checkCacheWritable
     * sets them to a working directory.
     */
    private static boolean sIsDiskCacheAvailable = false;
    private static File sRootDir = null;

    private static String APP_DISPLAY_NAME = "Talking Translator/Dictionary";

    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);


    /**
     * Writes to standard error only when debug is true; otherwise the message is dropped.
     */
    public static void log(String message) {
        if(debug) {
            System.err.println(message);
        }
    }

    /**
     * Starts from the active network, then scans every network and counts any CONNECTED one, so a
     * false active state can still yield true.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) GfContextManager.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();

        // Also treat any connected network as available, even if the active one is not.
        NetworkInfo[] netStates = connectivityManager.getAllNetworkInfo();
        if(netStates != null) {
            for (NetworkInfo netState: netStates) {
                if (netState.getState() == NetworkInfo.State.CONNECTED) {
                    isConnected = true;
                    break;
                }
            }
        }
        return isConnected;
    }

    /**
     * Fires an ACTION_SEND intent with the rfc822 type so email apps can handle it; NEW_TASK is
     * added because the start may come from a non-Activity path. Any failure, including no handler
     * app, is caught and logged to analytics under the "refer" tag. A null address still yields a
     * one-element EXTRA_EMAIL array.
     */
    public static void sendEmail(String address, String subject, String message, File attachment) {
        try {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{address});
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if(attachment != null) {
                // The attachment is passed as a file Uri, so the receiving app must be able to
                // read that path.
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
            }

            Intent.createChooser(emailIntent, "Email:");
            GfContextManager.getActivity().startActivity(emailIntent);
        } catch (Exception e) {
            AnalyticsManager.logException("refer", LocationProvider.getCountryCode(), e);
            e.printStackTrace();
        }
    }

    /**
     * Adds daysAgo to today as given, so a negative value moves into the past: -7 on 2-10 of a
     * month gives the date a week earlier, formatted yyyy-MM-dd.
     */
    public static String getDateNDaysAgoString(int daysAgo) {
		Calendar cal = Calendar.getInstance(Locale.US);
        cal.add(Calendar.DATE, daysAgo);
        return dateFormat.format(cal.getTime());
    }

    /**
     * Returns null only if formatting throws; otherwise today's date as yyyy-MM-dd in the US
     * locale.
     */
    public static String getTodaysDate() {
        String todaysDateString = null;
        try {
            Calendar cal = Calendar.getInstance(Locale.US);
            Date todaysDate = cal.getTime();

            todaysDateString = dateFormat.format(todaysDate);
            if(debug) {
                log("Word: isTodaysDate: today = " + todaysDateString);
            }
        } catch (Exception e) {
            AnalyticsManager.logException("Exception-Word-getTodaysDate", null, e);
            e.printStackTrace();
        }
        return todaysDateString;
    }

    /**
     * Amazon builds get the fixed Amazon store URL; other builds get a market URI for either a
     * fixed package or this app's PACKAGE_NAME when instructionsApp is false.
     */
    public static String getAppInstallUri(boolean instructionsApp) {
        String appUri;
        if(isAmazonInstall()) {
            appUri = Constants.AMAZON_STORE_URL;
        } else {
            appUri = "market://details?id=" + (instructionsApp ? "com.fenbevan.android.translator.enes.b" : PACKAGE_NAME);
        }
        return appUri;
    }

    /**
     * Must run before the version fields or PACKAGE_NAME are read; on lookup failure PACKAGE_NAME
     * is already set but version name and code keep their defaults.
     */
    public static void setAppVersionInfo(Context context) {
        try {
            PACKAGE_NAME = context.getPackageName();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            APP_VERSION_NAME = pInfo.versionName;
            APP_VERSION_CODE = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AnalyticsManager.logException("Exception-Utilities-getAppVersionName", null, e);
            e.printStackTrace();
        }
    }

    /**
     * Whitespace-only strings count as empty, e.g. "  " returns true.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * True on Honeycomb (API 11) and later.
     */
    public static boolean isOfflineDictionarySupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Calls startsWith on BuildConfig_FLAVOR, so the field must be assigned before any store-link
     * or referral method runs.
     */
    public static boolean isAmazonInstall() {
        return BuildConfig_FLAVOR.startsWith("amazon");
    }

    /*
     * Picks a writable cache dir: the external cache dir first,
     * then the internal cache dir, then Downloads/.nomedia
     */
    private static void initializeCacheDir() {
        /*
         * If previous state of cache is unavailable, recheck again
         */
        if(!sIsDiskCacheAvailable || sRootDir == null) {
            // Reset before probing so a failed re-check does not leave a stale true.
            sIsDiskCacheAvailable = false;
            Context context = GfContextManager.getAppContext();
            File rootDir = null;
            if(debug) {
                log("##### Utilities: initializeCacheDir: Environment.getExternalStorageState() = " + Environment.getExternalStorageState());
            }
            // The external cache is only tried when storage is mounted; otherwise rootDir stays
            // null and checkCacheWritable skips it.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                rootDir = context.getExternalCacheDir();
            }

            checkCacheWritable(rootDir);

            if(debug) {
                log("##### Utilities: initializeCacheDir: sIsDiskCacheAvailable = " + sIsDiskCacheAvailable
                        + ", getExternalCacheDir() = " + context.getExternalCacheDir());
            }

            if(!sIsDiskCacheAvailable) {
                checkCacheWritable(context.getCacheDir());
                if(debug) {
                    log("##### Utilities: initializeCacheDir: sIsDiskCacheAvailable = " + sIsDiskCacheAvailable
                            + ", appContext.getCacheDir() = " + context.getCacheDir());
                }

                if(!sIsDiskCacheAvailable) {
                    // Third candidate is a directory named .nomedia under the public Downloads
                    // folder; checkCacheWritable creates it with mkdirs.
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ".nomedia");
                    checkCacheWritable(file);
                    if(debug) {
                        log("##### Utilities: initializeCacheDir: sIsDiskCacheAvailable = " + sIsDiskCacheAvailable
                                + ", exernal storage dir = " + file);
                    }
                    // All three candidates failed, so sRootDir stays null and an analytics event
                    // records the storage state.
                    if(!sIsDiskCacheAvailable) {
                        AnalyticsManager.flurryMap.clear();
                        AnalyticsManager.flurryMap.put("storage-state", Environment.getExternalStorageState());
                        AnalyticsManager.flurryMap.put("country", LocationProvider.getCountryCode());
                        AnalyticsManager.flurryMap.put("sRootDir", "" + sRootDir);
                        AnalyticsManager.logEvent("Exception-no-cache", AnalyticsManager.flurryMap);
                    }
                }
            }
        }
    }

    /**
     * mkdirs returns true only when it creates the directory now, so the .nomedia marker is
     * written only on first creation; an existing directory skips that step and is accepted by the
     * exists check below.
     */
    private static void checkCacheWritable(File rootDir) {
        if(debug) {
            log("##### Utilities: checkCacheWritable: rootDir = " + rootDir);
        }
        if(rootDir != null) {
            if(debug) {
                log("##### Utilities: checkCacheWritable: rootDir.mkdirs() = " + rootDir.mkdirs());
            }
            if(rootDir.mkdirs()) {
                File file = new File(rootDir.getAbsolutePath(), ".nomedia");
                try {
                    file.createNewFile();
                    file.deleteOnExit();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("GreenLife-cache", "Failed creating .nomedia file!", e);
                    AnalyticsManager.flurryMap.clear();
                    AnalyticsManager.flurryMap.put("storage-state", Environment.getExternalStorageState());
                    AnalyticsManager.flurryMap.put("country", LocationProvider.getCountryCode());
                    AnalyticsManager.flurryMap.put("rootDir", "" + rootDir);
                    AnalyticsManager.flurryMap.put("mkdirs", "" + rootDir.exists());
                    AnalyticsManager.flurryMap.put("mkdirs", "" + rootDir.mkdirs());
                    StringWriter stringWriter = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(stringWriter);
                    e.printStackTrace(printWriter);
                    AnalyticsManager.flurryMap.put("exception", stringWriter.toString());
                    AnalyticsManager.logEvent("Exception-no-cache", AnalyticsManager.flurryMap);
                    // On marker failure the probe leaves sIsDiskCacheAvailable false, so the
                    // caller moves to the next candidate.
                    return;
                }
            }

            // A directory that exists after mkdirs counts as usable, and only then becomes the
            // shared root.
            sIsDiskCacheAvailable = rootDir.exists();
            if(sIsDiskCacheAvailable) sRootDir = rootDir;
        }
    }

    /**
     * Probes lazily; while no candidate works this returns null and the next call probes again.
     */
    public static File getRootDir() {
        if(sRootDir == null) {
            initializeCacheDir();
        }
        return sRootDir;
    }

    /**
     * A null NetworkInfo for Wi-Fi is treated as not connected.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // No Wi-Fi network info means not connected.
        return ni != null && ni.isConnected();
    }

    /**
     * Also logs a contact-us analytics event as a side effect. Each usage counter defaults to 0
     * and is tagged by a letter, so counts 5 and 2 for lookups and word-of-the-day give ", t5,
     * w2".
     */
    public static String getAppInfoString() {
        String addressString = LocationProvider.getAddressString();
        int appLookups = TranslatorPreferences.getInt("usageCount", 0);
        int wotdLookups = TranslatorPreferences.getInt("WotdUsageCount", 0);
        int phrasebookViews = TranslatorPreferences.getInt("PHRASEBOOK_USAGE_COUNT", 0);
        int dictionaryLookups = TranslatorPreferences.getInt("DICTIONARY_USAGE_COUNT", 0);
        int flashcardsCount = TranslatorPreferences.getInt("FLASHCARDS_USAGE_COUNT", 0);
        int currencyCheckerCount = TranslatorPreferences.getInt("CURRENCY_USAGE_COUNT", 0);
        int ocrCount = TranslatorPreferences.getInt("OcrUsageCount", 0);
        String usageCounts = ", t" + appLookups + ", w" + wotdLookups
                + ", p" + phrasebookViews + ", d" + dictionaryLookups
                + ", f" + flashcardsCount + ", c" + currencyCheckerCount
                + ", o" + ocrCount;
        AnalyticsManager.logEvent("contact-us");
        // Nine leading newlines leave blank space above the device line for the user's own text in
        // the email body.
        return NEWLINE + NEWLINE + NEWLINE + NEWLINE + NEWLINE + NEWLINE + NEWLINE + NEWLINE + NEWLINE + Build.VERSION.RELEASE + ", " +
        Build.VERSION.SDK_INT + ", " + Build.MANUFACTURER + ", " + Build.MODEL + ", " + Build.PRODUCT + ", " +
        PACKAGE_NAME + usageCounts + ", " + addressString + NEWLINE + NEWLINE;
    }

    /**
     * Takes a screenshot of the current activity first, so it must be called while that activity's
     * window is showing.
     */
    public static void contactUs() {
        String message = Utilities.getAppInfoString();
        String subject = "Talking Translator/Dictionary - " + Utilities.APP_VERSION_NAME;
        sendEmail("support@translator-app.example", subject, message, takeScreenshot());
    }

    public static void referFriends() {
        AnalyticsManager.logEvent("refer");
        // The body links to the store matching this build's flavor via getBrowserUrl.
        String message = "\n\n" + "I enjoy '" + APP_DISPLAY_NAME + "' on Android. Check it out. \n" + getBrowserUrl() +
                "\n\nOn iPhone: https://itunes.apple.com/us/app/talking-translator!/id579870510?mt=8";
        String subject = "I heart Talking Translator/Dictionary";
        sendEmail(null, subject, message, null);
    }

    /**
     * Same flavor test as getAppInstallUri, but returns web URLs suited to a browser rather than
     * the market scheme.
     */
    private static String getBrowserUrl() {
        return isAmazonInstall() ? Constants.AMAZON_STORE_URL :
                Constants.PLAY_STORE_URL;
    }

    /**
     * Round to certain number of decimals
     */
    public static double round(double d, int decimalPlace) {
        // Negative places are rejected because the power of ten would fall below 1 and the long
        // cast would give 0.
        if(decimalPlace < 0) throw new IllegalArgumentException();

        // Example: round(3.14159, 2) gives factor 100, 314.159 rounds to 314, and 314/100 returns
        // 3.14.
        long factor = (long)Math.pow(10,decimalPlace);
        d = d * factor;
        return (double)Math.round(d)/factor;
    }

    public static boolean isXLargeScreen() {
        boolean isLargeScreen = false;
        Configuration configuration = GfContextManager.getActivity().getResources().getConfiguration();
        // Masking keeps only the size bits, so both large and xlarge layouts pass the comparison.
        if( (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE) {
            isLargeScreen = true;
        }
        return isLargeScreen;
    }

    public static File takeScreenshot() {
        // The leading slash is needed because the overload appends this string directly to the
        // storage root path.
        String imagePath = "/" + "screenshot.png";
        return takeScreenshot(imagePath);
    }

    public static File takeScreenshot(String imagePath) {
        // Writes to the root of external storage, so callers pass a path that starts with a slash.
        imagePath = Environment.getExternalStorageDirectory().toString() + imagePath;
        View rootView = GfContextManager.getActivity().getWindow().getDecorView().getRootView();
        rootView.setDrawingCacheEnabled(true);
        // The cached bitmap is copied before the cache is turned off, which would discard the
        // cached image.
        Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);

        File imageFile = new File(imagePath) ;
        imageFile.deleteOnExit();
        OutputStream fout = null;
        try {
            fout = new FileOutputStream(imageFile);
            // PNG data, as the file names end in .png.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fout);
            fout.flush();
            fout.close();

        } catch(IOException ioe) {
            ioe.printStackTrace();
        }
        // The File is returned even if writing failed, so callers may get a path with no image
        // behind it.
        return imageFile ;
    }

}
