/*
 * Runnable that holds a target, a context and a payload, and on run() casts them by kind to open a
 * file, show a patch result, or close a progress dialog. The first constructor fixes kind 0 with a
 * File payload. The second takes any kind, so its caller must pass the target and payload types
 * that kind casts to, or run() throws ClassCastException.
 */
package cyou.joiplay.joiplay.adapters

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.R
import dialogs.SafeMaterialDialog
import java.io.File
import java.io.Serializable
import kotlin.jvm.internal.Ref

// Runnable for dialog results:
//   kind 0: open a file in the file manager adapter
//   kind 1: show the patch result
//   other:  dismiss the progress dialog and report an error if there was one
class DialogRunnable : Runnable {
    private val kind: Int
    private val target: Any?
    private val context: Context
    /**
     * Typed Serializable so one field can hold a File, a Ref.ObjectRef or a Throwable, depending
     * on kind.
     */
    private val file: Serializable?

    constructor(target: FileManagerAdapter, context: Context, file: File) {
        this.kind = 0
        this.target = target
        this.context = context
        this.file = file
    }

    constructor(target: Any?, file: Serializable?, context: Context, kind: Int) {
        this.kind = kind
        this.target = target
        this.file = file
        this.context = context
    }

    override fun run() {
        when (kind) {
            0 -> {
                val file = file as File
                (target as FileManagerAdapter).openFile(context, file)
            }
            1 -> {
                (target as GameListAdapter).showPatchResult(file as Ref.ObjectRef<*>, context)
            }
            else -> {
                val dialog = target as MaterialDialog
                dialog.dismiss()
                // A null payload means the work succeeded and the dialog is only closed; a
                // Throwable adds the reboot message with an OK button.
                val ex = file as Throwable?
                if (ex != null) {
                    SafeMaterialDialog(context).show {
                        message(R.string.dialog_reboot)
                        positiveButton(R.string.dialog_ok, click = DialogButtonCallback(1))
                    }
                }
            }
        }
    }
}
