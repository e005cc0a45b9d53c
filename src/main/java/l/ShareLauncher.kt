package l

import android.app.Activity
import android.content.Context
import android.content.Intent

/** Starts the share sheet from [context]; share intents are built on [dispatcher]. */
class ShareLauncher(private val context: Context, val dispatcher: Any) {
    companion object {
        fun launch(launcher: ShareLauncher, intent: Intent) {
            if (launcher.context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            launcher.context.startActivity(intent)
        }
    }
}
