package cyou.joiplay.joiplay.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds one row view and the adapter it belongs to: a GameListAdapter row, or a file manager row
 * that names none.
 */
class FileViewHolder(val adapter: RecyclerView.Adapter<*>?, view: View) : RecyclerView.ViewHolder(view) {
    constructor(view: View) : this(null, view)
}
