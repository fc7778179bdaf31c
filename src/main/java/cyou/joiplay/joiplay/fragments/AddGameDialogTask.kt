/*
 * Imports a chosen game file into its folder and adds it to the launcher fragment, inside a
 * coroutine. Disk work runs in three IO blocks: unpack the file (zip, then EnigmaVB, then a .swf
 * projector, then a cab archive) and expand any asar bundle; then detect the game type; then add
 * the game. A blank or unsupported type dismisses the progress dialog, shows a message on the UI
 * thread and stops. Results travel back through the Ref parameters: gameType and gameF are written
 * here.
 */
package cyou.joiplay.joiplay.fragments

import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.utilities.logUtilsLog2
import android.util.Log
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.enigma.EnigmaVB
import cyou.joiplay.joiplay.utilities.FileUtils
import cyou.joiplay.joiplay.utilities.LauncherUtils
import gametypes.GameTypes
import java.io.File
import java.io.FileInputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AddGameDialogTask {
    suspend fun run(
        gameType: Ref.ObjectRef<String>,
        fragment: LauncherFragment,
        gameF: Ref.ObjectRef<File>,
        gameFolder: String?,
        progDialog: MaterialDialog,
        gameTitle: Ref.ObjectRef<String>,
        execFile: String?,
        gameVersion: Ref.ObjectRef<String>,
        rgssaFile: Ref.ObjectRef<File?>
    ) {
        // Each format is tried only when the previous ones failed, so a zip that extracts never
        // reaches the EnigmaVB or projector steps.
        withContext(Dispatchers.IO) {

            val enigma = EnigmaVB(gameF.element.absolutePath)
            // gameFolder must be non-null; a null value throws before any extraction is attempted.
            val extracted = FileUtils.extractZip(gameF.element.absolutePath, gameFolder!!)

            if (!extracted) {
                // Check if is enigma
                if (!enigma.extract(gameFolder)) {
                    // The .swf goes into the entry's game directory under the source file's base
                    // name, so game.exe becomes game.swf.
                    val path = fragment.gameEntry.gameDir + "/" + gameF.element.nameWithoutExtension + ".swf"
                    val extractedProjector = FileUtils.extractProjector(gameF.element.absolutePath, path)

                    if (!extractedProjector) {
                        val fileStatus = FileInputStream(gameF.element)

                        // Only inputs reporting more than 15 MiB (15728640 bytes) available are
                        // tried as cab archives, and a failure is only logged.
                        if (fileStatus.available() > 15 * 1024 * 1024) {
                            try {
                                FileUtils.extractCabArchive(
                                    gameF.element,
                                    File(fragment.gameEntry.gameDir)
                                )
                            } catch (e: Exception) {
                                Log.d("JoiPlay", "7z error " + Log.getStackTraceString(e))
                            }
                        }

                        fileStatus.close()
                    } else {
                        // Later steps and the caller now see the extracted .swf as the game file,
                        // and it becomes the entry's executable.
                        gameF.element = File(path)
                        fragment.gameEntry.setExecFile(path)
                    }
                }
            }

            // Runs after every extraction path, even when nothing was extracted, so an asar bundle
            // in the folder is expanded in place.
            val asarFile = LauncherUtils.findAsarFile(File(gameFolder))
            Log.d("LauncherFragment", "Asar File: $asarFile")

            try {
                if (asarFile != null) {
                    FileUtils.extractAsar(
                        asarFile.absolutePath,
                        gameFolder
                    )
                }
            } catch (e: Exception) {
                Log.d("JoiPlay", "Asar error " + Log.getStackTraceString(e))
            }
        }
        // Detection waits for the first block to finish, since it is given the folder that
        // extraction just filled.
        withContext(Dispatchers.IO) {
            gameType.element = fragment.detectGameType(fragment.gameFile, gameFolder)
        }

        // A blank type closes the dialog and shows a message on the UI thread, and nothing is
        // added.
        if (gameType.element.isBlank()) {
            fragment.requireActivity().runOnUiThread {
                progDialog.dismiss()
                LauncherUtils.showMessage(fragment.requireContext(), fragment.requireView(), 2131952001)
            }
            return
        }

        // A detected type missing from GameTypes.supported gets a dialog naming it through
        // displayName, and the game is not added.
        if (!GameTypes.supported.contains(gameType.element)) {
            fragment.requireActivity().runOnUiThread {
                progDialog.dismiss()
                val dialog = MaterialDialog(fragment.requireContext())
                dialog.message(
                    text = fragment.requireContext().resources.getString(
                        2131951998,
                        GameTypes.displayName(gameType.element)
                    )
                )
                dialog.positiveButton(2131952150) { dialog.dismiss() }
                dialog.show()
            }
            return
        }

        withContext(Dispatchers.IO) {

            try {
                // The marker files are created only if absent; a failure is logged and does not
                // stop the add.
                val dotNomedia = File("$gameFolder/.nomedia")
                val dotNoSearch = File("$gameFolder/.nosearch")

                if (!dotNomedia.exists()) dotNomedia.createNewFile()
                if (!dotNoSearch.exists()) dotNoSearch.createNewFile()
            } catch (e: Exception) {
                JoiPlay.appContext.logUtilsLog2("Could not create dot files.")
            }

            // A blank search text is replaced by an id built from the title before addGame
            // receives it.
            if (fragment.searchText.isBlank()) {
                fragment.searchText = LauncherUtils.makeUniqueId(gameTitle.element)
            }

            fragment.addGame(
                gameTitle.element,
                fragment.searchText,
                gameFolder!!,
                fragment.gameIcon,
                execFile,
                gameVersion.element,
                gameType.element,
                rgssaFile.element
            ) {
                // onGameAdded runs from the completion callback passed to addGame.
                fragment.onGameAdded()
            }
        }
    }
}
