package app.camera.capture

import app.camera.errors.CaptureFailure
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.sync.Mutex
import java.util.ArrayDeque
import java.util.Queue

/** The request parameters a config sets. */
class CaptureConfig(val parameters: Map<*, *>)

/** The parameters and tags of the repeating capture request. */
class RequestState(val parameters: Map<Any?, Any?>, val tags: Map<Any?, Any?>)

/** Keeps the current request parameters and applies changes to them. */
class RequestProcessor {
    private val parameters = LinkedHashMap<Any?, Any?>()
    private val tags = LinkedHashMap<Any?, Any?>()

    @Synchronized
    fun applyOptions(values: Map<*, *>, options: CaptureOptions): Deferred<RequestState> {
        for ((key, value) in values) {
            if (options.overrideExisting) parameters[key] = value else parameters.putIfAbsent(key, value)
        }
        return CompletableDeferred(state())
    }

    @Synchronized
    fun applyConfig(config: CaptureConfig, tags: Map<*, *>): Deferred<RequestState> {
        parameters.putAll(config.parameters)
        this.tags.putAll(tags)
        return CompletableDeferred(state())
    }

    private fun state() = RequestState(LinkedHashMap(parameters), LinkedHashMap(tags))
}

class CaptureController(private val processor: RequestProcessor = RequestProcessor()) {
    companion object {
        fun processorOf(controller: CaptureController) = controller.processor
    }
}

/** A capture waiting to be sent; [result] completes with its outcome. */
class PendingCapture(val result: CompletableDeferred<Any?>)

/** The captures waiting to be sent, guarded by [mutex]. */
class CaptureRequestQueue {
    val mutex = Mutex()
    val pending: Queue<PendingCapture> = ArrayDeque()
}
