/*
 * Runs an OpenGL ES 2 watch face whose drawing is handed to static SLWP2Lib calls and whose
 * settings come from a Wearable config data item. The service records the apk path before the base
 * service starts. Its engine extracts assets and initialises the library once the GL context
 * exists, then sizes it when the surface appears. Config arrives three ways: from the stored data
 * item once connected, from later data-item changes, or pushed through refreshconfig by the
 * listener service. Each way ends in updateUiForConfigDataMap, which stores values in the static
 * fields and sets library prefs, while static Force flags ask the next onDraw to reload textures
 * or background before stepping a frame.
 */
package com.galvivex.earthwatchface;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.wearable.watchface.Gles2WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

public class WFService extends Gles2WatchFaceService {
    /**
     * Path of the config data item. onDataChanged acts only on changed items at exactly this path,
     * and the listener service matches incoming messages against the same string.
     */
    private static final String CONFIG_DATA_ITEM_NAME = "/watch_face_config/Earth";
    /**
     * Holds the engine most recently returned by onCreateEngine. refreshconfig applies a config to
     * it only when one exists.
     */
    private static MyEngine myEngine;
    /**
     * Last config values applied by updateUiForConfigDataMap. They are static, so they outlive any
     * one engine. globescale, use_starfield and use_systemtime are read back when leaving ambient
     * mode, and use_gestures when visibility changes.
     */
    public static boolean use_gestures;
    private static boolean use_background;
    private static boolean use_starfield;
    private static float globescale;
    private static float rotspeed;
    private static float bgspeed;
    private static int fpos;
    private static boolean use_tunnel;
    private static boolean use_systemtime;
    private static boolean current_systemtime;
    private static boolean use_rtclouds;
    /**
     * One-shot requests consumed by onDraw, which clears each one right after acting on it, so
     * setting a flag several times between frames causes a single reload. ForceBackGround and
     * ForceTexture are public so the listener service can set them after saving new images.
     */
    private static boolean  ForceRefresh = false;
    public static boolean ForceBackGround = false;
    public static boolean ForceTexture = false;

    public static boolean insettings = false;

