/*
 * Handles a click in one of two ways, fixed when the listener is built. Kind 0 loads default
 * settings into the shared holder on an IO coroutine, then passes the finished job to
 * SettingsActionCallback. Any other kind opens a font file chooser that starts at the fragment's
 * storagePath. The two public constructors take the same arguments in swapped order, and that
 * order alone picks the kind.
 */
package cyou.joiplay.joiplay.fragments

import android.view.View

import com.afollestad.materialdialogs.files.fileChooser

import cyou.joiplay.joiplay.R

import dialogs.SafeMaterialDialog

import java.io.File

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch


class FileChooserClickListener private constructor(
    val kind: Int,
    val fragment: SettingsFragment,
    val holder: Ref.ObjectRef<*>
) : View.OnClickListener {
    /**
     * Fragment first gives kind 1, the font chooser.
     */
    constructor(fragment: SettingsFragment, holder: Ref.ObjectRef<*>) : this(1, fragment, holder)
    /**
     * Holder first gives kind 0, loading the defaults.
     */
    constructor(holder: Ref.ObjectRef<*>, fragment: SettingsFragment) : this(0, fragment, holder)

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // The completion handler runs once the job ends, whether it finished, failed or
                // was cancelled.
                CoroutineScope(Dispatchers.IO).launch {
                    // Callers of the kind 0 constructor must pass a Ref that holds Settings,
                    // because this cast is not checked.
                    @Suppress("UNCHECKED_CAST")
                    loadDefaultSettings(holder as Ref.ObjectRef<cyou.joiplay.commons.models.Settings>, fragment)
                }.invokeOnCompletion(SettingsActionCallback(fragment, 1))
            }

            else -> {
                val filterKind = 12
                val materialDialog = SafeMaterialDialog(fragment.requireContext())
                materialDialog.title(R.string.select_font, null)
                materialDialog.fileChooser(
                    fragment.requireContext(),
                    File(fragment.storagePath),
                    { DialogActionCallback3(filterKind)(it) as Boolean },
                    selection = FileSelectionCallback(1)
                )
                // Both buttons get a CustomFontPickCallback with the same holder and fragment. The
                // last argument tells them apart: 0 for confirm, 1 for cancel.
                materialDialog.positiveButton(R.string.confirm_btn_label, null, CustomFontPickCallback(holder, fragment,
                    0
                ))
                materialDialog.negativeButton(R.string.cancel, null, CustomFontPickCallback(holder, fragment,
                    1
                ))
                materialDialog.show()
            }
        }
    }
}
