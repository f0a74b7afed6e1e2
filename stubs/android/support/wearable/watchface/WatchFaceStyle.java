/*
 * Stand-in for the Wear OS watch-face host's WatchFaceStyle (Wearable support library, which no
 * registry here serves). There is no system UI here to read the style, so it keeps only whether
 * the system time shows.
 */
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {
    public static final int PEEK_MODE_VARIABLE = 0;
    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;

    private boolean showSystemUiTime;

    public boolean getShowSystemUiTime() {
        return showSystemUiTime;
    }

    public static class Builder {
        private final WatchFaceStyle style = new WatchFaceStyle();

        public Builder(Service service) {
        }

        public Builder setCardPeekMode(int peekMode) {
            return this;
        }

        public Builder setBackgroundVisibility(int backgroundVisibility) {
            return this;
        }

        public Builder setShowSystemUiTime(boolean showSystemUiTime) {
            style.showSystemUiTime = showSystemUiTime;
            return this;
        }

        public WatchFaceStyle build() {
            return style;
        }
    }
}
