/*
 * Imports a game from an archive: it checks that there is enough free space, lists the archive
 * entries, and finds the game engine from the entry names. It then extracts the archive into a new
 * folder under external storage and builds a SimpleGameEntry with the type, executable, title,
 * folder and icon. The archive is read from the fragment's tempPath and tempFolder. All widget and
 * dialog work is posted through postToUi. Each failure path dismisses the progress dialog, shows a
 * message and returns without extracting.
 */
package cyou.joiplay.joiplay.fragments

import android.os.Environment
import android.util.Log

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.textview.MaterialTextView

import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.joidec.JoiDec
import cyou.joiplay.joiplay.utilities.AppConstants
import cyou.joiplay.joiplay.utilities.FileUtils
import cyou.joiplay.joiplay.utilities.TypeSignature

import java.io.File
import java.util.Locale
import java.util.UUID

import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun LauncherFragment.processArchive2(
    progressDialog: Ref.ObjectRef<MaterialDialog>,
    progressBar: LinearProgressIndicator,
    progressText: MaterialTextView
) {

    // Check if there is enough free space for the extracted archive
    val decReq = JoiDec.getRequiredSize(tempPath, tempFolder)
    // The required size comes from JoiDec before anything is listed or written, so a full disk
    // stops the import before a game folder is created.
    val hasSpace = FileUtils.hasFreeSpace(decReq)

    if (!hasSpace) {
        postToUi {
            progressDialog.element.dismiss()
            val dialog = MaterialDialog(requireContext())
            dialog.message(res = R.string.not_enough_space_for_extract)
            dialog.positiveButton(res = R.string.ok)
            dialog.show()
        }
        return
    }

    // An empty listing means the archive could not be read, so the user gets the same message as a
    // failed extraction.
    val listFiles = JoiDec.listFiles(tempPath, tempFolder)

    if (listFiles.isEmpty()) {
        postToUi {
            progressDialog.element.dismiss()
            val dialog = MaterialDialog(requireContext())
            dialog.title(res = R.string.information)
            dialog.message(res = R.string.dialog_could_not_extract_file)
            dialog.positiveButton(res = R.string.ok)
            dialog.show()
        }
        return
    }

    var type = ""
    var partToRemove = ""
    var executable = ""
    var actualExecutable = ""

    val fileList = arrayListOf<Pair<String, Int>>()
    val foundEngines = mutableMapOf<String, TypeSignature>()

    postToUi {
        progressBar.isIndeterminate = false
        progressBar.progress = 0
        progressBar.max = 100
    }

    listFiles.forEachIndexed { i, file ->
        postToUi {
            progressText.text =
                progressText.context.resources.getString(R.string.launcher_extracting, i, listFiles.size)
            // Progress is the share of entries scanned so far, e.g. entry 3 of 12 shows 25; the
            // last entry shows (size-1)/size, so this loop never reaches 100.
            progressBar.progress = (i.toFloat() / listFiles.size * 100).roundToInt()
        }

        if (partToRemove.isBlank()) {

            AppConstants.ENGINES.forEach { engineSignature ->
                if (file.lowercase(Locale.ROOT).endsWith(engineSignature.regex)) {
                    foundEngines[file] = engineSignature
                    Log.d("JoiDec", "Found $engineSignature")
                }
            }
        }
        // Each entry is kept with its listing index; this list is handed to
        // ArchiveProgressListener for the extraction phase.
        fileList.add(Pair(file, i))
    }

    if (foundEngines.isNotEmpty() && partToRemove.isBlank()) {
        var earliest: Pair<String, TypeSignature>? = null
        for ((k, v) in foundEngines) {
            val current = earliest
            // The signature with the highest priority wins. Because the test is strict, on a tie
            // the first match in map order (insertion order, which is listing order) is kept.
            if (current === null || v.priority > current.second.priority) {
                earliest = Pair(k, v)
            }
        }

        earliest?.let {
            type = it.second.type
            // The prefix before the matched suffix becomes the path part stripped during
            // extraction. For example, if a signature were "game.exe" (8 characters), the entry
            // "Foo/Game.exe" gives "Foo/".
            partToRemove = it.first.substring(0, (it.first.length - it.second.regex.length))
            Log.d("JoiDec", "Detected type as $type Regex: ${it.second.regex}")
        }
    }

    // An empty type means no signature matched any entry, so the archive is not treated as a known
    // game.
    if (type.isBlank()) {
        postToUi {
            progressDialog.element.dismiss()
            val dialog = MaterialDialog(requireContext())
            dialog.title(res = R.string.information)
            dialog.message(res = R.string.game_not_recognized)
            dialog.positiveButton(res = R.string.ok)
            dialog.show()
        }
        return
    }


    val basePath = Environment.getExternalStorageDirectory().absolutePath
    // The folder name is the first 12 hex characters of a random UUID with its dashes removed.
    var folder = "$basePath/JoiPlay/games/${
        UUID.randomUUID().toString().replace("-", "").substring(0, 12)
    }"

    val gameFolder = File(folder)
    if (!gameFolder.exists()) {
        gameFolder.mkdirs()
    }

    val decResult = JoiDec.extract(
        tempPath,
        folder,
        requireActivity().cacheDir.absolutePath.removeSuffix("/"),
        tempFolder,
        partToRemove,
        ArchiveProgressListener(
            this,
            progressBar,
            listFiles,
            progressText,
            fileList,
        )
    )

    postToUi {
        progressBar.isIndeterminate = true
    }

    // HasErrors still counts as a usable result, so a partly extracted game is registered.
    if (decResult == JoiDec.Result.Success || decResult == JoiDec.Result.HasErrors) {
        if (actualExecutable.isNullOrBlank()) {
            val files = File(folder).listFiles()
            if (files != null) {
                for (file in files) {
                    // When several .exe files sit at the top level, the last one in listFiles
                    // order is used, and that order is not specified.
                    if (file.extension.lowercase(Locale.ROOT) == "exe") {
                        actualExecutable = file.absolutePath
                    }
                }
            }
        }

        // This replaces the fragment's gameEntry, which showGameEntryDialog and
        // cleanupExtractedFolder then read.
        gameEntry = SimpleGameEntry()
        gameEntry.type = type

        // This falls back to Game.exe in the new folder even if no such file exists.
        executable =
            if (actualExecutable.isNullOrBlank()) "$folder/Game.exe" else actualExecutable
        gameEntry.executable = executable

        val executableFile = File(gameEntry.executable)

        try {
            val iniPath =
                executableFile.parent + File.separator + "${executableFile.nameWithoutExtension}.ini"
            val iniFile = File(iniPath)
            val mvWwwSystemJsonPath =
                executableFile.parent + File.separator + "www/data/System.json"
            val mvWwwSystemJsonFile = File(mvWwwSystemJsonPath)
            val mvPath =
                executableFile.parent + File.separator + "data/System.json"
            val mvFile = File(mvPath)
            val renpyOptionsPath =
                executableFile.parent + File.separator + "game/options.rpy"
            val renpyFile = File(renpyOptionsPath)

            val krkrPath =
                executableFile.parent + File.separator + "data/system/Config.tjs"
            val krkrFile = File(krkrPath)
            // Title sources are tried in a fixed order: an .ini named after the executable,
            // www/data/System.json, data/System.json, game/options.rpy, data/system/Config.tjs,
            // and finally the folder name. A null title becomes an empty string.
            gameEntry.title = if (iniFile.exists()) {
                FileUtils.readGameTitle(iniFile) ?: ""
            } else if (mvWwwSystemJsonFile.exists()) {
                FileUtils.readGameTitle(mvWwwSystemJsonFile) ?: ""
            } else if (mvFile.exists()) {
                FileUtils.readGameTitle(mvFile) ?: ""
            } else if (renpyFile.exists()) {
                FileUtils.readGameTitle(renpyFile) ?: ""
            } else if (krkrFile.exists()) {
                FileUtils.readGameTitle(krkrFile) ?: ""
            } else {
                executableFile.parentFile.name ?: ""
            }.trim()
        } catch (exception: Exception) {
            // On an exception the title keeps whatever value the new entry already had, and the
            // error is only logged.
            Log.d("Warning", Log.getStackTraceString(exception))
        }

        gameEntry.folder = executableFile.parent ?: folder

        gameEntry.icon = FileUtils.findGameIcon(executableFile)?.absolutePath ?: ""

        Log.d("SimpleGameEntry", gameEntry.toString())

        postToUi {
            progressDialog.element.dismiss()
            showGameEntryDialog(requireContext())
        }
    } else {
        progressDialog.element.dismiss()
        postToUi {
            val dialog = MaterialDialog(requireContext())
            dialog.title(res = R.string.information)
            dialog.message(res = R.string.dialog_could_not_extract_file)
            dialog.positiveButton(res = R.string.ok) {
                // Clear leftovers of the failed extraction in the background
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        // This empties the whole activity cache directory, not just this archive's
                        // files, and it runs only after the user taps OK.
                        requireActivity().cacheDir.listFiles()?.forEach { it.deleteRecursively() }
                    } catch (_: Exception) {
                    }
                }
            }
            dialog.show()
        }
    }
}
