// Part of the play-services-places stand-in: a PendingResult whose result is known at once.
package com.google.android.gms.location.places;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import java.util.concurrent.TimeUnit;

/**
 * A result that is ready: await returns it, a callback gets it on the main thread.
 */
final class ReadyResult<R extends Result> extends PendingResult<R> {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final R result;
    private boolean canceled;

    ReadyResult(R result) {
        this.result = result;
    }

    @Override
    public R await() {
        // This returns at once on any thread, unlike Play services, where calling await on the
        // main thread throws.
        return result;
    }

    @Override
    public R await(long time, TimeUnit units) {
        return result;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void setResultCallback(final ResultCallback<? super R> callback) {
        // Results are always delivered through the main looper. A cancel made before the post runs
        // drops the callback.
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (!canceled) {
                    callback.onResult(result);
                }
            }
        });
    }

    @Override
    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit units) {
        setResultCallback(callback);
    }
}
