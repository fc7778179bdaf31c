package cyou.joiplay.joipad.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.widget.Button

/**
 * One button of the on-screen pad. A key button (keyCode > 0) sends its key while held through
 * onKey(down); a menu button (keyCode 0) runs its click listener.
 */
@SuppressLint("ViewConstructor")
class GamePadButton(context: Context, label: String, val keyCode: Int, private val onKey: (Int, Boolean) -> Unit) :
    Button(context) {
    init {
        text = label
        isAllCaps = false
        setPadding(0, 0, 0, 0)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (keyCode <= 0) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> { isPressed = true; onKey(keyCode, true) }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> { isPressed = false; onKey(keyCode, false) }
        }
        return true
    }
}
