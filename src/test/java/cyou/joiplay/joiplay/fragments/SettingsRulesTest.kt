package cyou.joiplay.joiplay.fragments

import android.os.Environment
import android.view.KeyEvent
import android.widget.AutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout
import cyou.joiplay.commons.models.Game
import cyou.joiplay.commons.models.PrimitiveDataReader
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.fragments.SettingsScreens.click
import cyou.joiplay.joiplay.fragments.SettingsScreens.globalFile
import cyou.joiplay.joiplay.fragments.SettingsScreens.latestDialog
import cyou.joiplay.joiplay.fragments.SettingsScreens.launchMain
import cyou.joiplay.joiplay.fragments.SettingsScreens.openSettings
import cyou.joiplay.joiplay.fragments.SettingsScreens.pick
import cyou.joiplay.joiplay.fragments.SettingsScreens.read
import cyou.joiplay.joiplay.fragments.SettingsScreens.waitFor
import cyou.joiplay.joiplay.models.GameMap
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsRulesTest {
    @Before
    fun freshState() {
        JoiPlay.settings = null
        JoiPlay.isReady = false
    }

    /** With a game picked, the save button writes that game's own settings.json, not the global one. */
    @Test
    fun savingAGameWritesItsOwnFile() {
        val folder = File(Environment.getExternalStorageDirectory(), "games/rules").apply { mkdirs() }
        val game = Game("Rules", "rules", folder.absolutePath, type = "rpgmvxace")
        JoiPlay.gameMap = GameMap(mutableMapOf(game.id to game))
        val fragment = openSettings(launchMain())
        val picker = fragment.requireView().findViewById<TextInputLayout>(R.id.gamePicker).editText as AutoCompleteTextView
        picker.onItemClickListener.onItemClick(null, null, 1, 1L)
        SettingsScreens.idle()
        fragment.useRuby18Switch.isChecked = false

        click(fragment.requireView().findViewById(R.id.saveSettingsButton))

        val gameFile = File(folder, "settings.json")
        // The file is read once it is whole: the save coroutine may still be writing it.
        waitFor("the game's file") { gameFile.exists() && runCatching { read(gameFile) }.isSuccess }
        assertFalse(PrimitiveDataReader.getBoolean("useRuby18", read(gameFile).rpg, true))
        // The launcher page writes the global file at start (its layout mode); the game's change stays out of it.
        assertTrue(!globalFile().exists() || PrimitiveDataReader.getBoolean("useRuby18", read(globalFile()).rpg, true))
        // and out of the global settings that the running app holds, which games without their own file use.
        assertTrue(PrimitiveDataReader.getBoolean("useRuby18", JoiPlay.settings!!.rpg, true))
    }

    /** The first key of the list (index 0) is stored too, in both sets and through every saver kind. */
    @Test
    fun firstKeyOfTheListIsStoredByItsCode() {
        val fragment = openSettings(launchMain())
        for (button in listOf(fragment.clButton, fragment.cButton, fragment.bButton1, fragment.xButton)) {
            click(button)
            pick(latestDialog(), 0)
            assertEquals("A", button.text.toString())
        }
        waitFor("all four saved") {
            val gamepad = read(globalFile()).gamepad
            listOf("clKeyCode", "cKeyCode", "bKeyCode1", "xKeyCode").all {
                PrimitiveDataReader.getInt(gamepad, it, 0) == KeyEvent.KEYCODE_A
            }
        }
    }

    /** Reset with a game picked writes the defaults into that game's file and leaves the others. */
    @Test
    fun resetWithAGamePickedWritesTheGameFile() {
        val folder = File(Environment.getExternalStorageDirectory(), "games/reset").apply { mkdirs() }
        val game = Game("Reset", "reset", folder.absolutePath, type = "rpgmxp")
        JoiPlay.gameMap = GameMap(mutableMapOf(game.id to game))
        val fragment = openSettings(launchMain())
        val picker = fragment.requireView().findViewById<TextInputLayout>(R.id.gamePicker).editText as AutoCompleteTextView
        picker.onItemClickListener.onItemClick(null, null, 1, 1L)
        SettingsScreens.idle()

        click(fragment.requireView().findViewById(R.id.resetSettingsButton))

        val gameFile = File(folder, "settings.json")
        waitFor("the game's defaults") { gameFile.exists() && runCatching { read(gameFile) }.isSuccess }
        assertEquals(54, PrimitiveDataReader.getInt(read(gameFile).gamepad, "xKeyCode", 0))
        assertTrue(PrimitiveDataReader.getBoolean("pokefix", read(gameFile).essentials, false))
    }
}
