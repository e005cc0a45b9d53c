package tracing;

import android.os.Trace;

/** Tracing on API 29 and up. */
public final class TraceSupport {

    private TraceSupport() {
    }

    /** Whether the system is tracing this app now. */
    public static boolean isEnabled() {
        return Trace.isEnabled();
    }
}
