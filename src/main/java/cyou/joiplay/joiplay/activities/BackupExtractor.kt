/*
 * Restores a backup by unpacking a password-protected archive into a target folder and then
 * unpacking three inner archives from there into the app's cache, internal files and external
 * files folders. Each archive's entry paths are checked against its destination first, so a
 * ZipException stops the restore at the first entry that would land outside.
 */
package cyou.joiplay.joiplay.activities

import cyou.joiplay.joiplay.JoiPlay
import java.io.File
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.exception.ZipException

internal fun extractBackup(activity: MainActivity, backupFile: File, password: CharArray, targetDir: File) {
    val zipFile = ZipFile(backupFile, password)

    if (!targetDir.exists())
        targetDir.mkdirs()
    // This check runs before extractAll, so nothing is written when any entry escapes targetDir.
    checkEntriesInside(zipFile, targetDir)
    zipFile.extractAll(targetDir.absolutePath)

    val separator = File.separator
    // The inner archives are opened without the password used for the outer one.
    val cacheZip =
        ZipFile(targetDir.absolutePath + separator + "cache.joiback")
    val ffZip =
        ZipFile(targetDir.absolutePath + separator + "ff.joiback")
    val effZip =
        ZipFile(targetDir.absolutePath + separator + "eff.joiback")

    // All three inner archives are checked before any of them is extracted.
    checkEntriesInside(cacheZip, activity.cacheDir)
    checkEntriesInside(ffZip, activity.filesDir)
    checkEntriesInside(effZip, JoiPlay.externalFilesDir!!)

    cacheZip.extractAll(activity.cacheDir.absolutePath)
    ffZip.extractAll(activity.filesDir.absolutePath)
    effZip.extractAll(JoiPlay.externalFilesDir!!.absolutePath)
}

private fun checkEntriesInside(zipFile: ZipFile, destDir: File) {
    // Canonical paths resolve "..". For example, base /d/t with entry "../x" gives /d/x, which
    // fails the prefix test.
    val base = destDir.canonicalFile
    // The trailing separator stops a sibling such as /d/tx from passing as inside /d/t.
    val prefix = if (base.path.endsWith(File.separator)) base.path else base.path + File.separator
    for (header in zipFile.fileHeaders) {
        val out = File(base, header.fileName).canonicalFile
        if (out != base && !out.path.startsWith(prefix))
            throw ZipException("Entry is outside of the target directory: " + header.fileName)
    }
}
