@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package cyou.joiplay.joiplay.fragments

import android.os.Environment
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.Switch
import app.config.GlobalStore
import com.google.android.material.textfield.TextInputLayout
import cyou.joiplay.commons.models.Game
import cyou.joiplay.commons.models.PrimitiveDataReader
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.commons.models.primitiveDataOf
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.fragments.SettingsScreens.chooserList
import cyou.joiplay.joiplay.fragments.SettingsScreens.click
import cyou.joiplay.joiplay.fragments.SettingsScreens.globalFile
import cyou.joiplay.joiplay.fragments.SettingsScreens.latestDialog
import cyou.joiplay.joiplay.fragments.SettingsScreens.launchMain
import cyou.joiplay.joiplay.fragments.SettingsScreens.openSettings
import cyou.joiplay.joiplay.fragments.SettingsScreens.pick
import cyou.joiplay.joiplay.fragments.SettingsScreens.pickText
import cyou.joiplay.joiplay.fragments.SettingsScreens.read
import cyou.joiplay.joiplay.fragments.SettingsScreens.waitFor
import cyou.joiplay.joiplay.models.GameMap
import cyou.joiplay.joiplay.models.SettingsFactory
import java.io.File
import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import android.Manifest
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.files.FileChooserAdapter
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.customview.getCustomView
import cyou.joiplay.joiplay.activities.MainActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    private lateinit var game: Game

    @Before
    fun oneGame() {
        JoiPlay.settings = null
        JoiPlay.isReady = false
        val folder = File(Environment.getExternalStorageDirectory(), "games/test").apply { mkdirs() }
        game = Game("Test game", "test", folder.absolutePath, type = "rpgmxp")
        JoiPlay.gameMap = GameMap(mutableMapOf(game.id to game))
    }

    private fun gamePicker(fragment: SettingsFragment) =
        fragment.requireView().findViewById<TextInputLayout>(R.id.gamePicker).editText as AutoCompleteTextView

    /** Job 1: the screen opens on the global settings; picking a game shows that game's settings. */
    @Test
    fun pickingAGameShowsItsSettings() {
        SettingsFactory.save(Settings().apply { rpg["vsync"] = primitiveDataOf(true) }, game)
        val fragment = openSettings(launchMain())
        SettingsScreens.idle()
        assertFalse(fragment.vsyncSwitch.isChecked)
        assertEquals("640x480", fragment.windowSizeButton.text.toString())
        assertEquals("Z", fragment.xButton.text.toString())

        val picker = gamePicker(fragment)
        picker.onItemClickListener.onItemClick(null, null, 1, 1L)
        SettingsScreens.idle()

        assertEquals(game, fragment.currentGame)
        assertTrue(fragment.vsyncSwitch.isChecked)
    }

    /** Job 2: the save button writes the switches to the global settings and says so. */
    @Test
    fun saveButtonWritesTheGlobalSettings() {
        val activity = launchMain()
        val fragment = openSettings(activity)
        fragment.enableCheatsSwitch.isChecked = false
        fragment.renpyLessMemorySwitch.isChecked = true

        click(fragment.requireView().findViewById(R.id.saveSettingsButton))

        waitFor("the saved file") {
            val saved = read(globalFile())
            !PrimitiveDataReader.getBoolean("cheats", saved.app, true) &&
                PrimitiveDataReader.getBoolean("renpy_less_memory", saved.renpy, false)
        }
        waitFor("the saved message") {
            SettingsScreens.findText(activity.window.decorView, activity.getString(R.string.settings_save_confirmation))
        }
    }

    /** Job 3: each option dialog stores its choice under its key, and the screen reads it back. */
    @Test
    fun optionDialogsStoreAndShowTheChoice() {
        val activity = launchMain()
        val fragment = openSettings(activity)
        data class Choice(val button: Int, val label: String, val check: (Settings) -> Boolean)
        val choices = listOf(
            Choice(R.id.windowSizeButton, "800x600") { PrimitiveDataReader.getString(it.rpg, "windowSize", "") == "800x600" },
            Choice(R.id.fontScaleButton, "1.00") { PrimitiveDataReader.getString(it.rpg, "fontScale", "") == "1.00" },
            Choice(R.id.verticalScreenAlignButton, activity.getString(R.string.align_center)) { PrimitiveDataReader.getString(it.rpg, "verticalScreenAlign", "") == "center" },
            Choice(R.id.ruffleRendererButton, activity.getString(R.string.renderer_vulkan)) { PrimitiveDataReader.getString(it.ruffle, "backend", "") == "vulkan" },
            Choice(R.id.ruffleQualityButton, activity.getString(R.string.quality_low)) { PrimitiveDataReader.getString(it.ruffle, "quality", "") == "low" },
            Choice(R.id.ruffleScaleModeButton, activity.getString(R.string.scale_mode_noborder)) { PrimitiveDataReader.getString(it.ruffle, "scaleMode", "") == "noborder" },
            Choice(R.id.ruffleLetterboxButton, activity.getString(R.string.letterbox_off)) { PrimitiveDataReader.getString(it.ruffle, "letterbox", "") == "off" },
            Choice(R.id.ruffleLoadBehaviorButton, activity.getString(R.string.load_blocking)) { PrimitiveDataReader.getString(it.ruffle, "loadBehavior", "") == "blocking" },
            Choice(R.id.btnOpacityButton, "80") { PrimitiveDataReader.getInt(it.gamepad, "btnOpacity", 0) == 80 },
            Choice(R.id.btnScaleButton, "150") { PrimitiveDataReader.getInt(it.gamepad, "btnScale", 0) == 150 },
            Choice(R.id.screenTimeoutButton, "15 Minutes") { PrimitiveDataReader.getInt(it.app, "screenTimeout", 0) == 15 },
        )
        for (choice in choices) {
            click(fragment.requireView().findViewById(choice.button))
            pickText(latestDialog(), choice.label)
            assertEquals(choice.label, fragment.requireView().findViewById<Button>(choice.button).text.toString())
            waitFor("${choice.label} saved") { choice.check(read(globalFile())) }
        }

        // A fresh screen reads every choice back
        JoiPlay.settings = null
        val reopened = openSettings(launchMain())
        for (choice in choices) {
            assertEquals(choice.label, reopened.requireView().findViewById<Button>(choice.button).text.toString())
        }
    }

    /** Job 3 (theme, folder, font): a theme choice is saved and restarts the main screen; the folder and font are kept. */
    @Test
    fun themeFolderAndFontChoices() {
        val activity = launchMain()
        shadowOf(activity.application).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val fragment = openSettings(activity)
        val storage = Environment.getExternalStorageDirectory()
        val font = File(storage, "font.ttf").apply { writeText("font") }
        val gamesFolder = File(storage, "MyGames").apply { mkdirs() }

        // Default games folder: chosen in a folder chooser, stored when the settings are saved
        click(fragment.requireView().findViewById(R.id.defaultFolderButton))
        val folderChooser = latestDialog()
        (chooserList(folderChooser).adapter as FileChooserAdapter).setSelectedFile(gamesFolder)
        click(folderChooser.getActionButton(WhichButton.POSITIVE))
        click(fragment.requireView().findViewById(R.id.saveSettingsButton))
        waitFor("the games folder saved") {
            PrimitiveDataReader.getString(read(globalFile()).app, "defFolder", "") == gamesFolder.absolutePath
        }

        // Custom font: confirm stores the file, cancel clears it
        click(fragment.requireView().findViewById(R.id.customFontButton))
        val fontChooser = latestDialog()
        (chooserList(fontChooser).adapter as FileChooserAdapter).setSelectedFile(font)
        click(fontChooser.getActionButton(WhichButton.POSITIVE))
        assertEquals(font.absolutePath, PrimitiveDataReader.getString(read(globalFile()).rpg, "customFont", ""))
        click(fragment.requireView().findViewById(R.id.customFontButton))
        click(latestDialog().getActionButton(WhichButton.NEGATIVE))
        assertEquals("", PrimitiveDataReader.getString(read(globalFile()).rpg, "customFont", "x"))

        // Theme: saved, then the main screen starts again
        click(fragment.themeButton)
        pickText(latestDialog(), activity.getString(R.string.theme_night))
        waitFor("the theme saved and the main screen restarted") {
            read(globalFile()).themeConfig?.theme == "night" &&
                shadowOf(activity).nextStartedActivity?.component?.className == MainActivity::class.java.name
        }
    }

    /** Job 4: reset puts the defaults back in memory and in the file. */
    @Test
    fun resetRestoresTheDefaults() {
        val activity = launchMain()
        val fragment = openSettings(activity)
        click(fragment.windowSizeButton)
        pickText(latestDialog(), "1280x720")
        waitFor("a changed window size") { PrimitiveDataReader.getString(read(globalFile()).rpg, "windowSize", "") == "1280x720" }

        click(fragment.requireView().findViewById(R.id.resetSettingsButton))

        val defaults = SettingsFactory.loadDefault()
        waitFor("the defaults saved") { read(globalFile()).rpg["windowSize"] == defaults.rpg["windowSize"] }
        assertEquals(defaults.gamepad, read(globalFile()).gamepad)
        assertEquals(defaults.rpg["windowSize"], GlobalStore.getSettings().rpg["windowSize"])
    }

    /** Job 5: the on-screen keys of both sets are chosen by name and stored as key codes. */
    @Test
    fun gamepadKeysAreStoredByCodeAndShownByName() {
        val fragment = openSettings(launchMain())
        click(fragment.xButton)
        pickText(latestDialog(), "Q")
        click(fragment.clButton1)
        pickText(latestDialog(), "W")

        assertEquals("Q", fragment.xButton.text.toString())
        assertEquals("W", fragment.clButton1.text.toString())
        waitFor("both keys saved") {
            val gamepad = read(globalFile()).gamepad
            PrimitiveDataReader.getInt(gamepad, "xKeyCode", 0) == KeyEvent.KEYCODE_Q &&
                PrimitiveDataReader.getInt(gamepad, "clKeyCode1", 0) == KeyEvent.KEYCODE_W
        }
    }
}
