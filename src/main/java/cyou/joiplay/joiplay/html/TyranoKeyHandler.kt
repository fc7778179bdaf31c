/*
 * Turns key codes into synthetic key-down and key-up events on the activity's WebView, so the page
 * receives them through normal key dispatch; closeActivity just finishes the activity.
 */
package cyou.joiplay.joiplay.html

import android.view.KeyEvent
import app.ui.listeners.KeyDownSender
import app.ui.listeners.KeyEventSender
import app.ui.listeners.KeyUpSender

class TyranoKeyHandler(private val activity: TyranoActivity) : KeyEventSender, KeyDownSender,
    KeyUpSender {
    override fun sendKeyUp(keyCode: Int) {
        activity.webview.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
    }

    override fun sendKeyDown(keyCode: Int) {
        activity.webview.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
    }

    override fun closeActivity() {
        activity.finish()
    }
}
