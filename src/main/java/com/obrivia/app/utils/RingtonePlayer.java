/*
 * Wraps a single MediaPlayer that plays a raw-resource tone on one audio stream. playRingtone
 * always releases the previous player before building the next, so at most one player exists per
 * instance. Both public methods are synchronized on the instance, and the completion callback goes
 * through stopAndReleaseMediaInstance, so mMediaPlayer is only read or replaced under that lock.
 */
package com.obrivia.app.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays the call tones (connecting, busy, hang-up, beep) from res/raw on one stream. One tone at
 * a time: callers stop the current one with stopAndReleaseMediaInstance before the next.
 */
public class RingtonePlayer {

    private static final String TAG = "RingtonePlayer";

    private final Context mContext;
    /**
     * A stream type constant fixed at construction; every player built later is routed to this
     * same stream.
     */
    private final int mStreamType;
    private MediaPlayer mMediaPlayer;

    public RingtonePlayer(Context context, int streamType) {
        // The application context is kept so this object holds no reference to the activity or
        // service that created it.
        mContext = context.getApplicationContext();
        mStreamType = streamType;
    }

    /**
     * Starts the raw resource, looping it when asked (the connecting tone loops until the other
     * side answers). A tone that can't be opened is logged and skipped.
     */
    public synchronized void playRingtone(int rawRes, boolean loop) {
        // Releasing first lets a second call replace the current tone instead of leaving the old
        // player running and unreleased.
        stopAndReleaseMediaInstance();
        AssetFileDescriptor afd = null;
        try {
            afd = mContext.getResources().openRawResourceFd(rawRes);
            if (afd == null) {
                return;
            }
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(mStreamType);
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mMediaPlayer.setLooping(loop);
            // A one-shot tone frees itself when it ends, while a looping tone never completes and
            // stays until stopAndReleaseMediaInstance is called.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (!mp.isLooping()) {
                        stopAndReleaseMediaInstance();
                    }
                }
            });
            // prepare blocks until the data source is ready, so start only runs on a prepared
            // player.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "could not play tone " + rawRes, e);
            // Any failing step, such as a bad resource id or a prepare error, releases the
            // half-built player so mMediaPlayer ends up null.
            stopAndReleaseMediaInstance();
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public synchronized void stopAndReleaseMediaInstance() {
        if (mMediaPlayer != null) {
            try {
                // isPlaying and stop can throw IllegalStateException on a player in an error
                // state; the catch lets release still run so the field is always cleared.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "stop", e);
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
