package app.camera.renderer

/** The map renderers. */
enum class RendererType { LEGACY, LATEST }

/** An error replied to the other side as (code, errorMessage, details). */
class PlatformError(val code: String, val errorMessage: String?, val details: Any?) : Throwable(errorMessage)
