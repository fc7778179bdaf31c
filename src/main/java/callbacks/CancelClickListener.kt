package callbacks

import android.content.DialogInterface

/** A dialog's No button: closes the dialog and nothing else. */
class CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.cancel()
    }
}
