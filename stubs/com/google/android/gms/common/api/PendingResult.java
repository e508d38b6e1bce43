// Stand-in for Google Play services: a result that a stand-in sets when its work is done.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** await waits for the result; a ResultCallback gets it on the main thread. */
public class PendingResult<R extends Result> {
    private final CountDownLatch done = new CountDownLatch(1);
    private R result;
    private ResultCallback<? super R> callback;

    public synchronized void setResult(R result) {
        this.result = result;
        done.countDown();
        if (callback != null) post();
    }

    public synchronized void setResultCallback(ResultCallback<? super R> callback) {
        this.callback = callback;
        if (done.getCount() == 0) post();
    }

    private void post() {
        final ResultCallback<? super R> c = callback;
        final R r = result;
        new Handler(Looper.getMainLooper()).post(() -> c.onResult(r));
    }

    /** The result, or null if it has not come within the time. */
    public R await(long time, TimeUnit unit) {
        try {
            done.await(time, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            return result;
        }
    }
}
