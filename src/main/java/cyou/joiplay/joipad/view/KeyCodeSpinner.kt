package cyou.joiplay.joipad.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.ArrayAdapter
import android.widget.Spinner

/**
 * A spinner over every Android key name without its "KEYCODE_" prefix ("A", "BUTTON_A", ...), in
 * key code order; setKey selects the name of a key code.
 */
class KeyCodeSpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Spinner(context, attrs) {
    init {
        adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, KEY_NAMES)
    }

    fun setKey(keyCode: Int) {
        val position = KEY_NAMES.indexOf(KeyEvent.keyCodeToString(keyCode).removePrefix("KEYCODE_"))
        if (position >= 0) setSelection(position, false)
    }

    companion object {
        /** Read by listeners to make sure the key names are built before they look one up. */
        @JvmField
        val INIT_MARKER: Int = 0

        @JvmField
        val KEY_NAMES: List<String> =
            (1..KeyEvent.getMaxKeyCode()).map { KeyEvent.keyCodeToString(it).removePrefix("KEYCODE_") }
    }
}
