package geocoding

import channel.ChannelRequest
import messaging.errorReply

/**
 * Answers a Geocoder channel whose call needs API 33 on an older version: it replies an error
 * without calling the api. [method] 3 is getFromLocation, 4 getFromLocationName.
 */
class ReplyCallbackAdapter(private val method: Int) : ChannelRequest.Handler {

    override fun onMessage(message: Any?, reply: ChannelRequest.Reply) {
        val name = if (method == 3) "getFromLocation" else "getFromLocationName"
        reply.reply(errorReply(UnsupportedOperationException(
            "Call references Geocoder.$name, which requires api version 33.")))
    }
}
