/*
 * Stand-in for Google Play services' Asset, in the in-process data layer of stubs/ (README).
 * A blob sent beside a data item.
 */
package com.google.android.gms.wearable;

import java.io.Serializable;

public class Asset implements Serializable {
    final byte[] data;

    private Asset(byte[] data) {
        this.data = data;
    }

    public static Asset createFromBytes(byte[] assetData) {
        return new Asset(assetData.clone());
    }
}
