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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uk.co.armedpineapple.innoextract.service.ExtractService

@RunWith(RobolectricTestRunner::class)
class RtpTest {
    @Before
    fun freshState() {
        JoiPlay.settings = null
        JoiPlay.isReady = false
    }

    /** Job 6: the RPG Maker XP installer chosen in the settings is unpacked into the RTP folder; installed, choosing it again says so; the clean button removes it. */
    @Test
    fun installChosenRtpThenRemoveIt() {
        val activity = launchMain()
        val app = activity.application
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ExtractService::class.java),
            Robolectric.setupService(ExtractService::class.java).onBind(null)
        )
        val installer = File(Environment.getExternalStorageDirectory(), "xp_rtp104e.exe")
        ZipOutputStream(installer.outputStream()).use {
            it.putNextEntry(ZipEntry("Graphics/Titles/title.txt"))
            it.write("RTP".toByteArray())
        }
        val fragment = openSettings(activity)

        click(fragment.requireView().findViewById(R.id.installRtpButton))
        val engines = latestDialog()
        pickText(engines, "RPG Maker XP")
        click(engines.getActionButton(WhichButton.POSITIVE))
        waitFor("the installer chooser") { latestDialog() !== engines }
        val chooser = latestDialog()
        pickText(chooser, installer.name)
        click(chooser.getActionButton(WhichButton.POSITIVE))

        val rtp = RtpManager(activity, "rpgmxp")
        waitFor("the RTP unpacked") { File(rtp.getInstallPath(), "app/Graphics/Titles/title.txt").exists() }
        assertTrue(rtp.isInstalled())
        // Choosing it again only says it is installed
        click(fragment.requireView().findViewById(R.id.installRtpButton))
        val again = latestDialog()
        pickText(again, "RPG Maker XP")
        click(again.getActionButton(WhichButton.POSITIVE))
        waitFor("the already-installed message") {
            SettingsScreens.findText(latestDialog().window!!.decorView, activity.getString(R.string.rtp_already_installed))
        }

        click(fragment.requireView().findViewById(R.id.cleanRtpButton))
        assertFalse(File(rtp.getInstallPath()).exists())
    }
}
