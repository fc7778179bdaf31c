package cyou.joiplay.joiplay.fragments

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import kotlin.jvm.internal.Ref

/**
 * ApplySettingsTask mode 0: replaces the dialog held in dialogRef by a new one on context and
 * shows it. Nothing in the project runs mode 0 (the settings screen posts mode 1 only).
 */
object TitleDialogActions {
    @JvmStatic
    fun dismissAndShowDialog(dialogRef: Ref.ObjectRef<MaterialDialog?>, context: Context) {
        dialogRef.element?.dismiss()
        dialogRef.element = MaterialDialog(context).also { it.show() }
    }
}
