package messaging

import android.util.Log
import channel.ChannelRequest

/** Replies what [call] returns as the list [result], or the error list when it throws. */
fun ChannelRequest.Reply.replyResult(call: () -> Any?) {
    val wrapped = try {
        listOf(call().takeUnless { it is Unit })
    } catch (e: Throwable) {
        errorReply(e)
    }
    reply(wrapped)
}

/** The reply for a failed call: [code, message, details]. */
fun errorReply(e: Throwable): List<Any?> =
    listOf(e.javaClass.simpleName, e.toString(), "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}")

/** A Long argument; the codec sends small numbers as Int. */
fun List<*>.longAt(index: Int): Long = (this[index] as Number).toLong()
