/*
 * Downloads the foreground and background image of every stitch filter into app-private storage on
 * a background thread, then sends a DOWNLOAD COMPLETE local broadcast. The execute argument is not
 * read. Instead, the filter list is parsed with Gson from the stitch response saved through
 * PreferenceUtils. Each filter's images are stored in a folder named by its theme id, under the
 * app name and Stitch inside getFilesDir. A file that already exists there is not fetched again. A
 * missing, blank or failed image is skipped, and the other images are still processed.
 */
package com.obrivia.app.utils;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.stitch.StitchFilterResponseObject;
import com.obrivia.app.models.stitch.FilterItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class AsyncStitchBackground extends AsyncTask<HashMap<String, ArrayList<String>>, Integer, Void> {

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(HashMap<String, ArrayList<String>>... params) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;

        //by default get response from saved data
        String responseString = PreferenceUtils.getStitchResponseObject("");
        // The TypeToken supplies the target type. A parse error here happens outside the per-image
        // try, so it is not caught by the handler below.
        StitchFilterResponseObject filtersFromSaved = new Gson().fromJson(responseString, new TypeToken<StitchFilterResponseObject>() {
        }.getType());

        //now pick up filters path one by one and download them accordingly
        ArrayList<FilterItem> filtersArray = filtersFromSaved.getFiltersArray();
        // Null entries are skipped so that one bad filter does not end the loop.
        for (FilterItem filterItem : filtersArray) {
            if (filterItem == null) {
                continue;
            }
            //start with foreground first and the background then
            for (int i = 0; i < 2; i++) {
                File partFile = null;
                //File store
                try {
                    // There is one folder per theme id. Filters that share a theme id share the
                    // folder, so an image name they have in common is fetched once.
                    File downloadFile = new File(MainApplication.mContext.getFilesDir() + File.separator + MainApplication.mContext.getString(R.string.app_name) + File.separator + "Stitch" + File.separator + filterItem.getThemeId());
                    if (!downloadFile.exists()) {
                        downloadFile.mkdirs();
                    }
                    //check for null and blank in path
                    String filterPath = "";
                    // i is only 0 or 1, so this picks the foreground on the first pass and the
                    // background on the second.
                    if (i % 2 == 0) {
                        //for foreground image
                        if (filterItem.getForeground() == null || filterItem.getForeground().getImage() == null) {
                            // A null or whitespace-only path skips only this pass; the finally
                            // block still runs.
                            continue;
                        }

                        if (filterItem.getForeground().getImage().trim().length() == 0) {
                            continue;
                        }
                        filterPath = filterItem.getForeground().getImage();
                    } else {
                        //for background image
                        if (filterItem.getBackground() == null || filterItem.getBackground().getImage() == null) {
                            continue;
                        }

                        if (filterItem.getBackground().getImage().trim().length() == 0) {
                            continue;
                        }
                        filterPath = filterItem.getBackground().getImage();
                    }
                    //File Name
                    String fileName = filterPath.substring(filterPath.lastIndexOf("/") + 1, filterPath.length());
                    //File save with unique file name
                    File uniqueFile = new File(downloadFile, fileName);
                    // The name after the last slash is the cache key: a path ending in
                    // /themes/fg.png is saved as fg.png, and a path with no slash keeps its whole
                    // text. An existing file is never downloaded again, even if the image behind
                    // that name has changed.
                    if (uniqueFile.exists()) {
                        continue;
                    }
                    // Unlike in the sticker tasks, the stored path is used as a complete URL with
                    // no base prefix.
                    URL url = new URL(filterPath);

                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    // A non-OK reply leaves no file behind, so a later run tries this image again.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        continue;
                    }

                    // download the file
                    input = connection.getInputStream();
                    // Assigned just before the output opens, so the catch can delete only a file
                    // this pass created and never an image that was already cached.
                    partFile = uniqueFile;
                    output = new FileOutputStream(uniqueFile);

                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    // Copies 4 KB at a time until the end of the stream; a cancel returns at once,
                    // which skips the remaining filters and the completion broadcast.
                    while ((count = input.read(data)) != -1) {
                        // stop when the task is cancelled
                        if (isCancelled()) {
                            input.close();
                            return null;
                        }
                        total += count;
                        output.write(data, 0, count);
                    }
                } catch (Exception e) {
                    // Removing the partial file matters because the exists check above would
                    // otherwise treat it as complete on the next run.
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
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Sends DOWNLOAD COMPLETE on the main thread once every filter has been tried, including
        // when some images failed.
        sendDownloadCompleteBroadcast(result);
    }

    /**
     * send broadcast for download completed
     */
    protected void sendDownloadCompleteBroadcast(Void result) {
        super.onPostExecute(result);
        Intent localIntent = new Intent("DOWNLOAD COMPLETE");
        LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(localIntent);
    }
}
