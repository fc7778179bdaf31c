/*
 * Serves as a single callback object whose mode picks the job: 0 starts a file import in
 * FileManagerActivity, 1 handles a JoiHubActivity failure, 2 reports a PluginEditorActivity
 * result, and any other mode sends SplashActivity on to the next screen. The activity passed in
 * must match the mode, since each branch casts it and a mismatch throws ClassCastException.
 * Results that change views are posted with runOnUiThread to JoiHubRunnable or PluginEditorAction
 * rather than set here.
 */
package cyou.joiplay.joiplay.activities

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.progressindicator.LinearProgressIndicator
import cyou.joiplay.joiplay.R
import dialogs.SafeMaterialDialog
import androidx.appcompat.widget.AppCompatTextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implements (Any?) -> Unit so it can be handed to anything expecting a plain function, such as
 * joiFile.filePickedCallback or a coroutine job's invokeOnCompletion.
 */
class ActivityCallback(private val activity: AppCompatActivity, private val mode: Int) :
    (Any?) -> Unit {
    override operator fun invoke(data: Any?) {
        when (mode) {
            0 -> {
                val a = activity as FileManagerActivity
                val uri = data as Uri
                Log.d("FileManager", "Got $uri")
                // The user cannot dismiss this dialog; it is passed to importFile, which runs on
                // an IO thread.
                val materialDialog = SafeMaterialDialog(a).cancelable(false)
                    .customView(R.layout.dialog_material2)
                val pb =
                    (materialDialog.getCustomView().findViewById<View>(R.id.progress_bar) as LinearProgressIndicator)
                (materialDialog.getCustomView()
                    .findViewById<View>(R.id.dialog_material2_text) as AppCompatTextView)
                    .setText(a.getResources().getString(R.string.file_operation_in_progress))

                materialDialog.show()

                CoroutineScope(Dispatchers.IO).launch { a.importFile(uri, materialDialog) }
            }

            1 -> {
                val a = activity as JoiHubActivity
                // A null Throwable means success and leaves the activity as it is; only a failure
                // logs, posts the mode 3 failure text, blocks this thread for five seconds and
                // closes the activity.
                data as Throwable?
                if (data != null) {
                    Log.d("JoiHub", Log.getStackTraceString(data))
                    a.runOnUiThread(JoiHubRunnable(a, 3))
                    Thread.sleep(5000)
                    a.finish()
                }
            }

            2 -> {
                val a = activity as PluginEditorActivity
                data as Throwable?
                if (data == null) {
                    // Null means success, so PluginEditorAction gets mode 0; any Throwable gives
                    // mode 1.
                    a.runOnUiThread(PluginEditorAction(a, 0))
                } else {
                    a.runOnUiThread(PluginEditorAction(a, 1))
                }
            }

            else -> {
                val a = activity as SplashActivity
                data as Throwable?
                data?.printStackTrace()
                val intro = a.intro
                if (intro != null && intro.finished) {
                    val mainActivityIntent = Intent(a, MainActivity::class.java)
                    // The URI the splash screen was launched with is forwarded so MainActivity can
                    // act on it.
                    if (a.intent.data != null) {
                        mainActivityIntent.setData(a.intent.data)
                    }
                    a.startActivity(mainActivityIntent)
                    a.finish()
                } else {
                    val introActivityIntent = Intent(a, IntroActivity::class.java)
                    a.startActivity(introActivityIntent)
                    a.finish()
                }
            }
        }
    }
}
