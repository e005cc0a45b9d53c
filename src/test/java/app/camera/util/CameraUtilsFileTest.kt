/*
 * Checks CameraUtils.getFilePathFromUri against an in-process content provider registered under
 * the authority media.test. For a content URI with an authority, the expected result is a copy of
 * the provider's stream in the app cache dir. The copy is named after the last segment of the
 * row's path when the query finds a row, and IMG_ plus digits plus .jpg when it does not. For a
 * URI with no authority, the row's path comes back as it is.
 */
package app.camera.util

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowContentResolver
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CameraUtilsFileTest {
    // Has the row "/files/photo.jpg" for .../named, and has no row for any other path.
    class Provider : ContentProvider() {
        override fun onCreate() = true
        /**
         * The cursor is built from whatever columns the caller requests, and addRow needs exactly
         * one column because the row holds a single value; selection, arguments and sort order are
         * ignored.
         */
        override fun query(uri: Uri, columns: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(columns).apply { if (uri.lastPathSegment == "named") addRow(arrayOf("/files/photo.jpg")) }
        override fun getType(uri: Uri) = "image/jpeg"
        /**
         * Each call writes a fresh temp file holding "pixels" and hands it out read-only, so every
         * read of the stream sees the same bytes.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File.createTempFile("src", null).apply { deleteOnExit(); writeText("pixels") }, ParcelFileDescriptor.MODE_READ_ONLY)
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test fun getFilePathFromUri() {
        Robolectric.setupContentProvider(Provider::class.java, "media.test")
        val context = RuntimeEnvironment.getApplication()
        // Both trailing arguments are null in every call here.
        fun path(uri: String) = CameraUtils.getFilePathFromUri(context, Uri.parse(uri), null, null)

        // The content check shows the bytes were copied from openFile into the cache dir, not just
        // a path returned.
        val named = File(path("content://media.test/named")!!)
        assertEquals(File(context.cacheDir, "photo.jpg"), named)
        assertEquals("pixels", named.readText())
        // For "other" the query gives an empty cursor, so the name falls back to the IMG_ pattern.
        val unnamed = File(path("content://media.test/other")!!)
        assertEquals(context.cacheDir, unnamed.parentFile)
        assertTrue(unnamed.name, unnamed.name.matches(Regex("IMG_\\d+\\.jpg")))
        assertEquals("pixels", unnamed.readText())
        // Without authority: here the test provider plays the system's part.
        ShadowContentResolver.registerProviderInternal(null, Provider())
        // Here the raw row value is returned, and no cache copy is made.
        assertEquals("/files/photo.jpg", path("content:/named"))
    }
}
