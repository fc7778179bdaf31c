package cyou.joiplay.joiplay.utilities

/**
 * The choices of the settings screen's on-screen gamepad section. ACTIONS are key names without
 * their "KEYCODE_" prefix (KeyEvent.keyCodeFromString("KEYCODE_" + name) gives the code); they
 * include every key SettingsFactory.loadDefault binds. OPACITIES and SCALES are percentages in
 * the text the section shows for the stored Int ("50", "100").
 */
object ButtonOptions {
    @JvmField
    val ACTIONS: ArrayList<String> = arrayListOf(
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
        "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
        "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
        "F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9", "F10", "F11", "F12",
        "ENTER", "ESCAPE", "SPACE", "TAB", "DEL", "FORWARD_DEL", "INSERT",
        "SHIFT_LEFT", "SHIFT_RIGHT", "CTRL_LEFT", "CTRL_RIGHT", "ALT_LEFT", "ALT_RIGHT",
        "DPAD_UP", "DPAD_DOWN", "DPAD_LEFT", "DPAD_RIGHT",
        "PAGE_UP", "PAGE_DOWN", "MOVE_HOME", "MOVE_END"
    )

    @JvmField
    val OPACITIES: ArrayList<String> = arrayListOf("10", "20", "30", "40", "50", "60", "70", "80", "90", "100")

    @JvmField
    val SCALES: ArrayList<String> = arrayListOf("50", "75", "100", "125", "150", "175", "200")
}
