// Stand-in for the Flutter host's activity (the Flutter host is not rebuilt): on creation it makes
// the engine and hands it to configureFlutterEngine, as Flutter's activity does.
package host;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import binding.PluginBinding;

public class HostActivity extends Activity {

    /** The fragments the host holds, by tag. */
    public static final class Fragments {
        public final Map<String, HostFragment> byTag = new HashMap<>();

        public Object findByTag(String tag) {
            return byTag.get(tag);
        }
    }

    public HostFragment hostFragment;

    public PluginBinding engine;

    private final Fragments fragments = new Fragments();

    public Fragments fragmentManager() {
        return fragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new PluginBinding();
        configureFlutterEngine(engine);
    }

    public void configureFlutterEngine(PluginBinding flutterEngine) {
    }
}
