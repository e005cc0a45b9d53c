package app.camera.layout

import android.app.Activity
import app.camera.pipeline.CameraCoroutine
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** Tells the window layouts of activities, as its [backend] reports them. */
class WindowLayoutAdapter(val backend: Any) {
    /** The activity's window layout, then each change, while collected. */
    fun windowLayout(activity: Activity): Flow<Any?> = callbackFlow { CameraCoroutine(this@WindowLayoutAdapter, activity, 7).invoke(this) }
}
