// Stand-in for the Flutter engine's method channel (the Flutter host is not rebuilt). Calls and
// replies travel through the messenger encoded by the standard codec: a call is the method name and
// its arguments; a reply is 0 and the value, or 1 and the error's code, message and details; an
// empty reply means not implemented.
package channels;

import java.nio.ByteBuffer;

import messaging.ExposedByteArrayOutputStream;
import messaging.StandardMessageCodec;
import messaging.Messenger;

public class ChannelHost {

    public static final StandardMessageCodec CODEC = new StandardMessageCodec();

    public final Messenger messenger;

    public final String name;

    public ChannelHost(Messenger messenger, String name, int flags) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets, or clears with null, the handler for the calls Dart makes on this channel. */
    public void setHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call = decodeCall(message);
            try {
                handler.onMethodCall(call, new Result() {
                    @Override
                    public void success(Object result) {
                        reply.reply(encodeSuccess(result));
                    }

                    @Override
                    public void error(String code, String errorMessage, Object details) {
                        reply.reply(encodeError(code, errorMessage, details));
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply(null);
                    }
                });
            } catch (Exception e) {
                reply.reply(encodeError("error", e.getMessage(), null));
            }
        });
    }

    /** Calls method on the Dart side; result, when given, gets Dart's answer. */
    public void invoke(String method, Object arguments, Result result) {
        messenger.send(name, encodeCall(method, arguments), reply -> {
            if (result != null) {
                decodeEnvelope(reply, result);
            }
        });
    }

    public static ByteBuffer encodeCall(String method, Object arguments) {
        ExposedByteArrayOutputStream out = new ExposedByteArrayOutputStream();
        CODEC.writeValue(out, method);
        CODEC.writeValue(out, arguments);
        return wrap(out);
    }

    public static MethodCall decodeCall(ByteBuffer message) {
        return new MethodCall((String) CODEC.readValue(message), CODEC.readValue(message));
    }

    public static ByteBuffer encodeSuccess(Object value) {
        ExposedByteArrayOutputStream out = new ExposedByteArrayOutputStream();
        out.write(0);
        CODEC.writeValue(out, value);
        return wrap(out);
    }

    public static ByteBuffer encodeError(String code, String message, Object details) {
        ExposedByteArrayOutputStream out = new ExposedByteArrayOutputStream();
        out.write(1);
        CODEC.writeValue(out, code);
        CODEC.writeValue(out, message);
        CODEC.writeValue(out, details);
        return wrap(out);
    }

    /** Hands an encoded reply to result: its value, its error, or notImplemented when empty. */
    public static void decodeEnvelope(ByteBuffer reply, Result result) {
        if (reply == null || !reply.hasRemaining()) {
            result.notImplemented();
        } else if (reply.get() == 0) {
            result.success(CODEC.readValue(reply));
        } else {
            result.error((String) CODEC.readValue(reply), (String) CODEC.readValue(reply), CODEC.readValue(reply));
        }
    }

    private static ByteBuffer wrap(ExposedByteArrayOutputStream out) {
        return ByteBuffer.wrap(out.toByteArray());
    }
}
