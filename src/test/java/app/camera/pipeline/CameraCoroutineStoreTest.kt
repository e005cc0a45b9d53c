/*
 * Tests StoreImpl with a read that fails until a flag clears and a write that records every value.
 * It follows the data flow through a failed read, updates, a failing transform and the store's
 * shutdown.
 */
package app.camera.pipeline

import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.camera.store.StoreImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CameraCoroutineStoreTest {
    @Test
    fun storeReadsUpdatesAndEmitsNewerValues() = runBlocking {
        // The store gets its own scope on Dispatchers.Default, so cancelling it ends the store
        // without cancelling the test.
        val scope = CoroutineScope(Dispatchers.Default + Job())
        var readFails = true
        val written = mutableListOf<Any?>()
        val store = StoreImpl(scope, { if (readFails) throw IOException("unreadable") else 1 }, { written += it })
        // A failing read makes the first collection of data throw. After the flag clears, a new
        // collection reads 1.
        assertThrows(IOException::class.java) { runBlocking { store.data.first() } }
        readFails = false

        val values = Channel<Any?>(Channel.UNLIMITED)
        val collecting = launch { store.data.collect { values.send(it) } }
        assertEquals(1, values.receive())
        assertEquals(2, store.updateData { it as Int + 1 })
        assertEquals(2, values.receive())
        // A throwing transform fails the update and writes nothing, so the next update still
        // starts from 2 and gives 12.
        assertThrows(IllegalStateException::class.java) { runBlocking { store.updateData { error("bad transform") } } }
        assertEquals(12, store.updateData { it as Int + 10 })
        assertEquals(12, values.receive())
        // Only successful updates are written, 2 then 12; the initial read of 1 is not.
        assertEquals(listOf(2, 12), written)

        // Closing the store ends the data flow without a value, and refuses updates
        scope.cancel()
        collecting.join()
        assertTrue(values.tryReceive().isFailure)
        assertThrows(CancellationException::class.java) { runBlocking { store.updateData { it } } }
        Unit
    }
}
