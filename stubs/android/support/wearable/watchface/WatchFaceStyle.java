/*
 * Stand-in for the Wear OS watch-face host's WatchFaceStyle (Wearable support library, which no
 * registry here serves). There is no system UI here to read the style, so the builder keeps none
 * of its settings.
 */
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {
    public static final int PEEK_MODE_VARIABLE = 0;
    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;

    public static class Builder {
        public Builder(Service service) {
        }

        public Builder setCardPeekMode(int peekMode) {
            return this;
        }

        public Builder setBackgroundVisibility(int backgroundVisibility) {
            return this;
        }

        public Builder setShowSystemUiTime(boolean showSystemUiTime) {
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle();
        }
    }
}
