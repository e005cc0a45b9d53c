package app.camera.queue

import app.camera.pipeline.CameraCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Processes the elements sent to [channel] one at a time, in order, in [scope]. The elements
 * waiting are pruned by [prune] each time one arrives. When processing ends, [onUnprocessed] gets
 * the elements that were never processed.
 */
class PruningProcessingQueue(
    scope: CoroutineScope,
    private val prune: (MutableList<Any?>) -> Unit,
    private val onUnprocessed: (List<Any?>) -> Unit,
    private val processor: suspend (Any?) -> Unit
) {
    // An element taken from the channel but never delivered (its receiver was cancelled) comes
    // back to the waiting ones.
    val channel = Channel<Any?>(Channel.UNLIMITED) { pending.add(it) }
    val pending = ArrayDeque<Any?>()

    init {
        scope.launch(start = CoroutineStart.UNDISPATCHED) { CameraCoroutine(this@PruningProcessingQueue, 4).invoke(scope) }
    }

    /** Adds an element that arrived to the waiting ones, then prunes them. */
    fun arrived(element: Any?) {
        pending.add(element)
        prune(pending)
    }

    suspend fun process(element: Any?) = processor(element)

    companion object {
        /** Closes the queue and hands back the elements waiting or still in the channel. */
        fun release(queue: PruningProcessingQueue, failure: Throwable?) {
            queue.channel.close(failure)
            val left = ArrayList<Any?>(queue.pending)
            queue.pending.clear()
            while (true) {
                val next = queue.channel.tryReceive()
                if (!next.isSuccess) break
                left.add(next.getOrThrow())
            }
            queue.onUnprocessed(left)
        }
    }
}
