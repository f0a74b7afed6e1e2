/*
 * Stand-in for the Wear OS watch-face host's Gles2WatchFaceService (Wearable support library,
 * which no registry here serves). It makes no EGL context or surface: it calls the engine's
 * callbacks in the order the host does and draws frames on the main looper.
 */
package android.support.wearable.watchface;

import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public abstract class Gles2WatchFaceService extends WallpaperService {
    /** One frame at 60 frames a second. */
    private static final long FRAME_MILLIS = 16;

    @Override
    public abstract Engine onCreateEngine();

    public class Engine extends WallpaperService.Engine {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable drawFrame = this::onDraw;
        private boolean visible;
        private boolean ambient;
        private WatchFaceStyle watchFaceStyle;

        /** The GL context is made here, so onGlContextCreated comes before any surface. */
        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            onGlContextCreated();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            onGlSurfaceCreated(width, height);
        }

        public void onGlContextCreated() {
        }

        public void onGlSurfaceCreated(int width, int height) {
        }

        public void onTimeTick() {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            ambient = inAmbientMode;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            this.visible = visible;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        public boolean isInAmbientMode() {
            return ambient;
        }

        public void onDraw() {
        }

        /** Schedules one onDraw a frame from now; further calls before it runs add none. */
        public void invalidate() {
            if (!handler.hasCallbacks(drawFrame)) {
                handler.postDelayed(drawFrame, FRAME_MILLIS);
            }
        }

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            this.watchFaceStyle = watchFaceStyle;
        }

        public WatchFaceStyle getWatchFaceStyle() {
            return watchFaceStyle;
        }
    }
}
