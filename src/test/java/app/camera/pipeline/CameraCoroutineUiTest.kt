/*
 * Robolectric tests of three UI-facing helpers. Window layouts arrive as a flow until collection
 * ends. Renderer initialization replies through a platform bridge and answers repeat calls with an
 * error. A share launcher starts a chooser or reports a failure to the session's result.
 */
package app.camera.pipeline

import app.camera.platform.PlatformBridge
import android.app.Activity
import android.content.Intent
import channel.ChannelRequest
import app.camera.renderer.RendererInitializer
import channels.MethodResult
import java.util.function.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import app.camera.share.ShareLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import app.camera.layout.WindowLayoutAdapter
import app.camera.layout.LayoutBackend
import app.camera.renderer.RendererType
import app.camera.share.ShareCall
import app.camera.flow.FlowStep
import app.camera.share.ShareSession

@RunWith(RobolectricTestRunner::class)
class CameraCoroutineUiTest {
    @Test
    fun windowLayoutIsSentUntilTheFlowCloses() = runBlocking {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var unregistered = 0
        // Counts unregister calls, to check that the flow stops listening when its collection
        // ends.
        val backend = object : LayoutBackend() {
            override fun unregister(consumer: Consumer<Any?>) {
                super.unregister(consumer)
                unregistered++
            }
        }
        // take(2) ends the collection after two layouts, which is expected to unregister the
        // consumer exactly once.
        val layouts = async { WindowLayoutAdapter(backend).windowLayout(activity).take(2).toList() }
        settle()
        // Laying out the decor view triggers layout updates. The test expects both collected
        // values to equal the window's current bounds.
        activity.window.decorView.layout(0, 0, 10, 10)
        val bounds = activity.windowManager.currentWindowMetrics.bounds
        assertEquals(listOf(bounds, bounds), layouts.await())
        assertEquals(1, unregistered)
    }

    @Test
    fun rendererInitializationRepliesOnce() = runBlocking {
        val replies = mutableListOf<Any?>()
        // Records every reply the bridge sends, in order.
        val bridge = PlatformBridge(ChannelRequest.Reply { replies += it })
        val initializer = RendererInitializer(RuntimeEnvironment.getApplication())
        // The first call replies the renderer type. A repeat call on the same initializer replies
        // a code, message and null details. An initializer with a null context replies an error
        // whose code is NullPointerException.
        CameraCoroutine(initializer, RendererType.LEGACY, bridge, 8).invoke(null)
        CameraCoroutine(initializer, null, bridge, 8).invoke(null)
        CameraCoroutine(RendererInitializer(null), null, bridge, 8).invoke(null)
        // pendingResult is read through the class, not an instance, so it is cleared to keep this
        // test's state from reaching later tests.
        RendererInitializer.pendingResult = null
        assertEquals(listOf(RendererType.LEGACY), replies[0])
        assertEquals(listOf("Renderer already initialized", "Renderer initialization called multiple times", null), replies[1])
        assertEquals("NullPointerException", (replies[2] as List<*>)[0])
    }

    @Test
    fun shareLaunchesTheIntentOrRepliesTheFailure() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val errors = mutableListOf<String>()
        val result = object : MethodResult {
            override fun success(result: Any?) {}
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { errors += errorCode }
            override fun notImplemented() {}
        }
        // The session starts not completed and holds the result, so a failure can be reported and
        // the session finished.
        val session = ShareSession().apply { completed.set(false); callback = result }
        val call = ShareCall(result, FlowStep(1, session, null))
        val launcher = ShareLauncher(app, Dispatchers.Default)
        // With text and subject set, the launcher starts an ACTION_CHOOSER whose wrapped intent
        // carries the text, and no error is reported.
        CameraCoroutine(launcher, call, mapOf("text" to "hi", "subject" to "topic"), 13).invoke(null)
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("hi", chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(emptyList<String>(), errors)
        // An empty argument map reports "Share failed", marks the session completed and clears its
        // callback.
        CameraCoroutine(launcher, call, emptyMap<String, Any>(), 13).invoke(null)
        assertEquals(listOf("Share failed"), errors)
        assertTrue(session.completed.get())
        assertNull(session.callback)
    }
}