    /**
     * The apk source path is passed to SLWP2Lib before super.onCreate, so the library holds it
     * before the base service starts creating engines.
     */
    @Override public void onCreate() {
        PackageManager manager = this.getPackageManager();
        ApplicationInfo appinfo = null;
        try {
            appinfo = manager.getApplicationInfo("com.galvivex.earthwatchface", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String apkpath = appinfo.sourceDir;
        SLWP2Lib.initAPKpath(apkpath);
        super.onCreate();
    }

    /**
     * Entry point for config pushed from outside the engine, such as by the listener service. If
     * no engine has been created yet, the map is dropped here, and the stored data item read after
     * connecting becomes the source instead.
     */
    static public void refreshconfig(DataMap config){
        if (myEngine != null) {
            myEngine.updateUiForConfigDataMap(config);
        }
    }

    /**
     * Each call replaces the static reference, so refreshconfig and the style change in
     * updateUiForConfigDataMap only reach the newest engine.
     */
    @Override public Gles2WatchFaceService.Engine onCreateEngine() {
        myEngine =  new WFService.MyEngine();
        return myEngine;
    }
    /**
     * Draws the face and keeps its settings in step with the Wearable data layer, acting as its
     * own listener for connection callbacks and data changes.
     */
    private class MyEngine extends Gles2WatchFaceService.Engine implements DataApi.DataListener,GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
        /**
         * Built with the engine but only connected in onCreate; onConnected then registers for
         * data changes and loads the startup config.
         */
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(WFService.this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();

        @Override public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            setWatchFaceStyle(new WatchFaceStyle.Builder(WFService.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_VARIABLE)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setShowSystemUiTime(false)
                    .build());
            // Connecting is asynchronous and stored config is first read in onConnected, so early
            // frames may draw before any stored config is applied.
            mGoogleApiClient.connect();
        }
        @Override public void onGlContextCreated() {
            super.onGlContextCreated();
            // Assets are extracted into the app files directory before masterinit, which is given
            // that same directory.
            SLWP2Lib.extractassets(getFilesDir().getAbsolutePath());
            SLWP2Lib.masterinit(getFilesDir().getAbsolutePath());
        }
        @Override public void onGlSurfaceCreated(int width, int height) {
            super.onGlSurfaceCreated(width, height);
            // Runs on every surface creation with the new size, with init called before
            // setViewport.
            SLWP2Lib.init(width, height);
            SLWP2Lib.setViewport(width, height);
        }
        @Override public void onTimeTick () {
            super.onTimeTick();
              // In ambient mode onDraw does not request further frames, so these ticks are what
              // redraw the face there.
              invalidate();
        }
        /**
         * The activity is started from the application context, which needs
         * FLAG_ACTIVITY_NEW_TASK. Nothing happens unless gestures are enabled in config.
         */
        private void showGesturesPlane() {
            if (use_gestures) {
                Intent intent = new Intent(getBaseContext(), GesturesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplication().startActivity(intent);
            }
        }
        private void hideGesturesPlane() {
            if (use_gestures) {
                GesturesActivity.hide();
            }
        }
        /**
         * Ambient mode forces Globescale to 0 and turns the starfield off, then refreshes textures
         * and steps once so the next frame uses them. Leaving ambient restores the stored
         * globescale, use_starfield and use_systemtime. The ambient style sets only the system
         * time, so peek and background use builder defaults.
         */
        @Override public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            if (inAmbientMode) {
                setWatchFaceStyle(new WatchFaceStyle.Builder(WFService.this)
                        .setShowSystemUiTime(true)
                        .build());
                // Prefs are written directly instead of changing the static globescale and
                // use_starfield fields, so the stored values stay intact for the else branch to
                // restore.
                SLWP2Lib.setpreff("Globescale", 0);
                SLWP2Lib.setprefb("Usestarfield", false);
                SLWP2Lib.refreshtex();
                SLWP2Lib.step();
            } else {
                setWatchFaceStyle(new WatchFaceStyle.Builder(WFService.this)
                        .setCardPeekMode(WatchFaceStyle.PEEK_MODE_VARIABLE)
                        .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                        .setShowSystemUiTime(use_systemtime)
                        .build());
                SLWP2Lib.setpreff("Globescale", globescale);
                SLWP2Lib.setprefb("Usestarfield", use_starfield);
                SLWP2Lib.refreshtex();
                SLWP2Lib.step();

            }
            // Requests a frame so the new mode shows without waiting for a tick.
            invalidate();
        }
        @Override public void onVisibilityChanged(boolean visible) {
           super.onVisibilityChanged(visible);
            if (visible) {
                // Restarts the continuous draw loop, which onDraw stops requesting while the face
                // is hidden.
                invalidate();
                showGesturesPlane();
            } else {
                hideGesturesPlane();
            }
        }


        /**
         * Pending refresh requests are applied before step, so a change requested by config or by
         * new images shows in this frame. The method then requests another frame only while
         * visible and not ambient, giving continuous animation that otherwise falls back to ticks,
         * visibility changes and mode changes.
         */
        @Override public void onDraw() {
            super.onDraw();
            if (ForceRefresh){
                SLWP2Lib.refreshtex();
                ForceRefresh = false;
            }

            if (ForceBackGround){
                SLWP2Lib.refreshbg();
                ForceBackGround = false;
            }
            if (ForceTexture){
                // Reloads the hand textures after the listener service saved new hours, minutes or
                // seconds images.
                SLWP2Lib.setTexture("rtshader", -9999, false);
                ForceTexture = false;
            }
            SLWP2Lib.step();
            if ((isVisible()) && !isInAmbientMode()) {
                invalidate();
            }
        }

        /**
         * Reads the stored config item, fills in defaults, writes the completed map back so the
         * stored item holds every key, then applies it. Called from onConnected.
         */
        private void updateConfigDataItemAndUiOnStartup() {
            WatchFaceUtil.fetchConfigDataMap(mGoogleApiClient,
                    new WatchFaceUtil.FetchConfigDataMapCallback() {
                        @Override
                        public void onConfigDataMapFetched(DataMap startupConfig) {
                            // If the DataItem hasn't been created yet or some keys are missing,
                            // use the default values.
                            setDefaultValuesForMissingConfigKeys(startupConfig);
                            WatchFaceUtil.putConfigDataItem(mGoogleApiClient, startupConfig);

                            updateUiForConfigDataMap(startupConfig);
                        }
                    }
            );
        }
        /**
         * Only absent keys are filled, so stored choices survive. For example, a map holding only
         * globescale 2.0 keeps 2.0 and gains rotspeed 1.0, bgspeed 1.0, fpos -1, use_background
         * and use_tunnel true, and false for the other four booleans.
         */
        private void setDefaultValuesForMissingConfigKeys(DataMap config) {
            if (!config.containsKey("use_gestures")) {
                config.putBoolean("use_gestures",  false);
            }
            if (!config.containsKey("use_background")) {
                config.putBoolean("use_background", true);
            }
            if (!config.containsKey("use_starfield")) {
                config.putBoolean("use_starfield",false);
            }
            if(!config.containsKey("globescale")) {
                config.putFloat("globescale", 1.4f);
            }
            if(!config.containsKey("rotspeed")) {
                config.putFloat("rotspeed", 1.0f);
            }
            if(!config.containsKey("bgspeed")) {
                config.putFloat("bgspeed", 1.0f);
            }
            if (!config.containsKey("fpos")) {
                config.putInt("fpos", -1);
            }
            if (!config.containsKey("use_tunnel")) {
                config.putBoolean("use_tunnel",true);
            }
            if (!config.containsKey("use_systemtime")) {
                config.putBoolean("use_systemtime",false);
            }
            if (!config.containsKey("use_rtclouds")) {
                config.putBoolean("use_rtclouds",false);
            }
        }

        /**
         * Applies only the keys present, so a partial map changes just those settings; each value
         * is stored statically and most are forwarded to the library. use_rtclouds is never read
         * here. The method always ends by marking a texture refresh and invalidating, even for an
         * empty map.
         */
        private void updateUiForConfigDataMap(final DataMap config) {
            if (config.containsKey("use_gestures")) {
                use_gestures = config.getBoolean("use_gestures");
            }
            // Background and tunnel changes also set ForceBackGround, so the next frame reloads
            // the background.
            if (config.containsKey("use_background")) {
                use_background = config.getBoolean("use_background");
                SLWP2Lib.setprefb("Nobg",use_background);
                ForceBackGround = true;
            }
            if (config.containsKey("use_tunnel")) {
                use_tunnel = config.getBoolean("use_tunnel");
                SLWP2Lib.setprefb("Usetunnel",use_tunnel);
                ForceBackGround = true;
            }
            if (config.containsKey("use_starfield")) {
                use_starfield = config.getBoolean("use_starfield");
                SLWP2Lib.setprefb("Usestarfield",use_starfield);
            }
            if (config.containsKey("use_systemtime")) {
                use_systemtime = config.getBoolean("use_systemtime");
                // The style is set through the static engine reference, which is the engine
                // returned most recently by onCreateEngine.
                myEngine.setWatchFaceStyle(new WatchFaceStyle.Builder(WFService.this)
                        .setCardPeekMode(WatchFaceStyle.PEEK_MODE_VARIABLE)
                        .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                        .setShowSystemUiTime(use_systemtime)
                        .build());
            }
            if (config.containsKey("globescale")) {
                globescale = config.getFloat("globescale");
                SLWP2Lib.setpreff("Globescale", globescale);
            }
            if (config.containsKey("rotspeed")) {
                rotspeed = config.getFloat("rotspeed");
                SLWP2Lib.setpreff("Rotspeed", rotspeed);
            }
            if (config.containsKey("bgspeed")) {
                bgspeed = config.getFloat("bgspeed");
                SLWP2Lib.setpreff("Bgspeed", bgspeed);
            }

            if(config.containsKey("fpos")) {
                fpos = config.getInt("fpos");
                SLWP2Lib.setprefi("Fpos", fpos);
            }
            ForceRefresh = true;
            invalidate();
            Log.i("earth","updated");
        }
        /**
         * The listener is added before the startup fetch, so config changes made after connecting
         * reach onDataChanged.
         */
        @Override
        public void onConnected(Bundle bundle) {
            Wearable.DataApi.addListener(mGoogleApiClient,this);
            updateConfigDataItemAndUiOnStartup();
        }
        @Override
        public void onConnectionSuspended(int i) {
        }

        /**
         * Applies each changed item at the config path in buffer order, one update per event, and
         * ignores deletions. Closing the buffer in finally releases it even if applying a config
         * throws.
         */
        @Override
        public void onDataChanged(DataEventBuffer dataEventBuffer) {
            try {
                for (DataEvent event : dataEventBuffer) {
                    if (event.getType() == DataEvent.TYPE_CHANGED) {
                        DataItem dataItem = event.getDataItem();
                        if (dataItem.getUri().getPath().equals(CONFIG_DATA_ITEM_NAME)) {
                            DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                            DataMap config = dataMapItem.getDataMap();
                            updateUiForConfigDataMap(config);
                        }
                    }
                }
            } finally {
                dataEventBuffer.close();
            }

        }
        /**
         * Failures are only logged and nothing retries the connection, so until a reconnect config
         * can only arrive through refreshconfig.
         */
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            if (Log.isLoggable("Earthwatchface", Log.DEBUG)) {
                Log.d("Earthwatchface", "onConnectionFailed: " + connectionResult);
            }
        }

    }


}
