package cyou.joiplay.joiplay.html

import android.view.KeyEvent
import app.ui.listeners.KeyDownSender
import app.ui.listeners.KeyEventSender
import app.ui.listeners.KeyUpSender

class TyranoKeyHandler(private val activity: TyranoActivity) : KeyEventSender, KeyDownSender,
    KeyUpSender {
    override fun dispatchKeyUp(keyCode: Int) {
        activity.webview.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
    }

    override fun dispatchKeyDown(keyCode: Int) {
        activity.webview.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
    }

    override fun finishActivity() {
        activity.finish()
    }
}
