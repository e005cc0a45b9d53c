package app.camera.platform

import android.hardware.camera2.CameraManager
import app.camera.backend.CameraStateCallback
import channel.ChannelRequest

/** A camera error code. */
data class ErrorCode(val value: Int)

object CameraIds {
    /** Names a camera in messages. */
    fun describe(cameraId: String) = "Camera $cameraId"
}

/** The platform side: opens cameras with Android's [cameraManager], or answers a message through [replyTo]. */
class PlatformBridge private constructor(private val cameraManager: CameraManager?, private val replyTo: ChannelRequest.Reply?) {
    constructor(cameraManager: CameraManager) : this(cameraManager, null)
    constructor(replyTo: ChannelRequest.Reply) : this(null, replyTo)

    /** Opens the camera; callback hears it on this thread's looper. */
    fun openCamera(cameraId: String, callback: CameraStateCallback) =
        checkNotNull(cameraManager).openCamera(cameraId, callback, null)

    fun reply(value: List<Any?>) = checkNotNull(replyTo).reply(value)
}
