/*
 * Exercises small CameraUtils helpers in a Robolectric runtime: awaitClose with producer
 * coroutines, the reflection guard and its log lines, the camera error-code table, trace
 * detection, the shared instances and buildRequestSource. Log checks read ShadowLog messages by
 * tag. The coroutine tests run under runBlocking, so yield and join decide when the producer
 * bodies run.
 */
@file:OptIn(ExperimentalCoroutinesApi::class)

package app.camera.util

import android.os.Looper
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import nodes.ItemSettings
import nodes.NodeOwner
import nodes.TrackedNode
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowTrace
import java.io.IOException
import java.lang.reflect.InvocationTargetException

@RunWith(RobolectricTestRunner::class)
class CameraUtilsJobsTest {
    /**
     * Returns only the messages for one tag, in the order they were logged.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test fun awaitClose() = runBlocking {
        var runs = 0
        (produce<Int> { launch { channel.close() }; CameraUtils.awaitClose(this) { runs++ } } as Job).join()
        assertEquals(1, runs)
        val cancelled = produce<Int> { CameraUtils.awaitClose(this) { runs++ } }
        // Without a close, awaitClose stays suspended: after yield lets the producer start, the
        // count is still 1.
        yield()
        assertEquals(1, runs)
        // Cancelling the producer also ends awaitClose and runs its block, bringing the count to
        // 2.
        cancelled.cancel()
        (cancelled as Job).join()
        assertEquals(2, runs)
        // awaitClose must run inside the producer's own coroutine; called from the test's
        // coroutine it fails with IllegalStateException before running the block.
        val wrong = runCatching { CameraUtils.awaitClose(produce<Int> {} as ProducerScope<*>) { runs++ } }
        assertTrue(wrong.exceptionOrNull() is IllegalStateException)
        assertEquals(2, runs)
    }

    @Test fun reflectionGuardAndErrors(): Unit = with(CameraUtils) {
        // The guard returns the block's result. A false result logs the label alone,
        // ClassNotFoundException and NoSuchMethodException become false with a prefixed log line,
        // and true logs nothing.
        assertTrue(runReflectionGuard("on") { true })
        assertFalse(runReflectionGuard("off") { false })
        assertFalse(runReflectionGuard("c") { throw ClassNotFoundException() })
        assertFalse(runReflectionGuard("m") { throw NoSuchMethodException() })
        assertEquals(listOf("off", "ClassNotFound: c", "NoSuchMethod: m"), logs("ReflectionGuard"))
        // Any other exception passes through the guard.
        assertThrows(IllegalStateException::class.java) { runReflectionGuard("x") { error("x") } }

        // A NoSuchMethodException is only logged, under the Trace tag.
        logReflectionError("m", NoSuchMethodException())
        assertEquals(listOf("Unable to call m via reflection"), logs("Trace"))
        val cause = IllegalStateException()
        // An InvocationTargetException is unwrapped, and an unchecked cause is rethrown as the
        // same object.
        assertSame(cause, assertThrows(IllegalStateException::class.java) {
            logReflectionError("m", InvocationTargetException(cause))
        })
        val checked = IOException()
        // A checked cause such as IOException comes back wrapped in a RuntimeException whose cause
        // is that same object.
        assertSame(checked, assertThrows(RuntimeException::class.java) {
            logReflectionError("m", InvocationTargetException(checked))
        }.cause)
    }

    @Test fun mapCameraErrorCode(): Unit = with(CameraUtils) {
        // Codes 0 to 13 each map to an error of the listed type; for example, code 0 gives 6 and
        // code 10 gives 7. Code 14 gives null.
        assertEquals(listOf(6, 2, 1, 5, 3, 6, 2, 6, 6, 4, 7, 6, 6, 6), (0..13).map { mapCameraErrorCode(it)!!.type })
        assertNull(mapCameraErrorCode(14))
        // Across all 15 calls exactly one message starts with this prefix.
        assertEquals(1, ShadowLog.getLogs().count { it.msg.startsWith("Unexpected CameraError: ") })
    }

    @Test fun isTraceEnabled(): Unit = with(CameraUtils) {
        // The result follows the flag as it changes, so it is read on each call rather than kept
        // from the first one.
        ShadowTrace.setEnabled(false)
        assertFalse(isTraceEnabled())
        ShadowTrace.setEnabled(true)
        assertTrue(isTraceEnabled())
    }

    @Test fun sharedInstances(): Unit = with(CameraUtils) {
        // Each getter returns the same instance on repeated calls.
        val executor = getMainThreadExecutor()
        assertSame(executor, getMainThreadExecutor())
        assertSame(getFrameCacheInstance(), getFrameCacheInstance())
        assertSame(getSharedDispatcherInstance(), getSharedDispatcherInstance())
        assertSame(getSharedEncoderInstance(), getSharedEncoderInstance())
        var ranOn: Thread? = null
        // Executing from a background thread only queues the task: it has not run when that thread
        // is joined, and it runs on the main thread once the main looper is idled.
        Thread { executor.execute { ranOn = Thread.currentThread() } }.apply { start(); join() }
        assertNull(ranOn)
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(Looper.getMainLooper().thread, ranOn)
    }

    @Test fun buildRequestSource(): Unit = with(CameraUtils) {
        val settings = ItemSettings()
        val child = TrackedNode({ "child" }, NodeOwner(settings))
        // The epochs list the child's value first and the host's second, and the settings come
        // from the child's owner.
        val item = buildRequestSource(child, TrackedNode({ "host" }, null))
        assertEquals(listOf("child", "host"), item.epochs)
        assertSame(settings, item.settings)
        // With no host, only the child's value is listed.
        assertEquals(listOf("child"), buildRequestSource(child, null).epochs)
    }
}
