package cyou.joiplay.joiplay.fragments

import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.utilities.logUtilsLog2
import android.content.Context
import android.net.Uri
import android.util.Log
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.utilities.FileUtils
import cyou.joiplay.joiplay.utilities.FileUtils2
import dialogs.SafeMaterialDialog
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Resolves the game title + icon for a single picked file off the main thread.
 *
 *   1. Resolve the URI to a real file path via FileUtils2; if that fails, dismiss the
 *      progress dialog, show an error and clear [success].
 *   2. Try various engine metadata files (<executable name>.ini, www/data/System.json,
 *      data/System.json, game/options.rpy, data/system/Config.tjs) — first
 *      match decides the title; fall back to the parent folder name.
 *   3. Stash the title + absolute path + icon absolute path into
 *      LauncherFragment.intentGameEntry.
 */
internal fun resolveGameTitle(
    fragment: LauncherFragment,
    uri: Uri,
    success: Ref.BooleanRef,
    progressDialog: Ref.ObjectRef<MaterialDialog>,
    context: Context,
) {
    // Any exception from path resolution is treated the same as a null result.
    val parsedPath = try {
        FileUtils2.getPath(fragment.requireContext(), uri)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
    // A blank path is handled like a failure. The dialog shows later on the UI thread, but success
    // is already false when this function returns.
    if (parsedPath == null || parsedPath.isBlank()) {
        fragment.requireActivity().runOnUiThread {
            progressDialog.element.dismiss()
            val dialog = SafeMaterialDialog(context)
            dialog.message(R.string.content_path_error)
            dialog.positiveButton(R.string.close)
            dialog.show()
        }
        success.element = false
        return
    }

    JoiPlay.appContext.logUtilsLog2("File path = $parsedPath")
    if (parsedPath.isNotBlank()) {
        var fpath = parsedPath
        if (fpath.startsWith("file://")) {
            fpath = fpath.removePrefix("file://")
        }
        val file = File(fpath)

        // Title
        var gameTitle: String
        try {
            // For /sdcard/g/Game.exe this checks /sdcard/g/Game.ini.
            val gameIniPath = File("${file.parent}${File.separator}${file.nameWithoutExtension}.ini")
            val systemPath1 = File("${file.parent}${File.separator}www/data/System.json")
            val systemPath2 = File("${file.parent}${File.separator}data/System.json")
            val rpyPath = File("${file.parent}${File.separator}game/options.rpy")
            val ctjsPath = File("${file.parent}${File.separator}data/system/Config.tjs")
            // Branch order sets priority: the first file that exists decides the title. A null
            // read from that file gives an empty title rather than falling through to the next
            // candidate.
            gameTitle = when {
                gameIniPath.exists() -> FileUtils.readGameTitle(gameIniPath) ?: ""
                systemPath1.exists() -> FileUtils.readGameTitle(systemPath1) ?: ""
                systemPath2.exists() -> FileUtils.readGameTitle(systemPath2) ?: ""
                rpyPath.exists()     -> FileUtils.readGameTitle(rpyPath) ?: ""
                ctjsPath.exists()    -> FileUtils.readGameTitle(ctjsPath) ?: ""
                else                 -> file.parentFile.name ?: ""
            }
        } catch (e: Exception) {
            // Any failure here, including a null parent folder, leaves the title empty instead of
            // aborting.
            Log.d("Warning", Log.getStackTraceString(e))
            gameTitle = ""
        }
        // If intentGameEntry is null, the title, executable and icon are all silently left unset.
        fragment.intentGameEntry?.title = gameTitle
        fragment.intentGameEntry?.executable = file.absolutePath

        // Icon
        fragment.intentGameEntry?.icon = FileUtils.findGameIcon(file)?.absolutePath ?: ""
    }
}
