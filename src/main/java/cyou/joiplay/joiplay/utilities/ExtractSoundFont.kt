/*
 * Installs the sound font via RtpManager.installSoundFont, passing this manager.
 */
package cyou.joiplay.joiplay.utilities

fun RtpManager.extractSoundFont() {
  RtpManager.installSoundFont(this)
}
