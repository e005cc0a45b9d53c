package app.camera.presence

import android.hardware.camera2.CameraManager
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean

/** Tells which cameras are present, from the camera sets it is given while [monitoring]. */
class CameraPresenceSource(private val cameraManager: CameraManager) {
    val monitoring = AtomicBoolean(false)

    @Volatile
    var cameras: List<*> = emptyList<Any?>()
        private set

    @Volatile
    var error: Throwable? = null
        private set

    /** Takes a new camera set, or the failure to get one. */
    fun updateCameras(cameras: List<*>?, error: Throwable?) {
        if (cameras != null) this.cameras = cameras
        this.error = error
    }

    /** Queries the camera ids from the CameraManager and takes them (or the failure). */
    fun queryCameras(): CompletableFuture<List<String>> = try {
        val ids = cameraManager.cameraIdList.toList()
        updateCameras(ids, null)
        CompletableFuture.completedFuture(ids)
    } catch (e: Exception) {
        updateCameras(null, e)
        CompletableFuture.failedFuture(e)
    }
}
