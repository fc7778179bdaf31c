/*
 * Click listener that casts target and extra by kind: kind 0 logs and launches a game in the
 * background, kind 1 copies a game entry's title into the adapter's input field, and any other
 * kind opens the runtime dialog. That dialog shows the runtime's label, version and supported
 * types. Its buttons hand the adapter's runtime manager to the download and uninstall listeners,
 * and which buttons show depends on the compatibility message the manager returns.
 */
package cyou.joiplay.joiplay.adapters

import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.utilities.logUtilsLog2
import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.utilities.GameEntry
import cyou.joiplay.joiplay.utilities.UtilityLambda
import cyou.joiplay.joiplay.utilities.RuntimeDownloadClickListener
import cyou.joiplay.joiplay.utilities.RuntimeDetector
import cyou.joiplay.joiplay.utilities.RuntimeDialogLoader
import cyou.joiplay.joiplay.utilities.RuntimeInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.ui.listeners.RuntimeUninstallClickListener

// Click listener: kind 0 launches a game, kind 1 fills the title input from a
// game entry, any other kind shows the runtime details dialog.
class GameActionClickListener(private val target: Any?, private val kind: Int, private val extra: Any?) : View.OnClickListener {
    override fun onClick(button: View) {
        when (kind) {
            0 -> {
                val game = target as Game
                val adapter = extra as GameListAdapter
                JoiPlay.appContext.logUtilsLog2("Launcher : Launching ${game.title}")
                // onBindViewHolderLaunch runs on an IO thread and receives the clicked view.
                CoroutineScope(Dispatchers.IO).launch {
                    onBindViewHolderLaunch(game, adapter, button)
                }
            }
            1 -> {
                val adapter = target as GameEntryAdapter
                val editText = adapter.inputLayout.editText
                // Clearing and then inserting at index 0 replaces any typed text with the entry's
                // title.
                editText?.editableText?.clear()
                editText?.editableText?.insert(0, (extra as GameEntry?)?.title)
            }
            else -> {
                val adapter = target as RuntimeAdapter
                val runtime = extra as RuntimeInfo
                val context: Context = button.context

                val dialogRtp = runtime
                val rtpManager = adapter.runtimeManager

                // customView inflates dialog_runtime before show, so each findViewById below looks
                // inside that layout.
                MaterialDialog(context).customView(R.layout.dialog_runtime).show {
                    val label: MaterialTextView = getCustomView().findViewById(R.id.runtime_label)
                    val version: MaterialTextView = getCustomView().findViewById(R.id.runtime_version)
                    val description: MaterialTextView = getCustomView().findViewById(R.id.runtime_description)
                    val positiveButton: MaterialButton = getCustomView().findViewById(R.id.runtime_positive_button)
                    val negativeButton: MaterialButton = getCustomView().findViewById(R.id.runtime_negative_button)

                    label.text = dialogRtp.label
                    version.text = dialogRtp.versionName
                    // Each supported type becomes its display name and the names are joined with
                    // commas, so two types give "A, B".
                    val supported = dialogRtp.supportedTypes.map { RuntimeDetector.getRuntimeDisplayName(it) }.joinToString(", ")
                    description.text = context.getString(R.string.r_supports, supported)
                    // LinkMovementMethod makes links in the description text respond to taps.
                    description.movementMethod = LinkMovementMethod.getInstance()

                    // Both button listeners get this dialog along with the runtime and its
                    // manager.
                    negativeButton.setOnClickListener(RuntimeUninstallClickListener(rtpManager, 3, dialogRtp, this))

                    positiveButton.setOnClickListener(RuntimeDownloadClickListener(rtpManager, context, dialogRtp, this))

                    // Created in every case but invoked only when the runtime is installed or has
                    // an upgrade.
                    val descriptionTask = RuntimeDialogLoader(context, dialogRtp, description, UtilityLambda(6))

                    // Update button state based on compatibility
                    when (rtpManager.getCompatibilityMessage(dialogRtp)) {
                        // Not installed yet, so only the download button shows.
                        R.string.available -> {
                            positiveButton.visibility = View.VISIBLE
                            negativeButton.visibility = View.GONE
                            positiveButton.setText(R.string.r_download)
                        }
                        R.string.installed -> {
                            positiveButton.visibility = View.GONE
                            negativeButton.visibility = View.VISIBLE
                            descriptionTask()
                        }
                        // Neither button shows, so the dialog offers no action.
                        R.string.unavailable -> {
                            positiveButton.visibility = View.GONE
                            negativeButton.visibility = View.GONE
                        }
                        // Both buttons show and the positive one is relabelled as update; a
                        // message matching none of these four cases leaves the buttons as the
                        // layout set them.
                        R.string.upgrade_available -> {
                            positiveButton.visibility = View.VISIBLE
                            negativeButton.visibility = View.VISIBLE
                            positiveButton.setText(R.string.app_r_update)
                            descriptionTask()
                        }
                    }
                }
            }
        }
    }
}
