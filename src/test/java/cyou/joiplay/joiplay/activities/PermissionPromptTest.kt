package cyou.joiplay.joiplay.activities

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import app.config.GlobalStore
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import cyou.joiplay.commons.models.PrimitiveDataReader
import cyou.joiplay.commons.models.primitiveDataOf
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.fragments.LibraryScreens
import cyou.joiplay.joiplay.models.SettingsFactory
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import standin.StandInServer

/** The main screen's permission prompts on a new install: what the user grants or refuses there. */
@RunWith(RobolectricTestRunner::class)
class PermissionPromptTest {
    private lateinit var server: StandInServer
    /**
     * A getter, so each use reads the application of the currently running Robolectric test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshState() {
        server = StartScreens.freshStateWithServer()
        // The device's shared storage (the all-files check reads it; the host has none by default).
        ShadowEnvironment.addExternalDir(Files.createTempDirectory("storage").toString())
    }

    @After
    fun stopServer() = server.stop()

    /** The shown prompt with this message. */
    private fun prompt(message: Int): MaterialDialog {
        var found: MaterialDialog? = null
        // Polls until a showing MaterialDialog whose texts include the message appears; when
        // several match, the last one shown is returned.
        LibraryScreens.waitFor {
            found = ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>()
                .lastOrNull { it.isShowing && app.getString(message) in LibraryScreens.dialogTexts(it) }
            found != null
        }
        return found!!
    }

    /** The user answers the system's prompt for what the app requested last; returns that request. */
    private fun answerRequest(main: MainActivity, grant: Boolean): List<String> {
        // This is the request Robolectric recorded from the activity's last requestPermissions
        // call; its code and permission list are echoed back so the activity can match the answer.
        val request = shadowOf(main).lastRequestedPermission
        val asked = request.requestedPermissions
        // Granting in the shadow application as well keeps later permission checks consistent with
        // the result passed to the callback.
        if (grant) shadowOf(app).grantPermissions(*asked)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Every requested permission gets the same result.
        main.onRequestPermissionsResult(request.requestCode, asked, IntArray(asked.size) { result })
        // Lets work the callback posts to the main looper run before the caller asserts.
        StartScreens.settle()
        return asked.toList()
    }

    @Test
    fun theImportChoosersOpenOnceTheUserGrantedWhatTheAppAsked() {
        val main = LibraryScreens.mainScreen() as MainActivity
        // The default folder is set to an existing temporary directory before any chooser is
        // opened.
        GlobalStore.getSettings().app["defFolder"] = primitiveDataOf(Files.createTempDirectory("imports").toString())
        LibraryScreens.clickButton(prompt(R.string.permission_storage_msg), WhichButton.POSITIVE)
        answerRequest(main, grant = true)

        listOf(R.id.game_import, R.id.game_import_folder, R.id.game_import_bulk).forEach { entry ->
            main.onOptionsItemSelected(main.toolbar!!.menu.findItem(entry))
            StartScreens.settle()
            val chooser = LibraryScreens.latestDialog()
            assertTrue(chooser.isShowing)
            // The file chooser is recognised by the list view of the material dialogs files
            // module.
            assertNotNull(chooser.findViewById<View>(com.afollestad.materialdialogs.files.R.id.list))
            chooser.dismiss()
        }
    }

    @Test
    fun refusingTheNotificationPromptSavesTheOptOut() {
        val main = LibraryScreens.mainScreen() as MainActivity
        LibraryScreens.clickButton(prompt(R.string.notification_permission), WhichButton.POSITIVE)
        // That prompt must have requested the notification permission and nothing else.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), answerRequest(main, grant = false))

        assertTrue(PrimitiveDataReader.getBoolean("hideNotifications", SettingsFactory.load().app, false))
        // The storage prompt's refusal dialog is not shown for it.
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing && it is MaterialDialog &&
            app.getString(R.string.dialog_leave) in LibraryScreens.dialogTexts(it) })
    }
}
