/*
 * Drives the PIN lock through MainActivity. Turning the lock switch on in settings opens the lock
 * fragment in setup mode, and typing eight digits there stores the PIN; a later launch then shows
 * the lock until the right PIN is entered. JoiPlay.settings and isReady are reset before each test
 * so MainActivity starts as on a cold launch. A test clears isReady again before relaunching,
 * which is what makes the next launch ask for the PIN. PINs are typed by clicking the keypad's
 * digit buttons and then enter.
 */
package cyou.joiplay.joiplay.fragments

import android.widget.ImageButton
import app.config.GlobalStore
import cyou.joiplay.commons.models.PrimitiveDataReader
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.MainActivity
import cyou.joiplay.joiplay.fragments.SettingsScreens.click
import cyou.joiplay.joiplay.fragments.SettingsScreens.globalFile
import cyou.joiplay.joiplay.fragments.SettingsScreens.launchMain
import cyou.joiplay.joiplay.fragments.SettingsScreens.openSettings
import cyou.joiplay.joiplay.fragments.SettingsScreens.read
import cyou.joiplay.joiplay.fragments.SettingsScreens.top
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LockScreenTest {
    @Before
    fun freshState() {
        JoiPlay.settings = null
        JoiPlay.isReady = false
    }

    /**
     * Maps each digit character to its keypad button; getValue throws on any other character, so a
     * PIN passed to type must hold digits only.
     */
    private val digitButtons = mapOf(
        '0' to R.id.button_num_0, '1' to R.id.button_num_1, '2' to R.id.button_num_2,
        '3' to R.id.button_num_3, '4' to R.id.button_num_4, '5' to R.id.button_num_5,
        '6' to R.id.button_num_6, '7' to R.id.button_num_7, '8' to R.id.button_num_8,
        '9' to R.id.button_num_9,
    )

    private fun type(activity: MainActivity, pin: String) {
        val lock = top(activity) as LockScreenFragment
        pin.forEach { click(lock.requireView().findViewById<ImageButton>(digitButtons.getValue(it))) }
        click(lock.requireView().findViewById(R.id.button_num_enter))
    }

    /**
     * Turning the switch on must open the lock fragment in setup mode, and the PIN typed there is
     * the one that later launches check.
     */
    private fun setUpPin(pin: String): MainActivity {
        val activity = launchMain()
        val settings = openSettings(activity)
        settings.lockSwitch.isChecked = true
        SettingsScreens.idle()
        val lock = top(activity) as LockScreenFragment
        assertTrue(lock.args.enableSetup)
        type(activity, pin)
        return activity
    }

    /** Job 7: turning the lock on sets a PIN; the next start asks for it and lets the right one in. */
    @Test
    fun lockOnAsksForThePinAtTheNextStart() {
        val activity = setUpPin("12345678")
        // The PIN goes to the LockScreen shared preferences, while the lockscreen flag goes to the
        // global settings file; both must be set.
        assertNotNull(activity.getSharedPreferences("LockScreen", 0).getString("password", null))
        assertTrue(PrimitiveDataReader.getBoolean("lockscreen", read(globalFile()).app, false))
        // Once setup finishes the lock fragment is gone and settings is on top again.
        assertTrue(top(activity) is SettingsFragment)

        JoiPlay.isReady = false
        val next = launchMain()
        assertTrue(top(next) is LockScreenFragment)
        type(next, "12345678")
        assertTrue(JoiPlay.isReady)
        assertFalse(top(next) is LockScreenFragment)
    }

    /** A wrong PIN and a PIN shorter than eight digits are refused. */
    @Test
    fun wrongOrShortPinIsRefused() {
        setUpPin("24682468")
        JoiPlay.isReady = false
        val next = launchMain()

        // Four digits is below the eight required, so the lock stays up and shows the too-short
        // message.
        type(next, "1357")
        assertTrue(top(next) is LockScreenFragment)
        assertTrue(SettingsScreens.findText(next.window.decorView, next.getString(R.string.pin_not_large_enough)))

        // The field keeps the short entry; clear it with a long press, then a wrong PIN
        val lock = top(next) as LockScreenFragment
        lock.requireView().findViewById<ImageButton>(R.id.button_num_clear).performLongClick()
        assertEquals("", lock.passwordField.text.toString())
        // Eight digits but not 24682468, so the length check passes and the match fails.
        type(next, "13571357")
        assertTrue(top(next) is LockScreenFragment)
        assertFalse(JoiPlay.isReady)
        assertTrue(SettingsScreens.findText(next.window.decorView, next.getString(R.string.wrong_password)))
    }
}
