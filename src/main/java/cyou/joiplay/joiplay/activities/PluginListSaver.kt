package cyou.joiplay.joiplay.activities

import android.util.Log
import android.widget.Toast
import cyou.joiplay.joiplay.adapters.PluginAdapter

/**
 * Writes the adapter's plugin list to js/plugins.js or www/js/plugins.js, chosen by usesJsFolder.
 * Any exception is logged and shown as a long toast on the UI thread.
 */
internal fun savePluginList(activity: PluginEditorActivity) {
    // Nothing is saved until loading has set the adapter.
    if (activity.pListView.adapter != null) {
        val plugins = (activity.pListView.adapter as PluginAdapter).plugins
        try {
            val path = if (activity.usesJsFolder)
                activity.gameFolder + "/js/plugins.js"
                else
                activity.gameFolder + "/www/js/plugins.js"
            PluginEditorActivity.savePlugins(activity, path, plugins)
        } catch (e: Exception) {
            Log.d("PluginEditorActivity", e.message ?: "")
            activity.runOnUiThread {
                Toast.makeText(activity, "Could not save plugins: " + (e.message ?: ""), Toast.LENGTH_LONG).show()
            }
        }
    }
}
