/*
 * Verifies runtime update notifications. Installed runtimes are faked in the package manager and a
 * version.json is served by the StandInServer. Both UpdateService and UpdateWorker must then post
 * one notification, only for the runtime whose installed versionCode is below the served
 * versionInt. The service's notification opens UpdateActivity, whose message and changelog come
 * from the matching JSON entry. The worker path is checked by its notification text.
 */
package cyou.joiplay.joiplay.online

import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageInfo
import android.widget.TextView
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.StartScreens
import cyou.joiplay.joiplay.activities.UpdateActivity
import cyou.joiplay.joiplay.services.UpdateService
import cyou.joiplay.joiplay.services.UpdateWorker
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private lateinit var server: StandInServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = startServer()
    }

    @After
    fun tearDown() = server.stop()

    private fun install(pkg: String, versionCode: Int) {
        // Registers an installed package with the given versionCode, without any APK, so the
        // version comparison sees it.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg; this.versionCode = versionCode })
    }

    private fun entry(id: String, name: String, versionInt: Int) =
        """{"id":"$id","name":"$name","version":"v$versionInt","versionInt":$versionInt,"changelog":"Fixes for $name","url":"${server.baseUrl}/files/$id.apk"}"""

    /** Posted notifications that open something (the service's own progress notification opens nothing). */
    private fun notifications() =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
            .filter { it.contentIntent != null }

    /**
     * rpgmmv is installed at 40 and served at 41, so it is newer. renpy is 7 against 7, so it is
     * equal. ruffle is served at 3 but not installed. Only rpgmmv should be notified.
     */
    private fun serveVersions() {
        install("cyou.joiplay.runtime.rpgmmv", 40)
        install("cyou.joiplay.runtime.renpy", 7)
        server.putText(
            "/assets/json/version.json",
            "[" + entry("cyou.joiplay.runtime.rpgmmv", "RPG Maker MV runtime", 41) + "," +
                entry("cyou.joiplay.runtime.renpy", "Ren'Py runtime", 7) + "," +
                entry("cyou.joiplay.runtime.ruffle", "Ruffle runtime", 3) + "]"
        )
    }

    @Test
    fun olderInstalledRuntimeGetsANotificationThatOpensTheUpdateScreen() {
        serveVersions()
        // Only onCreate is run here, so the check has to start from there.
        Robolectric.buildService(UpdateService::class.java).create()
        waitFor { notifications().isNotEmpty() }
        // Only the runtime whose installed version is lower gets one: equal and not installed don't.
        val notification = notifications().single()
        // The saved intent is the one the PendingIntent wraps; starting UpdateActivity with it
        // reproduces a tap.
        val intent = shadowOf(notification.contentIntent).savedIntent
        val screen = Robolectric.buildActivity(UpdateActivity::class.java, intent).setup().get()
        // The message is "<name> <version> is available.", here the name RPG Maker MV runtime with
        // version v41.
        assertEquals("RPG Maker MV runtime v41 is available.", screen.findViewById<TextView>(R.id.message)!!.text.toString())
        assertEquals("Fixes for RPG Maker MV runtime", screen.findViewById<TextView>(R.id.changelog)!!.text.toString())
    }

    @Test
    fun fromApi31TheUpdateWorkerPostsTheSameNotification() {
        serveVersions()
        // What MainActivity enqueues from API 31 (S) on.
        StartScreens.ensureWorkManager()
        // Enqueued under the UpdateWorker tag; waitFor polls until the worker has posted.
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequestBuilder<UpdateWorker>().addTag("UpdateWorker").build())
        waitFor { notifications().isNotEmpty() }
        // The worker's text has its own wording, "An update of <name> is available.", with no
        // version in it.
        assertEquals(
            "An update of RPG Maker MV runtime is available.",
            notifications().single().extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString()
        )
    }
}
