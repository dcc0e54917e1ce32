/*
 * Keeps app-wide static login state: a loggedin flag that callers set and clear, and the time of
 * the last activitystop call.
 */
package de.alrarix.stimmungstagebuch;

import android.app.Application;

public class LifecycleHandler extends Application {
    private static boolean loggedin;
    private static long loggouttime;

    public static boolean isLoggedin() {
        return loggedin;
    }

    public static void activitychange() {
        loggedin = true;
    }

    public static void activityresumed() {
        loggedin = false;
    }

    public static void activitystop() {
        loggouttime = System.currentTimeMillis();
    }

    /**
     * Acts only when logged out: 12 s after activitystop gives true, 45 s gives false. With no
     * stop recorded the time is 0, so it gives false.
     */
    public static void activityresume() {
        if (!loggedin) {
            long challangetime = System.currentTimeMillis();
            long passedtime = challangetime - loggouttime;
            long passedsecounds = passedtime / 1000;
            loggedin = passedsecounds < 30;
        }
    }
}
