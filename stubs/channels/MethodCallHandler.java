// Stand-in for the Flutter engine's method call handler (the Flutter host is not rebuilt).
package channels;

public interface MethodCallHandler {

    void onMethodCall(MethodCall call, Result result) throws Exception;
}
