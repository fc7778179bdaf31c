package cyou.joiplay.joiplay.installer

import android.content.Intent
import android.os.Environment
import android.view.View
import cyou.joiplay.joiplay.activities.MainActivity
import cyou.joiplay.joiplay.adapters.InstallerErrorHandler
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Click handler for the installer buttons.
 *
 * @param installerActivity the owning InstallerActivity
 * @param visibleState 0 starts the installation, any other value returns to
 *     MainActivity
 */
class InstallerButtonListener(
    private val installerActivity: InstallerActivity,
    private val visibleState: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (visibleState) {
            0 -> {
                // Invisible buttons take no clicks, so neither can be pressed again while the
                // install runs.
                installerActivity.installButton.visibility = View.INVISIBLE
                installerActivity.cancelButton.visibility = View.INVISIBLE

                // A null manifest puts the literal text "null" in this path instead of an id.
                val path =
                    Environment.getExternalStorageDirectory().absolutePath +
                        "/JoiPlay/games/${installerActivity.manifest?.id}"

                val destination = File(path)

                // The install runs off the main thread. Any failure goes to InstallerErrorHandler,
                // along with the destination folder.
                CoroutineScope(Dispatchers.IO).launch(
                    InstallerErrorHandler(
                        installerActivity,
                        destination
                    )
                ) {
                    installerActivity.installGame(destination, path)
                }
            }

            else -> {
                installerActivity.finish()

                val intent =
                    Intent(
                        installerActivity,
                        MainActivity::class.java
                    )

                installerActivity.startActivity(intent)
            }
        }
    }
}
