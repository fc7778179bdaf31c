/*
 * Runnable that performs one small UI action chosen by kind. Kind 0 shows a SafeMaterialDialog,
 * kind 1 hides a RelativeLayout, and other kinds reset a ProgressBar to zero. The target is held
 * as KeyEvent.Callback, and each branch casts it to the class it expects, so the kind must match
 * the target.
 */
package cyou.joiplay.joiplay.utilities

import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import dialogs.SafeMaterialDialog

class ViewRunnable(private val target: KeyEvent.Callback, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val _this: SafeMaterialDialog = target as SafeMaterialDialog
                MoveToExternalStorageCallbacks.showDialog(_this)
            }
            1 -> {
                val _this: RelativeLayout = target as RelativeLayout
                _this.visibility = View.GONE
            }
            else -> {
                val _this: ProgressBar = target as ProgressBar
                _this.setProgress(0)
            }
        }
    }
}
