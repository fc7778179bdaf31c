/*
 * Runs one deferred UI step chosen by mode, with target and state cast to the types that mode
 * expects: 0 finishes a file import, 1 shows an error naming a zip file, 2 restarts MainActivity,
 * and any other mode fills the plugin list. It is a Runnable so callers can post it to the main
 * thread, which Android requires for the view and dialog work it does.
 */
package cyou.joiplay.joiplay.activities

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.adapters.PluginAdapter
import dialogs.SafeMaterialDialog
import kotlin.jvm.internal.Ref
import net.lingala.zip4j.ZipFile

class DeferredAction<T>(
    private val target: T,
    private val mode: Int,
    private val state: Any?,
) : Runnable {

    override fun run() {
        when (this.mode) {
            0 -> finishFileImport(this.target as FileManagerActivity, this.state as MaterialDialog)
            1 -> {
                val a = target as MainActivity
                // The holder's element must be a non-null ZipFile, or the cast or the !! throws.
                val zipFile = this.state as Ref.ObjectRef<*>

                val d = SafeMaterialDialog(a.translatedActivity)
                    .title(R.string.error)
                    .message(
                        text = a.translatedActivity.getString(
                            R.string.unable_to_uncompress_a_file,
                            (zipFile.element!! as ZipFile).file.absolutePath
                        )
                    )

                d.show()
            }

            2 -> {
                val dialog = target as SafeMaterialDialog
                val a = this.state as MainActivity

                val i = Intent(dialog.context, MainActivity::class.java)
                // Restart MainActivity in a fresh task
                i.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                )

                // The current MainActivity is finished before the new one is started in the
                // cleared task.
                a.finish()
                a.startActivity(i)
            }

            else -> {
                val a = this.target as PluginEditorActivity
                // The holder's element is the list of plugins handed to PluginAdapter.
                val payload = this.state as Ref.ObjectRef<*>

                // Items are laid out top to bottom, not reversed.
                val layoutManager = LinearLayoutManager(a, LinearLayoutManager.VERTICAL, false)
                layoutManager.orientation = LinearLayoutManager.VERTICAL
                a.pListView.layoutManager = layoutManager
                val adapter = PluginAdapter(payload.element as List<Nothing>)
                a.pListView.adapter = adapter
            }
        }
    }
}
