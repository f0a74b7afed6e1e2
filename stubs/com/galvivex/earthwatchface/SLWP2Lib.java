/*
 * Stand-in for the native GL renderer SLWP2Lib, which is not part of this source. It draws
 * nothing: it keeps what the face hands it, so that a run can read it.
 */
package com.galvivex.earthwatchface;

import java.util.HashMap;
import java.util.Map;

public class SLWP2Lib {
    public static String apkPath;
    public static String assetsDir;
    public static String masterDir;
    public static int initWidth, initHeight;
    public static int viewportWidth, viewportHeight;
    /** Preferences by name: Float, Boolean or Integer. */
    public static final Map<String, Object> prefs = new HashMap<>();
    public static int steps, texRefreshes, bgRefreshes, textureSets;
    /** The last setTexture call as "name id flag". */
    public static String lastTexture;

    public static void initAPKpath(String path) {
        apkPath = path;
    }

    public static void extractassets(String dir) {
        assetsDir = dir;
    }

    public static void masterinit(String dir) {
        masterDir = dir;
    }

    public static void init(int width, int height) {
        initWidth = width;
        initHeight = height;
    }

    public static void setViewport(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
    }

    public static void setpreff(String name, float value) {
        prefs.put(name, value);
    }

    public static void setprefb(String name, boolean value) {
        prefs.put(name, value);
    }

    public static void setprefi(String name, int value) {
        prefs.put(name, value);
    }

    public static void refreshtex() {
        texRefreshes++;
    }

    public static void refreshbg() {
        bgRefreshes++;
    }

    public static void setTexture(String name, int id, boolean flag) {
        textureSets++;
        lastTexture = name + " " + id + " " + flag;
    }

    public static void step() {
        steps++;
    }
}
