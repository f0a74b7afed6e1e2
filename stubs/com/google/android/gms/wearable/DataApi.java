/*
 * Stand-in for Google Play services' DataApi, in the in-process data layer of stubs/ (README).
 */
package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class DataApi {
    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public interface DataItemResult {
        DataItem getDataItem();
    }

    public interface GetFdForAssetResult {
        InputStream getInputStream();
    }

    /** The data layer of one device (one application): its node, its items and its listeners. */
    static final class Device {
        final String nodeId = UUID.randomUUID().toString();
        final Map<Uri, DataItem> items = new HashMap<>();
        final List<DataListener> listeners = new ArrayList<>();
    }

    private static final Map<Context, Device> devices = new WeakHashMap<>();

    static Device device(GoogleApiClient client) {
        return devices.computeIfAbsent(client.getContext().getApplicationContext(), c -> new Device());
    }

    DataApi() {
    }

    public void addListener(GoogleApiClient client, DataListener listener) {
        device(client).listeners.add(listener);
    }

    /** The result's item is null when there is none at that URI. */
    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        DataItem item = device(client).items.get(uri);
        DataItemResult result = () -> item;
        return () -> result;
    }

    /** Stores the item under this node and hands each listener a TYPE_CHANGED event. */
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        Device device = device(client);
        Uri uri = new Uri.Builder().scheme("wear").authority(device.nodeId).path(request.path).build();
        byte[] data = request.data;
        DataItem item = new DataItem() {
            @Override
            public Uri getUri() {
                return uri;
            }

            @Override
            public byte[] getData() {
                return data.clone();
            }
        };
        device.items.put(uri, item);
        DataEvent event = new DataEvent() {
            @Override
            public int getType() {
                return TYPE_CHANGED;
            }

            @Override
            public DataItem getDataItem() {
                return item;
            }
        };
        // Listeners run on the calling thread before putDataItem returns, and only those of this
        // device. Play services delivers data events asynchronously.
        for (DataListener listener : new ArrayList<>(device.listeners)) {
            listener.onDataChanged(new DataEventBuffer(Collections.singletonList(event)));
        }
        DataItemResult result = () -> item;
        return () -> result;
    }

    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        // The bytes come straight from the Asset object, whereas Play services fetches an asset's
        // content through the data layer.
        GetFdForAssetResult result = () -> new ByteArrayInputStream(asset.data);
        return () -> result;
    }
}
