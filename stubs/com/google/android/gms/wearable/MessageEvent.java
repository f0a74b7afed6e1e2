/*
 * Stand-in for Google Play services' MessageEvent, in the in-process data layer of stubs/ (README).
 */
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();
}
