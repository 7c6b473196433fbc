/*
 * Sends analytics events to the Flurry SDK or, in debug mode, to the app log, chosen by a flag
 * that init copies from Utilities.debug; before init runs, every method takes the Flurry path.
 * flurryMap is one shared static parameter map that callers clear, fill and pass back in.
 */
package com.fenbevan.android.workers.utils;

import com.flurry.android.FlurryAgent;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.Secrets;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsManager {
    private static boolean debug = false;

    public static final Map<String, String> flurryMap = new HashMap<>();

    /**
     * The agent is built only outside debug mode, because debug mode writes every event to the
     * local log instead.
     */
    public static void init() {
        debug = Utilities.debug;

        if (!debug) {
            new FlurryAgent.Builder()
                .withLogEnabled(debug)
                .build(GfContextManager.getAppContext(),
                        Secrets.FLURRY_ID);
        }
    }

    public static void logEvent(String event)
    {
        if (debug)
            log(event);
        else
            FlurryAgent.logEvent(event);
    }

    public static void logEvent(String event, Map<String, String> flurryMap)
    {
        if (debug)
        {
            log(event + flurryMap);
        }
        else {
            FlurryAgent.logEvent(event, flurryMap);
        }
    }

    public static void logTimedEvent(String event, Map<String, String> flurryMap)
    {
        if (debug)
            log(event+"-timerStart-"+flurryMap);
        else
            FlurryAgent.logEvent(event, flurryMap, true);
    }


    /**
     * A null map selects the end call without parameters.
     */
    public static void endTimedEvent(String event, Map<String, String> map)
    {
        if (debug)
            log(event+"-timerEnd-"+map);
        else {
            if (map == null)
                FlurryAgent.endTimedEvent(event);
            else
                FlurryAgent.endTimedEvent(event, map);

        }
    }


    @Deprecated
    public static void logException(final String tag, String s, Throwable t) {
        // Clearing first drops any entries a caller put in the map before this call.
        flurryMap.clear();
        if (!Utilities.isEmpty(s)) {
            textToMap(s);
        }
        addStackTraceToMap(t);
        if (debug)
            log(tag + flurryMap);
        else
            FlurryAgent.logEvent(tag, flurryMap);
    }

    /**
     * A null throwable adds nothing; otherwise the whole printed trace goes under the plain key
     * "trace", beside the numbered message chunks.
     */
    public static void addStackTraceToMap(Throwable t) {
        if (t != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);

            flurryMap.put("trace",sw.toString());
        }
    }

    private static int MAX = 250;
    // Splits the text into chunks stored as trace1, trace2, ...
    private static void textToMap(final String s) {
        // Chunks are MAX - 2 = 248 characters, cut while more than MAX remain: 600 characters give
        // trace1 and trace2 of 248 each and trace3 of 104, and a null string gives only trace1 =
        // "Null".
        int i = 1;
        if (s == null)
            flurryMap.put("trace"+i++, "Null");
        else {
            String s2 = s;
            while (s2.length() > MAX) {
                flurryMap.put("trace" + i++, s2.substring(0, MAX - 2));
                s2 = s2.substring(MAX - 2);
            }
            flurryMap.put("trace" + i++, s2);
        }
    }

    private static void log(String s)
    {
        Utilities.log("### AnalyticsManager: log: "+s);
    }
}
