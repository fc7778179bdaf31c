/*
 * Runs the RTP install flow from the settings screen. An engine is picked, then an installer file
 * from external storage, and the test checks what RtpManager reports and what ends up in its
 * install path. Each test writes the installer with its own content through installXpRtp. That
 * helper binds ExtractService in-process and steps through the engine and file dialogs; the test
 * then waits on dialog texts for the outcome. JoiPlay.settings and isReady are cleared before each
 * test so MainActivity starts fresh.
 */
package cyou.joiplay.joiplay.fragments

import android.Manifest
import android.content.ComponentName
import android.os.Environment
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.fragments.SettingsScreens.click
import cyou.joiplay.joiplay.fragments.SettingsScreens.latestDialog
import cyou.joiplay.joiplay.fragments.SettingsScreens.launchMain
import cyou.joiplay.joiplay.fragments.SettingsScreens.openSettings
import cyou.joiplay.joiplay.fragments.SettingsScreens.pickText
import cyou.joiplay.joiplay.fragments.SettingsScreens.waitFor
import cyou.joiplay.joiplay.utilities.RtpManager
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uk.co.armedpineapple.innoextract.service.ExtractService

@RunWith(RobolectricTestRunner::class)
class RtpTest {
    @Before
    fun freshState() {
        JoiPlay.settings = null
        JoiPlay.isReady = false
    }

    /** Settings -> Install RTP -> RPG Maker XP -> picks the installer xp_rtp104e.exe, written by write. */
    private fun installXpRtp(write: (File) -> Unit): SettingsFragment {
        val activity = launchMain()
        val app = activity.application
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Registers a real ExtractService's binder as the result of binding to that component, so
        // the app's bind call reaches a working service inside the test.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ExtractService::class.java),
            Robolectric.setupService(ExtractService::class.java).onBind(null)
        )
        val installer = File(Environment.getExternalStorageDirectory(), "xp_rtp104e.exe")
        write(installer)
        val fragment = openSettings(activity)

        click(fragment.requireView().findViewById(R.id.installRtpButton))
        val engines = latestDialog()
        pickText(engines, "RPG Maker XP")
        click(engines.getActionButton(WhichButton.POSITIVE))
        // Compares by identity, not equality: the wait ends once a dialog other than the engine
        // list is the latest one, which is the installer chooser.
        waitFor("the installer chooser") { latestDialog() !== engines }
        val chooser = latestDialog()
        pickText(chooser, installer.name)
        click(chooser.getActionButton(WhichButton.POSITIVE))
        return fragment
    }

    /**
     * Here the installer is a zip with a single three-byte entry; the install test expects that
     * entry under app/ in the install path.
     */
    private fun zip(file: File, entry: String) = ZipOutputStream(file.outputStream()).use {
        it.putNextEntry(ZipEntry(entry))
        it.write("RTP".toByteArray())
    }

    /**
     * Polls until the latest dialog's view tree holds the message text.
     */
    private fun waitForMessage(fragment: SettingsFragment, message: Int) = waitFor("the message") {
        SettingsScreens.findText(latestDialog().window!!.decorView, fragment.getString(message))
    }

    /** Job 6: the RPG Maker XP installer chosen in the settings is unpacked into the RTP folder with the sound font; installed, choosing it again says so; the clean button removes it. */
    @Test
    fun installChosenRtpThenRemoveIt() {
        val fragment = installXpRtp { zip(it, "Graphics/Titles/title.txt") }
        val rtp = RtpManager(fragment.requireActivity(), "rpgmxp")
        // The entry Graphics/Titles/title.txt is looked for as app/Graphics/Titles/title.txt in
        // the install path.
        waitFor("the RTP unpacked") { File(rtp.getInstallPath(), "app/Graphics/Titles/title.txt").exists() }
        assertTrue(rtp.isInstalled())
        waitForMessage(fragment, R.string.rtp_install_success)
        // The shipped sound font, a SoundFont 2 file
        assertEquals("RIFF sfbk", File(rtp.getInstallPath(), "app/sf.sf2").readBytes().let { String(it, 0, 4) + " " + String(it, 8, 4) })
        // Choosing it again only says it is installed
        click(fragment.requireView().findViewById(R.id.installRtpButton))
        val again = latestDialog()
        pickText(again, "RPG Maker XP")
        click(again.getActionButton(WhichButton.POSITIVE))
        waitForMessage(fragment, R.string.rtp_already_installed)

        // Clean must remove the whole install folder, not just its contents.
        click(fragment.requireView().findViewById(R.id.cleanRtpButton))
        assertFalse(File(rtp.getInstallPath()).exists())
    }

    @Test
    fun aBrokenInstallerIsReportedAsAFailure() {
        // Plain text instead of an archive, so the install must end with the error message and
        // nothing may count as installed.
        val fragment = installXpRtp { it.writeText("not an installer") }
        waitForMessage(fragment, R.string.rtp_install_error)
        assertFalse(RtpManager(fragment.requireActivity(), "rpgmxp").isInstalled())
    }

    /** The sound font can't be copied (the installer holds a folder in its place): the progress dialog still closes. */
    @Test
    fun aFailedSoundFontCopyClosesTheProgressDialog() {
        val fragment = installXpRtp { zip(it, "sf.sf2/readme.txt") }
        // Success is still reported even though sf.sf2 is a folder.
        waitForMessage(fragment, R.string.rtp_install_success)
        // The progress dialog is the one shown after the installer chooser.
        val shown = ShadowDialog.getShownDialogs()
        assertFalse(shown[shown.indexOfFirst { SettingsScreens.findText(it.window!!.decorView, "xp_rtp104e.exe") } + 1].isShowing)
    }
}
