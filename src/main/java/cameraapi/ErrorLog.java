package cameraapi;

import android.util.Log;

/** Error log of the camera code. */
public final class ErrorLog {

    private static final String TAG = "Camera";

    private ErrorLog() {
    }

    /** Logs text behind prefix as an error. */
    public static void log(String text, String prefix) {
        Log.e(TAG, prefix + text);
    }
}
