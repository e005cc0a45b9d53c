package app.camera.flow

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.callbackFlow

/**
 * A flow of what callbacks send into its producer; [block] registers them and, in awaitClose,
 * unregisters them when collection stops.
 */
class CallbackChannelFlow(block: suspend ProducerScope<Any?>.() -> Unit) : Flow<Any?> by callbackFlow(block)

/**
 * Turns a subscription count into sharing commands as [started] would: START while there are
 * subscribers; once there are none, the stop commands [started] gives, at the times it gives them.
 */
class SubscriptionCommands(private val started: SharingStarted, owner: Any?) : suspend (FlowCollector<SharingCommand>, Int) -> Unit {
    override suspend fun invoke(collector: FlowCollector<SharingCommand>, count: Int) {
        if (count > 0) return collector.emit(SharingCommand.START)
        // The strategy sees its one subscriber leave and tells what follows
        val counts = MutableStateFlow(1)
        started.command(counts).collect {
            if (it == SharingCommand.START) counts.value = 0 else collector.emit(it)
        }
    }
}
