package cyou.joiplay.joiplay.adapters

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import cyou.joiplay.joiplay.R
import dialogs.SafeMaterialDialog
import java.io.File

/**
 * The selection callback of the file options dialog (mode 0): renames or deletes the entry, then
 * lists the shown folder again.
 */
class FileOptionListener(
    private val context: Context,
    private val mode: Int,
    private val file: File?,
    private val adapter: FileManagerAdapter
) : (MaterialDialog, Int, CharSequence) -> Unit {
    override fun invoke(dialog: MaterialDialog, index: Int, text: CharSequence) {
        val item = file ?: return
        when (text.toString()) {
            context.getString(R.string.rename_file) ->
                SafeMaterialDialog(context).show {
                    input(prefill = item.name) { _, name ->
                        val target = File(item.parentFile, name.toString())
                        // The new name must stay a plain name in the same folder.
                        if (target.parentFile?.canonicalFile == item.parentFile?.canonicalFile && !target.exists()) {
                            item.renameTo(target)
                        }
                        openItem(adapter, adapter.currentDir, context)
                    }
                    positiveButton(R.string.ok)
                }

            context.getString(R.string.delete_allow) -> {
                item.deleteRecursively()
                openItem(adapter, adapter.currentDir, context)
            }
        }
    }
}
