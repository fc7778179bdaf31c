package cyou.joiplay.joiplay.fragments

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.selectedFile
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory
import kotlin.jvm.internal.Ref
import app.tls.BooleanBoxes
import s3.Consumer2

class CustomFontPickCallback(
    val settingsRef: Ref.ObjectRef<*>,
    val settingsFragment: SettingsFragment,
    val kind: Int,
) : Consumer2 {
    override fun invoke(dialog: Any?): Any {
        val materialDialog = dialog as MaterialDialog
        // Any kind other than 0 clears the custom font
        if (kind != 0) {
            (settingsRef.element as Settings).rpg["customFont"] = BooleanBoxes.fromString("")
            // Saved against the fragment's current game, like the chosen-file branch.
            SettingsFactory.save(settingsRef.element as Settings, settingsFragment.currentGame)
            return Unit
        }

        // With no file chosen, nothing is written or saved.
        if (materialDialog.selectedFile() != null) {
            // The fallback is not reached here, because null was ruled out just above.
            val fontPath = materialDialog.selectedFile()?.absolutePath ?: ""
            (settingsRef.element as Settings).rpg["customFont"] = BooleanBoxes.fromString(fontPath)
            SettingsFactory.save(settingsRef.element as Settings, settingsFragment.currentGame)
        }

        return Unit
    }
}
