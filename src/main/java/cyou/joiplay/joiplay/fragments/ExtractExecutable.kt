/*
 * Tries, in order, to unpack the executable as a zip, as an EnigmaVB package, as a projector SWF
 * and then as a CAB archive, stopping at the first that succeeds. After that, any asar file found
 * in the game folder is unpacked as well. Only the SWF step changes the returned file and the
 * entry's executable.
 */
package cyou.joiplay.joiplay.fragments

import android.util.Log
import cyou.joiplay.joiplay.enigma.EnigmaVB
import cyou.joiplay.joiplay.utilities.FileUtils
import cyou.joiplay.joiplay.utilities.LauncherUtils
import java.io.File
import java.io.FileInputStream

/**
 * Unpacks the executable into the game folder and returns the file to use as executable afterwards.
 */
fun extractExecutable(fragment: LauncherFragment, executable: File): File {
    // A missing file is returned unchanged and nothing is extracted.
    if (!executable.exists()) return executable

    var resultFile = executable
    val enigma = EnigmaVB(executable.absolutePath)

    if (!FileUtils.extractZip(executable.absolutePath, fragment.gameEntry.folder) &&
        !enigma.extract(fragment.gameEntry.folder)
    ) {
        val swfPath = "${fragment.gameEntry.folder}/${executable.nameWithoutExtension}.swf"
        val swfSuccess = FileUtils.extractProjector(executable.absolutePath, swfPath)

        if (!swfSuccess) {
            val inputStream = FileInputStream(executable)
            // On a fresh FileInputStream, available() gives the remaining bytes, so CAB extraction
            // is tried only for files over 15 MiB; its errors are logged, not thrown.
            if (inputStream.available() > (15 * 1024 * 1024)) {
                try {
                    FileUtils.extractCabArchive(executable, File(fragment.gameEntry.folder))
                } catch (e: Exception) {
                    Log.d("JoiPlay", "7z error ${Log.getStackTraceString(e)}")
                }
            }
            inputStream.close()
        } else {
            resultFile = File(swfPath)
            fragment.gameEntry.executable = swfPath
        }
    }

    // Asar extraction
    val gameFolder = fragment.gameEntry.folder
    // The search runs after the steps above, so an asar produced by an earlier extraction is also
    // found.
    val asarFile = LauncherUtils.findAsarFile(File(gameFolder))
    Log.d("LauncherFragment", "Asar File: $asarFile")

    asarFile?.let { file ->
        try {
            FileUtils.extractAsar(file.absolutePath, fragment.gameEntry.folder)
        } catch (e: Exception) {
            Log.d("JoiPlay", "Asar error ${Log.getStackTraceString(e)}")
        }
    }
    return resultFile
}
