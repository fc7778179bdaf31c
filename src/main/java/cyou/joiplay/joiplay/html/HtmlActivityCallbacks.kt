/*
 * Forwards key and volume requests from the app's listener interfaces to the activity's webview:
 * each key code becomes an ACTION_UP or ACTION_DOWN KeyEvent dispatched to it, and volume
 * switching evaluates JavaScript that sets the engine's audio and video volume to 1.0 or 0.0.
 */
package cyou.joiplay.joiplay.html

import android.view.KeyEvent
import app.ui.listeners.KeyDownSender
import app.ui.listeners.KeyEventSender
import app.ui.listeners.KeyUpSender
import app.ui.listeners.VolumeController

class HtmlActivityCallbacks(private val activity: HTMLActivity) :
    KeyEventSender,
    KeyDownSender,
    KeyUpSender,
    VolumeController {
    
    override fun sendKeyUp(keyCode: Int) {
        activity.webview.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
    }

    override fun sendKeyDown(keyCode: Int) {
        activity.webview.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
    }
    override fun setVolume(enabled: Boolean) {
        // Only rpgmmv and rpgmmz get a script; any other engineType leaves volume as it is. The
        // try/catch inside each script swallows any error, such as WebAudio being undefined on the
        // page.
        if(activity.engineType=="rpgmmv"){
            if (enabled) {
                activity.webview.evaluateJavascript("try { WebAudio.setMasterVolume(1.0); Graphics.setVideoVolume(1.0); } catch(e) { }", null)
            } else {
                activity.webview.evaluateJavascript("try { WebAudio.setMasterVolume(0.0); Graphics.setVideoVolume(0.0); } catch(e) { }", null)
            }
        }else if(activity.engineType=="rpgmmz"){
            if (enabled) {
                activity.webview.evaluateJavascript("try { WebAudio.setMasterVolume(1.0); Video.setVolume(1.0); } catch(e) { }", null)
            } else {
                activity.webview.evaluateJavascript("try { WebAudio.setMasterVolume(0.0); Video.setVolume(0.0); } catch(e) { }", null)
            }
        }
    }

    override fun closeActivity() {
        activity.finish()
    }
}
