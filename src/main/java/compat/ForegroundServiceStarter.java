package compat;

import android.content.Context;
import android.content.Intent;

/** Starts a service that must go to the foreground (API 26+). */
public final class ForegroundServiceStarter {

    private ForegroundServiceStarter() {
    }

    public static void startForegroundCompat(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
