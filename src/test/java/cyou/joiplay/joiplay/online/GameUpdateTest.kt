/*
 * Checks, under Robolectric and against the StandInServer that startServer points the app at, that
 * a library game whose catalog version is newer than its installed version gets exactly one
 * game-update notification. The first test calls LauncherUtils directly. updateGameDb fills the
 * catalog. checkGameUpdatesJob then compares it with GlobalStore's game map and records each
 * notified id::version in update-ignore.json, so a second check stays silent. The second test lets
 * MainActivity start the check itself and feeds the notification's content intent back into the
 * activity.
 */
package cyou.joiplay.joiplay.online

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import app.config.GlobalStore
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.activities.MainActivity
import cyou.joiplay.joiplay.activities.StartScreens
import cyou.joiplay.joiplay.utilities.LauncherUtils
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GameUpdateTest {
    private lateinit var server: StandInServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = startServer()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun newerCatalogVersionOfALibraryGameIsNotifiedOnce() {
        // Game 101 is at Alpha 1.2 in the catalog while the library holds Alpha 1.0. Game 102
        // matches the library's Alpha 2.0, so only 101 should produce a notification.
        server.addGame(StandInServer.Game("101", "Alpha Quest", "Alpha 1.2", "Dev A"))
        server.addGame(StandInServer.Game("102", "Beta Tale", "Alpha 2.0", "Dev B"))
        GlobalStore.getGameMap().map["101"] = Game("Alpha Quest", "101", "/games/101", version = "Alpha 1.0", type = "rpgmmv")
        GlobalStore.getGameMap().map["102"] = Game("Beta Tale", "102", "/games/102", version = "Alpha 2.0", type = "rpgmmv")

        runBlocking {
            // join waits for the catalog download, so the check below compares against a filled
            // database.
            LauncherUtils.updateGameDb(app).join()
            LauncherUtils.checkGameUpdatesJob(app)
        }
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val nm = shadowOf(manager)
        // The test waits for update-ignore.json to exist before it reads the posted notifications.
        waitFor { File(app.filesDir, "update-ignore.json").exists() }
        val posted = nm.allNotifications.single()
        assertTrue(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Alpha Quest Alpha 1.2"))
        // The ignore list is a JSON array of id::catalogVersion strings; only 101 is in it because
        // 102 was already current.
        assertEquals("[\"101::Alpha 1.2\"]", File(app.filesDir, "update-ignore.json").readText())

        // The version is now in the ignore list: the next check posts nothing new.
        manager.cancelAll()
        runBlocking { LauncherUtils.checkGameUpdatesJob(app) }
        assertEquals(0, nm.allNotifications.size)
    }

    @Test
    fun mainScreenNotifiesAGameUpdateWhoseNotificationOpensTheGamesLink() {
        server.addGame(StandInServer.Game("101", "Alpha Quest", "Alpha 1.2", "Dev A", links = listOf("https://dev-a.example/alpha")))
        // The catalog is filled before the library entry is added and before MainActivity starts,
        // so the activity's check has data to compare.
        runBlocking { LauncherUtils.updateGameDb(app).join() } // the catalog, opened before
        GlobalStore.getGameMap().map["101"] = Game("Alpha Quest", "101", "/games/101", version = "Alpha 1.0", type = "rpgmmv")
        StartScreens.ensureWorkManager()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Only the game-update channel counts, so any other notification posted while MainActivity
        // starts is ignored.
        fun updates() = nm.allNotifications.filter { it.channelId == "JoiPlay.GameUpdate" }
        waitFor { updates().isNotEmpty() }

        // Tapping it opens the game's link and takes the notification away.
        main.newIntent(shadowOf(updates().single().contentIntent).savedIntent)
        assertEquals("https://dev-a.example/alpha", shadowOf(app).nextStartedActivity.dataString)
        assertEquals(0, updates().size)
    }
}
