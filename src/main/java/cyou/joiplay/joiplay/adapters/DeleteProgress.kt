/*
 * Sets a folder or file deletion message on the progress text, then deletes the item, with
 * directories removed together with everything inside.
 */
package cyou.joiplay.joiplay.adapters

import android.content.Context
import cyou.joiplay.joiplay.R
import androidx.appcompat.widget.AppCompatTextView
import java.io.File

fun showDeleteProgress(item: File?, progressText: AppCompatTextView, context: Context) {
    if (item?.isDirectory == true) {
        progressText.setText(context.resources.getString(R.string.folder_delete))
        item.deleteRecursively()
    } else {
        progressText.setText(context.resources.getString(R.string.file_delete))
        // A null item lands here: it shows the file message and deletes nothing.
        item?.delete()
    }
}
