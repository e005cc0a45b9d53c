/*
 * Tests four helpers. A channel-backed buffered flow, and a queue that prunes channel items,
 * processes them one at a time and hands back what is left when its scope ends. CameraCoroutine
 * sending to a channel, and CameraCoroutine sharing a flow into a MutableSharedFlow under each
 * SharingStarted strategy. settle is also used by the other test files of this package to let
 * launched coroutines run.
 */
package app.camera.pipeline

import app.camera.queue.PruningProcessingQueue
import java.io.IOException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Yields twenty times so that coroutines on the same runBlocking event loop run up to their next
 * suspension. This is a fixed count, not a wait for a condition.
 */
suspend fun settle() = repeat(20) { yield() }

@RunWith(RobolectricTestRunner::class)
class CameraCoroutineFlowsTest {
    /**
     * A cold flow of 0 to 4 that restarts on each collection.
     */
    private val upstream = flow { repeat(5) { emit(it) } }

    @Test
    fun bufferedFlowEmitsInOrderThroughItsChannel() = runBlocking {
        // A capacity of -3 still delivers all five values in order.
        assertEquals(listOf(0, 1, 2, 3, 4), BufferedChannelFlow(upstream, capacity = -3).toList())
        // One slot dropping the oldest: the producer outruns the collector
        assertEquals(listOf(0, 4), BufferedChannelFlow(upstream, capacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST).toList())
        // The upstream exception reaches the collector after the value already emitted.
        val failing = BufferedChannelFlow(flow { emit(1); throw IOException("broken") })
        assertThrows(IOException::class.java) { runBlocking { failing.toList() } }
        // Makes the runBlocking block, and so the test method, return Unit instead of the
        // assertThrows result.
        Unit
    }

    @Test
    fun queuePrunesProcessesInOrderAndReleasesTheRest() = runBlocking {
        val processed = mutableListOf<Any?>()
        val left = CompletableDeferred<List<Any?>>()
        val gate = CompletableDeferred<Unit>()
        val scope = CoroutineScope(coroutineContext + Job())
        // The pruner drops from the front until two items remain. The release callback gets
        // whatever is still waiting when the scope ends. Processing item 1 waits on gate, and item
        // 4 never finishes.
        val queue = PruningProcessingQueue(scope, { while (it.size > 2) it.removeAt(0) }, { left.complete(it) }) {
            processed += it
            if (it == 1) gate.await()
            if (it == 4) awaitCancellation()
        }
        // Item 1 is taken and blocks, so 2 to 5 pile up and are pruned down to 4 and 5.
        queue.channel.send(1)
        settle()
        for (i in 2..5) queue.channel.send(i)
        settle()
        // Opening the gate lets 4 be processed, where it suspends for good and leaves 5 waiting.
        gate.complete(Unit)
        settle()
        queue.channel.send(6) // taken by the loop just as the scope is cancelled
        scope.cancel()
        // Only 1 and 4 were processed; 5 and the late 6 are handed back on cancellation.
        assertEquals(listOf(5, 6), left.await())
        assertEquals(listOf(1, 4), processed)

        val failure = CompletableDeferred<Throwable>()
        val failed = CompletableDeferred<List<Any?>>()
        val failingScope = CoroutineScope(coroutineContext + SupervisorJob() + CoroutineExceptionHandler { _, e -> failure.complete(e) })
        // Processing throws on item 1. Item 2, still queued, goes to the release callback, the
        // channel closes with the IOException, and the supervisor scope's handler receives the
        // error.
        val failing = PruningProcessingQueue(failingScope, {}, { failed.complete(it) }) { throw IOException("bad $it") }
        failing.channel.send(1)
        failing.channel.send(2)
        assertEquals(listOf(2), failed.await())
        assertTrue(failing.channel.receiveCatching().exceptionOrNull() is IOException)
        assertTrue(failure.await() is IOException)
    }

    @Test
    fun sendsAnElementOrTellsTheChannelClosed() = runBlocking {
        val channel = Channel<Any?>(1)
        // Returns a ChannelResult: success while the single slot is free, and closed once the
        // channel is closed.
        assertTrue((CameraCoroutine(channel, "a", 14).invoke(null) as ChannelResult<*>).isSuccess)
        assertEquals("a", channel.receive())
        channel.close()
        assertTrue((CameraCoroutine(channel, "b", 14).invoke(null) as ChannelResult<*>).isClosed)
    }

    @Test
    fun sharingStartsAsItsStrategySays() = runBlocking {
        // active counts running collections of source. It rises when a collection starts and falls
        // in finally on cancellation.
        var active = 0
        val source = flow {
            active++
            try { emit(1); awaitCancellation() } finally { active-- }
        }
        val eager = MutableSharedFlow<Any?>(replay = 1)
        // Eagerly starts sharing with no subscriber, so the replay cache holds 1 at once.
        val eagerJob = launch { CameraCoroutine(SharingStarted.Eagerly, source, eager, 16).invoke(null) }
        settle()
        assertEquals(listOf(1), eager.replayCache)
        eagerJob.cancel()

        for (started in listOf(SharingStarted.Lazily, SharingStarted.WhileSubscribed(0, 0))) {
            val shared = MutableSharedFlow<Any?>(replay = 1)
            val sharing = launch { CameraCoroutine(started, source, shared, 16).invoke(null) }
            settle()
            // Neither Lazily nor WhileSubscribed(0, 0) starts the source before a subscriber
            // arrives.
            assertEquals(0, active)
            val subscriber = launch { shared.collect {} }
            settle()
            assertEquals(listOf(1), shared.replayCache)
            subscriber.cancel()
            settle()
            // Lazily keeps sharing; WhileSubscribed stops and resets the replay cache
            val lazy = started === SharingStarted.Lazily
            assertEquals(if (lazy) 1 else 0, active)
            assertEquals(if (lazy) listOf(1) else emptyList<Any?>(), shared.replayCache)
            sharing.cancel()
            // Lets the source's finally run so active is back to 0 before the next strategy is
            // tried.
            settle()
        }
    }
}
