package foreground;

import android.app.Activity;

/** Tells whether the activity is in the foreground now: its window has the focus. */
public final class ForegroundCheck {

    public final int mode;
    public final Activity activity;

    public ForegroundCheck(int n, Activity activity) {
        this.mode = n;
        this.activity = activity;
    }

    public Object invoke() {
        return activity.hasWindowFocus();
    }
}
