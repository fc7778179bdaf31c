/*
 * Checks the games-folder cleanup in both its forms, ClearCacheService and ClearCacheWorker, over
 * the same JoiPlay/games layout in external storage. layout builds folders named to cover each
 * case and ties one of them to the game map. assertOnlyUnclaimedGone then expects only the
 * unclaimed folder to be removed. The third test confirms that a missing games folder lets the
 * service stop without creating the folder.
 */
package cyou.joiplay.joiplay.tools

import android.os.Environment
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.services.ClearCacheService
import cyou.joiplay.joiplay.services.ClearCacheWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class ClearCacheTest : ToolsTestBase() {

    private val games get() = File(Environment.getExternalStorageDirectory(), "JoiPlay/games")

    /** Folders of every kind the games folder holds; returns them by role. */
    private fun layout(): Map<String, File> {
        // Only "unclaimed" is expected to go. "claimed" has the same lowercase 12-character form
        // but holds a game. "named", "upper" and "short" differ in form, in letter case and in
        // length.
        val m = mapOf(
            "unclaimed" to File(games, "0a1b2c3d4e5f"),
            "claimed" to File(games, "abcdef012345"),
            "named" to File(games, "my_game"),
            "upper" to File(games, "0A1B2C3D4E5F"),
            "short" to File(games, "0a1b2c"),
        )
        // Every folder gets the same www/index.html, so the folders differ only in name and in
        // whether a game claims them.
        m.values.forEach { File(it, "www").mkdirs(); File(it, "www/index.html").writeText("x") }
        // the claimed folder holds a game in a subfolder, as the archive import leaves it
        JoiPlay.gameMap!!.map["g"] = game("g", File(m["claimed"], "www"))
        // A loose file directly in games must also survive the cleanup.
        File(games, "loose.txt").writeText("not a folder")
        return m
    }

    private fun assertOnlyUnclaimedGone(m: Map<String, File>) {
        assertFalse(m["unclaimed"]!!.exists())
        for (k in listOf("claimed", "named", "upper", "short")) assertTrue(k, m[k]!!.isDirectory)
        assertTrue(File(games, "loose.txt").isFile)
    }

    @Test
    fun serviceDeletesOnlyUnclaimedExtractionFolders() {
        val m = layout()
        // Only onCreate runs, so the service must do its work and stop itself from there.
        val service = Robolectric.buildService(ClearCacheService::class.java).create().get()
        waitFor("service stops") { shadowOf(service).isStoppedBySelf }
        assertOnlyUnclaimedGone(m)
    }

    @Test
    fun workerDeletesOnlyUnclaimedExtractionFolders() {
        val m = layout()
        // The parameters WorkManager hands a worker it runs.
        val executor = Executors.newSingleThreadExecutor()
        // Built by hand so doWork can be called directly. The last two updaters throw
        // UnsupportedOperationException, so the test passes only if the worker neither reports
        // progress nor goes to the foreground.
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, listOf("ClearCacheWorker"), WorkerParameters.RuntimeExtras(), 0,
            executor, WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> throw UnsupportedOperationException() }, { _, _, _ -> throw UnsupportedOperationException() }
        )
        val result = ClearCacheWorker(app, params).doWork()
        assertEquals(ListenableWorker.Result.success(), result)
        assertOnlyUnclaimedGone(m)
    }

    @Test
    fun missingGamesFolderIsNoError() {
        val service = Robolectric.buildService(ClearCacheService::class.java).create().get()
        waitFor("service stops") { shadowOf(service).isStoppedBySelf }
        // The service stops even without a games folder, and leaves the folder uncreated.
        assertFalse(games.exists())
    }
}
