/*
 * Checks that CameraUtils wires Pigeon-style message handlers onto a Messenger for three APIs:
 * preview, aspect-ratio strategy and geocoder. Each test builds an API object that records its
 * arguments through rec and returns a fixed value. It then sends every channel a message encoded
 * as Dart would and compares the decoded replies and the recorded calls. A success reply is a
 * one-element list wrapping the result, and an error reply starts with the exception's simple
 * class name followed by its toString. Registering with a null API leaves the messenger with no
 * handlers.
 */
@file:Suppress("PARAMETER_NAME_CHANGED_ON_OVERRIDE")

package app.camera.util

import android.os.Build
import cameraapi.AspectRatioApi
import cameraapi.CodecProvider
import geocoder.GeocodeChannel
import messaging.StandardMessageCodec
import messaging.ApiHandler
import messaging.Messenger
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class CameraUtilsMessagesTest {
    private val messenger = Messenger()
    private val codec = StandardMessageCodec()
    private val calls = mutableListOf<String>()
    /**
     * Records the arguments as one comma-joined string, for example "set, p, m", and returns
     * result unchanged.
     */
    private fun <T> rec(result: T, vararg args: Any?): T = result.also { calls += args.joinToString() }

    // Sends each message as Dart does (the encoded argument list, null for none); the decoded replies.
    private fun send(prefix: String, vararg messages: Pair<String, List<Any?>?>) = messages.map { (name, args) ->
        var reply: Any? = "none"
        // The reply callback overwrites the "none" placeholder; if no reply were delivered before
        // sendFromDart returned, the cast below would fail on that string.
        messenger.sendFromDart(prefix + name, codec.encodeMessage(args)) { reply = codec.decodeMessage(it) }
        reply as List<*>
    }

    @Test fun registerPreviewMessages() {
        val api = object : ApiHandler {
            override val codecProvider: Any = CodecProvider { codec }
            override fun pigeon_defaultConstructor(i: Long, s: Any?, r: Long?) = rec(Unit, "new", i, s, r)
            override fun setSurfaceProvider(p: Any, m: Any) = rec(7L, "set", p, m)
            override fun releaseSurfaceProvider(p: Any) = rec(Unit, "release", p)
            override fun getResolutionInfo(p: Any) = rec(listOf(640, 480), "info", p)
            override fun setTargetRotation(p: Any, r: Long) = rec(Unit, "rotate", p, r)
            // Throws so that the last message checks the error reply.
            override fun surfaceProducerHandlesCropAndRotation(p: Any): Boolean = error("no producer")
        }
        CameraUtils.registerPreviewMessages(messenger, api)
        val replies = send("dev.flutter.pigeon.camera_android_camerax.Preview.",
            "pigeon_defaultConstructor" to listOf(1, null, 3), "setSurfaceProvider" to listOf("p", "m"),
            "releaseSurfaceProvider" to listOf("p"), "getResolutionInfo" to listOf("p"),
            "setTargetRotation" to listOf("p", 90), "surfaceProducerHandlesCropAndRotation" to listOf("p"))
        // Unit results reply as [null] and values as [value]; only the first five replies are
        // successes.
        assertEquals("[[null], [7], [null], [[640, 480]], [null]]", replies.take(5).toString())
        assertEquals(listOf("new, 1, null, 3", "set, p, m", "release, p", "info, p", "rotate, p, 90"), calls)
        // The throwing call replies with the exception's simple class name, then its toString.
        assertEquals(listOf("IllegalStateException", "java.lang.IllegalStateException: no producer"), replies[5].take(2))
        // A null API unregisters every preview channel.
        CameraUtils.registerPreviewMessages(messenger, null)
        assertTrue(messenger.handlers.isEmpty())
    }

    @Test fun registerAspectRatioMessages() {
        val api = object : AspectRatioApi {
            override val codecProvider = CodecProvider { codec }
            override fun pigeon_defaultConstructor(i: Long, r: Any, f: Any) = rec(Unit, "new", i, r, f)
            override fun ratio_16_9FallbackAutoStrategy(i: Long) = rec(Unit, "16:9", i)
            override fun ratio_4_3FallbackAutoStrategy(i: Long) = rec(Unit, "4:3", i)
            override fun getFallbackRule(p: Any) = rec(2, "rule", p)
            override fun getPreferredAspectRatio(p: Any) = rec(1, "ratio", p)
        }
        CameraUtils.registerAspectRatioMessages(messenger, api)
        val replies = send("dev.flutter.pigeon.camera_android_camerax.AspectRatioStrategy.",
            "pigeon_defaultConstructor" to listOf(1, 0, 2), "ratio_16_9FallbackAutoStrategy" to listOf(2),
            "ratio_4_3FallbackAutoStrategy" to listOf(3), "getFallbackRule" to listOf("s"), "getPreferredAspectRatio" to listOf("s"))
        // The constructor and both strategy factories return Unit, so only the two getters reply
        // with a value.
        assertEquals("[[null], [null], [null], [2], [1]]", replies.toString())
        assertEquals(listOf("new, 1, 0, 2", "16:9, 2", "4:3, 3", "rule, s", "ratio, s"), calls)
        CameraUtils.registerAspectRatioMessages(messenger, null)
        assertTrue(messenger.handlers.isEmpty())
    }

    @Test fun registerGeocoderMessages() {
        val api = object : GeocodeChannel({ codec }) {
            override fun pigeon_defaultConstructor(i: Long, l: Any?) = rec(Unit, "new", i, l)
            override fun getFromLocation(p: Any, la: Double, lo: Double, n: Long) = rec(listOf<Any?>("a"), "loc", p, la, lo, n)
            override fun getFromLocationPreAndroidApi33(p: Any, la: Double, lo: Double, n: Long) = rec(null, "oldLoc", p, la, lo, n)
            override fun getFromLocationName(p: Any, q: String, n: Long) = rec(listOf<Any?>("b"), "name", p, q, n)
            override fun getFromLocationNamePreAndroidApi33(p: Any, q: String, n: Long) = rec(null, "oldName", p, q, n)
            // isPresent returns without recording, so calls gets five entries for six messages.
            override fun isPresent() = true
        }
        // isPresent takes no arguments, so its message body is encoded from null.
        val messages = arrayOf("pigeon_defaultConstructor" to listOf(1, "de"), "getFromLocation" to listOf("g", 1.5, 2.5, 3),
            "getFromLocationPreAndroidApi33" to listOf("g", 1.5, 2.5, 3), "getFromLocationName" to listOf("g", "Rome", 2),
            "getFromLocationNamePreAndroidApi33" to listOf("g", "Rome", 2), "isPresent" to null)
        val prefix = "dev.flutter.pigeon.geocoding_android.Geocoder."
        CameraUtils.registerGeocoderMessages(messenger, api)
        // On the test's default SDK level, all six methods reach the api and isPresent replies
        // true.
        assertEquals("[[null], [[a]], [null], [[b]], [null], [true]]", send(prefix, *messages).toString())
        assertEquals(listOf("new, 1, de", "loc, g, 1.5, 2.5, 3", "oldLoc, g, 1.5, 2.5, 3", "name, g, Rome, 2", "oldName, g, Rome, 2"), calls)

        // Below API 33 the two API-33 calls reply an error without reaching the api.
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is forced to 32 and restored in the finally block, so later tests see the real
        // value.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        try {
            // The handlers are registered again under the lowered level before the messages are
            // sent.
            CameraUtils.registerGeocoderMessages(messenger, api)
            calls.clear()
            val replies = send(prefix, *messages)
            // Only the constructor and the two pre-33 methods reach the api.
            assertEquals(listOf("new", "oldLoc", "oldName"), calls.map { it.substringBefore(',') })
            // The replies at indexes 1 and 3, from the two API-33 calls, carry the same error
            // class name.
            assertEquals(listOf("UnsupportedOperationException"), listOf(replies[1][0], replies[3][0]).distinct())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        CameraUtils.registerGeocoderMessages(messenger, null)
        assertTrue(messenger.handlers.isEmpty())
    }
}
