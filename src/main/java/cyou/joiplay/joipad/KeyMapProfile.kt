package cyou.joiplay.joipad

import android.view.KeyEvent

/**
 * The on-screen gamepad's settings for one game: the keys each on-screen button sends (slot 0 the
 * first set, slot 1 the second, as the settings screen's "xKeyCode"/"xKeyCode1" keys), the button
 * opacity and scale, and the physical controller's key map (pressed key code -> sent key code).
 */
class KeyMapProfile {
    @JvmField var diagonalMovement: Boolean = false
    @JvmField var hideGamepad: Boolean = false
    @JvmField var btnOpacity: Int = 50
    @JvmField var btnScale: Int = 100

    // Defaults as SettingsFactory.loadDefault's gamepad section
    @JvmField val xKeyCodes = intArrayOf(KeyEvent.KEYCODE_Z, KeyEvent.KEYCODE_D)
    @JvmField val yKeyCodes = intArrayOf(KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_C)
    @JvmField val zKeyCodes = intArrayOf(KeyEvent.KEYCODE_Q, KeyEvent.KEYCODE_V)
    @JvmField val aKeyCodes = intArrayOf(KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_W)
    @JvmField val bKeyCodes = intArrayOf(KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_A)
    @JvmField val cKeyCodes = intArrayOf(KeyEvent.KEYCODE_R, KeyEvent.KEYCODE_S)
    @JvmField val lKeyCodes = intArrayOf(KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ENTER)
    @JvmField val rKeyCodes = intArrayOf(KeyEvent.KEYCODE_ESCAPE, KeyEvent.KEYCODE_ESCAPE)
    @JvmField val clKeyCodes = intArrayOf(KeyEvent.KEYCODE_F2, KeyEvent.KEYCODE_F2)
    @JvmField val crKeyCodes = intArrayOf(KeyEvent.KEYCODE_F8, KeyEvent.KEYCODE_F8)

    @JvmField val controllerKeyMap: MutableMap<Int, Int> = LinkedHashMap()

    /** The two values the gamepad settings dialog's spinners set (SettingsSpinnerListener). */
    @JvmField var firstOption: Int = 0
    @JvmField var secondOption: Int = 0
}
