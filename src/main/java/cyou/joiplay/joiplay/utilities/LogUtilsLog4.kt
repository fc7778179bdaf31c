/*
 * Appends to any given file the same line format as logUtilsLog2, creating missing parent folders
 * and the file first. Any failure goes to Logcat.
 */
package cyou.joiplay.joiplay.utilities

import android.content.Context
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

fun Context.logUtilsLog4(file: File, message: String) {
  try {
    // A bare file name has no parent, so this throws, and the catch handles it.
    if (!file.parentFile.exists()) {
      file.parentFile.mkdirs()
    }
    if (!file.exists()) {
      file.createNewFile()
    }
    file.appendText("${SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().time)} --> ${this.javaClass.simpleName}--> $message\n"
    )
  } catch (e: Exception) {
    Log.d("LogUtils", e.message ?: Log.getStackTraceString(e))
  }
}
