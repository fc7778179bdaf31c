/*
 * Drives the on-screen gamepad under Robolectric: pad buttons and mapped controller keys reaching
 * a recording KeyEventSender, ActionCallback's screen-on timeout, the pad menu of a game launched
 * in HTMLActivity, and the settings and key-mapping dialogs writing the game's gamepad.json.
 * Buttons are found by walking the view tree and matching their text, and the main looper is idled
 * after each click so posted work and dialog layouts run before the asserts.
 */
package cyou.joiplay.joipad

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.Spinner
import app.ui.listeners.KeyEventSender
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joipad.view.GamePadButton
import cyou.joiplay.joipad.view.KeyCodeSpinner
import cyou.joiplay.joiplay.html.HTMLActivity
import java.io.File
import java.time.Duration
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import timing.ActionCallback

@RunWith(RobolectricTestRunner::class)
class GamePadActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Keeps every call to the fake player in order, as "down N", "up N" or "close", so a test can
     * compare the whole sequence at once.
     */
    private val sent = mutableListOf<String>()
    private val player = object : KeyEventSender {
        override fun sendKeyDown(keyCode: Int) { sent += "down $keyCode" }
        override fun sendKeyUp(keyCode: Int) { sent += "up $keyCode" }
        override fun closeActivity() { sent += "close" }
    }

    /**
     * Collects the GamePadButtons below v depth first in child order, so first { } finds the
     * earliest button with a given label.
     */
    private fun buttons(v: View): List<GamePadButton> = when (v) {
        is GamePadButton -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * One synthetic touch at (1, 1) inside the view; a press takes two calls, one with ACTION_DOWN
     * and one with ACTION_UP.
     */
    private fun touch(b: View, action: Int) =
        b.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1f, 1f, 0))

    @Test
    fun padButtonsAndAMappedControllerKeyReachThePlayer() {
        // Controller A maps to ENTER, so the controller path can be told apart from the on-screen
        // A, which sends aKeyCodes[0].
        val profile = KeyMapProfile().apply { controllerKeyMap[KeyEvent.KEYCODE_BUTTON_A] = KeyEvent.KEYCODE_ENTER }
        val pad = GamePadActivity()
        pad.keyMapProfile = profile
        pad.keyMapper = KeyMapper().apply { this.profile = profile; keyDownSender = player; keyUpSender = player }
        pad.keyHandler = player
        val layout = FrameLayout(activity)
        pad.attach(activity, layout)

        val a = buttons(layout).first { it.text == "A" }
        touch(a, MotionEvent.ACTION_DOWN)
        touch(a, MotionEvent.ACTION_UP)
        // B has no mapping, so handleKeyEvent gives false and nothing is added, which leaves sent
        // with exactly three entries.
        assertTrue(pad.keyMapper.handleKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)))
        assertFalse(pad.keyMapper.handleKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B)))
        assertEquals(listOf("down ${profile.aKeyCodes[0]}", "up ${profile.aKeyCodes[0]}", "down ${KeyEvent.KEYCODE_ENTER}"), sent)
    }

    @Test
    fun theScreenStaysOnUntilTheTimeoutRunsOut() {
        val flags = { activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON }
        // The first timer is cancelled at once, so only the flag set by init is seen; the second
        // uses 0 minutes, so its timer fires almost at once and clears the flag.
        ActionCallback(activity, 1).timer!!.cancel()
        assertTrue(flags() != 0)
        ActionCallback(activity, 0)
        // The sleep gives the Timer thread time to post the clear; idling the main looper then
        // runs it.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, flags())
    }

    /** A game launched in the HTML player, with its pad. */
    private fun launch(): HTMLActivity {
        // The id pad1 places the game's pad file at JoiPlay/games/pad1/gamepad.json under external
        // storage, the path the later tests write and read.
        val game = Game(title = "T", id = "pad1", folder = tmp.newFolder("html").absolutePath, type = "html")
        val intent = Intent("cyou.joiplay.runtime.html.run").setPackage(activity.packageName)
            .putExtra("game", Json.encodeToString(Game.serializer(), game)).putExtra("settings", "{}")
        return Robolectric.buildActivity(HTMLActivity::class.java, intent).setup().get()
    }

    /** Runs the main looper past the next frames, so dialogs lay out their lists. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun click(v: View) {
        v.performClick()
        settle()
    }

    private fun pick(spinner: Spinner, item: String) {
        // Selects without animation, then settles so that work posted by the selection runs.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == item }, false)
        settle()
    }

    @Test
    fun thePadsMenuHidesThePadRotatesItAndClosesTheGameOnceConfirmed() {
        val player = launch()
        fun menu(label: String) = buttons(player.webLay).first { it.text == label }
        click(menu("☰"))
        assertEquals(View.INVISIBLE, player.joiPad.gamepadLayout.visibility)
        click(menu("⟳"))
        // ✕ only asks for confirmation; the player finishes after the positive button is clicked.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.requestedOrientation)
        click(menu("✕"))
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(player.getString(R.string.close_game_message), shadowOf(confirm).message)
        assertFalse(player.isFinishing)
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE))
        assertTrue(player.isFinishing)
    }

    @Test
    fun theSettingsDialogMapsControllerKeysIntoTheGamesGamepadJson() {
        val saved = File(Environment.getExternalStorageDirectory(), "JoiPlay/games/pad1/gamepad.json")
        saved.parentFile!!.mkdirs()
        // controllerKeyMap is stored as a list of key/value objects, and launching the game has to
        // read it into the player's state.
        saved.writeText("""{"controllerKeyMap": [{"key": ${KeyEvent.KEYCODE_BUTTON_X}, "value": ${KeyEvent.KEYCODE_SPACE}}]}""")
        val player = launch()
        assertEquals(mapOf(KeyEvent.KEYCODE_BUTTON_X to KeyEvent.KEYCODE_SPACE), player.state.controllerKeyMap)

        click(buttons(player.webLay).first { it.text == "⚙" })
        val settings = ShadowDialog.getLatestDialog()
        pick(settings.findViewById(R.id.padFirstOption), "2")
        assertEquals(2, player.state.firstOption)
        click(settings.findViewById(R.id.padKeyMappingButton))
        val mapping = ShadowDialog.getLatestDialog()
        // Opening the key mapping closes the settings dialog first.
        assertFalse(settings.isShowing)
        // A controller key pressed while the dialog shows adds a row for it: row 1 is the new L2
        // row, set to ENTER, and row 0 is the X row from the file, which is removed.
        mapping.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L2))
        settle()
        val list = mapping.findViewById<ListView>(R.id.mapListView)
        pick(list.getChildAt(1).findViewById<KeyCodeSpinner>(R.id.mappingKeyBindSpinner), "ENTER")
        click(list.getChildAt(0).findViewById(R.id.mappingKeyRemoveButton))
        click(mapping.findViewById(R.id.mapCloseButton))
        assertFalse(mapping.isShowing)

        // Read back from disk, so closing the dialog must have saved the map with only L2 to ENTER
        // left.
        val loaded = KeyMapProfile().also { KeyMapProfileJson.loadFromFile(it, saved) }
        assertEquals(mapOf(KeyEvent.KEYCODE_BUTTON_L2 to KeyEvent.KEYCODE_ENTER), loaded.controllerKeyMap)
    }

    @Test
    fun aGamepadJsonThatCantBeReadLeavesTheGameStartingWithItsProfile() {
        val saved = File(Environment.getExternalStorageDirectory(), "JoiPlay/games/pad1/gamepad.json")
        saved.parentFile!!.mkdirs()
        // Truncated JSON: the launch still attaches the pad and keeps KeyMapProfile's default
        // controller map.
        saved.writeText("""{"controllerKeyMap": [""")
        val player = launch()
        assertTrue(player.joiPad.gamepadLayout.isAttachedToWindow)
        assertEquals(KeyMapProfile().controllerKeyMap, player.state.controllerKeyMap)
    }
}
