package cyou.joiplay.joiplay.adapters

import android.content.Context
import android.view.View
import java.io.File

// Opens the adapter's file options dialog for the long-pressed entry.
class FileLongClickListener(
    private val adapter: FileManagerAdapter,
    private val context: Context?,
    private val item: File?,
) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        // A null context throws here; returning true consumes the long press, so no click follows.
        adapter.showFileOptionsDialog(item, context!!)
        return true
    }
}
