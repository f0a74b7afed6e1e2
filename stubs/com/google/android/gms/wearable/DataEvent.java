/*
 * Stand-in for Google Play services' DataEvent, in the in-process data layer of stubs/ (README).
 */
package com.google.android.gms.wearable;

public interface DataEvent {
    int TYPE_CHANGED = 1;
    int TYPE_DELETED = 2;

    int getType();

    DataItem getDataItem();
}
