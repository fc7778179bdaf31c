/*
 * Checks that logUtilsLog2 creates logs/JoiPlay.txt under JoiPlay.externalFilesDir and appends one
 * line per call.
 */
package cyou.joiplay.joiplay.utilities

import android.app.Application
import cyou.joiplay.joiplay.JoiPlay
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogUtilsTest {
    @Test
    fun appLogIsCreatedAndAppendedWithTheCallersName() {
        val dir = Files.createTempDirectory("ext").toFile()
        JoiPlay.externalFilesDir = dir
        val app = RuntimeEnvironment.getApplication()
        app.logUtilsLog2("first")
        app.logUtilsLog2("second")
        val lines = File(dir, "logs/JoiPlay.txt").readLines()
        // Application is the class name of the calling context, a plain Application here because
        // of the Config, and the message follows it.
        assertTrue(lines.size == 2 && lines[0].endsWith("--> Application--> first") && lines[1].endsWith("second"))
    }
}
