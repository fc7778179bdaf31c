/*
 * Checks that RuntimeDownloadClickListener moves on to a runtime's second link when the first
 * fails. It must save the APK to the public Downloads folder and end with the install-complete
 * dialog. The first link points at a path the StandInServer does not serve. The second is a
 * mega.nz link whose bytes the server holds under /file/rt41, so a byte-exact file proves the
 * second link was the one used.
 */
package cyou.joiplay.joiplay.online

import android.app.Activity
import android.os.Environment
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.utilities.RuntimeDetector
import cyou.joiplay.joiplay.utilities.RuntimeDownloadClickListener
import cyou.joiplay.joiplay.utilities.RuntimeInfo
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RuntimeDownloadTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startServer()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun runtimeIsDownloadedFromItsMegaLinkWhenTheOtherMirrorIsBroken() {
        // A fixed payload large enough that a partial or misordered copy fails assertArrayEquals.
        val apk = ByteArray(50_000) { (it % 251).toByte() }
        server.putFile("/file/rt41", apk)
        val runtime = RuntimeInfo(
            "RPG Maker MV runtime", "cyou.joiplay.runtime.rpgmmv", 41, "1.41", 21, listOf("x86_64"), listOf("rpgmmv"), "1",
            listOf("${server.baseUrl}/files/missing.apk", "https://mega.nz/file/rt41#key"),
        )
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        // MaterialDialog needs a MaterialComponents theme on its activity to inflate.
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_DayNight_NoActionBar)
        // Makes canRequestPackageInstalls report true for the app during this test.
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        // The APK is written into this folder, which is created here in Robolectric's file system.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs()
        val runtimeDialog = MaterialDialog(activity).also { it.show() }

        // The click is fired directly with a null view. The dialog shown above is handed to the
        // listener alongside the runtime.
        RuntimeDownloadClickListener(RuntimeDetector(activity), activity, runtime, runtimeDialog).onClick(null)

        // The expected name is packageName-versionCode.apk: cyou.joiplay.runtime.rpgmmv with 41
        // gives cyou.joiplay.runtime.rpgmmv-41.apk.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "cyou.joiplay.runtime.rpgmmv-41.apk")
        // Polls until the newest dialog shows a non-empty message, which is where the final result
        // appears.
        waitFor {
            val done = ShadowDialog.getLatestDialog() as? MaterialDialog
            done?.view?.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message)?.text?.isNotEmpty() == true
        }
        assertArrayEquals(apk, file.readBytes())
        assertEquals(
            activity.getString(cyou.joiplay.joiplay.R.string.runtime_install_complete),
            (ShadowDialog.getLatestDialog() as MaterialDialog).view.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message)!!.text.toString()
        )
    }
}
