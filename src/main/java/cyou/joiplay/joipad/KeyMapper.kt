package cyou.joiplay.joipad

import android.view.KeyEvent
import app.ui.listeners.KeyDownSender
import app.ui.listeners.KeyUpSender

/**
 * The physical controller's mapping: a key the profile maps (controllerKeyMap, pressed -> sent)
 * is sent to the game instead of the pressed one, and the event counts as handled.
 */
class KeyMapper {
    lateinit var profile: KeyMapProfile
    var keyDownSender: KeyDownSender? = null
    var keyUpSender: KeyUpSender? = null

    fun handleKeyEvent(event: KeyEvent): Boolean {
        val code = profile.controllerKeyMap[event.keyCode] ?: return false
        when (event.action) {
            KeyEvent.ACTION_DOWN -> keyDownSender?.sendKeyDown(code)
            KeyEvent.ACTION_UP -> keyUpSender?.sendKeyUp(code)
            else -> return false
        }
        return true
    }
}
