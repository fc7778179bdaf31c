/*
 * On click, opens a dialog with an MVPlugin's name and description, whose positive button hands
 * the adapter, the row position, the plugin and the dialog itself to a PluginStatusToggleListener.
 */
package cyou.joiplay.joiplay.adapters

import android.content.Context
import android.view.View
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.models.MVPlugin
import dialogs.SafeMaterialDialog

class PluginInfoClickListener(
    val context: Context,
    val plugin: MVPlugin,
    val adapter: PluginAdapter,
    val position: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val dialog = SafeMaterialDialog(context).apply {
                title(text = plugin.name)

                message(text = plugin.description)

                // The label is chosen from plugin.status at the moment the dialog opens: it names what pressing does.
                val confirmText = if (plugin.status) R.string.disable_plugin else R.string.enable_plugin

                // The label reads this listener's context, qualified because inside apply an
                // unqualified name could resolve against the dialog receiver.
                positiveButton(
                    text = this@PluginInfoClickListener.context.getString(confirmText),
                    click = PluginStatusToggleListener(adapter, position, plugin, this@apply)
                )
            }

        dialog.show()
    }
}
