package app.camera.errors

import android.hardware.camera2.CameraAccessException

object CameraErrors {
    const val ILLEGAL_ARGUMENT = 6
    const val SECURITY = 7

    /** The error code of a failure to use a camera; 0 for one that is not a camera error. */
    fun errorCodeOf(e: Throwable): Int = when (e) {
        is CameraAccessException -> e.reason
        is IllegalArgumentException -> ILLEGAL_ARGUMENT
        is SecurityException -> SECURITY
        else -> 0
    }
}

/** A capture that failed, with its [code]. */
class CaptureFailure(val code: Int, message: String, cause: Throwable?) : Exception(message, cause)
