package cyou.joiplay.joiplay.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Row of ReviewAdapter; the adapter finds the star and text views in itemView when binding.
 */
class ReviewViewHolder(view: View) : RecyclerView.ViewHolder(view)
