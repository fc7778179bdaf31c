package cyou.joiplay.joipad

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import app.ui.listeners.KeyEventSender
import cyou.joiplay.joipad.view.GamePadButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import timing.ActionCallback

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GamePadActivityTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val sent = mutableListOf<String>()
    private val player = object : KeyEventSender {
        override fun sendKeyDown(keyCode: Int) { sent += "down $keyCode" }
        override fun sendKeyUp(keyCode: Int) { sent += "up $keyCode" }
        override fun closeActivity() { sent += "close" }
    }

    private fun buttons(v: View): List<GamePadButton> = when (v) {
        is GamePadButton -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun touch(b: View, action: Int) =
        b.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1f, 1f, 0))

    @Test
    fun padButtonsAndAMappedControllerKeyReachThePlayer() {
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
        assertTrue(pad.keyMapper.handleKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)))
        assertFalse(pad.keyMapper.handleKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B)))
        assertEquals(listOf("down ${profile.aKeyCodes[0]}", "up ${profile.aKeyCodes[0]}", "down ${KeyEvent.KEYCODE_ENTER}"), sent)
    }

    @Test
    fun theScreenStaysOnUntilTheTimeoutRunsOut() {
        val flags = { activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON }
        ActionCallback(activity, 1).timer!!.cancel()
        assertTrue(flags() != 0)
        ActionCallback(activity, 0)
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, flags())
    }
}
