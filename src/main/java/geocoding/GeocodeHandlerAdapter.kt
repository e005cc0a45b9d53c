/*
 * Turns a Geocoder channel message into a call on the GeocodeChannel method that the index picks.
 * replyResult sends back either the result or the error list for anything thrown.
 */
package geocoding

import channel.ChannelRequest
import geocoder.GeocodeChannel
import messaging.longAt
import messaging.replyResult

/** Answers the [index]-th Geocoder channel with the api method of the same name. */
class GeocodeHandlerAdapter(private val api: GeocodeChannel, private val index: Int) : ChannelRequest.Handler {

    override fun onMessage(message: Any?, reply: ChannelRequest.Reply) = reply.replyResult {
        // The list may be null. Index 5 (isPresent) reads no arguments. Every other branch asserts
        // the list non-null, so a null list there throws NullPointerException, which the caller
        // gets as an error reply.
        val args = message as List<*>?
        when (index) {
            0 -> api.pigeon_defaultConstructor(args!!.longAt(0), args[1])
            1 -> api.getFromLocation(args!![0]!!, args[1] as Double, args[2] as Double, args.longAt(3))
            2 -> api.getFromLocationPreAndroidApi33(args!![0]!!, args[1] as Double, args[2] as Double, args.longAt(3))
            3 -> api.getFromLocationName(args!![0]!!, args[1] as String, args.longAt(2))
            4 -> api.getFromLocationNamePreAndroidApi33(args!![0]!!, args[1] as String, args.longAt(2))
            5 -> api.isPresent()
            else -> throw IllegalArgumentException("No Geocoder channel $index")
        }
    }
}
