package app.camera.store

import app.camera.pipeline.CameraCoroutine
import app.camera.backend.QueueActor
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** A state of the store's data; a state of a higher version is newer. */
sealed class StoreState(val version: Int)

object UninitializedState : StoreState(-1)

class DataState(val value: Any?, version: Int) : StoreState(version)

class ReadErrorState(val error: Throwable) : StoreState(-1)

/** The store is closed: no data comes any more. */
class FinalState(val error: Throwable) : StoreState(Int.MAX_VALUE)

/** An update: [transform] of the current value, to answer on [ack]; [state] was current when it was sent, [context] is the caller's. */
class UpdateMessage(
    val transform: suspend (Any?) -> Any?,
    val ack: CompletableDeferred<Any?>,
    val state: StoreState,
    val context: CoroutineContext
)

/** The store's current state, as a [flow] that takes only newer states. */
class StateCache {
    private val state = MutableStateFlow<StoreState>(UninitializedState)
    val flow: StateFlow<StoreState> get() = state

    fun currentState() = state.value

    /** Takes [next] unless the state held is data of the same or a later version, or final. */
    fun tryUpdate(next: StoreState): StoreState = state.updateAndGet { cached ->
        when (cached) {
            is DataState -> if (next.version > cached.version) next else cached
            is FinalState -> cached
            else -> next
        }
    }
}

/**
 * Keeps one value, read by [read] when first needed and written by [write] on each update; the
 * updates are applied one at a time by [writeActor] in [scope]. When the scope ends, the store is
 * final and the updates not yet applied fail.
 */
class StoreImpl(
    val scope: CoroutineScope,
    private val read: suspend () -> Any?,
    private val write: suspend (Any?) -> Unit = {}
) {
    val inMemoryCache = StateCache()
    val collectors = AtomicInteger()
    private val readLock = Mutex()
    private val queue = Channel<Any?>(Channel.UNLIMITED)
    val writeActor = QueueActor(queue, ValueHolder(0, AtomicInteger()), scope, ::applyUpdate)

    /** The current value, then each newer one. */
    val data: Flow<Any?> = flow { CameraCoroutine(this@StoreImpl, 5).invoke(this) }

    init {
        scope.coroutineContext[Job]?.invokeOnCompletion { cause ->
            val end = cause ?: CancellationException("The store's scope completed")
            inMemoryCache.tryUpdate(FinalState(end))
            queue.close(cause)
            while (true) {
                val message = queue.tryReceive().getOrNull() ?: break
                (message as UpdateMessage).ack.completeExceptionally(end)
            }
        }
    }

    /** Applies [transform] to the current value and gives the value stored. */
    suspend fun updateData(transform: suspend (Any?) -> Any?): Any? =
        coroutineScope { CameraCoroutine(this@StoreImpl, transform).invoke(this) }

    /** The current state, reading the value first unless the store has it (or is final). */
    suspend fun readState(): StoreState = readLock.withLock {
        val current = inMemoryCache.currentState()
        if (current is DataState || current is FinalState) return current
        val next = try {
            DataState(read(), 0)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            ReadErrorState(e)
        }
        inMemoryCache.tryUpdate(next)
    }

    private suspend fun applyUpdate(message: Any?) {
        val update = message as UpdateMessage
        update.ack.completeWith(runCatching {
            // A read error seen when the update was sent is retried; a later one fails it
            val current = inMemoryCache.currentState()
                .let { if (it is ReadErrorState && it !== update.state) it else readState() }
            when (current) {
                is ReadErrorState -> throw current.error
                is FinalState -> throw current.error
                is UninitializedState -> error("The store has no state")
                is DataState -> {
                    val value = withContext(update.context) { update.transform(current.value) }
                    write(value)
                    inMemoryCache.tryUpdate(DataState(value, current.version + 1))
                    value
                }
            }
        })
    }
}

/** A step of a store's work. 0: a collector starts. 2: the current state, read if needed. */
class StoreStep(private val store: StoreImpl, owner: Any?, private val caseId: Int) : suspend (Any?) -> Any? {
    override suspend fun invoke(value: Any?): Any? = when (caseId) {
        0 -> store.collectors.incrementAndGet()
        2 -> store.readState()
        else -> throw IllegalArgumentException("No store step $caseId")
    }
}

/** A collector of the store's data finished. */
class CompletionStep(private val store: StoreImpl, owner: Any?) : suspend (Any?) -> Any? {
    override suspend fun invoke(cause: Any?): Any? = store.collectors.decrementAndGet()
}
