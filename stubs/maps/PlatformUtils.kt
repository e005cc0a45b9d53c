// Stand-in for the map renderer SDK's initializer and its reply helper (the SDK is not rebuilt):
// initialize picks the renderer in effect and calls the callback back with it.
package maps

import android.content.Context

object PlatformUtils {
    const val DEFAULT = 0
    const val LEGACY = 1
    const val LATEST = 2

    /** Hears which renderer the SDK uses. */
    fun interface Callback {
        fun onRendererInitialized(renderer: Int)
    }

    /** Initializes the SDK with the preferred renderer (DEFAULT: the SDK's choice, LATEST). */
    fun initialize(context: Context, renderer: Int, callback: Callback) {
        callback.onRendererInitialized(if (renderer == DEFAULT) LATEST else renderer)
    }

    /** A successful reply: the result alone in a list. */
    fun wrapResult(result: Any?): List<Any?> = listOf(result)
}
