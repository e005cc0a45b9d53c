package app.camera.layout

import kotlinx.coroutines.channels.SendChannel
import java.util.function.Consumer

/** A consumer of values. 2: sends each into [target], a producer's channel. */
class ChannelConsumer(private val caseId: Int, private val target: Any?) : Consumer<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun accept(value: Any?) {
        require(caseId == 2) { "No consumer $caseId" }
        (target as SendChannel<Any?>).trySend(value)
    }
}
