/*
 * Keeps one FragmentActivity in a static field shared by the whole process; the setter must run
 * before the getter, which throws NullPointerException while the field is still null.
 */
package com.fenbevan.android.flashcards;

import android.support.v4.app.FragmentActivity;

public class AMApplication {

    private static FragmentActivity currentApplicationContext = null;


    public static void setCurrentApplicationContext(FragmentActivity currentApplicationContext) {
        AMApplication.currentApplicationContext = currentApplicationContext;
    }

    public static FragmentActivity getCurrentApplicationContext() {

        if (currentApplicationContext == null)
            throw new NullPointerException("Null application context");
        return currentApplicationContext;
    }
}
