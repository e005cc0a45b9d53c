// Stand-in for the Flutter host's fragment (the Flutter host is not rebuilt).
package host;

public class HostFragment {

    public static final class Delegate {
        /** True when the fragment was given an engine that already has its plugins. */
        public boolean engineProvided;
    }

    public final Delegate delegate = new Delegate();
}
