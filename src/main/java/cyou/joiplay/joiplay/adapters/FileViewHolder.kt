package cyou.joiplay.joiplay.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds one row view and the GameListAdapter it belongs to.
 */
class FileViewHolder(val adapter: GameListAdapter, view: View) : RecyclerView.ViewHolder(view)
