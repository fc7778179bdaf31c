/*
 * Serves GameMenuItem titles and texts as rows of a list view. Callers must assign items and
 * inflater before the adapter is used, since both are lateinit and reading them unset throws.
 * getView inflates list_item_game_menu only when no row is recycled, and caches its two text views
 * in a ViewHolder stored as the row's tag, so reused rows skip the lookups.
 */
package cyou.joiplay.joiplay.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.google.android.material.textview.MaterialTextView
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.models.GameMenuItem

class GameMenuAdapter() : BaseAdapter() {
    lateinit var items: ArrayList<GameMenuItem>
    lateinit var inflater: LayoutInflater

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?,
    ): View {
        val view: View
        val holder: ViewHolder

        if (convertView == null) {
            view = inflater.inflate(R.layout.list_item_game_menu, null)

            holder = ViewHolder()
            holder.titleView = view.findViewById(R.id.list_item_game_menu_title)
            holder.subtitleView = view.findViewById(R.id.list_item_game_menu_subtitle)

            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        holder.titleView.setText(items[position].title)
        holder.subtitleView.setText(items[position].text)

        return view
    }

    class ViewHolder {
        lateinit var titleView: MaterialTextView
        lateinit var subtitleView: MaterialTextView
    }
}
