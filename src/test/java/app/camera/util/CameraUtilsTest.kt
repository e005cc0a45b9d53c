/*
 * Pins the output of the CameraUtils text and byte-buffer helpers with worked values, covering
 * boundaries such as empty input, zero, negative sizes and short tags.
 */
package app.camera.util

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class CameraUtilsTest {
    /**
     * Wraps the given ints as bytes, so 255 becomes the byte FF.
     */
    private fun buf(vararg b: Int) = ByteBuffer.wrap(ByteArray(b.size) { b[it].toByte() })

    @Test fun textHelpers(): Unit = with(CameraUtils) {
        assertEquals("OperatingMode(mode=2)", describeOperatingMode(2))
        assertEquals(arrayListOf(1), toArrayList(hashSetOf(1)))
        assertEquals("a".repeat(127), truncateTo127("a".repeat(200)))
        assertEquals("short", truncateTo127("short"))
        // Of levels 0 to 7, only 1, 2, 4 and 6 count as loggable.
        assertEquals(listOf(1, 2, 4, 6), (0..7).filter { isLoggableLevel(it) })
        // The message is found on the cause, not only on the top-level exception.
        assertTrue(isNoSpaceLeftError(Exception(IOException("write: No space left on device"))))
        assertFalse(isNoSpaceLeftError(Exception("other", Exception())))
        // Mask 15 lists three names in this order, and 0 gives an empty string.
        assertEquals("IMAGE_CAPTURE|PREVIEW|VIDEO_CAPTURE", useCaseNames(15))
        assertEquals("", useCaseNames(0))
        // Read as microseconds, 3,723,456,000 is 3,723.456 s, that is 1 h 2 min 3.456 s.
        assertEquals("01:02:03.456", formatDuration(3_723_456_000))
        val sizes = listOf(0L, 512L, 1536L, 1L shl 20 or 1L, 1L shl 50)
        // Each unit is 1024 of the one below and each nonzero part is printed. For example, 1536
        // gives 1 KB 512 B, and 2^50 stops at 1024 TB.
        assertEquals(listOf("0 B", "512 B", "1 KB 512 B", "1 MB 1 B", "1024 TB"), sizes.map { formatBytes(it) })
        assertThrows(IllegalArgumentException::class.java) { formatBytes(-1) }
    }

    @Test fun bufferHelpers(): Unit = with(CameraUtils) {
        val body = buf(1, 2)
        // The frame is a 4-byte big-endian length covering the whole frame, here 10, then the
        // tag's first four characters, then the body; the body buffer ends up consumed.
        val frame = frameWithTag("TAGXY", body)
        assertEquals("00 00 00 0A 54 41 47 58 01 02", toHexString(frame))
        assertEquals(0, body.remaining())
        assertEquals(10, frame.remaining())
        // The parts are joined in order and an empty part adds nothing, so the result equals the
        // single-body frame.
        val parts = frameWithTagParts("TAGX", listOf(buf(1), buf(), buf(2)))
        assertEquals(frame, parts)
        // A tag shorter than four characters throws.
        assertThrows(IndexOutOfBoundsException::class.java) { frameWithTag("ab", buf()) }
        // Concatenation reads each buffer from its position, so the first buffer contributes only
        // 02 03.
        val first = buf(1, 2, 3).position(1) as ByteBuffer
        assertEquals("02 03 FF", toHexString(concatBuffers(first, buf(255))))
    }
}
