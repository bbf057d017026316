/*
 * Downloads each audio sticker's image and audio file on a background thread into the app-named
 * Sticker folder on external storage, and reports progress and completion through local
 * broadcasts. doInBackground walks the list passed as the first execute argument and fetches
 * baseUrl plus each relative name twice: once into Sticker/Images and once into Sticker/Audio.
 * After both passes for a sticker it sends one INTENT_AUDIO_STICKER_PER_DOWNLOAD broadcast with a
 * progress string and the sticker's fields. When the loop ends, onPostExecute sends DOWNLOAD
 * COMPLETE. A failure on one file is logged and the loop moves on to the next file.
 */
package com.obrivia.app.utils;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.models.audiosticker.AudioSticker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import timber.log.Timber;

public class AsyncAudioSticker extends AsyncTask<ArrayList<AudioSticker>, Integer, Void> {

    /**
     * Prefix joined directly to each sticker's image and audio name to form the URL, so it must
     * already carry any separator between the two.
     */
    private String baseUrl;

    public AsyncAudioSticker(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(ArrayList<AudioSticker>... params) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        // Used as the denominator of every progress string.
        int mainSize = params[0].size();
        for (int j = 0; j < params[0].size(); j++) {
            // first pass downloads the sticker image, second pass the audio message
            for (int i = 0; i < 2; i++) {
                File partFile = null;
                try {
                    URL url1;
                    if (i == 0) {
                        url1 = new URL(baseUrl + params[0].get(j).getStickerImage());
                    } else {
                        url1 = new URL(baseUrl + params[0].get(j).getAudioMessage());
                    }

                    connection = (HttpURLConnection) url1.openConnection();
                    connection.connect();

                    // A non-OK status skips this file without creating it; the finally block below
                    // still closes the streams and disconnects, even on continue.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        continue;
                    }

                    input = connection.getInputStream();

                    if (i == 0) {
                        // Images go under external storage / app name / Sticker / Images, and
                        // mkdirs creates any missing parent folders.
                        File direct = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + MainApplication.mContext.getString(R.string.app_name) + File.separator + "Sticker" + File.separator + "Images");
                        if (!direct.exists()) {
                            direct.mkdirs();
                        }
                        File target = new File(direct, params[0].get(j).getStickerImage());
                        // The name is resolved against the folder and skipped if its canonical
                        // path leaves it; for example, ../x resolves to Sticker/x, which lies
                        // outside Images.
                        if (!isInsideDirectory(direct, target)) {
                            continue;
                        }
                        // Set only once the target is accepted, so the catch deletes just the file
                        // this pass was writing.
                        partFile = target;
                        output = new FileOutputStream(target);
                    } else {
                        File direct = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + MainApplication.mContext.getString(R.string.app_name) + File.separator + "Sticker" + File.separator + "Audio");
                        if (!direct.exists()) {
                            direct.mkdirs();
                        }
                        File target = new File(direct, params[0].get(j).getAudioMessage());
                        if (!isInsideDirectory(direct, target)) {
                            continue;
                        }
                        partFile = target;
                        output = new FileOutputStream(target);
                    }

                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    // Copies in 4 KB chunks and checks for cancellation between chunks; a cancel
                    // returns at once, so no further progress broadcast is sent and AsyncTask
                    // calls onCancelled instead of onPostExecute.
                    while ((count = input.read(data)) != -1) {
                        if (isCancelled()) {
                            input.close();
                            return null;
                        }
                        total += count;
                        output.write(data, 0, count);
                    }
                } catch (Exception e) {
                    // Any failure, including an IOException from the canonical path check, deletes
                    // the partial file and moves on to the next pass.
                    e.printStackTrace();
                    if (partFile != null)
                        partFile.delete();
                } finally {
                    try {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }

                    if (connection != null)
                        connection.disconnect();
                }
            }
            // Progress is one-based: after the third of five stickers the extra reads 3/5. It is
            // sent even when both files for that sticker were skipped or failed.
            int per = j+1;
            Timber.d("---> progress value " + per + "/" + mainSize);
            Intent localIntent = new Intent("INTENT_AUDIO_STICKER_PER_DOWNLOAD");
            localIntent.putExtra("Progress", per + "/" + mainSize);
            // A new AudioSticker built from the element's image, audio and name is attached for
            // receivers.
            localIntent.putExtra("AudioSticker", new AudioSticker(params[0].get(j).getStickerImage(), params[0].get(j).getAudioMessage(), params[0].get(j).getStickerName()));
            LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(localIntent);
        }
        return null;
    }

    /**
     * Canonical paths resolve .. segments and symbolic links. The trailing separator stops a
     * sibling folder such as Images2 from matching Images.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread only when the loop finished without being cancelled.
        sendDownloadCompleteBroadcast(result);
    }

    /**
     * send broadcast for download completed
     */
    protected void sendDownloadCompleteBroadcast(Void result) {
        super.onPostExecute(result);
        // This is the same action the stitch download tasks send, and it carries no extras.
        Intent localIntent = new Intent("DOWNLOAD COMPLETE");
        LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(localIntent);
    }
}
