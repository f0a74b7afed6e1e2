package com.galvivex.earthwatchface;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

/**
 * Reads and writes this watch's config DataItem, the one WFService and
 * WatchFaceConfigListenerService share.
 */
public final class WatchFaceUtil {
    /**
     * The put side gives only this path, and the data layer files the item under the local node.
     * The fetch side builds the same node-plus-path URI, so both must use this one constant.
     */
    private static final String PATH_WITH_FEATURE = "/watch_face_config/Earth";

    public interface FetchConfigDataMapCallback {
        void onConfigDataMapFetched(DataMap config);
    }

    private WatchFaceUtil() {
    }

    /**
     * The item is looked up under the local node, and an absent item gives an empty map.
     */
    public static void fetchConfigDataMap(final GoogleApiClient client,
            final FetchConfigDataMapCallback callback) {
        // There are two chained lookups: the node id first, then the item. The callback runs from
        // the inner result, so a caller must not rely on it having run by the time this method
        // returns.
        Wearable.NodeApi.getLocalNode(client).setResultCallback(
                new ResultCallback<NodeApi.GetLocalNodeResult>() {
                    @Override
                    public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
                        Uri uri = new Uri.Builder()
                                .scheme("wear")
                                .authority(getLocalNodeResult.getNode().getId())
                                .path(PATH_WITH_FEATURE)
                                .build();
                        Wearable.DataApi.getDataItem(client, uri).setResultCallback(
                                new ResultCallback<DataApi.DataItemResult>() {
                                    @Override
                                    public void onResult(DataApi.DataItemResult dataItemResult) {
                                        DataItem configDataItem = dataItemResult.getDataItem();
                                        // A path that was never written gives the callback an
                                        // empty map rather than null, so callers can merge into it
                                        // or read defaults without a null check.
                                        if (configDataItem == null) {
                                            callback.onConfigDataMapFetched(new DataMap());
                                        } else {
                                            // The map is decoded afresh on each fetch, so editing
                                            // it changes nothing stored until it is put again.
                                            callback.onConfigDataMapFetched(DataMapItem
                                                    .fromDataItem(configDataItem).getDataMap());
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * The given keys replace those stored, and the stored keys not given stay.
     */
    public static void overwriteKeysInConfigDataMap(final GoogleApiClient client,
            final DataMap configKeysToOverwrite) {
        fetchConfigDataMap(client, new FetchConfigDataMapCallback() {
            @Override
            public void onConfigDataMapFetched(DataMap currentConfig) {
                // Each given key replaces the stored one. For example, stored {rotspeed 1, bgspeed
                // 4} with given {rotspeed 3} is written back as {rotspeed 3, bgspeed 4}.
                currentConfig.putAll(configKeysToOverwrite);
                putConfigDataItem(client, currentConfig);
            }
        });
    }

    public static void putConfigDataItem(GoogleApiClient client, DataMap newConfig) {
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(PATH_WITH_FEATURE);
        // The new map becomes the whole item, so any key missing from newConfig is dropped from
        // the stored config, unlike in overwriteKeysInConfigDataMap.
        putDataMapRequest.getDataMap().putAll(newConfig);
        // The returned PendingResult is not kept, so the caller learns nothing about how the write
        // went.
        Wearable.DataApi.putDataItem(client, putDataMapRequest.asPutDataRequest());
    }
}
