package app.camera.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import channels.MethodResult
import java.util.concurrent.atomic.AtomicBoolean

/** Starts the share sheet from [context]; share intents are built on [dispatcher]. */
class ShareLauncher(private val context: Context, val dispatcher: Any) {
    companion object {
        fun launch(launcher: ShareLauncher, intent: Intent) {
            if (launcher.context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            launcher.context.startActivity(intent)
        }
    }
}

/** A share waiting for its outcome: [callback] answers it once, unless [completed]. */
class ShareSession {
    val completed = AtomicBoolean(true)
    var callback: MethodResult? = null
}

/** A share call: the [result] to answer, and the [pending] share waiting for its outcome. */
class ShareCall(val result: Any?, val pending: Any?)
