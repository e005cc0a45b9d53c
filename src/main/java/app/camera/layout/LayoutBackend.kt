package app.camera.layout

import android.app.Activity
import android.view.View
import java.util.concurrent.Executor
import java.util.function.Consumer

/** Reports an activity's window layout (its window bounds) to registered consumers. */
open class LayoutBackend {
    private val listeners = HashMap<Consumer<Any?>, Pair<View, View.OnLayoutChangeListener>>()

    /** Reports the layout now and on each layout change, on [executor], until unregistered. */
    open fun register(activity: Activity, executor: Executor, consumer: Consumer<Any?>) {
        val report = { executor.execute { consumer.accept(activity.windowManager.currentWindowMetrics.bounds) } }
        val view = activity.window.decorView
        val listener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> report() }
        synchronized(listeners) { listeners[consumer] = view to listener }
        view.addOnLayoutChangeListener(listener)
        report()
    }

    open fun unregister(consumer: Consumer<Any?>) {
        val (view, listener) = synchronized(listeners) { listeners.remove(consumer) } ?: return
        view.removeOnLayoutChangeListener(listener)
    }
}
