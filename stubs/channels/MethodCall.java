// Stand-in for the Flutter engine's method call (the Flutter host is not rebuilt).
package channels;

import java.util.Map;

/** A method name and its arguments, as Dart sent them. */
public final class MethodCall {

    public final String method;

    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument under key, when the arguments are a map; null otherwise. */
    public Object argument(String key) {
        return arguments instanceof Map ? ((Map<?, ?>) arguments).get(key) : null;
    }
}
