/*
 * Handles a file picked in a chooser and fills in fragment.gameEntry. Kind 0 takes an executable
 * and derives a title from the first recognised metadata file beside it. It then records the
 * executable, folder and icon, and reopens the game entry dialog on the chooser's context. Other
 * kinds take the picked file as the entry's icon, close the chooser and reopen the same dialog.
 * Both flows ignore anything that is not a regular file.
 */
package cyou.joiplay.joiplay.fragments

import android.content.Context
import android.util.Log
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.utilities.FileUtils
import java.io.File

class GameEntryCallback(
  val fragment: LauncherFragment,
  val archive: Any?,
  val kind: Int,
) : (MaterialDialog, File) -> Unit {
  override fun invoke(dialog: MaterialDialog, file: File) {
    when (kind) {
      0 -> {
        var title: String
        val chooserDialog = archive as MaterialDialog

        if (file.isFile) {
          fragment.gameEntry.executable = file.path

          try {
            // Every candidate path is built from the executable's folder. For example, for
            // /games/A/Game.exe the ini file is /games/A/Game.ini and the others are
            // /games/A/www/data/System.json, /games/A/data/System.json and so on.
            val iniFile =
              File(file.parent.toString() + File.separator + file.nameWithoutExtension + ".ini")
            val wwwSystemJsonFile =
              File(file.parent.toString() + File.separator + "www/data/System.json")
            val systemJsonFile =
              File(file.parent.toString() + File.separator + "data/System.json")
            val optionsRpyFile =
              File(file.parent.toString() + File.separator + "game/options.rpy")
            val configTjsFile =
              File(file.parent.toString() + File.separator + "data/system/Config.tjs")

            // Candidates are checked in this fixed order, and only the first one that exists is
            // read. A null result from readGameTitle becomes an empty title rather than falling
            // through to the next file.
            title = if (iniFile.exists()) {
              FileUtils.readGameTitle(iniFile) ?: ""
            } else if (wwwSystemJsonFile.exists()) {
              FileUtils.readGameTitle(wwwSystemJsonFile) ?: ""
            } else if (systemJsonFile.exists()) {
              FileUtils.readGameTitle(systemJsonFile) ?: ""
            } else if (optionsRpyFile.exists()) {
              FileUtils.readGameTitle(optionsRpyFile) ?: ""
            } else if (configTjsFile.exists()) {
              FileUtils.readGameTitle(configTjsFile) ?: ""
            } else {
              // With no metadata file, the folder name becomes the title, for example A for
              // /games/A/Game.exe.
              file.parentFile!!.name ?: ""
            }

            fragment.gameEntry.title = title.trim()

          } catch (e: Exception) {
            // A failure while resolving the title is only logged. The entry keeps its previous
            // title, and the folder and icon setup below still runs.
            Log.d("Warning", Log.getStackTraceString(e))
          }

          // This replaces the file.path stored above with the absolute path, so the entry ends up
          // with an absolute executable path either way.
          fragment.gameEntry.executable = file.absolutePath
          // The game folder is the executable's; the packed-executable extraction unpacks into it.
          fragment.gameEntry.folder = file.parent ?: ""

          // When findGameIcon returns null, the icon is stored as an empty string.
          fragment.gameEntry.icon = FileUtils.findGameIcon(file)?.absolutePath ?: ""

          Log.d("SimpleGameEntry", fragment.gameEntry.toString())
          fragment.showGameEntryDialog(chooserDialog.context)

        }
      }
      else -> {
        val context = archive as Context

        if (file.isFile) {
          fragment.gameEntry.icon = file.path
          dialog.dismiss()
          fragment.showGameEntryDialog(context)
        }
      }
    }
  }
}
