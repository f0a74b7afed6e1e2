/*
 * Stand-in for Google Play services' ResultCallback, in the in-process data layer of stubs/ (README).
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
