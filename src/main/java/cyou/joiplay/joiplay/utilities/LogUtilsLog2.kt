/*
 * Appends one line to JoiPlay.txt in a logs folder under the app's external files directory. The
 * folder and the file are created first if missing. Each line is a yyyy/MM/dd HH:mm:ss timestamp
 * in the default locale, then the receiver's class name, then the message.
 */
package cyou.joiplay.joiplay.utilities

import android.content.Context
import android.util.Log
import cyou.joiplay.joiplay.JoiPlay
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

fun Context.logUtilsLog2(message: String) {
  try {
    // If externalFilesDir is null, the !! throws here, and the catch below reports it to Logcat.
    if (!File("${JoiPlay.externalFilesDir!!.absolutePath}/logs").exists()) {
      File("${JoiPlay.externalFilesDir!!.absolutePath}/logs").mkdirs()
    }
    if (!File("${JoiPlay.externalFilesDir!!.absolutePath}/logs/JoiPlay.txt").exists()) {
      File("${JoiPlay.externalFilesDir!!.absolutePath}/logs/JoiPlay.txt").createNewFile()
    }
    File("${JoiPlay.externalFilesDir!!.absolutePath}/logs/JoiPlay.txt")
      .appendText("${SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().time)} --> ${this.javaClass.simpleName}--> $message\n")
  } catch (e: Exception) {
    // Falls back to the stack trace when the exception has no message.
    Log.d("LogUtils", e.message ?: Log.getStackTraceString(e))
  }
}
