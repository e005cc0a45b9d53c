// Stand-in for the Flutter engine's basic message channel (the Flutter host is not rebuilt):
// messages on one named channel of the messenger, encoded by the given codec.
package channel;

import messaging.MessageChannel;
import messaging.MessageCodec;

public class ChannelRequest {

    /** Answers one decoded message through reply. */
    public interface Handler {
        void onMessage(Object message, Reply reply);
    }

    public interface Reply {
        void reply(Object reply);
    }

    public final MessageChannel messenger;

    public final String name;

    public final MessageCodec codec;

    public ChannelRequest(MessageChannel messenger, String name, MessageCodec codec, Object taskQueue,
                          int flags, boolean unused) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** Registers handler on the messenger for this channel, or clears the channel for null. */
    public void setHandler(Handler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) ->
                handler.onMessage(codec.decodeMessage(message),
                        value -> reply.reply(codec.encodeMessage(value))));
    }
}
