package cyou.joiplay.joipad

/**
 * The on-screen gamepad's settings for one game: the keys each on-screen button sends (slot 0 the
 * first set, slot 1 the second, as the settings screen's "xKeyCode"/"xKeyCode1" keys), the button
 * opacity and scale, and the physical controller's key map (pressed key code -> sent key code).
 */
class KeyMapProfile {
    var diagonalMovement: Boolean = false
    var hideGamepad: Boolean = false
    var btnOpacity: Int = 50
    var btnScale: Int = 100

    // Defaults as SettingsFactory.loadDefault's gamepad section
    val xKeyCodes = intArrayOf(54, 32)
    val yKeyCodes = intArrayOf(113, 31)
    val zKeyCodes = intArrayOf(45, 50)
    val aKeyCodes = intArrayOf(52, 51)
    val bKeyCodes = intArrayOf(59, 29)
    val cKeyCodes = intArrayOf(46, 47)
    val lKeyCodes = intArrayOf(66, 66)
    val rKeyCodes = intArrayOf(111, 111)
    val clKeyCodes = intArrayOf(132, 132)
    val crKeyCodes = intArrayOf(138, 138)

    val controllerKeyMap: MutableMap<Int, Int> = LinkedHashMap()

    /** The two values the gamepad settings dialog's spinners set (SettingsSpinnerListener). */
    var firstOption: Int = 0
    var secondOption: Int = 0
}
