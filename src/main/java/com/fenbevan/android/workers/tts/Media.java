/*
 * Speaks a string aloud, trying the platform text-to-speech first through GfTTSUtil and otherwise
 * playing downloaded speech audio. On the audio path, once storage permission is held, the text is
 * split into chunks of about 80 characters and queued in the static _textList; the first chunk
 * plays at once, from its cached file if present or after StreamingMediaPlayer downloads it. Each
 * later chunk is taken from the queue by playNextChunk, driven by MediaPlayer completion or by a
 * timer set to the clip's length when SoundPool plays at a changed rate. All state is static and
 * shared across calls, and the timed analytics event opened in speakText is closed in
 * logSuccessfulPlay.
 */
package com.fenbevan.android.workers.tts;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.text.Html;

import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.GfTTSUtil;
import com.fenbevan.android.workers.utils.LocationProvider;
import com.fenbevan.android.workers.utils.PermissionsManager;
import com.fenbevan.android.workers.utils.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class Media {


    /**
     * Preference key that records whether the engine question in handleSamsungTtsBug was answered
     * or found not needed; once true, the dialog is never shown again.
     */
    private static final String SamsungAlertShown = "samsungAlertShown";
    /**
     * One downloader serves every call, so its downloadingMediaFile field is overwritten by each
     * new download.
     */
    private static StreamingMediaPlayer streamingMediaPlayer = new StreamingMediaPlayer();

    /**
     * Text and language of the latest speakText call; _lang also supplies the language for every
     * later chunk that playNextChunk speaks.
     */
    private static String _text;
    private static String _lang;
    /**
     * Length above which text is split into chunks; the split point is searched for from MAX - 10
     * onwards.
     */
    private static int MAX = 80;
    /**
     * Chunks still waiting to play; the head is removed before a chunk is spoken, so the list
     * never holds the chunk now playing.
     */
    private static List<String> _textList = new ArrayList<String>();
    /**
     * Both stay -1 until speakTextWithPermission reads them from preferences; the SoundPool and
     * MediaPlayer callbacks read whatever values are current when they fire.
     */
    private static float _playbackVolume = -1;

    private static float _playbackSpeed = -1;
    /**
     * Start time of the latest speakText call, used by logSuccessfulPlay to report how long
     * playback took.
     */
    private static long processTimeMillis = -1;
    /**
     * Selects only the engine label that the completion listener reports to analytics.
     */
    private static boolean useMicrosoftEngine = false;

    /**
     * SoundPool sample of the last loaded clip; it is unloaded before the next load, so at most
     * one clip stays loaded.
     */
    private static int soundId = -1;

    /**
     * Created on first SoundPool playback and reused after that.
     */
    private static SoundPool soundPool = null;

    /**
     * One retriever is shared by every duration lookup in getAudioLength.
     */
    private static MediaMetadataRetriever mmr = new MediaMetadataRetriever();

    /**
     * A null text does nothing. When the platform engine accepts the text, the play is logged and
     * the engine question may follow; otherwise speech continues only once storage permission is
     * granted or already held, and a denial just logs, leaving the timed event open.
     */
    public static synchronized void speakText(final String text, final String lang) {

        if (text != null) {
            _text = text;
            _lang = lang;
            // The timed event started here is ended only by logSuccessfulPlay.
            processTimeMillis = System.currentTimeMillis();
            populateFlurryMap();
            AnalyticsManager.logTimedEvent("speakText", AnalyticsManager.flurryMap);

            if (GfTTSUtil.speakText(text, lang))
            {
                logSuccessfulPlay("Native");
                handleSamsungTtsBug();
            } else {
                PermissionsManager.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        "Storage permission is required for voice to work",
                        new PermissionsManager.PermissionsCallback() {
                            public void onPermissionDenied(boolean permanentlyDenied) {
                                if (Utilities.debug) {
                                    Utilities.log("##### TranslatorFragment: onPermissionDenied: permanentlyDenied = " + permanentlyDenied);
                                }
                            }

                            public void onPermissionGranted() {
                                if (Utilities.debug) {
                                    Utilities.log("##### TranslatorFragment: onPermissionGranted");
                                }
                                speakTextWithPermission(text, lang);
                            }

                            public void hasPermissions() {
                                if (Utilities.debug) {
                                    Utilities.log("##### TranslatorFragment: hasPermissions");
                                }
                                speakTextWithPermission(text, lang);
                            }
                        });
            }
        }
    }

    /**
     * Returns false with no side effects when there is no root directory. Otherwise it raises the
     * music stream to maximum, loads volume and speed, splits the text into _textList and speaks
     * the first chunk through speakTextWorker. Any exception is logged and gives false, and the
     * original volume is restored when the method returns.
     */
    private static synchronized boolean speakTextWithPermission(String text, String lang)
    {
        File cacheDir = Utilities.getRootDir();
        if (cacheDir == null) {
            if (Utilities.debug) {
                Utilities.log("### cache directory not found");
            }
            return false;
        }

        // The stream is set to its maximum here and reset to originalVolume in the finally block,
        // which runs as soon as this method returns.
        final AudioManager audioManager = (AudioManager) GfContextManager.getActivity().getSystemService(Context.AUDIO_SERVICE);
        int originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        _playbackVolume = TranslatorPreferences.getPlaybackVolume();
        _playbackSpeed = TranslatorPreferences.getPlaybackSpeed();
        // Slow stored speeds are raised: 0.3 becomes 0.75, 0.5 becomes 0.85, and 0.6 or more is
        // kept, so 1.0 stays 1.0.
        _playbackSpeed = _playbackSpeed < 0.4f ? 0.75f : (_playbackSpeed < 0.6f ? 0.85f : _playbackSpeed);

        try {
            _textList.clear();
            int length = text.length();
            // Trace for a 100-character text whose first space at or after index 70 is at 74:
            // chunk one is characters 0 to 73, the rest starts with that space and is 26 long, so
            // it is added after the loop. With no such space the cut falls at exactly 80, and a
            // space found past 80 gives a chunk longer than MAX.
            while (length > MAX) {

                // split long text into chunks, preferably at a space
                int space = text.indexOf(' ', MAX - 10);
                if (space < 0) {
                    space = MAX;
                }

                String sub_text = text.substring(0, space);
                _textList.add(sub_text);
                text = text.substring(space);
                length = text.length();
            }
            _textList.add(text);

            if (_textList.size() <= 0) {
                logSuccessfulPlay("googleweb");
                return true;
            }

            // The first chunk is spoken now, and the rest stay queued for playNextChunk.
            text = _textList.remove(0);
            if (Utilities.isEmpty(text)) {
                return false;
            }

            return speakTextWorker(text, lang);
        } catch (Exception e) {
            // The map is cleared first because flurryMap is shared, so fields from earlier events
            // would otherwise be reported with this one.
            AnalyticsManager.flurryMap.clear();
            AnalyticsManager.flurryMap.put("text", text);
            AnalyticsManager.flurryMap.put("lang", _lang);
            AnalyticsManager.flurryMap.put("country", LocationProvider.getCountryCode());
            AnalyticsManager.addStackTraceToMap(e);
            AnalyticsManager.logEvent("speakText-Exception", AnalyticsManager.flurryMap);

            e.printStackTrace();
        } finally {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
        }
        return false;
    }

    /**
     * Returns true once playback or a download has started, without waiting for either to finish.
     * A file already cached plays at once; otherwise StreamingMediaPlayer downloads it on its own
     * thread and then calls playMedia.
     */
    private synchronized static boolean speakTextWorker(final String text, final String lang) throws IOException {

        // The encoded string serves both as the cache key in getFileToDownload and as the query
        // value placed into the download URL.
        final String textToSpeak = URLEncoder.encode(text, "UTF-8").replace('\n', ' ');

        final File fileToDownload = getFileToDownload(textToSpeak);

        if (isDownloadedFile(fileToDownload)) {
            playMedia(fileToDownload, textToSpeak);
        } else {
            streamingMediaPlayer.startStreaming(textToSpeak, lang, fileToDownload);
        }
        return true;
    }

    /**
     * The same encoded text always maps to the same file name, built from its hashCode, so a
     * repeated phrase reuses the earlier download. Returns null when there is no root directory.
     */
    private static File getFileToDownload(String textToSpeak)
    {
        File cacheDir = Utilities.getRootDir();
        if (cacheDir == null) {
            if (Utilities.debug) {
                Utilities.log("### cache directory not found");
            }
            return null;
        }
        return new File(cacheDir, textToSpeak.hashCode() + ".nomedia");
    }

    private static boolean isDownloadedFile(File file)
    {
        // A file of 100 bytes or less counts as not downloaded, so it is fetched again.
        return file != null && file.exists() && file.length() > 100;
    }

    /**
     * Called both from this class and from the download thread. Exceptions are logged with the
     * player choice and are not rethrown.
     */
    static void playMedia(File file, String textToSpeak) {
        try {
            if (useMediaPlayer()) {
                playMediaPlayer(file);
            } else {
                playSoundPool(file);
            }
        } catch (Exception e) {
            AnalyticsManager.flurryMap.clear();
            AnalyticsManager.flurryMap.put("lang", _lang);
            AnalyticsManager.flurryMap.put("text", textToSpeak);
            AnalyticsManager.flurryMap.put("useMediaPlayer", "" + useMediaPlayer());
            AnalyticsManager.flurryMap.put("country", LocationProvider.getCountryCode());

            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            AnalyticsManager.flurryMap.put("exception", sw.toString());

            AnalyticsManager.logEvent("speakText-Exception-playMedia", AnalyticsManager.flurryMap);

            e.printStackTrace();
        }
    }

    private static boolean useMediaPlayer() {
        // The range is inclusive, so 1.0 uses MediaPlayer while a speed of 0.85 or 0.75 uses
        // SoundPool, whose play call takes a rate.
        return (_playbackSpeed >= 0.95 && _playbackSpeed <= 1.05);
    }

    /**
     * Plays at _playbackSpeed once the sample loads, and schedules the next chunk after the clip's
     * length from getAudioLength, since nothing here reports when SoundPool playback ends.
     */
    private static void playSoundPool(final File file) {
        if (soundPool == null) {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
        }
        try {
            // On the first call soundId is -1, and any failure to unload is only printed.
            soundPool.unload(soundId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        soundId = soundPool.load(file.getAbsolutePath(), 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                // The callback plays the static soundId, which holds the sample loaded most
                // recently.
                soundPool.play(soundId, _playbackVolume, _playbackVolume, 5, 0, _playbackSpeed);
            }
        });

        int duration = getAudioLength(file.getAbsolutePath());
        // The delay counts from scheduling, not from when loading completes, and uses the clip's
        // length at normal speed.
        Utilities.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                playNextChunk();
            }
        }, duration);
    }

    /**
     * Plays at normal speed through a new MediaPlayer for each chunk; playback starts in
     * onPrepared after prepareAsync, and the completion listener moves on to the next chunk.
     */
    private static void playMediaPlayer(File file) throws IllegalArgumentException,
            IllegalStateException, IOException {

        if (Utilities.debug) {
            Utilities.log("listenTransation: playMediaPlayer: mediaFile = " + file);
        }

        FileInputStream fis = new FileInputStream(file);
        if (Utilities.debug) {
            Utilities.log("listenTransation: playMediaPlayer: fis.valid = " + fis.getFD().valid() + ", fis.available() = " + fis.available());
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(fis.getFD());
        } finally {
            // The stream is closed right after setDataSource, whether or not setDataSource
            // succeeds.
            fis.close();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setVolume(_playbackVolume, _playbackVolume);
        mediaPlayer.prepareAsync();
        setupMediaPlayerListeners(mediaPlayer);
        if (Utilities.debug) {
            Utilities.log("listenTransation: playMediaPlayer: done setup");
        }
    }

    private static void setupMediaPlayerListeners(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaplayer) {
                if (Utilities.debug) {
                    Utilities.log("listenTransation: onPrepared");
                }
                mediaplayer.start();
                if (Utilities.debug) {
                    Utilities.log("listenTransation: onPrepared, start called");
                }
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                if (Utilities.debug) {
                    Utilities.log("listenTransation: onCompletion");
                }
                // Each player is released when its chunk ends; the next chunk gets a new player
                // from playMediaPlayer.
                mp.release();
                if (_textList.size() > 0) {
                    playNextChunk();
                } else {
                    // Success is logged only after the last chunk finishes, when the queue is
                    // empty.
                    logSuccessfulPlay(useMicrosoftEngine ? "Microsoft" : "Google");
                }
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (Utilities.debug) {
                    Utilities.log("listenTransation: onError: what = " + what
                            + ", extra = " + extra);
                }
                // Returning false makes MediaPlayer call the completion listener as well, which
                // releases the player and moves on to the next chunk.
                return false;
            }
        });
    }

    /**
     * Ends the timed speakText event with the engine name and the milliseconds since
     * processTimeMillis, for example 2300 when playback ends 2.3 s after speakText.
     */
    private static void logSuccessfulPlay(String engine) {
        long mediaPlayTime = System.currentTimeMillis() - processTimeMillis;
        populateFlurryMap();
        AnalyticsManager.flurryMap.put("engine", engine);
        AnalyticsManager.flurryMap.put("mediaPlayTime", "" + mediaPlayTime);
        AnalyticsManager.endTimedEvent("speakText", AnalyticsManager.flurryMap);
    }

    /**
     * Clears the shared map and fills it with the latest text, language and country.
     */
    private static void populateFlurryMap() {
        AnalyticsManager.flurryMap.clear();
        AnalyticsManager.flurryMap.put("text", _text);
        AnalyticsManager.flurryMap.put("lang", _lang);
        AnalyticsManager.flurryMap.put("country", LocationProvider.getCountryCode());
    }

    /**
     * Removes the head of the queue and speaks it; an empty queue does nothing, and an IOException
     * is logged with the chunk's text.
     */
    private static synchronized void playNextChunk() {
        String text = null;
        try {
            if (_textList.size() > 0) {
                text = _textList.remove(0);
                if (text != null) {
                    speakTextWorker(text, _lang);
                }
            }
        } catch (IOException e) {

            AnalyticsManager.flurryMap.clear();
            AnalyticsManager.flurryMap.put("text", text);
            AnalyticsManager.flurryMap.put("lang", _lang);
            AnalyticsManager.flurryMap.put("country", LocationProvider.getCountryCode());

            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            AnalyticsManager.flurryMap.put("exception", sw.toString());

            AnalyticsManager.logEvent("speakText-Exception-playNextChunk", AnalyticsManager.flurryMap);

            e.printStackTrace();
        }
    }

    /**
     * Reads the clip's length in milliseconds from its metadata. If the file can't be read or the
     * value doesn't parse, it logs the error and returns the default of 1500.
     */
    private static int getAudioLength(String audioFilepath) {
        int duration = 1500;
        String durationString = null;
        try {
            mmr.setDataSource(audioFilepath);
            durationString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Integer.parseInt(durationString);
        } catch (Exception e) {
            AnalyticsManager.logException("getAudioLength", durationString, e);
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Asks about the platform engine's output at most until an answer is saved. English speech and
     * a saved flag return at once. A device whose manufacturer string doesn't match saves the
     * flag, so the check is skipped from then on.
     */
    private static void handleSamsungTtsBug() {
        if ("en".equals(_lang)) {
            return;
        }
        boolean samsungAlertShown = TranslatorPreferences
                .getBoolean(SamsungAlertShown, false);
        if (samsungAlertShown) {
            return;
        }
        boolean isSamsung = Build.MANUFACTURER.toLowerCase().contains("samsung");
        if (!isSamsung) {
            TranslatorPreferences.saveBoolean(SamsungAlertShown, true);
            return;
        }

        final CharSequence[] buttons = {"Worked fine!", "Did not work, change Engine", "Ask later"};
        final String message = "Did the text to voice come out wrong?";

        final AlertDialog.Builder builder = new AlertDialog.Builder(
                GfContextManager.getActivity());
        builder.setTitle(Html.fromHtml(message))
                .setItems(buttons, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // The first two choices save the flag and end the question for good; the
                        // second also opens the system speech settings. The third saves nothing,
                        // so the dialog shows again after a later successful native play.
                        if (0 == item) {
                            AnalyticsManager.flurryMap.clear();
                            AnalyticsManager.flurryMap.put("status", "worked");
                            AnalyticsManager.logEvent("media-samsung", AnalyticsManager.flurryMap);

                            TranslatorPreferences.saveBoolean(
                                    SamsungAlertShown, true);
                            dialog.dismiss();
                        }
                        if (1 == item) {
                            AnalyticsManager.flurryMap.clear();
                            AnalyticsManager.flurryMap.put("status", "did-not-work");
                            AnalyticsManager.logEvent("media-samsung", AnalyticsManager.flurryMap);

                            if (Utilities.debug) {
                                Utilities.log("Samsung: voice did not work");
                            }
                            final Intent intent = new Intent();
                            intent.setAction("com.android.settings.TTS_SETTINGS");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            GfContextManager.getActivity().startActivity(intent);
                            TranslatorPreferences.saveBoolean(
                                    SamsungAlertShown, true);
                            dialog.dismiss();
                        }
                        if (2 == item) {
                            AnalyticsManager.flurryMap.clear();
                            AnalyticsManager.flurryMap.put("status", "ask-later");
                            AnalyticsManager.logEvent("media-samsung", AnalyticsManager.flurryMap);

                            dialog.dismiss();
                        }
                    }
                });
        // The dialog is built and shown on the activity's UI thread; a failure there is only
        // printed.
        GfContextManager.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    AlertDialog alert = builder.create();
                    alert.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
