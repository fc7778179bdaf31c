/*
 * Manages installing a runtime package for one engine type. The install folder is keyed off type,
 * and an existing install is detected by an app folder under it. For "mkxp-z" it copies a bundled
 * sound font asset on an IO coroutine. For the other types it asks the user to browse to an
 * installer, and the choice goes to RtpFileSelectedCallback. The ExtractServiceConnection it
 * builds writes service and connected back into this object.
 */
package cyou.joiplay.joiplay.utilities

import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Handler
import android.os.Looper
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.fileChooser
import app.config.GlobalStore
import cyou.joiplay.joiplay.R
import dialogs.SafeMaterialDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import cyou.joiplay.commons.models.PrimitiveDataReader
import java.io.File
import uk.co.armedpineapple.innoextract.service.ExtractService

class RtpManager(val context: Context, type: String) {
    internal val type: String
    /**
     * The shared storage root for installs, external storage/JoiPlay/RTP. Every path this class
     * builds starts here, not under rtpAppDir.
     */
    val rtpBaseDir: String = Environment.getExternalStorageDirectory().absolutePath + File.separator + "JoiPlay" + File.separator + "RTP"
    /**
     * If getExternalFilesDir returns null, the template yields the text "null" followed by the
     * separator and RTP.
     */
    val rtpAppDir: String = "${context.getExternalFilesDir(null)?.absolutePath}${File.separator}RTP"
    val rtpDownloadUrl: String = "https://www.rpgmakerweb.com/run-time-package"
    val xpInstallerName: String = "xp_rtp104e.exe"
    val vxInstallerName: String = "vx_rtp102e.zip"
    val aceInstallerName: String = "RPGVXAce_RTP.zip"

    /**
     * A type not listed here maps to null, which string concatenation turns into a folder named
     * "null".
     */
    internal val folderNames: Map<String, String> = mapOf(
        "rpgmxp" to "RPGXP",
        "rpgmvx" to "RPGVX",
        "rpgmvxace" to "RPGVXACE",
        "mkxp-z" to "mkxp-z",
    )

    /**
     * For type "rpgmvx" this returns rtpBaseDir/RPGVX.
     */
    fun getInstallPath(): String {
        return rtpBaseDir + File.separator + folderNames[type]
    }
    lateinit var service: ExtractService
    /**
     * Reading service before a connection has set it throws UninitializedPropertyAccessException,
     * because it is lateinit.
     */
    var connected: Boolean = false

    /**
     * An install counts as present when the app subfolder of the install path exists, which is
     * where installSoundFont writes; its contents are not checked.
     */
    fun isInstalled(): Boolean {
        return File(rtpBaseDir + File.separator + folderNames[type] + File.separator + "app").exists()
    }
    internal val serviceConnection: ExtractServiceConnection

    init {
        this.type = type
        this.serviceConnection = ExtractServiceConnection(this)
    }

    fun promptInstall() {
        // An existing install stops here with an informational dialog, and nothing is reinstalled.
        if (isInstalled()) {
            val progressDialog = MaterialDialog(this.context).apply {
                message(R.string.rtp_prompt_reinstall)
                positiveButton(R.string.ok)
            }
            progressDialog.show()
            return
        }
        // cancelable(false) keeps the dialog up until the posted mode-0 ProgressDismissTask
        // dismisses it.
        if (type == "mkxp-z") {
            val progressDialog = SafeMaterialDialog(this.context).apply {
                message(R.string.rtp_installing_sound_font)
                cancelable(false)
            }
            progressDialog.show()

            CoroutineScope(Dispatchers.IO).launch {
                // runCatching swallows copy errors, so completion still posts the mode-0 task.
                runCatching { installSoundFont(this@RtpManager) }
            }.invokeOnCompletion {
                Handler(Looper.getMainLooper()).post(ProgressDismissTask(progressDialog, this@RtpManager, 0))
            }
        } else {
            // An unknown type gets an empty name in the prompt text.
            val name = when (type) {
                "rpgmxp" -> "RPG Maker XP"
                "rpgmvx" -> "RPG Maker VX"
                "rpgmvxace" -> "RPG Maker VX Ace"
                else -> ""
            }

            val progressDialog = SafeMaterialDialog(this.context).apply {
                message(text = this.context.resources.getString(R.string.rtp_urge, name))
                positiveButton(R.string.browse) {
                    showFileChooser()
                }
                // Cancel shows the error dialog instead of just closing the prompt.
                negativeButton(R.string.cancel) {
                    showErrorDialog()
                }
            }
            progressDialog.show()
        }
    }

    fun showSuccessDialog() {
        val progressDialog = SafeMaterialDialog(this.context).apply {
            message(R.string.rtp_install_success)
            positiveButton(R.string.ok)
        }
        progressDialog.show()
    }

    fun showFileChooser() {
        // Directories stay listed so the user can navigate. A file is listed only when its name
        // exactly equals one of the three installer names.
        val filter: (File) -> Boolean = {
            it.isDirectory || it.name == xpInstallerName || it.name == vxInstallerName || it.name == aceInstallerName
        }
        val progressDialog = SafeMaterialDialog(this.context).apply {
            title(R.string.select_rtp_installer)
            negativeButton(R.string.back) {
                it.dismiss()
            }
            positiveButton(R.string.cancel)
        }

        // Browsing starts in the user's defFolder setting and falls back to the external storage
        // root.
        val defaultFolder = PrimitiveDataReader.getString(
            GlobalStore.getSettings().app,
            "defFolder",
            Environment.getExternalStorageDirectory().absolutePath,
        )
        val folder = File(defaultFolder)
        // The selected file goes to RtpFileSelectedCallback, which receives this manager.
        progressDialog.fileChooser(progressDialog.context, folder, filter, selection = RtpFileSelectedCallback(this))
        progressDialog.show()
    }

    fun showErrorDialog() {
        val progressDialog = SafeMaterialDialog(this.context).apply {
            message(R.string.rtp_install_error)
            positiveButton(R.string.ok)
        }
        progressDialog.show()
    }

    companion object {
        /**
         * Called on an IO coroutine from promptInstall, so the blocking asset copy stays off the
         * main thread.
         */
        internal fun installSoundFont(rtpManager: RtpManager) {
            val outputFile = File(rtpManager.getInstallPath() + "/app/sf.sf2")
            // The result of mkdirs is not checked; if the folders are still missing, outputStream
            // throws, and that exception reaches the caller.
            if (!outputFile.parentFile.exists()) {
                outputFile.parentFile.mkdirs()
            }
            // Copies the bundled asset in 8 KiB chunks and overwrites any existing file. use
            // closes both streams even if the copy throws.
            rtpManager.context.assets.open("sf.sf2").use { inputStream ->
                outputFile.outputStream().use { inputStream.copyTo(it, 8 * 1024) }
            }
        }
    }
}
