/*
 * Zips the cache, internal files and external files directories each into its own part archive
 * with zParams, then adds the three part files to a timestamped archive opened with zPass, using
 * zParamsE.
 */
package cyou.joiplay.joiplay.activities

import cyou.joiplay.joiplay.JoiPlay
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters

fun MainActivity.backupGame(dir: File, zPass: CharArray, zParams: ZipParameters, zParamsE: ZipParameters) {
    // The timestamp only goes down to the second, so two backups started in the same second get
    // the same archive name.
    val ts = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
    val zName = "${ts}.joiback"
    val bf = ZipFile(dir.absolutePath + File.separator + zName, zPass)
    val cf = ZipFile(dir.absolutePath + File.separator + "cache.joiback")
    val ff = ZipFile(dir.absolutePath + File.separator + "ff.joiback")
    val eff = ZipFile(dir.absolutePath + File.separator + "eff.joiback")
    // Pack each data directory separately, then bundle the parts into the backup archive
    cf.addFolder(cacheDir, zParams)
    ff.addFolder(filesDir, zParams)
    eff.addFolder(JoiPlay.externalFilesDir, zParams)
    bf.addFile(cf.file, zParamsE)
    bf.addFile(ff.file, zParamsE)
    bf.addFile(eff.file, zParamsE)
}
