/*
 * Checks FileUtils2.getPath for both URI kinds: a file URI gives its path unchanged, and a content
 * URI's stream is copied into a file in the cache dir whose path is returned.
 */
package cyou.joiplay.joiplay.utilities

import android.app.Application
import android.net.Uri
import java.io.ByteArrayInputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A plain Application replaces the one the manifest names, so the app's own start-up code does not
 * run here.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FileUtils2Test {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun fileUriGivesItsPathAndContentIsCopiedIntoTheCache() {
        assertEquals("/sdcard/game.swf", FileUtils2.getPath(context, Uri.parse("file:///sdcard/game.swf")))

        // The encoded %2F puts ../ in front of pack.jgp in the URI's last path segment; the shadow
        // resolver serves the bytes PK for this URI.
        val uri = Uri.parse("content://downloads/documents/..%2Fpack.jgp")
        shadowOf(context.contentResolver).registerInputStream(uri, ByteArrayInputStream("PK".toByteArray()))
        val path = FileUtils2.getPath(context, uri)!!
        // The name's folder part is dropped, so the copy stays in the cache dir.
        assertEquals(context.cacheDir, File(path).parentFile)
        assertTrue(File(path).readText() == "PK")
    }
}
