package app.camera.pipeline

import app.camera.backend.QueueActor
import app.camera.queue.PruningProcessingQueue
import app.camera.store.ValueHolder
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.ensureActive

/**
 * Work run as a coroutine's body. 0: sends the upstream of a [BufferedChannelFlow] (target) into
 * its producer. null: processes one element (arg) of a [PruningProcessingQueue] (target).
 * 12: a write actor's consumer, taking its queued messages until none remain.
 */
@Suppress("UNCHECKED_CAST")
class FlowTask(private val target: Any?, private val arg: Any?, private val caseId: Int?) : suspend (Any?) -> Unit {
    override suspend fun invoke(scope: Any?) {
        when (caseId) {
            0 -> {
                val producer = scope as ProducerScope<Any?>
                (target as BufferedChannelFlow).upstream.collect { producer.send(it) }
            }
            null -> (target as PruningProcessingQueue).process(arg)
            12 -> {
                val actor = target as QueueActor
                val remaining = (actor.tracker as ValueHolder).value as AtomicInteger
                val consume = actor.consumer as suspend (Any?) -> Unit
                check(remaining.get() > 0)
                do {
                    (actor.scope as CoroutineScope).ensureActive()
                    consume((actor.queue as Channel<Any?>).receive())
                } while (remaining.decrementAndGet() != 0)
            }
            else -> throw IllegalArgumentException("No task $caseId")
        }
    }
}
