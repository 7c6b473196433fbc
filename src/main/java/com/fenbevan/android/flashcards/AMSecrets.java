/*
 * Exposes client identifiers and secrets for three external services as public static string
 * constants, so any class can read them without creating an instance.
 */
package com.fenbevan.android.flashcards;

public class AMSecrets {
    public static final String DROPBOX_CONSUMER_KEY = "YOUR_DROPBOX_CONSUMER_KEY";
    public static final String DROPBOX_CONSUMER_SECRET = "YOUR_DROPBOX_CONSUMER_SECRET";

    public static final String GOOGLE_CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID";
    public static final String GOOGLE_CLIENT_SECRET = "YOUR_GOOGLE_CLIENT_SECRET";

    public static final String QUIZLET_CLIENT_ID = "YOUR_QUIZLET_CLIENT_ID";
    public static final String QUIZLET_CLIENT_SECRET = "YOUR_QUIZLET_CLIENT_SECRET";

}
