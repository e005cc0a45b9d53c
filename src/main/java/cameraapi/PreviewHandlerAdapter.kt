/*
 * Decodes the argument list of one Preview channel and passes it to the ApiHandler method that the
 * channel's index picks. replyResult wraps the return value, or any exception thrown while
 * decoding or calling, into the reply list.
 */
package cameraapi

import channel.ChannelRequest
import messaging.ApiHandler
import messaging.longAt
import messaging.replyResult

/** Answers the [index]-th Preview channel with the api method of the same name. */
class PreviewHandlerAdapter(private val api: ApiHandler, private val index: Int) : ChannelRequest.Handler {

    override fun onMessage(message: Any?, reply: ChannelRequest.Reply) = reply.replyResult {
        val args = message as List<*>
        when (index) {
            // Numbers go through longAt or Number?.toLong() because the codec can send small
            // values as Int. An absent targetRotation stays null, so [7, null, null] calls the
            // constructor with 7L, null, null.
            0 -> api.pigeon_defaultConstructor(args.longAt(0), args[1], (args[2] as Number?)?.toLong())
            1 -> api.setSurfaceProvider(args[0]!!, args[1]!!)
            2 -> api.releaseSurfaceProvider(args[0]!!)
            3 -> api.getResolutionInfo(args[0]!!)
            4 -> api.setTargetRotation(args[0]!!, args.longAt(1))
            5 -> api.surfaceProducerHandlesCropAndRotation(args[0]!!)
            else -> throw IllegalArgumentException("No Preview channel $index")
        }
    }
}
