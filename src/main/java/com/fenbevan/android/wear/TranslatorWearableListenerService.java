/*
 * Handles requests from a paired watch. onMessageReceived stores the last message's path and data
 * in static fields and brings MainActivity up, and processRequest later dispatches that stored
 * request. A language request is answered with the selected languages joined by '|'; a translation
 * request is parsed as "from|to|text" and translated, and the shared callback sends the result or
 * a retry message back on the TRANSLATION_REQUEST path through WearConnectionManager.
 */
package com.fenbevan.android.wear;

import android.content.Intent;

import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.workers.Entry;
import com.fenbevan.android.workers.translator.TranslationCallback;
import com.fenbevan.android.workers.translator.TranslatorManager;
import com.fenbevan.android.workers.utils.Utilities;

import java.util.List;

public class TranslatorWearableListenerService extends WearableListenerService {

    /**
     * Path used both for incoming translation requests and for their replies.
     */
    public static final String TRANSLATION_REQUEST = "translation_request";
    /**
     * Path used both for the incoming language query and its reply.
     */
    private static final String LANGS_REQUEST = "langs_request";
    static TranslationCallback translationCallback = new TranslationCallback() {
        @Override
        public void translationSuccessful() {
            // Reads the result from the static Entry.translatedTextString rather than from the
            // callback; an empty result is dropped by sendTextToWear.
            WearConnectionManager.sendDataToWear(TRANSLATION_REQUEST, Entry.translatedTextString);
        }

        @Override
        public void translationFailed(String error) {
            // The error text is not forwarded; the watch always gets the same retry message.
            WearConnectionManager.sendDataToWear(TRANSLATION_REQUEST, "Please try again.");
        }
    };
    /**
     * Last message received, kept statically so the argument-less processRequest can handle it;
     * each new message overwrites the previous one.
     */
    private static String dataString;
    private static String pathString;
    /**
     * Per service instance, so each new instance starts the activity on its first message only.
     */
    private boolean isAppOpened = false;

    public TranslatorWearableListenerService() {
        if (Utilities.debug)
            Utilities.log("### TranslatorWearableListenerService: ");
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (Utilities.debug)
            Utilities.log("### TranslatorWearableListenerService: onMessageReceived: messageEvent = " + messageEvent);

        pathString = String.valueOf(messageEvent.getPath());
        // Decodes the payload with the platform default charset.
        dataString = new String(messageEvent.getData());

        // The request is not handled here; it waits until processRequest is called.
        if (!isAppOpened) {
            openApp();
        }
    }

    private static void handleLanguagesRequest() {
        // Reads the selected languages from preferences into a fresh Entry and replies with four
        // fields joined by '|': from short, from long, to short, to long.
        Entry entry = new Entry();
        entry.readSelectedLanguagesFromPrefs();
        String langFromShort = entry.getLangFrom();
        String langFromLong = entry.getLangFromLong();
        String langToShort = entry.getLangTo();
        String langToLong = entry.getLangToLong();
        WearConnectionManager.sendDataToWear(LANGS_REQUEST, langFromShort + '|' + langFromLong + '|' + langToShort + '|' + langToLong);
    }

    private static void handleTranslationRequest(String dataString) {
        if (Utilities.debug)
            Utilities.log("### TranslatorWearableListenerService: handleTranslationRequest: dataString = " + dataString);

        // Empty data returns without any reply to the watch.
        if (!Utilities.isEmpty(dataString)) {
            // The translation engine is initialized before every request.
            TranslatorManager.initializeTranslationEngine();
            // Expects "from|to|text". Any '|' inside the text splits off extra fields that are
            // dropped; with fewer than three fields, as for empty text, the watch is asked to try again.
            String[] messages = dataString.split("\\|");
            if (messages.length < 3) {
                translationCallback.translationFailed("Missing language or text.");
                return;
            }
            // Example: "en|fr|hello world" gives langFrom "en", langTo "fr" and text "hello
            // world".
            String langFrom = messages[0];
            String langTo = messages[1];
            String textToTranslate = messages[2];

            Entry entry = new Entry();
            entry.setLangFrom(langFrom);
            entry.setLangTo(langTo);
            entry.setFromText(textToTranslate);

            // The result arrives through the shared static callback, which replies on the
            // TRANSLATION_REQUEST path.
            TranslatorManager.performTranslation(entry, translationCallback);
        }
    }

    public static void processRequest() {
        // Does nothing before any message has arrived, and unknown paths are ignored. The stored
        // path and data are not cleared, so another call repeats the last request.
        if (pathString != null) {
            if (pathString.equals(LANGS_REQUEST)) {
                handleLanguagesRequest();
            } else if (pathString.equals(TRANSLATION_REQUEST)) {
                handleTranslationRequest(dataString);
            }
        }
    }

    private void openApp() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK is needed to start an activity from a service; CLEAR_TOP with SINGLE_TOP brings
        // an existing MainActivity to the front instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        isAppOpened = true;
    }

    @Override
    public void onChannelOpened(Channel channel) {
        // This and the remaining callbacks only call the base class and log when debugging.
        super.onChannelOpened(channel);
        if (Utilities.debug)
            Utilities.log("### TranslatorWearableListenerService: onChannelOpened: channel = " + channel);
    }

    @Override
    public void onConnectedNodes(List<Node> connectedNodes) {
        super.onConnectedNodes(connectedNodes);
        if (Utilities.debug)
            Utilities.log("### TranslatorWearableListenerService: onConnectedNodes: list = " + connectedNodes);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Utilities.debug)
            Utilities.log("### TranslatorWearableListenerService: onCreate");
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);
        if (Utilities.debug)
            Utilities.log("### TranslatorWearableListenerService: onDataChanged: dataEventBuffer = " + dataEvents);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Utilities.debug)
            Utilities.log("### TranslatorWearableListenerService: onDestroy");
    }

    @Override
    public void onInputClosed(Channel channel, int closeReason, int appSpecificErrorCode) {
        super.onInputClosed(channel, closeReason, appSpecificErrorCode);
        if (Utilities.debug)
            Utilities.log("### TranslatorWearableListenerService: onInputClosed: channel = " + channel + ", closeReason = " + closeReason + ", appSpecificErrorCode = " + appSpecificErrorCode);
    }

    @Override
    public void onPeerConnected(Node peer) {
        super.onPeerConnected(peer);
        if (Utilities.debug)
            Utilities.log("### TranslatorWearableListenerService: onPeerConnected: node = " + peer);
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        super.onPeerDisconnected(peer);
        if (Utilities.debug)
            Utilities.log("### TranslatorWearableListenerService: onPeerDisconnected: node = " + peer);
    }
}
