/*
 * Checks that PatchUpdater downloads the patch file from the configured server into external
 * storage, and that a ResourceInterceptor created afterwards applies it. The download finishes
 * after updatePatches returns, so the test polls for the file before building the interceptor. The
 * server is stopped in finally even when an assertion fails.
 */
package cyou.joiplay.joiplay.html

import android.app.Activity
import android.os.Environment
import app.config.GlobalStore
import cyou.joiplay.commons.models.primitiveDataOf
import cyou.joiplay.joiplay.api.Servers
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PatchUpdaterTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun theNewestPatchesAreFetchedAndThePlayersUseThem() {
        val server = StandInServer().start()
        try {
            server.putFile("/assets/patches.json", """{"twine":[{"key":"Hello","value":"Bye"}]}""".toByteArray())
            // Points the app's server setting at the StandInServer, so updatePatches fetches the
            // /assets/patches.json registered just above.
            GlobalStore.getSettings().app[Servers.SETTING] = primitiveDataOf(server.baseUrl)
            PatchUpdater.updatePatches()
            val file = File(Environment.getExternalStorageDirectory(), "JoiPlay/patches.json")
            val end = System.currentTimeMillis() + 10_000
            // Waits up to 10 seconds in 20 ms steps until the file exists and is not blank. An
            // empty file may mean it is still being written.
            while ((!file.exists() || file.readText().isBlank()) && System.currentTimeMillis() < end) Thread.sleep(20)
            val activity = Robolectric.buildActivity(Activity::class.java).get()
            // Created only after the file is on disk, so its patcher is expected to carry the
            // downloaded twine patch "Hello" to "Bye".
            val interceptor = ResourceInterceptor(activity, tmp.newFolder("story").absolutePath, "twine")
            assertEquals("Bye, world", interceptor.patcher.applyPatches("Hello, world"))
        } finally {
            server.stop()
        }
    }
}
