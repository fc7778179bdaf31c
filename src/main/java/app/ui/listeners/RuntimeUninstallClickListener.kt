package app.ui.listeners

import android.content.Intent
import android.net.Uri
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.utilities.RuntimeDetector
import cyou.joiplay.joiplay.utilities.RuntimeInfo

/**
 * Starts the system uninstall of a runtime and closes its dialog (the runtime branch once merged
 * into ActionClickListener, callers' listeners.ViewClickListener kind 3): context is the
 * RuntimeDetector, value2 the RuntimeInfo, fileManager the dialog.
 */
class RuntimeUninstallClickListener(
    val context: Any,
    val value: Int,
    val value2: Any,
    val fileManager: Any,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val detector = context as RuntimeDetector
        val runtimeInfo = value2 as RuntimeInfo
        val dialog = fileManager as MaterialDialog
        val packageName = runtimeInfo.packageName
        try {
            val uninstall = Intent(Intent.ACTION_DELETE)
            uninstall.data = Uri.parse("package:" + packageName)
            // NEW_TASK lets the start work even when detector.context is not an Activity.
            uninstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            detector.context.startActivity(uninstall)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // The dialog closes even if the uninstall screen could not be started.
        dialog.dismiss()
    }
}
