/*
 * Handles a click on a runtime download button. On Android 8.0 and later, if the app may not
 * install packages, it opens this app's unknown-sources settings page. Otherwise it shows a
 * progress dialog that cannot be cancelled and runs downloadRuntime on an IO coroutine, passing it
 * the progress bar, message view and progress dialog. It then dismisses the calling dialog.
 */
package cyou.joiplay.joiplay.utilities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import cyou.joiplay.joiplay.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RuntimeDownloadClickListener(private val runtimeDetector: RuntimeDetector, private val context: Context, private val runtimeInfo: RuntimeInfo, private val dialog: MaterialDialog) :
    View.OnClickListener {

    override fun onClick(view: View?) {
        // canRequestPackageInstalls exists only from API 26, so the version check must come first;
        // short-circuit evaluation keeps older devices from calling it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !runtimeDetector.packageManager.canRequestPackageInstalls()) {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a Context that need not be an Activity.
            context.startActivity(
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setData(Uri.parse(String.format("package:%s", context.packageName))),
                null
            )
        } else {
            val progressDialog = MaterialDialog(context).customView(R.layout.dialog_progress)
            // Stops back presses and outside taps from closing the dialog while the download runs.
            progressDialog.cancelable(false)
            progressDialog.show()
            val message: TextView = progressDialog.getCustomView().findViewById(R.id.message)
            val progressBar: ProgressBar = progressDialog.getCustomView().findViewById(R.id.progress)
            progressBar.setIndeterminate(false)
            progressBar.setMax(100)
            progressBar.setProgress(0)
            message.setText(context.getString(R.string.downloading_file, ""))

            CoroutineScope(Dispatchers.IO).launch {
                downloadRuntime(runtimeInfo, runtimeDetector, progressBar, message, context, progressDialog)
            }

            // The calling dialog closes immediately while the download continues under progressDialog.
            dialog.dismiss()
        }
    }
}
