/*
 * Receives face customisation over the Wearable layer and hands it to WFService through its static
 * members. Data items at /background, /hours, /minutes and /seconds carry an image asset, which
 * saveImage copies into the app files directory before a Force flag asks the face's next onDraw to
 * reload. A message at the face config path is written into the stored config item and applied
 * directly through refreshconfig. Both paths share one lazily built GoogleApiClient and connect it
 * with a blocking call limited to 30 seconds.
 */
package com.galvivex.earthwatchface;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class WatchFaceConfigListenerService extends WearableListenerService implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "ConfigListenerService";
    /**
     * Built on first need by either handler and then reused. saveImage disconnects it after each
     * fetch, so the next use connects again.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Each recognised path maps to a fixed asset key and file name, then to a flag: the background
     * image sets ForceBackGround and each hand image sets ForceTexture. Other paths and deletions
     * are ignored, and the buffer is closed in finally.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        try {
            for (DataEvent event : dataEventBuffer) {
                if (event.getType() == DataEvent.TYPE_CHANGED) {
                    if (event.getDataItem().getUri().getPath().equals("/background")) {
                        DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                        Asset profileAsset = dataMapItem.getDataMap().getAsset("backgroundimage");
                        saveImage(profileAsset,"background.png");
                        WFService.ForceBackGround = true;
                    } else if (event.getDataItem().getUri().getPath().equals("/hours")) {
                        DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                        Asset profileAsset = dataMapItem.getDataMap().getAsset("hours");
                        saveImage(profileAsset,"hours.png");
                        WFService.ForceTexture = true;
                    } else if (event.getDataItem().getUri().getPath().equals("/minutes")) {
                        DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                        Asset profileAsset = dataMapItem.getDataMap().getAsset("minutes");
                        saveImage(profileAsset,"minutes.png");
                        WFService.ForceTexture = true;
                    }  else if (event.getDataItem().getUri().getPath().equals("/seconds")) {
                        DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                        Asset profileAsset = dataMapItem.getDataMap().getAsset("seconds");
                        saveImage(profileAsset,"seconds.png");
                        WFService.ForceTexture = true;
                    }
                }
            }
        } finally {
            dataEventBuffer.close();
        }
    }
    /**
     * Decodes the message body as a DataMap and writes its keys into the stored config item, so
     * the engine's startup read sees them later. It then pushes the same map to a running engine,
     * if one exists.
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (messageEvent.getPath().equals("/watch_face_config/Earth")) {
            byte[] rawdata = messageEvent.getData();
            DataMap config = DataMap.fromByteArray(rawdata);
            if (mGoogleApiClient == null) {
                mGoogleApiClient =  new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(Wearable.API)
                        .build();
            }
            // The connection wait is limited to 30 seconds; on failure the method returns before
            // the config is either persisted or applied.
            if (!mGoogleApiClient.isConnected()) {
                ConnectionResult connectionResult =
                        mGoogleApiClient.blockingConnect(30, TimeUnit.SECONDS);
                if (!connectionResult.isSuccess()) {
                    Log.e(TAG, "Failed to connect to GoogleApiClient.");
                    return;
                }
            }
            WatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, config);
            WFService.refreshconfig(config);

        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnected: " + bundle);
        }


    }

    @Override
    public void onConnectionSuspended(int i) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnectionSuspended: " + i);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnectionFailed: " + connectionResult);
        }
    }
    /**
     * Fetches the asset's bytes through the data layer and writes them to targetfile in the files
     * directory, replacing any earlier file. A null asset throws IllegalArgumentException. A
     * failed connection logs and returns without writing, yet the caller still sets its Force flag
     * afterwards.
     */
    public void saveImage(Asset profileAsset,String targetfile) {
        if (profileAsset == null) {
            throw new IllegalArgumentException("Asset must be non-null");
        }
        if (mGoogleApiClient == null) {
            mGoogleApiClient =  new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Wearable.API)
                    .build();
        }
        if (!mGoogleApiClient.isConnected()) {
            ConnectionResult connectionResult =
                    mGoogleApiClient.blockingConnect(30, TimeUnit.SECONDS);
            if (!connectionResult.isSuccess()) {
                Log.e(TAG, "Failed to connect to GoogleApiClient.");
                return;
            }
        }

        // Convert asset into a file descriptor and block until it's ready
        final InputStream assetInputStream = Wearable.DataApi.getFdForAsset(
                mGoogleApiClient, profileAsset).await().getInputStream();
        // The client is disconnected as soon as the stream is obtained, and copying then reads
        // from that returned stream.
        mGoogleApiClient.disconnect();
        if (assetInputStream == null) {
            Log.w("earth", "Requested an unknown Asset.");

        }  else {
            // Try-with-resources closes the asset stream whether or not copying succeeds. An
            // IOException from opening or writing is only printed.
            try (assetInputStream) {
                File targetFile = new File(getFilesDir(), targetfile);
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                try (DataOutputStream destinationOut = new DataOutputStream(
                        new BufferedOutputStream(new FileOutputStream(targetFile), 1024))) {
                    byte[] buf = new byte[1024];
                    int nb = 0;
                    // Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
                    while ((nb = assetInputStream.read(buf)) > 0) {
                        destinationOut.write(buf, 0, nb);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
