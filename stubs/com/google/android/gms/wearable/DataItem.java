/*
 * Stand-in for Google Play services' DataItem, in the in-process data layer of stubs/ (README).
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public interface DataItem {
    Uri getUri();

    byte[] getData();
}
