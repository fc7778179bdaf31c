/*
 * Function object with two roles chosen by action code: code 0 hands both dialogs to
 * dismissAndReturn, and any other code filters files.
 */
package cyou.joiplay.joiplay.fragments

import com.afollestad.materialdialogs.MaterialDialog
import dialogs.SafeMaterialDialog
import java.io.File
import java.util.Locale

class FileExtensionFilter(private val target: Any, private val actionType: Int) : (Any) -> Any {
    override fun invoke(d: Any): Any {
        return when (actionType) {
            0 -> dismissAndReturn(target as SafeMaterialDialog, d as MaterialDialog)
            else -> {
                val file = d as File
                // Directories always pass; a file passes only if its lowercased extension is in
                // the list, so uppercase list entries never match.
                val extensions = target as List<String>
                (file.isDirectory || extensions.contains(file.extension.lowercase(Locale.ROOT)))
            }
        }
    }
}
