/*
 * Checks that writeLogHeader overwrites the log under the external files directory: a line planted
 * before the call must be gone, and the banner and version line must be present.
 */
package cyou.joiplay.joiplay.activities

import cyou.joiplay.joiplay.JoiPlay
import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The log header MainActivity writes once storage access is there (initLog). */
@RunWith(RobolectricTestRunner::class)
class LogHeaderTest {
    @Test
    fun eachSessionsLogStartsWithTheHeader() {
        val log = File(JoiPlay.externalFilesDir, "logs/JoiPlay.txt")
        log.parentFile!!.mkdirs()
        // This line is written first so that its absence proves the header replaces the file
        // rather than appending to it.
        log.writeText("last session's line\n")

        writeLogHeader()

        val text = log.readText()
        assertFalse(text.contains("last session's line"))
        assertTrue(text.contains("-----JoiPlay Log File-----"))
        assertTrue(text.contains("Version = 120550"))
    }
}
