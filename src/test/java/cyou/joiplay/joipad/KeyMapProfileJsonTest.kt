/*
 * Checks the two ways KeyMapProfileJson fills a KeyMapProfile: from the gamepad section of a
 * serialized Settings, and from a game's gamepad.json written by saveToFile. A settings key
 * without a number fills index 0 of its key-code array (xKeyCode into xKeyCodes[0]), and a
 * trailing number picks the index (aKeyCode1 into aKeyCodes[1]).
 */
package cyou.joiplay.joipad

import android.view.KeyEvent
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.commons.models.primitiveDataOf
import java.io.File
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class KeyMapProfileJsonTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /** The gamepad section as the settings screen saves it reaches the runtime's profile. */
    @Test
    fun settingsJsonGamepadSectionFillsTheProfile() {
        val settings = Settings()
        settings.gamepad["xKeyCode"] = primitiveDataOf(KeyEvent.KEYCODE_Q)
        settings.gamepad["aKeyCode1"] = primitiveDataOf(KeyEvent.KEYCODE_W)
        settings.gamepad["btnOpacity"] = primitiveDataOf(70)
        settings.gamepad["hideGamepad"] = primitiveDataOf(true)
        val profile = KeyMapProfile()

        // The whole Settings is encoded first, so the loader is checked on JSON text and not on
        // the object.
        KeyMapProfileJson.loadFromSettingsJson(profile, Json.encodeToString(Settings.serializer(), settings))

        assertEquals(KeyEvent.KEYCODE_Q, profile.xKeyCodes[0])
        assertEquals(KeyEvent.KEYCODE_W, profile.aKeyCodes[1])
        assertEquals(70, profile.btnOpacity)
        assertTrue(profile.hideGamepad)
        // No controller map in the settings: the default one follows the loaded first set.
        assertEquals(KeyEvent.KEYCODE_Q, profile.controllerKeyMap[KeyEvent.KEYCODE_BUTTON_X])
    }

    /** A game's gamepad.json written by the key-mapping dialog reads back the same. */
    @Test
    fun gamepadFileRoundTrip() {
        val profile = KeyMapProfile()
        profile.rKeyCodes[1] = KeyEvent.KEYCODE_F5
        // One changed key in the second set and one controller mapping, so the round trip covers
        // both the key arrays and the map.
        profile.controllerKeyMap[KeyEvent.KEYCODE_BUTTON_L2] = KeyEvent.KEYCODE_SPACE
        val file = File(tmp.root, "gamepad.json")
        KeyMapProfileJson.saveToFile(profile, file)

        val loaded = KeyMapProfile()
        KeyMapProfileJson.loadFromFile(loaded, file)

        assertEquals(KeyEvent.KEYCODE_F5, loaded.rKeyCodes[1])
        // The whole map is compared, so the loaded profile must end up with exactly the saved
        // pairs.
        assertEquals(profile.controllerKeyMap, loaded.controllerKeyMap)
    }
}
