/*
 * Routes one AspectRatioStrategy channel message to the AspectRatioApi call picked by a fixed
 * index. The value of the when becomes the result of the replyResult block: Unit for the
 * constructor calls, or the getter's return value.
 */
package cameraapi

import channel.ChannelRequest
import messaging.longAt
import messaging.replyResult

/** Answers the [index]-th AspectRatioStrategy channel with the api method of the same name. */
class AspectRatioHandlerAdapter(private val api: AspectRatioApi, private val index: Int) : ChannelRequest.Handler {

    override fun onMessage(message: Any?, reply: ChannelRequest.Reply) = reply.replyResult {
        // The message must be a list; anything else throws ClassCastException inside the
        // replyResult block.
        val args = message as List<*>
        when (index) {
            // Indexes 0 to 2 read the identifier at position 0. Index 0 also needs non-null values
            // at positions 1 and 2, and a null there throws NullPointerException.
            0 -> api.pigeon_defaultConstructor(args.longAt(0), args[1]!!, args[2]!!)
            1 -> api.ratio_16_9FallbackAutoStrategy(args.longAt(0))
            2 -> api.ratio_4_3FallbackAutoStrategy(args.longAt(0))
            3 -> api.getFallbackRule(args[0]!!)
            4 -> api.getPreferredAspectRatio(args[0]!!)
            else -> throw IllegalArgumentException("No AspectRatioStrategy channel $index")
        }
    }
}
