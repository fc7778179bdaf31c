package cyou.joiplay.joipad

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
    @JvmField val xKeyCodes = intArrayOf(54, 32)
    @JvmField val yKeyCodes = intArrayOf(113, 31)
    @JvmField val zKeyCodes = intArrayOf(45, 50)
    @JvmField val aKeyCodes = intArrayOf(52, 51)
    @JvmField val bKeyCodes = intArrayOf(59, 29)
    @JvmField val cKeyCodes = intArrayOf(46, 47)
    @JvmField val lKeyCodes = intArrayOf(66, 66)
    @JvmField val rKeyCodes = intArrayOf(111, 111)
    @JvmField val clKeyCodes = intArrayOf(132, 132)
    @JvmField val crKeyCodes = intArrayOf(138, 138)

    @JvmField val controllerKeyMap: MutableMap<Int, Int> = LinkedHashMap()

    /** The two values the gamepad settings dialog's spinners set (SettingsSpinnerListener). */
    @JvmField var firstOption: Int = 0
    @JvmField var secondOption: Int = 0
}
