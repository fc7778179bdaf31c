package cyou.joiplay.joiplay.adapters

import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.models.MVPlugin
import dialogs.SafeMaterialDialog

/**
 * Dialog callback for toggling a plugin's enabled/disabled status.
 *
 * Updates the plugin's status in the adapter and notifies the list of changes.
 */
class PluginStatusToggleListener(
    val adapter: PluginAdapter,
    val position: Int,
    val plugin: MVPlugin,
    val dialog: SafeMaterialDialog
) : (MaterialDialog) -> Unit {
    /**
     * The argument must be a MaterialDialog, or the cast throws ClassCastException before anything
     * changes.
     */
    override fun invoke(p0: MaterialDialog): Unit = run {
        p0 as MaterialDialog
        // The new value is the inverse of the plugin captured when the dialog was built. Only this
        // row is then redrawn.
        adapter.plugins[position].status = !plugin.status
        adapter.notifyItemChanged(position)
        dialog.dismiss()
    }
}
