/*
 * Gathers helpers used across the camera code: message channel registration, byte framing, text
 * formatting, reflective trace checks, lazily created shared instances and content URI resolution.
 * Each register* function builds a set of ChannelRequest objects on one MessageChannel, sharing
 * one codec, and either attaches an indexed adapter over the given API or clears the handler when
 * the API is null. isTraceEnabled keeps its reflective lookups in the object's mutable fields and
 * hands failures to logReflectionError. Each get*Instance function creates its object on first
 * call under a class lock and then returns that same object.
 */
package app.camera.util

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Trace
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.webkit.MimeTypeMap
import cameraapi.AspectRatioApi
import cameraapi.AspectRatioHandlerAdapter
import cameraapi.CodecProvider
import cameraapi.ErrorLog
import cameraapi.PreviewHandlerAdapter
import app.codec.TaggedValueCodec
import cameraerror.CameraErrorNames
import channel.ChannelRequest
import dispatch.EventDispatcher
import dispatch.FrameCache
import dispatch.FutureBuilder
import dispatch.RenderContext
import encoder.BufferEncoder
import geocoder.GeocodeChannel
import geocoding.GeocodeHandlerAdapter
import geocoding.ReplyCallbackAdapter
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.suspendCancellableCoroutine
import messaging.ApiHandler
import messaging.MessageChannel
import messaging.MessageCodec
import nodes.ItemSettings
import nodes.NodeOwner
import nodes.TrackedNode
import tracing.TraceSupport
import tracking.TrackedError
import tracking.TrackedItem
import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume

object CameraUtils {

    var traceSupportedCache: Boolean? = null
    var appContext: Context? = null

    /**
     * Filled on the first isTraceEnabled call below API 29; while it is null, each call repeats
     * the reflective lookup of both the field and the method.
     */
    var isTagEnabledMethod: Method? = null
    var traceBeginMethod: Method? = null
    /**
     * Holds Trace.TRACE_TAG_APP read by reflection; stays 0 until the first lookup reads it, and
     * is passed to isTagEnabled on every later call.
     */
    var traceTagApp: Long = 0
    var traceEndMethod: Method? = null
    var traceCounterMethod: Method? = null

    var traceFlagCache: Boolean? = null

    /** Suspends until [scope] is closed, then runs [block]. */
    suspend fun awaitClose(scope: ProducerScope<*>, block: () -> Unit) {
        // ProducerScope is the producer coroutine itself, so its Job equals the scope only when
        // called from inside that producer; anywhere else this throws IllegalStateException.
        check(coroutineContext[Job] === scope) { "awaitClose() can only be invoked from the producer context" }
        try {
            // kotlinx allows one invokeOnClose handler per channel, so a second registration on
            // the same scope throws instead of suspending.
            suspendCancellableCoroutine<Unit> { cont ->
                scope.invokeOnClose { cont.resume(Unit) }
            }
        } finally {
            // Runs in finally, so block also runs when the waiting coroutine is cancelled, not
            // only when the channel closes.
            block()
        }
    }

    fun describeOperatingMode(value: Int): String = "OperatingMode(mode=$value)"

    /**
     * Gives back the block's result, logging the label when it is false; ClassNotFoundException
     * and NoSuchMethodException become false with a log line, while any other exception propagates
     * to the caller.
     */
    fun runReflectionGuard(label: String, block: () -> Boolean): Boolean {
        return try {
            val result = block()
            if (!result) {
                Log.e("ReflectionGuard", label)
            }
            result
        } catch (e: ClassNotFoundException) {
            Log.e("ReflectionGuard", "ClassNotFound: $label")
            false
        } catch (e: NoSuchMethodException) {
            Log.e("ReflectionGuard", "NoSuchMethod: $label")
            false
        }
    }

    // Maps a camera error code to the type of the tracked error.
    fun mapCameraErrorCode(code: Int): TrackedError? {
        // Codes 0 through 13 all have a type; for example code 4 yields TrackedError(3) and both 7
        // and 8 yield type 6.
        val type: Int = when (code) {
            0 -> 6
            1 -> 2
            2 -> 1
            3 -> 5
            4 -> 3
            5 -> 6
            6 -> 2
            7, 8 -> 6
            9 -> 4
            10 -> 7
            11, 12, 13 -> 6

            else -> {
                // Any code outside 0..13, such as 14 or -1, is logged by name and produces null
                // instead of a TrackedError.
                ErrorLog.log(CameraErrorNames.nameOf(code), "Unexpected CameraError: ")
                return null
            }
        }
        return TrackedError(type)
    }

