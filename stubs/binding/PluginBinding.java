// Stand-in for the Flutter engine (the Flutter host is not rebuilt): what configureFlutterEngine
// is handed, with the engine's messenger.
package binding;

import messaging.Messenger;

public class PluginBinding {

    public static final class EngineBinding {
        public final Messenger messenger = new Messenger();
    }

    public final EngineBinding engineBinding = new EngineBinding();
}
