/*
 * Handles a finished extraction by installing the sound font, whichever file was extracted.
 */
package cyou.joiplay.joiplay.utilities

import java.io.File
import java.util.Locale

fun RtpManager.onExtractSuccess(file: File) {
  when {
    file.name.lowercase(Locale.getDefault()) ==
      vxInstallerName.lowercase(Locale.getDefault()) -> {}
    file.name.lowercase(Locale.getDefault()) ==
      aceInstallerName.lowercase(Locale.getDefault()) -> {}
  }
  RtpManager.installSoundFont(this)
}
