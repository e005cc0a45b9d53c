/*
 * Plays an alarm as a foreground service. Each start builds the notification through
 * NotificationFactory and enters the foreground; the first start also takes a timed partial wake
 * lock, raises a low alarm volume, plays the alarm tone and vibrates. Alarms whose "kind" extra is
 * "leave" use notification id 4712, sound and vibrate once, and get an AlarmServiceStopper posted
 * after 12 seconds; others use 4711, loop, and get one after 10 minutes. An intent with action
 * misrutas.alarm.STOP cancels both notifications and stops the service, and onDestroy undoes what
 * the first start set up.
 */
package com.jalravia.tracker_conductor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;

import compat.ForegroundServiceCompat;

import notifications.NotificationFactory;

import app.alarms.AlarmServiceStopper;

public final class AlarmService extends Service {

    /**
     * Null when nothing is playing or playback setup failed; onDestroy stops and releases it only
     * when non-null.
     */
    public MediaPlayer player;

    public Vibrator vibrator;

    /**
     * Non-null once the first start has run, and also the flag that keeps later starts from
     * repeating the sound, vibration and volume setup.
     */
    public PowerManager.WakeLock wakeLock;

    /**
     * Alarm-stream volume from before this service raised it, or null if it was left alone or
     * raising it failed; onDestroy restores it only when set.
     */
    public Integer savedAlarmVolume;

    /**
     * Main-thread handler that holds the pending AlarmServiceStopper; clearing all its callbacks
     * is how a restart or destroy cancels it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Notification id for every alarm kind except "leave", which uses 4712.
     */
    public static final int defaultCode = 4711;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both ids are cancelled because the stop request does not say which kind of alarm is
        // showing.
        if (intent != null && "misrutas.alarm.STOP".equals(intent.getAction())) {
            getSystemService(NotificationManager.class).cancel(defaultCode);

            getSystemService(NotificationManager.class).cancel(4712);

            stopSelf();
            return START_NOT_STICKY;
        }

        String kind = intent == null ? null : intent.getStringExtra("kind");
        boolean isLeave = "leave".equals(kind);
        int notifId = isLeave ? 4712 : defaultCode;
        // A null intent is replaced with an empty one, so NotificationFactory always receives an
        // Intent.
        Notification n = NotificationFactory.build(
                this,
                intent == null ? new Intent() : intent
        );

        // En Q+ el paso a primer plano va por el helper de compatibilidad.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundServiceCompat.startForeground(this, notifId, n);
        } else {
            startForeground(notifId, n);
        }

        // Only the first start of a running service sets up sound and vibration; repeated starts
        // just refresh the notification and the stop timer.
        if (wakeLock == null) {
            PowerManager pm = getSystemService(PowerManager.class);

            wakeLock = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "misrutas:alarma"
            );

            // The 11-minute timeout is one minute longer than the 10-minute stop delay, so the
            // lock lapses on its own if onDestroy never releases it.
            wakeLock.acquire(11 * 60 * 1000L);

            AudioManager am = getSystemService(AudioManager.class);

            int max = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);

            int cur = am.getStreamVolume(AudioManager.STREAM_ALARM);

            // Volume is raised only when below 60% of max. With max 7 and current 3, 3 < 4.2, so 3
            // is saved and the target is max(1, (int) 5.6) = 5; the floor of 1 keeps a small max
            // from giving 0.
            if (cur < max * 0.6) {
                savedAlarmVolume = cur;

                int target = Math.max(1, (int) (max * 0.8));

                try {
                    am.setStreamVolume(AudioManager.STREAM_ALARM, target, 0);
                } catch (Exception ignored) {
                    // Nothing was changed, so onDestroy must not restore anything.
                    savedAlarmVolume = null;
                }
            }

            Uri tone = RingtoneManager.getActualDefaultRingtoneUri(
                    this,
                    RingtoneManager.TYPE_ALARM
            );
            // Falls back to the system alarm default, then to the ringtone default, when no alarm
            // tone is set.
            if (tone == null) tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (tone == null) tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

            try {
                player = new MediaPlayer();

                player.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build());

                player.setDataSource(this, tone);

                // A "leave" alarm plays the tone once; other alarms repeat it until the service
                // stops.
                player.setLooping(!isLeave);

                player.prepare();

                player.start();

            } catch (Exception ignored) {
                // If playback fails, only vibration is left; the broken player is released here,
                // and null keeps onDestroy away from it.
                if (player != null) player.release();
                player = null;
            }

            vibrator = getSystemService(Vibrator.class);

            if (vibrator != null) {
                // Starts at once, vibrates for 800 ms and pauses for 600 ms; repeat index 0 loops
                // the whole pattern, and -1 plays it once for "leave".
                long[] pattern = new long[]{0, 800, 600};

                int repeat = isLeave ? -1 : 0;

                vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeat));
            }
        }

        // Drops any stopper from an earlier start, so only the newest alarm's delay counts.
        handler.removeCallbacksAndMessages(null);

        if (isLeave) {
            handler.postDelayed(new AlarmServiceStopper(this, 0), 12 * 1000L);
        } else {
            handler.postDelayed(new AlarmServiceStopper(this, 1), 10 * 60 * 1000L);
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removes the pending stopper first, so it cannot run against a destroyed service.
        handler.removeCallbacksAndMessages(null);

        if (player != null) {
            try {
                player.stop();
            } catch (Exception ignored) {
            }

            player.release();
        }

        player = null;

        if (vibrator != null) {
            vibrator.cancel();
        }

        if (savedAlarmVolume != null) {
            try {
                AudioManager am = getSystemService(AudioManager.class);

                am.setStreamVolume(AudioManager.STREAM_ALARM, savedAlarmVolume, 0);

            } catch (Exception ignored) {
            }
        }

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        super.onDestroy();
    }

}
