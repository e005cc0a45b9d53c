package app.camera.renderer

import maps.PlatformUtils
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/** Initializes the map renderer once; the waiting call gets the renderer in effect. */
class RendererInitializer(val context: Any?) : PlatformUtils.Callback {
    var initialized = false

    override fun onRendererInitialized(renderer: Int) {
        initialized = true
        val result = pendingResult
        pendingResult = null
        result?.resume(if (renderer == PlatformUtils.LEGACY) RendererType.LEGACY else RendererType.LATEST)
    }

    companion object {
        /** The call waiting for the initialization, if any. */
        @JvmStatic
        var pendingResult: Continuation<Any?>? = null
    }
}
