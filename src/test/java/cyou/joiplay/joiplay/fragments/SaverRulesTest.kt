/*
 * Calls the settings screen's saver functions and key-saver classes directly, without opening the
 * screen, then decodes the global settings.json and checks each key's value and kind. Each test
 * starts from the defaults held in one Ref.ObjectRef. Some savers take the ref and others its
 * element, so every change lands on that one Settings object. The checks read the file straight
 * after the calls, with no waiting, so each saver is expected to have written it by the time it
 * returns.
 */
package cyou.joiplay.joiplay.fragments

import android.view.KeyEvent
import app.config.GlobalStore
import cyou.joiplay.commons.models.PrimitiveDataReader
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory
import cyou.joiplay.joiplay.utilities.AppConstants
import cyou.joiplay.joiplay.utilities.ButtonOptions
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The settings screen's savers: each writes its section and key, in the kind the screen reads back. */
@RunWith(RobolectricTestRunner::class)
class SaverRulesTest {
    /**
     * Decodes the global settings.json with ignoreUnknownKeys on, so keys that Settings does not
     * declare don't fail the decode. A missing file throws and fails the test.
     */
    private fun saved(): Settings = Json { ignoreUnknownKeys = true }
        .decodeFromString(Settings.serializer(), File(GlobalStore.getConfigurationDir(), "settings.json").readText())

    @Test
    fun optionSaversStoreTheChosenEntryUnderTheirKeys() = runBlocking {
        val ref = Ref.ObjectRef<Settings>().apply { element = SettingsFactory.loadDefault() }
        // The index is looked up rather than hard-coded, so the check still holds if RESOLUTIONS
        // is reordered.
        saveWindowSize(ref, AppConstants.RESOLUTIONS, AppConstants.RESOLUTIONS.indexOf("800x600"))
        // Entry 0 of AppConstants.SCALES is expected to be stored as the string "0.25", as the
        // check below shows.
        saveFontScale(ref, AppConstants.SCALES, 0)
        // Index 2 of this three-entry list is "center", the value checked below.
        saveVerticalScreenAlign(ref, listOf("top", "top-center", "center"), 2)
        // OPACITIES holds strings such as "70", yet the saver is expected to store the Int 70.
        saveBtnOpacity(ref.element, ButtonOptions.OPACITIES, ButtonOptions.OPACITIES.indexOf("70"))
        saveBtnScale(ref.element, ButtonOptions.SCALES, ButtonOptions.SCALES.indexOf("150"))
        saveQuality(ref, listOf("low", "medium", "high", "best"), 0)
        // An index past the end takes the last entry
        saveBackend(ref.element, listOf("auto", "opengl", "vulkan"), 7)

        // The file is read only once, after all the savers, so it must hold every change together.
        val settings = saved()
        assertEquals("800x600", PrimitiveDataReader.getString(settings.rpg, "windowSize", ""))
        assertEquals("0.25", PrimitiveDataReader.getString(settings.rpg, "fontScale", ""))
        assertEquals("center", PrimitiveDataReader.getString(settings.rpg, "verticalScreenAlign", ""))
        // Opacity and scale are Ints: the screen reads them with getInt to preselect and show them
        assertEquals(70, PrimitiveDataReader.getInt(settings.gamepad, "btnOpacity", 0))
        assertEquals(150, PrimitiveDataReader.getInt(settings.gamepad, "btnScale", 0))
        assertEquals("low", PrimitiveDataReader.getString(settings.ruffle, "quality", ""))
        // The out-of-range index 7 on a three-entry list yields "vulkan", the last entry.
        assertEquals("vulkan", PrimitiveDataReader.getString(settings.ruffle, "backend", ""))
    }

    /** The key savers take the dialog's 0-based position: the first key of the list is stored too. */
    @Test
    fun keySaversTakeTheDialogPosition() {
        val ref = Ref.ObjectRef<Settings>().apply { element = SettingsFactory.loadDefault() }
        val keys = ButtonOptions.ACTIONS
        // Index 0 is a real position: entry 0 of ACTIONS, "A", must be stored as KEYCODE_A.
        KeyCodeSaver24(ref, keys, 0).save()
        // Each saver class writes its own key, as the checks below expect: 24 to cKeyCode, 28 to
        // clKeyCode and 32 to aKeyCode1.
        KeyCodeSaver28(ref, keys, keys.indexOf("Q")).save()
        KeyCodeSaver32(ref, keys, keys.indexOf("ENTER")).save()

        val gamepad = saved().gamepad
        assertEquals(KeyEvent.KEYCODE_A, PrimitiveDataReader.getInt(gamepad, "cKeyCode", 0))
        assertEquals(KeyEvent.KEYCODE_Q, PrimitiveDataReader.getInt(gamepad, "clKeyCode", 0))
        assertEquals(KeyEvent.KEYCODE_ENTER, PrimitiveDataReader.getInt(gamepad, "aKeyCode1", 0))
    }
}
