/*
 * Downloads the audio for one encoded text chunk from a public translation speech endpoint on a
 * new thread, writes it to the given cache file, and passes that file to Media.playMedia. The
 * request goes through HttpManager.client, and writeToFile rejects a response whose content
 * contains "html". Failures are sent to analytics, and network errors get their own event name.
 * The instance field downloadingMediaFile links the download to the later play call.
 */
package com.fenbevan.android.workers.tts;

import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.HttpManager;
import com.fenbevan.android.workers.utils.LocationProvider;
import com.fenbevan.android.workers.utils.Utilities;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;

class StreamingMediaPlayer {

    /**
     * Static counter placed into the user-agent header; it grows by one with each request.
     */
    static private int countForUserAgent = 0;

    /**
     * LANG and TEXT are placeholders replaced with the language code and the already URL-encoded
     * text.
     */
    private static String googleMediaUrl = "https://translate.google.com/translate_tts?ie=UTF-8&total=1&idx=0&client=tw-ob&tl=LANG&q=TEXT";
    private File downloadingMediaFile;

    /**
     * Returns right away after starting a new thread for each call; the thread downloads and, on
     * success, plays the file.
     */
    void startStreaming(final String text, final String lang, final File fileToDownload) throws IOException {

        Runnable r = new Runnable() {
            public void run() {
                // The lock is the Runnable object, which is new for every call.
                synchronized (this) {
                    String url = null;
                    try {
                        url = googleMediaUrl.replace("LANG", lang);
                        url = url.replace("TEXT", text);
                        if (Utilities.debug) {
                            Utilities.log("##### startStreaming: url = " + url);
                        }

                        if (downloadAudioIncrement(url, fileToDownload)) {
                            Media.playMedia(downloadingMediaFile, text);
                        }
                    } catch (SocketTimeoutException e) {
                        handleException(e, url, true);
                    } catch (ConnectTimeoutException e) {
                        handleException(e, url, true);
                    } catch (UnknownHostException e) {
                        handleException(e, url, true);
                    } catch (SocketException e) {
                        handleException(e, url, true);
                    } catch (IOException ioe) {
                        handleException(ioe, url, false);
                    } catch (Exception e) {
                        handleException(e, url, false);
                        if (Utilities.debug) {
                            Utilities.log("##### Unable to download for fileUrl=" + url);
                        }
                        e.printStackTrace();
                    }
                }
            }
        };
        Thread t = new Thread(r);
        t.start();
    }

    /**
     * Copies the stream to the file in 4096-byte reads and returns true at end of stream. If any
     * read, decoded as text, contains "html", it logs a denied event, closes both streams and
     * returns false.
     */
    private static boolean writeToFile(InputStream is, File f) throws IOException {
        boolean result = false;
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                new FileOutputStream(f)));
        byte[] buf = new byte[4096];
        int c;
        while ((c = is.read(buf)) >= 0) {
            if (Utilities.debug) {
                Utilities.log("##### StreamingMediaPlayer: writetofile: c = " + c);
            }
            // an html page instead of audio means the request was denied
            String text = new String(buf, 0, c);
            if (text.contains("html")) {
                if (Utilities.debug) {
                    Utilities.log("##### StreamingMediaPlayer: writetofile: buf = " + text);
                }
                AnalyticsManager.logEvent("speakText-voice-denied");
                is.close();
                out.close();
                return result;
            }
            out.write(buf, 0, c);
        }
        is.close();
        out.close();
        result = true;
        return result;
    }

    /**
     * Deletes any earlier file, sends the request synchronously on the calling thread, and streams
     * the body into the file. Returns whether writeToFile accepted the content.
     */
    private boolean downloadAudioIncrement(String url, File downloadingMediaFile) throws IOException {
        this.downloadingMediaFile = downloadingMediaFile;
        if (this.downloadingMediaFile.exists()) {
            this.downloadingMediaFile.delete();
        }

        // The counter is read twice before the post-increment takes effect, so both places show
        // the same value, for example 0 and 0, and it then becomes 1.
        final Request request = new Request.Builder()
                .header("user-agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) AppleWebKit/525.13"
                        + countForUserAgent + " (KHTML, like Gecko) Chrome/0.A Safari/525.13" + countForUserAgent++)
                .url(url)
                .build();

        Response response = HttpManager.client.newCall(request).execute();
        boolean result = writeToFile(response.body().byteStream(), downloadingMediaFile);
        if (Utilities.debug) {
            Utilities.log("Buffered File length: " + downloadingMediaFile.length());
        }
        return result;
    }

    /**
     * Reports the URL, country and full stack trace under speakText-Exception-startStreaming, with
     * "-network" appended when isNetworkComplaint is true.
     */
    private synchronized void handleException(Exception e, String url, boolean isNetworkComplaint) {
        e.printStackTrace();

        AnalyticsManager.flurryMap.clear();
        AnalyticsManager.flurryMap.put("url", url);
        AnalyticsManager.flurryMap.put("country", LocationProvider.getCountryCode());

        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        AnalyticsManager.flurryMap.put("exception", sw.toString());

        String keyString = "speakText-Exception-startStreaming";
        if (isNetworkComplaint) {
            keyString += "-network";
        }
        AnalyticsManager.logEvent(keyString, AnalyticsManager.flurryMap);
    }

}
