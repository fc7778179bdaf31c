/*
 * Fills list rows from GameEntry items: getView reuses or inflates an R.layout.entry row, shows
 * the entry's title and developer, and attaches a GameActionClickListener with this adapter, 1 and
 * the entry.
 */
package cyou.joiplay.joiplay.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.utilities.GameEntry

class GameEntryAdapter(
    context: Context,
    val inputLayout: TextInputLayout,
    objects: ArrayList<GameEntry>
) :
    ArrayAdapter<GameEntry>(context, R.layout.entry, objects) {
    override fun getView(
        position: Int,
        convertView_: View?,
        parent: ViewGroup
    ): View {
        // Parameters are read-only, so a var holds the row that may be inflated below.
        var convertView = convertView_
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.entry, parent, false)
        }

        val element = getItem(position)
        val noteView = convertView?.findViewById<TextView>(R.id.list_item_file_note)
        val titleView = convertView?.findViewById<TextView>(R.id.list_item_file_title)

        titleView?.text = element?.title
        noteView?.text = element?.developer

        // Set on every bind so a recycled row acts on its current entry.
        convertView?.setOnClickListener(GameActionClickListener(this, 1, element))

        return convertView!!
    }
}
