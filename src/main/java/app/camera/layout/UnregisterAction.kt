package app.camera.layout

import java.util.function.Consumer

/** An action run when a producer closes. 1: unregisters [listener] from the adapter's backend. */
class UnregisterAction(private val caseId: Int, private val target: Any?, private val listener: Any?) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        require(caseId == 1) { "No action $caseId" }
        ((target as WindowLayoutAdapter).backend as LayoutBackend).unregister(listener as Consumer<Any?>)
    }
}
