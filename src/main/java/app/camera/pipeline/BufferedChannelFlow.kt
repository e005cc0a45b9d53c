package app.camera.pipeline

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects [upstream] in a producer coroutine running in [context], through a channel of
 * [capacity] and [onBufferOverflow]; the collector gets its values in order.
 */
class BufferedChannelFlow(
    val upstream: Flow<Any?>,
    val context: CoroutineContext = EmptyCoroutineContext,
    val capacity: Int = Channel.BUFFERED,
    val onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        coroutineScope { CameraCoroutine(collector, this@BufferedChannelFlow, 0).invoke(this) }
    }
}
