/*
 * Drives WFService's engine through the host callbacks and checks what it hands the renderer, as
 * recorded in SLWP2Lib's static fields, and what it stores in the data layer. startFace runs the
 * host's start order, and frames advances the main looper so that draws the engine has scheduled
 * can run. Config reaches the face in two ways: as data items put through the phone client, whose
 * listeners run before put returns, or as messages given straight to
 * WatchFaceConfigListenerService. SLWP2Lib's counters are static and survive between tests, so the
 * checks compare them against values read earlier in the same test.
 */
package com.galvivex.earthwatchface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.support.wearable.watchface.Gles2WatchFaceService;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Drives the face as the Wear host does; the phone's part is a second client of the same data
 * layer.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchFaceTest {
    /**
     * This must equal WatchFaceUtil's path, or the phone's items would not be the config that the
     * face reads.
     */
    private static final String CONFIG_PATH = "/watch_face_config/Earth";

    private Application app;
    private GoogleApiClient phone;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The client is built on the same application, so the in-process data layer gives it the
        // face's own node, and its puts land where the face reads.
        phone = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        phone.connect();
        // Only prefs are cleared here, so counters from earlier tests carry over.
        SLWP2Lib.prefs.clear();
    }

    /** The host creates the service and its engine, the GL context and surface, then shows it. */
    private Gles2WatchFaceService.Engine startFace() {
        WFService service = Robolectric.buildService(WFService.class).create().get();
        Gles2WatchFaceService.Engine engine = service.onCreateEngine();
        // The order matters: onCreate makes the GL context, then a 390 by 450 surface arrives,
        // then visibility starts the frames.
        engine.onCreate(null);
        engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 390, 450);
        engine.onVisibilityChanged(true);
        return engine;
    }

    private static void frames(int count) {
        // Each frame is 16 ms, the stub host's frame delay, so frames(3) idles 48 ms and lets up
        // to three chained draws run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L * count));
    }

    private void put(PutDataMapRequest request) {
        Wearable.DataApi.putDataItem(phone, request.asPutDataRequest());
    }

    private static PutDataMapRequest config(String key, Object value) {
        PutDataMapRequest request = PutDataMapRequest.create(CONFIG_PATH);
        // Any value that is not a Float is cast to Boolean, so other types throw
        // ClassCastException.
        if (value instanceof Float) {
            request.getDataMap().putFloat(key, (Float) value);
        } else {
            request.getDataMap().putBoolean(key, (Boolean) value);
        }
        return request;
    }

    private DataMap storedConfig() {
        DataMap[] fetched = new DataMap[1];
        // The data layer used here completes results at once, so fetched[0] is already set when
        // this returns.
        WatchFaceUtil.fetchConfigDataMap(phone, config -> fetched[0] = config);
        return fetched[0];
    }

    private static MessageEvent message(PutDataMapRequest request) {
        return new MessageEvent() {
            @Override
            public String getPath() {
                return CONFIG_PATH;
            }

            @Override
            public byte[] getData() {
                return request.getDataMap().toByteArray();
            }
        };
    }

    @Test
    public void start() {
        startFace();
        frames(1);
        String filesDir = app.getFilesDir().getAbsolutePath();
        // The face is expected to pass the APK path, the files dir twice, and the surface size to
        // both init and the viewport.
        assertEquals(app.getApplicationInfo().sourceDir, SLWP2Lib.apkPath);
        assertEquals(filesDir, SLWP2Lib.assetsDir);
        assertEquals(filesDir, SLWP2Lib.masterDir);
        assertEquals(390, SLWP2Lib.initWidth);
        assertEquals(450, SLWP2Lib.initHeight);
        assertEquals(390, SLWP2Lib.viewportWidth);
        assertEquals(450, SLWP2Lib.viewportHeight);
    }

    @Test
    public void framesStepWhileVisibleAndConsumeOneShotFlags() {
        Gles2WatchFaceService.Engine engine = startFace();
        // Baselines are read before any frame, so the first frame's step and the startup texture
        // refresh both count.
        int steps = SLWP2Lib.steps;
        int texRefreshes = SLWP2Lib.texRefreshes;
        frames(1);
        assertEquals(steps + 1, SLWP2Lib.steps);
        assertEquals("startup settings refresh textures once", texRefreshes + 1, SLWP2Lib.texRefreshes);

        int bgRefreshes = SLWP2Lib.bgRefreshes;
        int textureSets = SLWP2Lib.textureSets;
        // Both flags are one-shot. The next frame must act on each once, and the frame after must
        // not act again, which shows that the flags were cleared.
        WFService.ForceBackGround = true;
        WFService.ForceTexture = true;
        frames(1);
        assertEquals(bgRefreshes + 1, SLWP2Lib.bgRefreshes);
        assertEquals(textureSets + 1, SLWP2Lib.textureSets);
        assertEquals("rtshader -9999 false", SLWP2Lib.lastTexture);
        frames(1);
        // This is three steps for three frames.
        assertEquals(steps + 3, SLWP2Lib.steps);
        assertEquals(texRefreshes + 1, SLWP2Lib.texRefreshes);
        assertEquals(bgRefreshes + 1, SLWP2Lib.bgRefreshes);
        assertEquals(textureSets + 1, SLWP2Lib.textureSets);

        engine.onVisibilityChanged(false);
        // One frame lets any draw already pending run out before the baseline is read.
        frames(1);
        int stopped = SLWP2Lib.steps;
        frames(3);
        assertEquals(stopped, SLWP2Lib.steps);
    }

    @Test
    public void ambientHidesGlobeAndStarsAndDrawsOnTimeTicks() {
        PutDataMapRequest config = config("globescale", 2f);
        config.getDataMap().putBoolean("use_starfield", true);
        config.getDataMap().putBoolean("use_systemtime", true);
        // The config is put before the face starts, so the startup read picks it up.
        put(config);
        Gles2WatchFaceService.Engine engine = startFace();

        engine.onAmbientModeChanged(true);
        // Ambient mode is expected to push 0 and false at once, with no frame needed.
        assertEquals(0f, SLWP2Lib.prefs.get("Globescale"));
        assertEquals(false, SLWP2Lib.prefs.get("Usestarfield"));
        // Draws still pending from interactive mode are drained before the baseline.
        frames(3);
        int steps = SLWP2Lib.steps;
        frames(3);
        assertEquals("no frames of its own in ambient", steps, SLWP2Lib.steps);
        // Each time tick is expected to draw exactly one frame.
        engine.onTimeTick();
        frames(3);
        assertEquals(steps + 1, SLWP2Lib.steps);

        engine.onAmbientModeChanged(false);
        // Leaving ambient mode restores the stored values 2 and true, and use_systemtime true must
        // show the system time.
        assertEquals(2f, SLWP2Lib.prefs.get("Globescale"));
        assertEquals(true, SLWP2Lib.prefs.get("Usestarfield"));
        assertTrue(engine.getWatchFaceStyle().getShowSystemUiTime());
    }

    @Test
    public void startupFillsMissingKeysAndAppliesTheConfig() {
        // Only globescale is stored before start.
        put(config("globescale", 2f));
        startFace();

        DataMap stored = storedConfig();
        for (String key : new String[] {"use_gestures", "use_background", "use_starfield",
                "globescale", "rotspeed", "bgspeed", "fpos", "use_tunnel", "use_systemtime",
                "use_rtclouds"}) {
            assertTrue(key, stored.containsKey(key));
        }
        // The stored 2 survives while the missing rotspeed is filled with 1. Fpos -1 and Usetunnel
        // true come from defaults the face applies at startup.
        assertEquals(2f, stored.getFloat("globescale"), 0f);
        assertEquals(1f, stored.getFloat("rotspeed"), 0f);
        assertEquals(2f, SLWP2Lib.prefs.get("Globescale"));
        assertEquals(-1, SLWP2Lib.prefs.get("Fpos"));
        assertEquals(true, SLWP2Lib.prefs.get("Usetunnel"));
    }

    @Test
    public void configItemFromThePhoneIsAppliedAndOtherPathsAreNot() {
        startFace();
        put(config("rotspeed", 3f));
        // The put reaches the face's listener before it returns, so no frame is needed.
        assertEquals(3f, SLWP2Lib.prefs.get("Rotspeed"));

        PutDataMapRequest other = PutDataMapRequest.create("/other");
        other.getDataMap().putFloat("rotspeed", 5f);
        put(other);
        // An item under another path is ignored, and Rotspeed stays 3.
        assertEquals(3f, SLWP2Lib.prefs.get("Rotspeed"));
    }

    @Test
    public void configMessageIsStoredOverTheItemAndApplied() throws Exception {
        Field myEngine = WFService.class.getDeclaredField("myEngine");
        myEngine.setAccessible(true);
        // The static field is set with a null receiver, which leaves the listener with no engine,
        // as when no face is running.
        myEngine.set(null, null);
        WatchFaceConfigListenerService listener =
                Robolectric.buildService(WatchFaceConfigListenerService.class).create().get();
        listener.onMessageReceived(message(config("bgspeed", 4f)));
        assertEquals(4f, storedConfig().getFloat("bgspeed"), 0f);
        // With no engine, the message is only stored and nothing reaches the renderer.
        assertNull("no engine to apply it to", SLWP2Lib.prefs.get("Bgspeed"));

        startFace();
        listener.onMessageReceived(message(config("rotspeed", 3f)));
        DataMap stored = storedConfig();
        assertEquals(3f, stored.getFloat("rotspeed"), 0f);
        // The second message merges rather than replaces, so the stored bgspeed 4 survives.
        assertEquals(4f, stored.getFloat("bgspeed"), 0f);
        assertEquals(3f, SLWP2Lib.prefs.get("Rotspeed"));
    }

    @Test
    public void imagesAreSavedAndReloadedOnTheNextFrame() throws Exception {
        startFace();
        frames(1);
        WatchFaceConfigListenerService listener =
                Robolectric.buildService(WatchFaceConfigListenerService.class).create().get();
        // Without this, no phone put would reach the listener service.
        Wearable.DataApi.addListener(phone, listener::onDataChanged);
        String[][] images = {{"/background", "backgroundimage", "background.png"},
                {"/hours", "hours", "hours.png"}, {"/minutes", "minutes", "minutes.png"},
                {"/seconds", "seconds", "seconds.png"}};
        for (int i = 0; i < images.length; i++) {
            byte[] bytes = new byte[3000 + i];
            // Each image has its own length and a marker byte at index 2999, so saving one under
            // another's name fails the byte comparison.
            bytes[2999] = (byte) (i + 1);
            PutDataMapRequest image = PutDataMapRequest.create(images[i][0]);
            image.getDataMap().putAsset(images[i][1], Asset.createFromBytes(bytes));
            put(image);
            File saved = new File(app.getFilesDir(), images[i][2]);
            // The file is checked right after put, which relies on the listener saving it before
            // put returns.
            assertArrayEquals(images[i][2], bytes, Files.readAllBytes(saved.toPath()));
        }
        int bgRefreshes = SLWP2Lib.bgRefreshes;
        int textureSets = SLWP2Lib.textureSets;
        frames(1);
        // Four images together give one background refresh and one texture set on the next frame.
        assertEquals(bgRefreshes + 1, SLWP2Lib.bgRefreshes);
        assertEquals(textureSets + 1, SLWP2Lib.textureSets);

        assertThrows(IllegalArgumentException.class,
                () -> put(PutDataMapRequest.create("/hours")));
    }

    @Test
    public void gesturesPlaneFollowsVisibility() {
        put(config("use_gestures", true));
        Gles2WatchFaceService.Engine engine = startFace();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GesturesActivity.class.getName(), started.getComponent().getClassName());
        // The activity is started from a service, hence the need for FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Building the activity runs its onCreate, which records it as shown so that hiding can
        // finish it.
        GesturesActivity shown = Robolectric.buildActivity(GesturesActivity.class, started).setup().get();
        engine.onVisibilityChanged(false);
        assertTrue(shown.isFinishing());

        put(config("use_gestures", false));
        engine.onVisibilityChanged(true);
        // With use_gestures false, becoming visible starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
