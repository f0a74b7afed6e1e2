/*
 * Stand-in for Google Play services' PendingResult, in the in-process data layer of stubs/ (README).
 * Every call completes at once, so the result is ready when it is handed out.
 */
package com.google.android.gms.common.api;

public interface PendingResult<R> {
    R await();

    default void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(await());
    }
}
