/*
 * Replaces the dialog held in dialogRef with a failure dialog showing the installation_failed
 * message and an okay button.
 */
package cyou.joiplay.joiplay.fragments

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.R
import dialogs.SafeMaterialDialog
import kotlin.jvm.internal.Ref

class ShowErrorDialogTask(
    private val dialogRef: Ref.ObjectRef<MaterialDialog?>,
    private val context: Context
) : Runnable {
    override fun run() {
        // Throws if the reference is empty. The old dialog is closed before the new one is built.
        dialogRef.element!!.dismiss()
        val build = SafeMaterialDialog(context)
        build.message(R.string.installation_failed)
        build.positiveButton(R.string.okay)
        build.show()
    }
}