    // Reflection
    fun isTraceEnabled(): Boolean {
        // From API 29 (Q) the check is delegated to TraceSupport, and no reflection or cached
        // field is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return TraceSupport.isEnabled()
        }
        try {
            if (isTagEnabledMethod == null) {
                // The tag is read before the method is looked up; if getMethod then throws,
                // isTagEnabledMethod stays null and the next call reads the tag again.
                traceTagApp = Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
                isTagEnabledMethod = Trace::class.java.getMethod("isTagEnabled", java.lang.Long.TYPE)
            }
            return requireNotNull(isTagEnabledMethod).invoke(null, traceTagApp) as Boolean
        } catch (e: Exception) {
            // logReflectionError rethrows for InvocationTargetException, so a failure inside
            // isTagEnabled itself leaves this method with an exception instead of returning false.
            logReflectionError("isTagEnabled", e)
        }
        return false
    }

    fun getMainThreadExecutor(): RenderContext {
        // Fast path without locking; the synchronized block below runs only while no instance
        // exists yet, and its second null check keeps two racing threads from each creating an
        // executor.
        FutureBuilder.instance?.let { return it }
        synchronized(FutureBuilder::class.java) {
            if (FutureBuilder.instance == null) {
                // The executor wraps a Handler on the main Looper, so work given to it runs on the
                // main thread.
                FutureBuilder.instance = RenderContext(Handler(Looper.getMainLooper()))
            }
        }
        return FutureBuilder.instance!!
    }

    /**
     * Same lazy pattern as getMainThreadExecutor, keeping a single FrameCache in
     * FrameCache.instance.
     */
    fun getFrameCacheInstance(): FrameCache {
        FrameCache.instance?.let { return it }
        synchronized(FrameCache::class.java) {
            if (FrameCache.instance == null) {
                FrameCache.instance = FrameCache()
            }
        }
        return FrameCache.instance!!
    }


    /**
     * The list follows the HashSet's iteration order, not insertion order.
     */
    fun <T> toArrayList(set: HashSet<T>): ArrayList<T> = ArrayList(set)


    fun registerPreviewMessages(messenger: MessageChannel, api: ApiHandler?) {

        // With no API the channels are cleared, and TaggedValueCodec(0) only fills the codec
        // argument.
        val codec: MessageCodec = if (api != null) (api.codecProvider as CodecProvider).create() else TaggedValueCodec(0)
        // Each Preview channel gets a PreviewHandlerAdapter built with its own index, 0 to 5 in
        // the order below; moving a channel name without its index pairs that name with a
        // different index.
        ChannelRequest(messenger, "dev.flutter.pigeon.camera_android_camerax.Preview.pigeon_defaultConstructor", codec, null, 9, false).also {
            if (api != null) it.setHandler(PreviewHandlerAdapter(api, 0)) else it.setHandler(null)
        }

        ChannelRequest(messenger, "dev.flutter.pigeon.camera_android_camerax.Preview.setSurfaceProvider", codec, null, 9, false).also {
            if (api != null) it.setHandler(PreviewHandlerAdapter(api, 1)) else it.setHandler(null)
        }

        ChannelRequest(messenger, "dev.flutter.pigeon.camera_android_camerax.Preview.releaseSurfaceProvider", codec, null, 9, false).also {
            if (api != null) it.setHandler(PreviewHandlerAdapter(api, 2)) else it.setHandler(null)
        }

        ChannelRequest(messenger, "dev.flutter.pigeon.camera_android_camerax.Preview.getResolutionInfo", codec, null, 9, false).also {
            if (api != null) it.setHandler(PreviewHandlerAdapter(api, 3)) else it.setHandler(null)
        }

        ChannelRequest(messenger, "dev.flutter.pigeon.camera_android_camerax.Preview.setTargetRotation", codec, null, 9, false).also {
            if (api != null) it.setHandler(PreviewHandlerAdapter(api, 4)) else it.setHandler(null)
        }

        ChannelRequest(messenger, "dev.flutter.pigeon.camera_android_camerax.Preview.surfaceProducerHandlesCropAndRotation", codec, null, 9, false).also {
            if (api != null) it.setHandler(PreviewHandlerAdapter(api, 5)) else it.setHandler(null)
        }
    }


    // Register Geocoder Message Handler
    fun registerGeocoderMessages(messenger: MessageChannel, api: GeocodeChannel?) {

        // The null-API fallback here is TaggedValueCodec(6), unlike the 0 used by the preview and
        // aspect ratio registrations.
        val codec: MessageCodec = if (api != null) api.registrar.createCodec() else TaggedValueCodec(6)
        ChannelRequest(messenger, "dev.flutter.pigeon.geocoding_android.Geocoder.pigeon_defaultConstructor", codec, null, 9, false).also {
            if (api != null) it.setHandler(GeocodeHandlerAdapter(api, 0)) else it.setHandler(null)
        }

        // On API 33 and above getFromLocation is served by GeocodeHandlerAdapter index 1; below 33
        // it gets ReplyCallbackAdapter(3), which is built without the API object.
        if (Build.VERSION.SDK_INT >= 33) {
            ChannelRequest(messenger, "dev.flutter.pigeon.geocoding_android.Geocoder.getFromLocation", codec, null, 9, false).also {
                if (api != null) it.setHandler(GeocodeHandlerAdapter(api, 1)) else it.setHandler(null)
            }
        } else {
            ChannelRequest(messenger, "dev.flutter.pigeon.geocoding_android.Geocoder.getFromLocation", codec, null, 9, false).also {
                if (api != null) it.setHandler(ReplyCallbackAdapter(3)) else it.setHandler(null)
            }
        }

        // The PreAndroidApi33 channels are bound on every SDK level, not only below 33.
        ChannelRequest(messenger, "dev.flutter.pigeon.geocoding_android.Geocoder.getFromLocationPreAndroidApi33", codec, null, 9, false).also {
            if (api != null) it.setHandler(GeocodeHandlerAdapter(api, 2)) else it.setHandler(null)
        }

        // Same split as getFromLocation: adapter index 3 from API 33, ReplyCallbackAdapter(4)
        // below it.
        if (Build.VERSION.SDK_INT >= 33) {
            ChannelRequest(messenger, "dev.flutter.pigeon.geocoding_android.Geocoder.getFromLocationName", codec, null, 9, false).also {
                if (api != null) it.setHandler(GeocodeHandlerAdapter(api, 3)) else it.setHandler(null)
            }
        } else {
            ChannelRequest(messenger, "dev.flutter.pigeon.geocoding_android.Geocoder.getFromLocationName", codec, null, 9, false).also {
                if (api != null) it.setHandler(ReplyCallbackAdapter(4)) else it.setHandler(null)
            }
        }

        ChannelRequest(messenger, "dev.flutter.pigeon.geocoding_android.Geocoder.getFromLocationNamePreAndroidApi33", codec, null, 9, false).also {
            if (api != null) it.setHandler(GeocodeHandlerAdapter(api, 4)) else it.setHandler(null)
        }

        ChannelRequest(messenger, "dev.flutter.pigeon.geocoding_android.Geocoder.isPresent", codec, null, 9, false).also {
            if (api != null) it.setHandler(GeocodeHandlerAdapter(api, 5)) else it.setHandler(null)
        }
    }

    fun registerAspectRatioMessages(messenger: MessageChannel, api: AspectRatioApi?) {

        // Here codecProvider is used directly, without the cast to CodecProvider that
        // registerPreviewMessages applies.
        val codec: MessageCodec = if (api != null) api.codecProvider.create() else TaggedValueCodec(0)
        // Five AspectRatioStrategy channels take AspectRatioHandlerAdapter indices 0 to 4,
        // following the order of registration.
        ChannelRequest(messenger, "dev.flutter.pigeon.camera_android_camerax.AspectRatioStrategy.pigeon_defaultConstructor", codec, null, 9, false).also {
            if (api != null) it.setHandler(AspectRatioHandlerAdapter(api, 0)) else it.setHandler(null)
        }

        ChannelRequest(messenger, "dev.flutter.pigeon.camera_android_camerax.AspectRatioStrategy.ratio_16_9FallbackAutoStrategy", codec, null, 9, false).also {
            if (api != null) it.setHandler(AspectRatioHandlerAdapter(api, 1)) else it.setHandler(null)
        }

        ChannelRequest(messenger, "dev.flutter.pigeon.camera_android_camerax.AspectRatioStrategy.ratio_4_3FallbackAutoStrategy", codec, null, 9, false).also {
            if (api != null) it.setHandler(AspectRatioHandlerAdapter(api, 2)) else it.setHandler(null)
        }

        ChannelRequest(messenger, "dev.flutter.pigeon.camera_android_camerax.AspectRatioStrategy.getFallbackRule", codec, null, 9, false).also {
            if (api != null) it.setHandler(AspectRatioHandlerAdapter(api, 3)) else it.setHandler(null)
        }

        ChannelRequest(messenger, "dev.flutter.pigeon.camera_android_camerax.AspectRatioStrategy.getPreferredAspectRatio", codec, null, 9, false).also {
            if (api != null) it.setHandler(AspectRatioHandlerAdapter(api, 4)) else it.setHandler(null)
        }
    }

    fun truncateTo127(value: String): String {
        // Strings of 127 characters or fewer come back as they are; a 200-character string is cut
        // to its first 127.
        return value.takeIf { it.length <= 127 } ?: value.substring(0, 127)
    }

    /**
     * Only levels 6, 1, 2 and 4 count as loggable; every other value, including 0, gives false.
     */
    fun isLoggableLevel(level: Int): Boolean =
        level == 6 ||
                level == 1 ||
                level == 2 ||
                level == 4

    /**
     * Walks the cause chain by recursion: null ends it with false, and a message containing the
     * phrase at any depth gives true.
     */
    fun isNoSpaceLeftError(error: Throwable?): Boolean {
        if (error == null) return false
        val message = error.message
        if (message != null && message.contains("No space left on device")) {
            return true
        }
        return isNoSpaceLeftError(error.cause)
    }

    /**
     * Bits are checked in the fixed order 4, 1, 2, so flags 5 gives "IMAGE_CAPTURE|PREVIEW"; flags
     * 0 or only unknown bits give an empty string.
     */
    fun useCaseNames(flags: Int): String {
        val names = ArrayList<String>()
        if (flags and 4 != 0) {
            names.add("IMAGE_CAPTURE")
        }
        if (flags and 1 != 0) {
            names.add("PREVIEW")
        }
        if (flags and 2 != 0) {
            names.add("VIDEO_CAPTURE")
        }
        return names.joinToString("|")
    }

    // Frame layout: total length (4 bytes), the first 4 bytes of the tag, then the body.
    fun frameWithTag(tag: String, body: ByteBuffer): ByteBuffer {
        // The tag must encode to at least 4 UTF-8 bytes, or the put below throws
        // IndexOutOfBoundsException; bytes past the fourth are dropped.
        val tagBytes = tag.toByteArray(StandardCharsets.UTF_8)
        // The length counts itself and the tag: a body with 10 bytes remaining gives 18, written
        // as a big-endian int since the buffer keeps the default order.
        val totalLength = body.remaining() + 8
        val frame = ByteBuffer.allocate(totalLength)
        frame.putInt(totalLength)
        frame.put(tagBytes, 0, 4)
        // Copying advances body's position to its limit, so the caller's buffer is consumed.
        frame.put(body)
        (frame as Buffer).flip()
        return frame
    }

    // Same layout as frameWithTag, with the body made of several parts.
    fun frameWithTagParts(tag: String, parts: List<ByteBuffer>): ByteBuffer {
        // Starts at 8 for the length and tag fields; parts with 3 and 5 remaining bytes give 16.
        var totalLength = 8
        for (index in parts.indices) {
            totalLength += parts[index].remaining()
        }
        val frame = ByteBuffer.allocate(totalLength)
        frame.putInt(totalLength)
        frame.put(tag.toByteArray(StandardCharsets.UTF_8), 0, 4)
        for (index in parts.indices) {
            // Each part is consumed in list order; an empty list yields an 8-byte frame holding
            // only the length and the tag.
            frame.put(parts[index])
        }
        (frame as Buffer).flip()
        return frame
    }

    fun formatDuration(durationMillis: Long): String {
        val millis = durationMillis / 1000
        val hours = TimeUnit.MILLISECONDS.toHours(millis)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis - TimeUnit.HOURS.toMillis(hours))
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes))
        val remainingMillis = millis - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes) - TimeUnit.SECONDS.toMillis(seconds)

        // Locale.US keeps ASCII digits whatever the device locale; every field is zero-padded, the
        // last one to three digits.
        return String.format(Locale.US,"%02d:%02d:%02d.%03d", hours, minutes, seconds, remainingMillis)
    }

    fun formatBytes(bytes: Long): String {
        // Negative input throws IllegalArgumentException; zero becomes "0 B".
        require(bytes >= 0L) { "Bytes cannot be negative" }
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        val format: NumberFormat = DecimalFormat("#.##")
        var remaining = bytes.toDouble()
        var size = remaining
        var unitIndex = 0
        // Picks the largest unit, capped at TB (index 4), that still leaves a size of at least 1;
        // 1500 bytes stops at KB with unitIndex 1.
        while (size >= 1024.0 && unitIndex < 4) {
            size /= 1024.0
            unitIndex++
        }
        // Below 1024 the plain byte count is returned, such as "500 B".
        if (unitIndex == 0) {
            return format.format(size) + " " + units[unitIndex]
        }
        // Splits the size into whole units from the largest down, e.g. "1 MB 512 KB".
        val builder = StringBuilder()
        for (index in unitIndex downTo 0) {
            val unitSize = Math.pow(1024.0, index.toDouble())
            // Every value printed is a whole number, so the two decimals of the pattern stay
            // unused; 1500 bytes gives "1 KB 476 B", and units whose count is zero are skipped.
            val whole = Math.floor(remaining / unitSize)
            if (whole > 0.0) {
                builder.append(format.format(whole))
                builder.append(" ")
                builder.append(units[index])
                builder.append(" ")
                remaining -= whole * unitSize
            }
        }
        return builder.trim().toString()
    }

    /** Returns the hex string of the given ByteBuffer. */
    fun toHexString(buffer: ByteBuffer?): String {
        if (buffer == null) return "null"

        // The position is restored in finally, so reading the bytes leaves the caller's buffer
        // unchanged even when formatting fails.
        val originalPosition = buffer.position()
        return try {
            val bytes = ByteArray(buffer.remaining())
            buffer[bytes]
            buildString {
                for (byte in bytes) {
                    // %02X formats a negative byte as its unsigned value, so bytes 0x0A and 0xFF
                    // give "0A FF"; an empty buffer gives an empty string.
                    append(String.format("%02X ", byte))
                }
            }.trim() // Trailing space ke liye trim
        } finally {
            (buffer as Buffer).position(originalPosition)
        }
    }

    /** Rethrows failures of a reflective invocation; logs any other error. */
    fun logReflectionError(methodName: String, e: Exception) {
        if (e is InvocationTargetException) {
            val cause = e.cause
            // A RuntimeException cause is rethrown unchanged; any other cause, checked exception
            // or Error, is wrapped in a new RuntimeException.
            if (cause is RuntimeException) {
                throw cause
            }
            throw RuntimeException(cause)
        }
        // Unexpected checked exception; should continue gracefully.
        Log.v("Trace", "Unable to call $methodName via reflection", e)
    }
    /** Concatenates the given ByteBuffers. */
    fun concatBuffers(vararg buffers: ByteBuffer): ByteBuffer {
        // Capacity is the sum of the remaining bytes; with no arguments the result is an empty
        // buffer.
        val capacity = buffers.sumOf { it.remaining() }

        return ByteBuffer.allocate(capacity).apply {
            for (buffer in buffers) {
                // Every input is consumed, its position moved to its limit, and the flipped result
                // reads from position 0.
                put(buffer)
            }
            (this as Buffer).flip()
        }
    }


    fun buildRequestSource(requestingNode: TrackedNode, hostingNode: TrackedNode?): TrackedItem {
        // A null hosting node, or one whose key is null, leaves the parent key out of the item.
        val hostKey = hostingNode?.key?.text()
        // Throws ClassCastException when the requesting node's owner is not a NodeOwner.
        val settings = (requestingNode.owner as NodeOwner).settings

        // The requesting node's key is passed as hostKey and becomes the first list entry, ahead
        // of the hosting node's key.
        return createRequestSource(
            hostKey = requestingNode.key.text(),
            parentKey = hostKey,
            settings = settings
        )
    }

    /** Returns a TrackedItem built from [hostKey] and, if present, [parentKey]. */
    fun createRequestSource(hostKey: String, parentKey: String?, settings: ItemSettings): TrackedItem {
        // Start list with mandatory host key
        val epochs = arrayListOf(hostKey)

        // Append parent if present
        if (parentKey != null) {
            epochs.add(parentKey)
        }

        // The list holds one key when parentKey is null and two otherwise, with hostKey always
        // first.
        return TrackedItem(epochs, settings)
    }
    /**
     * Same lazy pattern as getMainThreadExecutor, holding one EventDispatcher in
     * EventDispatcher.instance.
     */
    fun getSharedDispatcherInstance(): EventDispatcher {
        EventDispatcher.instance?.let { return it }
        synchronized(EventDispatcher::class.java) {
            if (EventDispatcher.instance == null) {
                EventDispatcher.instance = EventDispatcher()
            }
        }
        return EventDispatcher.instance!!
    }
    @Throws(IOException::class)
    fun getFilePathFromUri(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        // A URI with an authority has its content copied into the cache directory and the copy's
        // path returned; one without an authority returns the DATA column straight from the query.
        val authority: String? = uri.authority

        if (authority != null) {
            val projection = arrayOf(OpenableColumns.DISPLAY_NAME)

            // Use .use to automatically close the cursor
            val queriedFile: File? = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
                ?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        // getColumnIndexOrThrow throws IllegalArgumentException when the provider
                        // has no DISPLAY_NAME column.
                        val columnIndex: Int = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                        val queriedFileName = cursor.getString(columnIndex)
                        Log.i("FileDirectory", "File name: $queriedFileName")
                        // Keep only the last path segment so the copy stays inside the cache directory.
                        File(context.cacheDir, File(queriedFileName).name)
                    } else null
                }

            // An empty cursor or a null query result leads to a generated name built from the MIME
            // type.
            val file: File = if (queriedFile != null) {
                queriedFile
            } else {
                val mimeType = context.contentResolver.getType(uri)
                val mimeTypeText: String = mimeType ?: ""
                // For example "image/jpeg" gives the prefix IMG, "video/mp4" gives VID, and an
                // unknown or missing type gives FILE.
                val prefix: String = when {
                    mimeTypeText.startsWith("image") -> "IMG"
                    mimeTypeText.startsWith("video") -> "VID"
                    else                             -> "FILE"
                }
                val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)

                // Unique name with timestamp
                File(context.cacheDir, "${prefix}_${Date().time}.$extension")
            }

            // Performance Note: copyTo() is a blocking call.
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                file.outputStream().use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }

            // An existing cache file of the same name is truncated and overwritten by
            // outputStream.
            return file.path
        } else {
            val projection = arrayOf(MediaStore.MediaColumns.DATA)

            // Returns the first row's DATA value, or null when the query returns no cursor or an
            // empty one.
            return context.contentResolver.query(uri, projection, selection, selectionArgs, null)
                ?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val columnIndex: Int = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
                        cursor.getString(columnIndex)
                    } else null
                }
        }
    }
    /**
     * Same lazy pattern as the other shared getters, with the single encoder created as
     * BufferEncoder(3).
     */
    fun getSharedEncoderInstance(): BufferEncoder {
        BufferEncoder.instance?.let { return it }
        synchronized(BufferEncoder::class.java) {
            if (BufferEncoder.instance == null) {
                BufferEncoder.instance = BufferEncoder(3)
            }
        }
        return BufferEncoder.instance!!
    }
}
