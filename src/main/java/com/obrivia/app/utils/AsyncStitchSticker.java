/*
 * Downloads a list of stitch sticker files, each named relative to baseUrl, into the
 * Stitch/Sticker folder under the app name in getFilesDir, and then sends a DOWNLOAD COMPLETE
 * local broadcast. doInBackground takes the names from the first execute argument one at a time.
 * It skips names already on disk and logs one-based progress after each name. A failed download is
 * logged and its partial file removed, and the loop continues. The loop also records the absolute
 * path of every accepted name in fileNameList. deleteOldFiles compares such a list with the
 * folder's contents to remove files that are no longer listed, and newFileList builds the same
 * absolute paths from bare names.
 */
package com.obrivia.app.utils;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import timber.log.Timber;

public class AsyncStitchSticker extends AsyncTask<ArrayList<String>, Integer, Void> {

    /**
     * Prefix joined directly to each sticker name to form its download URL.
     */
    private String baseUrl;

    public AsyncStitchSticker(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(ArrayList<String>... params) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        int mainSize = params[0].size();

        // Collects the absolute path of every name that passed the path check, whether it was
        // cached or newly attempted, even if its download later fails.
        ArrayList<String> fileNameList = new ArrayList<>();
        ArrayList<String> fileNameOldList = new ArrayList<>();

        for (int j = 0; j < params[0].size(); j++) {

            File partFile = null;
            try {
                URL url = null;
                File direct = new File(MainApplication.mContext.getFilesDir() + File.separator + MainApplication.mContext.getString(R.string.app_name) + File.separator + "Stitch" + File.separator + "Sticker");
                if (!direct.exists()) {
                    direct.mkdirs();
                }
                // A name that resolves outside the folder, such as ../x, is skipped and not
                // recorded.
                File uniqueFile = new File(direct, params[0].get(j));
                if (!isInsideDirectory(direct, uniqueFile)) {
                    continue;
                }
                // An existing file counts as done: its path is recorded and no request is made.
                if (uniqueFile.exists()) {
                    fileNameList.add(uniqueFile.getAbsolutePath());
                    continue;
                }
                fileNameList.add(uniqueFile.getAbsolutePath());
                url = new URL(baseUrl + params[0].get(j));

                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // A non-OK status leaves no file, but the path already added to fileNameList stays
                // there.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    continue;
                }

                input = connection.getInputStream();

                // Set just before the output opens, so the catch deletes only the file this
                // iteration created.
                partFile = uniqueFile;
                output = new FileOutputStream(uniqueFile);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Copies 4 KB chunks; a cancel returns at once, which skips the remaining names
                // and the completion broadcast.
                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    output.write(data, 0, count);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Deleting the partial file stops the exists check from accepting it as complete
                // next time.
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

            // Progress is only logged here, for example 2/4 after the second name; no per-item
            // broadcast is sent.
            int per = j + 1;
            Timber.d("---> progress value " + per + "/" + mainSize);
        }

        return null;
    }

    /**
     * The canonical paths resolve .. and symbolic links, and the trailing separator keeps a
     * sibling folder with a longer name from matching.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread after every name has been tried, unless the task was cancelled.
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

    /**
     * Adds every file path in the Sticker folder to fileNameOldList, then deletes each path that
     * is absent from fileNameList. For example, if the folder holds a.png and b.png and the list
     * holds only a.png, b.png is deleted. Matching is by exact string, so both lists must hold
     * absolute paths built the same way. The method expects the folder to exist.
     */
    private void deleteOldFiles(ArrayList<String> fileNameList, ArrayList<String> fileNameOldList) {

        File direct = new File(MainApplication.mContext.getFilesDir() + File.separator + MainApplication.mContext.getString(R.string.app_name) + File.separator + "Stitch" + File.separator + "Sticker");
        File[] fileArray = direct.listFiles();
        for (int i = 0; i < fileArray.length; i++) {
            fileNameOldList.add(fileArray[i].getAbsolutePath());
        }

        for (int i = 0; i < fileNameOldList.size(); i++) {
            boolean isContains = fileNameList.contains(fileNameOldList.get(i));
            if (!isContains) {
                File oldFile = new File(fileNameOldList.get(i));
                if (oldFile.exists()) {
                    oldFile.delete();
                }
            }
        }


    }

    /**
     * Turns bare names into the absolute paths doInBackground uses, in the same order, creating
     * the folder if needed. No path check is applied, so the results match doInBackground's
     * entries only for names that stay inside the folder.
     */
    private ArrayList<String> newFileList(ArrayList<String> fileNameList) {

        ArrayList<String> fileNameOldList = new ArrayList<>();
        int subListSize = fileNameList.size();
        for (int i = 0; i < subListSize; i++) {
            try {
                File direct = new File(MainApplication.mContext.getFilesDir() + File.separator + MainApplication.mContext.getString(R.string.app_name) + File.separator + "Stitch" + File.separator + "Sticker");
                if (!direct.exists()) {
                    direct.mkdirs();
                }
                File uniqueFile = new File(direct, fileNameList.get(i));
                fileNameOldList.add(uniqueFile.getAbsolutePath());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fileNameOldList;
    }
}
