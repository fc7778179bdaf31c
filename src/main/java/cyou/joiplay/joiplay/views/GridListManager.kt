package cyou.joiplay.joiplay.views

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

/**
 * A grid whose column count follows the width of the list: as many columns of at least
 * [columnWidth] pixels as fit, and never fewer than one.
 */
class GridListManager(
    context: Context,
    private val recyclerView: RecyclerView,
    private val columnWidth: Int,
) : GridLayoutManager(context, 1) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        val available = (if (width > 0) width else recyclerView.width) - paddingLeft - paddingRight
        if (columnWidth > 0 && available > 0) {
            spanCount = max(1, available / columnWidth)
        }
        super.onLayoutChildren(recycler, state)
    }
}
