package app.camera.backend

import app.camera.platform.ErrorCode
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import app.camera.layout.InlineExecutor
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import app.camera.flow.CallbackChannelFlow

enum class ErrorSource { CAMERA2_EXCEPTION }

/** Why a camera failed: where the error came from, its code, its cause, and the caller's flags. */
class CameraFailure(val source: ErrorSource, val code: ErrorCode, val cause: Throwable?, val flags: Int)

/** A camera device's state callback that also hears the failures to open the camera. */
abstract class CameraStateCallback : CameraDevice.StateCallback() {
    abstract fun onError(device: CameraDevice?, failure: CameraFailure)
}

/** Opens cameras through its platform [bridge]. */
class CameraOpener(val bridge: Any)

/** Hears whether one camera is available. */
fun interface CameraStatusListener {
    fun onCameraStatus(available: Boolean)
}

/** A collector of camera statuses, (camera id, available) pairs. 0: tells [listener] those of [cameraId]. */
class StatusCollector(private val caseId: Int, private val cameraId: String, private val listener: CameraStatusListener) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        require(caseId == 0) { "No status collector $caseId" }
        val (id, available) = value as Pair<*, *>
        if (id == cameraId) listener.onCameraStatus(available as Boolean)
    }
}

/**
 * A queue with the [tracker] of its messages and the [scope] they are taken in: the write actor
 * of a store, whose [consumer] takes each message. Built from a CameraManager, it is the camera
 * status monitor, whose tracker is the flow of the cameras' (id, available) statuses.
 */
class QueueActor(val queue: Any?, val tracker: Any?, val scope: Any?, val consumer: Any? = null) {
    constructor(cameraManager: CameraManager) : this(null, CallbackChannelFlow {
        val callback = object : CameraManager.AvailabilityCallback() {
            override fun onCameraAvailable(cameraId: String) {
                trySend(cameraId to true)
            }

            override fun onCameraUnavailable(cameraId: String) {
                trySend(cameraId to false)
            }
        }
        cameraManager.registerAvailabilityCallback(InlineExecutor(), callback)
        awaitClose { cameraManager.unregisterAvailabilityCallback(callback) }
    }, null)
}

/** Asks the camera actor to close every camera it holds; [done] completes once it has. */
class CloseAllRequest {
    val done = CompletableDeferred<Unit>()
}

/**
 * Holds the devices of the opened cameras and serves the requests of its queue in [scope]. Once
 * its state is closed, the queue ends after the next close-all request.
 */
class CameraActor(scope: CoroutineScope) {
    class State {
        val closed = CompletableDeferred<Unit>()
    }

    class Controller {
        val state = State()
    }

    class RequestQueue {
        val channel = Channel<Any>(Channel.UNLIMITED)
    }

    val controller = Controller()
    val requestQueue = RequestQueue()

    init {
        scope.launch {
            val devices = ArrayList<CameraDevice>()
            for (request in requestQueue.channel) {
                when (request) {
                    is CameraDevice -> devices.add(request)
                    is CloseAllRequest -> {
                        devices.forEach { it.close() }
                        devices.clear()
                        if (controller.state.closed.isCompleted) requestQueue.channel.close()
                        request.done.complete(Unit)
                    }
                }
            }
        }
    }
}

/**
 * A camera the app opened: its device goes to the actor, which keeps it open until all cameras
 * are closed. [close] releases it; a disconnection or an error loses it.
 */
class ActiveCamera(private val actor: CameraActor) : CameraStateCallback() {
    private val closed = CompletableDeferred<Boolean>()

    override fun onOpened(camera: CameraDevice) {
        if (actor.requestQueue.channel.trySend(camera).isFailure) camera.close()
    }

    override fun onDisconnected(camera: CameraDevice) {
        closed.complete(false)
        camera.close()
    }

    override fun onError(camera: CameraDevice, error: Int) {
        closed.complete(false)
        camera.close()
    }

    override fun onError(device: CameraDevice?, failure: CameraFailure) {
        closed.complete(false)
    }

    fun close() {
        closed.complete(true)
    }

    /** Waits until the camera is released (true) or lost (false). */
    suspend fun awaitClosed(): Boolean = closed.await()
}

/** Opens cameras with [cameraManager]; their devices are held by [cameraActor], run in [scope]. */
class Camera2Backend(private val cameraManager: CameraManager, scope: CoroutineScope) {
    val lock = Any()
    private val cameras = ArrayList<ActiveCamera>()
    val cameraActor = CameraActor(scope)

    /** A copy of the cameras opened so far; read it under [lock]. */
    val activeCameras: List<ActiveCamera> get() = ArrayList(cameras)

    fun open(cameraId: String): ActiveCamera {
        val camera = ActiveCamera(cameraActor)
        synchronized(lock) { cameras.add(camera) }
        cameraManager.openCamera(cameraId, camera, null)
        return camera
    }
}
