/*
 * Bundles several dialog callbacks behind one function chosen by mode, returning Unit where there
 * is no result.
 */
package cyou.joiplay.joiplay.activities

import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.commons.models.Settings
import app.config.GlobalStore
import cyou.joiplay.commons.models.primitiveDataOf
import cyou.joiplay.joiplay.models.SettingsFactory
import java.io.File

class DialogAction(private val mode: Int) : (Any?) -> Any? {
    override operator fun invoke(target: Any?): Any? {
        when (mode) {
            0 -> return handleImportDialog(target as MaterialDialog)
            1 -> {
                val d = target as MaterialDialog
                d.dismiss()
                return Unit
            }

            2 -> {
                val f = target as File
                // Acts as a file filter: true for folders and for names ending in .joiback,
                // matched case-sensitively, so save.joiback passes and save.JOIBACK does not.
                return f.isDirectory || f.extension.contentEquals("joiback")
            }

            else -> {
                val d = target as MaterialDialog
                // Any mode above 2 turns notifications off in the shared settings and saves them.
                val settings: Settings = GlobalStore.getSettings()
                settings.app.put("hideNotifications", primitiveDataOf(true))
                SettingsFactory.save(settings, null)
                return Unit
            }
        }
    }
}
