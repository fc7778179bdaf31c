/*
 * Shows a list of MVPlugin entries, one row each, with the plugin's name, description and an
 * upper-cased enabled or disabled label. Clicking a row passes the plugin, this adapter and the
 * row position to PluginInfoClickListener.
 */
package cyou.joiplay.joiplay.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.models.MVPlugin
import java.util.Locale

class PluginAdapter(pluginList: List<MVPlugin>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val plugins = pluginList
    val pluginsCopy = pluginList
    override fun getItemCount(): Int {
        return plugins.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as PlaceholderViewHolder
        val plugin = plugins[position]
        val context = holder.itemView.context

        val title = holder.itemView.findViewById<MaterialTextView>(R.id.plugin_name)
        val descrption = holder.itemView.findViewById<MaterialTextView>(R.id.plugin_description)
        val status = holder.itemView.findViewById<MaterialTextView>(R.id.plugin_status)
        // The label reflects plugin.status at bind time, so a changed status only shows after the
        // row is rebound, for example through notifyItemChanged.
        val activated =  if (plugin.status) context.getString(R.string.enabled) else context.getString(R.string.disabled)
        title.text = plugin.name
        descrption.text = plugin.description
        // Locale.getDefault() uppercases with the device language's rules, so the label's casing
        // follows the user's locale.
        status.text = activated.uppercase(Locale.getDefault())

        holder.itemView.setOnClickListener(
            PluginInfoClickListener(
                context,
                plugin,
                this,
                position
            )
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_plugin, parent, false)
        return PlaceholderViewHolder(view)
    }
}
