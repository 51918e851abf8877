/*
 * Enum singleton holding app-wide URL constants and flags. checkIfDebug sets the static
 * DEBUG_DEVICE to true when Build.SERIAL equals one of the listed serials, or "unknown" before
 * Android 8, from which every device reports that to apps. Nothing shown ever sets it back to
 * false.
 */
package ru.dravotro.share;

import android.os.Build;

public enum DataClass {
   INSTANCE;

    public static final String URL_PREFIX = "https://";
    public static final String ROUTE_API_URL = "https://maps.googleapis.com";

    private static final String EMULATOR = "unknown";
    public static final String SERIAL_1 = "4d00ef11725b5025";
    public static final String SERIAL_2 = "FA5AHYS01284";
    public static final String SERIAL_3 = "SH24RW119460";
    public static final String SERIAL_4 = "41004982e41c9131";

    public static boolean DEBUG_DEVICE = false;

    public String EMAIL_UPDATED;

    public static final boolean TRACK_ENABLED = false;

    public boolean TEST = true;

    public static boolean debugBuildType() {
        // True only for the build type named exactly "debug".
        return BuildConfig.BUILD_TYPE.equals("debug");
    }


    public void checkIfDebug() {
        // The result is only stored in the static flag; the instance state is left unchanged.
        if (Build.SERIAL.equals(SERIAL_1) || Build.SERIAL.equals(SERIAL_2) || Build.SERIAL.equals(SERIAL_3)|| Build.SERIAL.equals(SERIAL_4) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.SERIAL.equals(EMULATOR)))
            DEBUG_DEVICE = true;
    }
}
