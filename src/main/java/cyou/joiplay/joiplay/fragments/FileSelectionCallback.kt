package cyou.joiplay.joiplay.fragments

import com.afollestad.materialdialogs.MaterialDialog
import java.io.File

/**
 * Matches the file chooser's callback signature of dialog and file.
 */
class FileSelectionCallback(val type: Int): (MaterialDialog, File) -> Unit {
    override fun invoke(p1: MaterialDialog, p2: File) {
        // Selecting a file needs no further action.
    }
}
