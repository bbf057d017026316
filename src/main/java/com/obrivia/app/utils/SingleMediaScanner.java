/*
 * Asks the media scanner to index one file, driven by three steps in order: the constructor
 * connects, the connected callback scans the file's absolute path, and the completion callback
 * disconnects, so each instance handles exactly one file and needs no further calls.
 */
package com.obrivia.app.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Makes one saved file show up in the gallery: connects to the media scanner on construction,
 * scans the file and disconnects when the scan is done.
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private final MediaScannerConnection mMs;
    private final File mFile;

    public SingleMediaScanner(Context context, File f) {
        mFile = f;
        mMs = new MediaScannerConnection(context.getApplicationContext(), this);
        mMs.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        mMs.scanFile(mFile.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        mMs.disconnect();
    }
}
