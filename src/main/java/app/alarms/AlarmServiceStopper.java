/*
 * Runnable that stops the given alarm service: mode 0 first detaches its foreground notification,
 * which stays shown, and then stops the service, while any other mode only stops it.
 */
package app.alarms;

import android.app.Service;

import com.jalravia.tracker_conductor.AlarmService;

public final class AlarmServiceStopper implements Runnable {

    public final int mode;
    public final AlarmService service;

    public AlarmServiceStopper(AlarmService service, int n) {
        this.mode = n;
        this.service = service;
    }

    @Override
    public final void run() {
        int n = this.mode;
        Service service = this.service;
        switch (n) {
            case 0: {
                n = AlarmService.defaultCode;
                // 2 = STOP_FOREGROUND_DETACH: the notification stays visible
                service.stopForeground(2);
                service.stopSelf();
                return;
            }
            default:
        }
        // Reached for every mode except 0, where the service is stopped without touching its
        // foreground state.
        n = AlarmService.defaultCode;
        service.stopSelf();
    }
}
