// Stand-in for the Flutter engine's method call result (the Flutter host is not rebuilt).
package channels;

/** Answers one method call: a value, an error, or that the method is not implemented. */
public interface Result {

    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
