/*
 * Stand-in for Google Play services' Node, in the in-process data layer of stubs/ (README).
 * A device of the data layer.
 */
package com.google.android.gms.wearable;

public interface Node {
    String getId();
}
