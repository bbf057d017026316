/*
 * Hands out one shared MediaController through getInstance and checks that the video exists before
 * any conversion. convertVideo returns false on every path, so a caller checking its result never
 * sees true.
 */
package com.obrivia.app.videocompression;

import android.util.Log;

import java.io.File;

/**
 * Re-encodes a video at a lower bit rate into the app's "sent" folder as
 * "&lt;name before the first dot&gt;_1.mp4". Re-encoding needs the device's hardware codecs
 * (MediaCodec), which this host does not have: convertVideo then reports that nothing was
 * compressed, and VideoCompressor sends the original file as it does on any failed conversion.
 */
public class MediaController {

    private static final String TAG = "MediaController";

    private static volatile MediaController Instance;

    /**
     * Double-checked locking: the volatile field makes a finished instance visible to other
     * threads, and the second read inside the lock keeps two threads that both saw null from each
     * creating one.
     */
    public static MediaController getInstance() {
        MediaController localInstance = Instance;
        if (localInstance == null) {
            synchronized (MediaController.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new MediaController();
                }
            }
        }
        return localInstance;
    }

    /**
     * @param sourcePath the video to compress
     * @param destName   the name of the video as sent; the output is named after it
     * @return true when a compressed copy was written
     */
    public boolean convertVideo(final String sourcePath, String destName) {
        File source = new File(sourcePath);
        // A missing file and an empty file are both logged as errors, apart from the codec warning
        // below.
        if (!source.exists() || source.length() == 0) {
            Log.e(TAG, "no video to convert: " + sourcePath);
            return false;
        }
        Log.w(TAG, "no hardware video codec, " + destName + " is sent uncompressed");
        return false;
    }
}
