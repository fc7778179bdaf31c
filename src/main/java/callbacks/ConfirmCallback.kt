package callbacks

import android.content.DialogInterface
import cyou.joiplay.joipad.GamePadActivity

/** The Yes button of the pad's close dialog (ActionClickListener kind 0, which passes kind 1): closes the game. */
class ConfirmCallback(private val pad: GamePadActivity, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        pad.keyHandler?.closeActivity()
    }
}
