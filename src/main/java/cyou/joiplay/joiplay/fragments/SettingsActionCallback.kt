/*
 * Handles results delivered to SettingsFragment, with type choosing how env is read. Type 0 takes
 * the folder picked in a folder dialog and type 1 reloads the settings. Every other value restarts
 * MainActivity.
 */
package cyou.joiplay.joiplay.fragments

import android.content.Intent
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.selectedFolder
import cyou.joiplay.joiplay.activities.MainActivity
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.utilities.logUtilsLog2

class SettingsActionCallback(val fragment: SettingsFragment, val type: Int): (Any?) -> Unit {
    override operator fun invoke(env: Any?) {
        when (type) {
            0 -> {
                val dialog = env as MaterialDialog
                // With no folder selected, storagePath keeps its previous value.
                if (dialog.selectedFolder() != null) {
                    val folder = dialog.selectedFolder()!!
                    fragment.run {
                        storagePath = folder.absolutePath
                    }
                }
            }
            1 -> {
                val throwable = env as Throwable?
                try {
                    // A failure while reloading is logged and not rethrown.
                    fragment.loadSettings(null)
                } catch (e: Exception) {
                    JoiPlay.appContext.logUtilsLog2("Can't reload settings.")
                }
            }
            2 -> {
                val throwable = env as Throwable?
                val intent = Intent(fragment.requireContext(), MainActivity::class.java)
                // CLEAR_TOP drops activities above an existing MainActivity in the task, and
                // NO_ANIMATION skips the transition.
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            or Intent.FLAG_ACTIVITY_NO_ANIMATION
                            or Intent.FLAG_ACTIVITY_NEW_TASK
                )
                // finish only requests the close, so the fragment is still attached when
                // startActivity runs next.
                fragment.requireActivity().finish()
                fragment.startActivity(intent)
            }
            else -> {
                // Same restart as type 2.
                val throwable = env as Throwable?
                val intent = Intent(fragment.requireContext(), MainActivity::class.java)
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            or Intent.FLAG_ACTIVITY_NO_ANIMATION
                            or Intent.FLAG_ACTIVITY_NEW_TASK
                )
                fragment.requireActivity().finish()
                fragment.startActivity(intent)
            }
        }
    }
}
