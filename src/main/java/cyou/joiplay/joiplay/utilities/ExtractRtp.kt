/*
 * Extracts an RTP installer into a folder for its type under the base directory. The XP installer
 * goes directly to the service. For VX and Ace, Setup.exe is first unzipped into filesDir, and the
 * service extracts that file instead.
 */
package cyou.joiplay.joiplay.utilities

import java.io.File
import java.util.Locale
import net.lingala.zip4j.ZipFile

fun RtpManager.extractRTP(archive: File, callback: RtpExtractCallback) {
  // Polls every 100 ms and blocks the calling thread until connected becomes true.
  while (!connected) {
    Thread.sleep(100)
  }
  val folder = File("$rtpBaseDir${File.separator}${folderNames[type]}")
  if (!folder.exists()) {
    folder.mkdirs()
  }

  when {
    // Names are compared case-insensitively; an archive matching no installer name only gets the
    // folder created.
    archive.name.lowercase(Locale.getDefault()) ==
      xpInstallerName.lowercase(Locale.getDefault()) -> {
      if (archive.exists() && archive.canRead() && archive.isFile) {
        // If service is null, nothing is extracted and the callback is never called.
        service?.extract(archive, folder, callback)
      }
    }
    archive.name.lowercase(Locale.getDefault()) ==
      vxInstallerName.lowercase(Locale.getDefault()) -> {
      val zipFile = ZipFile(archive)
      // Runs extraction synchronously so Setup.exe exists before the check below.
      zipFile.isRunInThread = false
      val exe = File("${context.filesDir.absolutePath}/RPGVX_RTP/Setup.exe")
      zipFile.extractFile("RPGVX_RTP/Setup.exe", context.filesDir.absolutePath)
      if (exe.exists() && exe.canRead() && exe.isFile) {
        service?.extract(exe, folder, callback)
      }
    }
    archive.name.lowercase(Locale.getDefault()) ==
      aceInstallerName.lowercase(Locale.getDefault()) -> {
      val zipFile = ZipFile(archive)
      zipFile.isRunInThread = false
      val exe = File("${context.filesDir.absolutePath}/RTP100/Setup.exe")
      zipFile.extractFile("RTP100/Setup.exe", context.filesDir.absolutePath)
      // Ace also unzips Setup-1.bin next to Setup.exe.
      zipFile.extractFile("RTP100/Setup-1.bin", context.filesDir.absolutePath)
      if (exe.exists() && exe.canRead() && exe.isFile) {
        service?.extract(exe, folder, callback)
      }
    }
  }
}
