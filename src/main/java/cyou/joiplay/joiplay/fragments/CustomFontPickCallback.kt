/*
 * Dialog callback that writes the rpg "customFont" entry of the Settings held in settingsRef and
 * saves it for the fragment's current game. Kind 0 stores the absolute path of the file picked in
 * the dialog. The casts of settingsRef.element throw if it holds anything other than Settings.
 */
package cyou.joiplay.joiplay.fragments

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.selectedFile
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory
import kotlin.jvm.internal.Ref
import cyou.joiplay.commons.models.primitiveDataOf

class CustomFontPickCallback(
    val settingsRef: Ref.ObjectRef<*>,
    val settingsFragment: SettingsFragment,
    val kind: Int,
) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        // Any kind other than 0 clears the custom font
        if (kind != 0) {
            (settingsRef.element as Settings).rpg["customFont"] = primitiveDataOf("")
            SettingsFactory.save(settingsRef.element as Settings, settingsFragment.currentGame)
            return Unit
        }

        // With kind 0 and no file picked, nothing is written or saved, so the earlier font setting
        // stays as it was.
        if (dialog.selectedFile() != null) {
            val fontPath = dialog.selectedFile()?.absolutePath ?: ""
            (settingsRef.element as Settings).rpg["customFont"] = primitiveDataOf(fontPath)
            SettingsFactory.save(settingsRef.element as Settings, settingsFragment.currentGame)
        }

        return Unit
    }
}
