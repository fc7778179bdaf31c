/*
 * Checks that a key-binding callback, for each of the eighteen kinds, writes the chosen action's
 * Android key code into the gamepad settings and the action's name onto the button. It then checks
 * that the settings file on disk ends up holding every one of those codes. Each loop pass builds a
 * fresh Button and callback over one shared settings reference, so the eighteen writes build up in
 * the same Settings object. Writes are awaited by polling rather than checked once.
 */
package cyou.joiplay.joiplay.fragments

import android.view.KeyEvent
import android.widget.Button
import org.robolectric.RuntimeEnvironment
import app.config.GlobalStore
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.commons.models.PrimitiveDataReader
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory
import cyou.joiplay.joiplay.utilities.ButtonOptions
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KeyBindingRulesTest {
    /** Each key button's callback kind stores the chosen key name's code under its own gamepad key, index 0 included. */
    @Test
    fun everyKindStoresTheChosenKeyUnderItsKey() {
        val context = RuntimeEnvironment.getApplication()
        // The position in this list is the callback kind, so kind 0 must write zKeyCode, kind 1
        // rKeyCode, and so on up to kind 17 for aKeyCode.
        val expected = listOf(
            "zKeyCode", "rKeyCode", "xKeyCode", "lKeyCode1", "bKeyCode1", "crKeyCode", "bKeyCode",
            "zKeyCode1", "aKeyCode1", "crKeyCode1", "rKeyCode1", "cKeyCode", "xKeyCode1", "yKeyCode",
            "lKeyCode", "yKeyCode1", "cKeyCode1", "aKeyCode",
        )
        // Every callback gets this same reference, and the test reads the gamepad map back through
        // element after each one.
        val settings = Ref.ObjectRef<Settings>().apply { element = SettingsFactory.loadDefault() }
        val codes = mutableMapOf<String, Int>()
        // Even kinds pick action 0 and odd kinds pick the index of "F2", so both the first slot
        // and a later one are covered; for example, kind 1 binds rKeyCode to "F2".
        for ((kind, key) in expected.withIndex()) {
            // The first entry of the list (index 0) and one further on
            val index = if (kind % 2 == 0) 0 else ButtonOptions.ACTIONS.indexOf("F2")
            val button = Button(context)
            KeyBindingCallback(button, settings, ButtonOptions.ACTIONS, kind)
                .invoke(MaterialDialog(context), index, ButtonOptions.ACTIONS[index])

            assertEquals(ButtonOptions.ACTIONS[index], button.text.toString())
            // The expected code is derived the way Android names key codes: "F2" becomes
            // "KEYCODE_F2". The map keeps every key's code for the final check of the file on
            // disk.
            codes[key] = KeyEvent.keyCodeFromString("KEYCODE_" + ButtonOptions.ACTIONS[index])
            // Defaults to -1 so that a key not written yet never matches a real code.
            waitFor("kind $kind: $key") { PrimitiveDataReader.getInt(settings.element.gamepad, key, -1) == codes[key] }
        }
        // The saved copy lives as settings.json in the configuration directory.
        val file = File(GlobalStore.getConfigurationDir(), "settings.json")
        waitFor("the settings file") {
            // While the file is still missing or partly written, reading or decoding it throws,
            // and waitFor counts that as not yet done.
            val saved = Json.decodeFromString(Settings.serializer(), file.readText()).gamepad
            codes.all { (key, code) -> PrimitiveDataReader.getInt(saved, key, -1) == code }
        }
    }

    /**
     * Polls up to 500 times with 5 ms sleeps between tries, about 2.5 seconds in all. A condition
     * that throws counts as false, and running out of tries fails the test with the given
     * description.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(500) {
            if (runCatching(condition).getOrDefault(false)) return
            Thread.sleep(5)
        }
        throw AssertionError("not saved in time: $what")
    }
}
