/*
 * Robolectric tests that build CameraCoroutine instances with various receivers and a trailing
 * number, run them through invoke, and check the results against a shadow CameraManager, the main
 * looper and the CXCP log tag. They cover closing all cameras on shutdown, collecting one camera's
 * availability, opening a camera or reporting the failure, querying presence while monitoring, and
 * applying or cancelling capture requests.
 */
package app.camera.pipeline

import app.camera.platform.ErrorCode
import app.camera.platform.PlatformBridge
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Looper
import app.camera.backend.Camera2Backend
import app.camera.backend.CameraFailure
import app.camera.backend.CameraOpener
import app.camera.backend.CameraStateCallback
import app.camera.backend.CameraStatusListener
import app.camera.backend.ErrorSource
import app.camera.backend.QueueActor
import app.camera.errors.CameraErrors
import app.camera.errors.CaptureFailure
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.camera.capture.CaptureOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLog
import app.camera.presence.CameraPresenceSource
import app.camera.capture.CaptureConfig
import app.camera.capture.CaptureController
import app.camera.capture.CaptureRequestQueue
import app.camera.capture.PendingCapture
import app.camera.capture.RequestState

@RunWith(RobolectricTestRunner::class)
class CameraCoroutineCameraTest {
    /**
     * Fetched at first use inside a test, once per test instance.
     */
    private val manager by lazy { RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)!! }

    /**
     * Registers each id with default characteristics on the shadow manager, so add("0", "1") makes
     * two cameras available.
     */
    private fun add(vararg ids: String) = ids.forEach { shadowOf(manager).addCamera(it, ShadowCameraCharacteristics.newCameraCharacteristics()) }

    /**
     * Runs every task queued on the main looper, so pending callbacks such as onOpened have run
     * before the asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * True when any CXCP log message starts with text. Used for failures that are only logged.
     */
    private fun logged(text: String) = ShadowLog.getLogsForTag("CXCP").any { it.msg.startsWith(text) }

    @Test
    fun shutdownAwaitsCamerasThenClosesAll() = runBlocking {
        add("0", "1")
        val backend = Camera2Backend(manager, this)
        // Camera "0" is opened and later released, while camera "1" stays open. The disconnect
        // then leaves cameras whose closure the shutdown has to await.
        val released = backend.open("0")
        backend.open("1")
        idle()
        released.close()
        shadowOf(manager).triggerDisconnect()
        idle()
        // The test expects the shutdown request to complete the controller's closed state even
        // though awaiting the cameras fails, and that failure is only logged.
        CameraCoroutine(backend, 1).invoke(null)
        assertTrue(backend.cameraActor.controller.state.closed.isCompleted)
        assertTrue(logged("Failed to await closure"))
        // The actor is closed now: a second request is refused and done at once
        CameraCoroutine(backend, 1).invoke(null)
        assertTrue(logged("Camera close all request failed"))
    }

    @Test
    fun statusCollectorHearsItsCameraOnly() = runBlocking {
        val heard = Channel<Boolean>(Channel.UNLIMITED)
        // Launched separately so the test can feed camera changes and cancel it afterwards. settle
        // lets it start collecting before any camera is added.
        val collecting = launch { CameraCoroutine(QueueActor(manager), "1", CameraStatusListener { heard.trySend(it) }, 2).invoke(null) }
        settle()
        add("0", "1")
        shadowOf(manager).removeCamera("1")
        // Only camera "1" is heard: its addition gives true and its removal gives false, while
        // camera "0" sends nothing.
        assertEquals(true, heard.receive())
        assertEquals(false, heard.receive())
        collecting.cancel()
        // Nothing more arrives once the collector is cancelled.
        assertTrue(heard.tryReceive().isFailure)
    }

    @Test
    fun opensCameraOrReportsTheFailure() = runBlocking {
        add("0")
        val opened = mutableListOf<String>()
        var heard: CameraFailure? = null
        val callback = object : CameraStateCallback() {
            override fun onOpened(camera: CameraDevice) { opened += camera.id }
            override fun onDisconnected(camera: CameraDevice) {}
            override fun onError(camera: CameraDevice, error: Int) {}
            override fun onError(device: CameraDevice?, failure: CameraFailure) { heard = failure }
        }
        val opener = CameraOpener(PlatformBridge(manager))
        // Opening returns null either way; the outcome arrives through the callback. For a known
        // id, onOpened runs after the looper idles.
        assertNull(CameraCoroutine(opener, "0", callback, 3).invoke(null))
        idle()
        assertEquals(listOf("0"), opened)
        // An unknown id is reported through onError with a CameraFailure before any idle. The
        // failure has the camera2 exception source, code ILLEGAL_ARGUMENT and flags 2.
        assertNull(CameraCoroutine(opener, "9", callback, 3).invoke(null))
        val f = heard!!
        assertEquals(ErrorSource.CAMERA2_EXCEPTION, f.source)
        assertEquals(ErrorCode(CameraErrors.ILLEGAL_ARGUMENT), f.code)
        assertEquals(2, f.flags)
    }

    @Test
    fun presenceQueriesTheFirstSetWhileMonitoring() = runBlocking {
        add("0", "1")
        val source = CameraPresenceSource(manager)
        // first starts true and is expected to be cleared once a set is handled while monitoring.
        val first = Ref.BooleanRef().apply { element = true }
        val onSet = CameraCoroutine(source, first, 9)
        // While monitoring is off, an update leaves the camera list empty.
        onSet(listOf("x"))
        assertEquals(emptyList<Any>(), source.cameras)
        source.monitoring.set(true)
        // The first update while monitoring ignores the given set ["x"] and yields both registered
        // cameras. The next update's list, ["1"], is stored as given.
        onSet(listOf("x"))
        assertEquals(listOf("0", "1"), source.cameras)
        assertFalse(first.element)
        onSet(listOf("1"))
        assertEquals(listOf("1"), source.cameras)
    }

    @Test
    fun captureRequestsApplyAndCancel() = runBlocking {
        val controller = CaptureController()
        // The first request sets iso 100 and zoom 1. The second, with CaptureOptions(false) and
        // iso 200, is expected to leave those parameters unchanged.
        CameraCoroutine(controller, mapOf("iso" to 100, "zoom" to 1), CaptureOptions(), 10).invoke(null)
        val kept = CameraCoroutine(controller, mapOf("iso" to 200), CaptureOptions(false), 10).invoke(null) as RequestState
        assertEquals(mapOf("iso" to 100, "zoom" to 1), kept.parameters)
        // A CaptureConfig merges over the current parameters: zoom 2 replaces 1, iso 100 stays,
        // and the tags map is set.
        val configured = CameraCoroutine(controller, CaptureConfig(mapOf("zoom" to 2)), mapOf("tag" to "t"), 11).invoke(null) as RequestState
        assertEquals(mapOf("iso" to 100, "zoom" to 2), configured.parameters)
        assertEquals(mapOf("tag" to "t"), configured.tags)

        val queue = CaptureRequestQueue()
        val captures = List(3) { PendingCapture(CompletableDeferred()) }
        queue.pending.addAll(captures)
        // Cancelling the queue empties pending and fails each of the three deferred results with a
        // CaptureFailure of code 3.
        CameraCoroutine(queue, 12).invoke(null)
        assertTrue(queue.pending.isEmpty())
        for (capture in captures) {
            assertEquals(3, (runCatching { capture.result.await() }.exceptionOrNull() as CaptureFailure).code)
        }
    }
}
