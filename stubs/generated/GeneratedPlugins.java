// Stand-in for the Flutter tool's generated plugin registrant (the Flutter host is not rebuilt).
package generated;

import binding.PluginBinding;

public final class GeneratedPlugins {

    /** Registers the app's Flutter plugins with the engine; this project has none to list. */
    public static void register(PluginBinding engine) {
    }
}
