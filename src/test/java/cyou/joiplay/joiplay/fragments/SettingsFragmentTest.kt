/*
 * Drives the settings screen through MainActivity under Robolectric and checks both what it shows
 * and what it writes. Before each test the app-wide JoiPlay state is cleared and one game in a
 * test folder is registered. SettingsScreens helpers open the screen, tap views and pick dialog
 * rows, and waitFor polls the global settings.json until the written values appear. Tests that
 * reopen the screen clear JoiPlay.settings first, so the new screen must show what was saved
 * rather than a copy held in memory.
 */
package cyou.joiplay.joiplay.fragments

import android.Manifest
import android.os.Environment
import android.view.KeyEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import androidx.core.content.ContextCompat
import theme.ThemeColors
import com.google.android.material.textfield.TextInputLayout
import cyou.joiplay.commons.models.Game
import cyou.joiplay.commons.models.PrimitiveDataReader
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.commons.models.primitiveDataOf
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.MainActivity
import cyou.joiplay.joiplay.fragments.SettingsScreens.click
import cyou.joiplay.joiplay.fragments.SettingsScreens.globalFile
import cyou.joiplay.joiplay.fragments.SettingsScreens.latestDialog
import cyou.joiplay.joiplay.fragments.SettingsScreens.launchMain
import cyou.joiplay.joiplay.fragments.SettingsScreens.openSettings
import cyou.joiplay.joiplay.fragments.SettingsScreens.pickText
import cyou.joiplay.joiplay.fragments.SettingsScreens.read
import cyou.joiplay.joiplay.fragments.SettingsScreens.waitFor
import cyou.joiplay.joiplay.models.GameMap
import cyou.joiplay.joiplay.models.SettingsFactory
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    /**
     * The single game registered before each test. The game picker lists it at position 1, after
     * the global row at position 0.
     */
    private lateinit var game: Game

    @Before
    fun oneGame() {
        JoiPlay.settings = null
        JoiPlay.isReady = false
        // The folder is created under external storage because the game's own settings.json is
        // written into it.
        val folder = File(Environment.getExternalStorageDirectory(), "games/test").apply { mkdirs() }
        game = Game("Test game", "test", folder.absolutePath, type = "rpgmxp")
        // The map holds only this game, keyed by its id, so it is the one game the picker can
        // list.
        JoiPlay.gameMap = GameMap(mutableMapOf(game.id to game))
    }

    /**
     * Looks a view up by id in the fragment's own layout. requireView throws if the fragment has
     * no view yet.
     */
    private fun button(fragment: SettingsFragment, id: Int): View = fragment.requireView().findViewById(id)

    /** Job 1: the screen opens on the global settings; picking a game shows that game's settings. */
    @Test
    fun pickingAGameShowsItsSettings() {
        // Only the game's file has vsync on. The global settings keep their default, which the
        // first assert expects to be off.
        SettingsFactory.save(Settings().apply { rpg["vsync"] = primitiveDataOf(true) }, game)
        val fragment = openSettings(launchMain())
        assertFalse(fragment.vsyncSwitch.isChecked)
        // "640x480" and "Z" are what the global settings show before any game is picked.
        assertEquals("640x480", fragment.windowSizeButton.text.toString())
        assertEquals("Z", fragment.xButton.text.toString())

        val picker = fragment.requireView().findViewById<TextInputLayout>(R.id.gamePicker).editText as AutoCompleteTextView
        // Calls the picker's listener directly with position 1, the game's row, instead of opening
        // the drop-down.
        picker.onItemClickListener.onItemClick(null, null, 1, 1L)
        // Runs the queued main-looper work so the screen has reloaded its switches before the
        // asserts.
        SettingsScreens.idle()

        assertEquals(game, fragment.currentGame)
        assertTrue(fragment.vsyncSwitch.isChecked)
        // The first row goes back to the global settings
        picker.onItemClickListener.onItemClick(null, null, 0, 0L)
        SettingsScreens.idle()
        assertFalse(fragment.vsyncSwitch.isChecked)
    }

    /** Job 2: the save button writes the switches to the global settings and says so. */
    @Test
    fun saveButtonWritesTheGlobalSettings() {
        val activity = launchMain()
        val fragment = openSettings(activity)
        // Both switches are set opposite to the fallbacks used in the checks below (cheats true,
        // renpy_less_memory false), so only a real save makes the checks pass.
        fragment.enableCheatsSwitch.isChecked = false
        fragment.renpyLessMemorySwitch.isChecked = true

        click(button(fragment, R.id.saveSettingsButton))

        // Polls until the file holds both values. read throws while the file is missing or
        // partial, and waitFor counts that as not yet.
        waitFor("the saved file") {
            val saved = read(globalFile())
            !PrimitiveDataReader.getBoolean("cheats", saved.app, true) &&
                PrimitiveDataReader.getBoolean("renpy_less_memory", saved.renpy, false)
        }
        // The confirmation is found by its text anywhere in the window's view tree, not by view
        // id.
        waitFor("the saved message") {
            SettingsScreens.findText(activity.window.decorView, activity.getString(R.string.settings_save_confirmation))
        }
    }

    /** Job 3: each list option stores the choice under its key; a fresh screen shows it again. */
    @Test
    fun optionDialogsStoreAndShowTheChoice() {
        val activity = launchMain()
        val fragment = openSettings(activity)
        // Each triple holds a button id, the row label to tap in its dialog and a check on the
        // decoded file. Label and stored value can differ: "15 Minutes" is stored as the Int 15,
        // and the translated align_center label is stored as "center".
        val choices = listOf(
            Triple(R.id.windowSizeButton, "800x600") { s: Settings -> PrimitiveDataReader.getString(s.rpg, "windowSize", "") == "800x600" },
            Triple(R.id.fontScaleButton, "1.00") { s: Settings -> PrimitiveDataReader.getString(s.rpg, "fontScale", "") == "1.00" },
            Triple(R.id.speedUpButton, "3") { s: Settings -> PrimitiveDataReader.getString(s.rpg, "speedUp", "") == "3" },
            Triple(R.id.verticalScreenAlignButton, activity.getString(R.string.align_center)) { s: Settings -> PrimitiveDataReader.getString(s.rpg, "verticalScreenAlign", "") == "center" },
            Triple(R.id.ruffleRendererButton, activity.getString(R.string.renderer_vulkan)) { s: Settings -> PrimitiveDataReader.getString(s.ruffle, "backend", "") == "vulkan" },
            Triple(R.id.ruffleQualityButton, activity.getString(R.string.quality_low)) { s: Settings -> PrimitiveDataReader.getString(s.ruffle, "quality", "") == "low" },
            Triple(R.id.ruffleScaleModeButton, activity.getString(R.string.scale_mode_noborder)) { s: Settings -> PrimitiveDataReader.getString(s.ruffle, "scaleMode", "") == "noborder" },
            Triple(R.id.ruffleLetterboxButton, activity.getString(R.string.letterbox_off)) { s: Settings -> PrimitiveDataReader.getString(s.ruffle, "letterbox", "") == "off" },
            Triple(R.id.ruffleLoadBehaviorButton, activity.getString(R.string.load_blocking)) { s: Settings -> PrimitiveDataReader.getString(s.ruffle, "loadBehavior", "") == "blocking" },
            Triple(R.id.btnOpacityButton, "80") { s: Settings -> PrimitiveDataReader.getInt(s.gamepad, "btnOpacity", 0) == 80 },
            Triple(R.id.btnScaleButton, "150") { s: Settings -> PrimitiveDataReader.getInt(s.gamepad, "btnScale", 0) == 150 },
            Triple(R.id.screenTimeoutButton, "15 Minutes") { s: Settings -> PrimitiveDataReader.getInt(s.app, "screenTimeout", 0) == 15 },
        )
        // For each option: open its dialog and tap the row by its label. The button must then show
        // the label at once, and the file must hold the value soon after.
        for ((id, label, stored) in choices) {
            click(button(fragment, id))
            pickText(latestDialog(), label)
            assertEquals(label, (button(fragment, id) as Button).text.toString())
            waitFor("$label saved") { stored(read(globalFile())) }
        }

        // Dropping the held settings makes the reopened screen depend on the saved values rather
        // than on this object.
        JoiPlay.settings = null
        val reopened = openSettings(launchMain())
        // The destructuring takes only the id and label. Each button on the new screen must show
        // the label chosen above.
        for ((id, label) in choices) assertEquals(label, (button(reopened, id) as Button).text.toString())
    }

    /** Job 3: the games folder and custom font come from file choosers; theme and colour restart the main screen. */
    @Test
    fun foldersFontAndThemeChoices() {
        val activity = launchMain()
        // Storage permissions are granted before the screen opens, because the chooser dialogs
        // below browse external storage.
        shadowOf(activity.application).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val fragment = openSettings(activity)
        // The folder and a font file inside it are created under external storage so the choosers
        // can list them by name.
        val gamesFolder = File(Environment.getExternalStorageDirectory(), "MyGames").apply { mkdirs() }
        val font = File(gamesFolder, "font.ttf").apply { writeText("font") }

        // Default games folder: chosen in a folder chooser, stored when the settings are saved
        click(button(fragment, R.id.defaultFolderButton))
        val folderChooser = latestDialog()
        pickText(folderChooser, gamesFolder.name)
        click(folderChooser.getActionButton(WhichButton.POSITIVE))
        click(button(fragment, R.id.saveSettingsButton))
        // The folder counts as stored only once the save button has run, so the check waits on the
        // file for the absolute path.
        waitFor("the games folder saved") {
            PrimitiveDataReader.getString(read(globalFile()).app, "defFolder", "") == gamesFolder.absolutePath
        }

        // Custom font: browsing starts in the chosen folder; confirm stores the file, cancel clears it
        click(button(fragment, R.id.customFontButton))
        val fontChooser = latestDialog()
        pickText(fontChooser, font.name)
        click(fontChooser.getActionButton(WhichButton.POSITIVE))
        // Unlike the folder, the font is in the file straight after the positive button, so this
        // read has no waitFor.
        assertEquals(font.absolutePath, PrimitiveDataReader.getString(read(globalFile()).rpg, "customFont", ""))
        click(button(fragment, R.id.customFontButton))
        click(latestDialog().getActionButton(WhichButton.NEGATIVE))
        // The fallback "x" makes the check tell an empty string stored under the key apart from a
        // missing key.
        assertEquals("", PrimitiveDataReader.getString(read(globalFile()).rpg, "customFont", "x"))

        // Theme, then theme colour: each is saved and starts the main screen again
        click(fragment.themeButton)
        // The row is picked by its translated label. The value expected in the file is "night".
        pickText(latestDialog(), activity.getString(R.string.theme_night))
        waitFor("the theme saved and the main screen restarted") {
            // nextStartedActivity is the next intent Robolectric recorded from this activity. An
            // intent naming MainActivity shows the main screen was started again.
            read(globalFile()).themeConfig?.theme == "night" &&
                shadowOf(activity).nextStartedActivity?.component?.className == MainActivity::class.java.name
        }
        click(button(fragment, R.id.primaryColorButton))
        val colours = latestDialog()
        // Taps preset 1 in the colour dialog's preset grid, using pick's list argument because the
        // grid is not the dialog's own list.
        SettingsScreens.pick(colours, 1, colours.getCustomView().findViewById(com.afollestad.materialdialogs.color.R.id.colorPresetGrid))
        click(colours.getActionButton(WhichButton.POSITIVE))
        // The expected value is the blue palette colour formatted by ThemeColors.toHexString, so
        // the comparison is in the stored string form.
        val blue = ThemeColors.toHexString(ContextCompat.getColor(activity, R.color.theme_palette_blue))
        waitFor("the colour saved and the main screen restarted") {
            read(globalFile()).themeConfig?.primaryColor == blue &&
                shadowOf(activity).nextStartedActivity?.component?.className == MainActivity::class.java.name
        }
    }

    /** Job 4: reset puts the defaults, in their current sections, back on the screen and in the file. */
    @Test
    fun resetRestoresTheDefaults() {
        val fragment = openSettings(launchMain())
        // Turning hardware video off and saving gives the reset a value to undo.
        fragment.hwVideoSwitch.isChecked = false
        click(button(fragment, R.id.saveSettingsButton))
        waitFor("hardware video off") { !PrimitiveDataReader.getBoolean("renpy_hw_video", read(globalFile()).renpy, true) }

        click(button(fragment, R.id.resetSettingsButton))

        // On by default only in the renpy section (the screen's own fallback is off)
        waitFor("the defaults on the screen") { fragment.hwVideoSwitch.isChecked }
        // The whole file must equal the defaults, not only this one switch, and so must the
        // settings the app holds.
        assertEquals(SettingsFactory.loadDefault(), read(globalFile()))
        assertEquals(SettingsFactory.loadDefault(), JoiPlay.settings)
    }

    /** Job 5: the on-screen keys of both sets are chosen by name, stored as key codes and shown by name again. */
    @Test
    fun gamepadKeysAreStoredByCodeAndShownByName() {
        val fragment = openSettings(launchMain())
        // xButton and clButton1 belong to the two key sets. Each dialog row is picked by its key
        // name.
        click(fragment.xButton)
        pickText(latestDialog(), "Q")
        click(fragment.clButton1)
        pickText(latestDialog(), "W")

        // Names are stored as key codes: Q becomes KEYCODE_Q under xKeyCode, and W becomes
        // KEYCODE_W under clKeyCode1.
        waitFor("both keys saved") {
            val gamepad = read(globalFile()).gamepad
            PrimitiveDataReader.getInt(gamepad, "xKeyCode", 0) == KeyEvent.KEYCODE_Q &&
                PrimitiveDataReader.getInt(gamepad, "clKeyCode1", 0) == KeyEvent.KEYCODE_W
        }
        JoiPlay.settings = null
        val reopened = openSettings(launchMain())
        // The reopened screen turns the stored codes back into the names "Q" and "W".
        assertEquals("Q", reopened.xButton.text.toString())
        assertEquals("W", reopened.clButton1.text.toString())
    }
}
