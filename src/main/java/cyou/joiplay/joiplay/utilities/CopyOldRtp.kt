/*
 * Moves the old RTP folder into the current install path by copying, then deleting.
 */
package cyou.joiplay.joiplay.utilities

import java.io.File

fun RtpManager.copyOldRTP() {
  val oldInstallDir = File("$rtpAppDir${File.separator}${folderNames[type]}")
  oldInstallDir.copyRecursively(File(getInstallPath()))
  oldInstallDir.deleteRecursively()
}
