package com.galvivex.earthwatchface;

import android.app.Activity;
import android.os.Bundle;

/**
 * The gestures plane, a translucent screen over the face. WFService starts it while the face is
 * visible with use_gestures on, and hides it when the face is not.
 */
public class GesturesActivity extends Activity {
    private static GesturesActivity shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shown = this;
    }

    /**
     * Finishes the instance that is shown, if there is one.
     */
    public static void hide() {
        if (shown != null) {
            shown.finish();
            shown = null;
        }
    }
}
