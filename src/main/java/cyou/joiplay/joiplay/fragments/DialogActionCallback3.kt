/*
 * One callback class whose `kind` picks its behaviour. Some kinds close the MaterialDialog passed
 * in. Some act as file filters that return true for directories and for a few extensions. The rest
 * log a Throwable. Every filter accepts directories whatever their name.
 */
package cyou.joiplay.joiplay.fragments

import android.util.Log
import com.afollestad.materialdialogs.MaterialDialog
import java.io.File
import java.util.Locale

class DialogActionCallback3(val kind: Int) : (Any?) -> Any? {
  override fun invoke(value: Any?): Any? {
    // The return type is Any? so that one class can serve both Unit-returning dialog actions and
    // Boolean-returning filters. The caller must pass the value type that matches the kind, or the
    // cast throws ClassCastException.
    return when (kind) {
      0 -> {
        val it = value as MaterialDialog
        // cancel() also runs any cancel listener set on the dialog, unlike the dismiss() used by
        // kinds 2, 4 and 5.
        it.cancel()
        Unit
      }
      1 -> {
        val it = value as MaterialDialog
        it.cancel()
        Unit
      }
      2 -> {
        val it = value as MaterialDialog
        it.dismiss()
        Unit
      }
      3 -> {
        val file = value as File

        // Extensions are lowercased with Locale.ROOT before comparing, so "Game.EXE" passes, while
        // "readme.txt" is rejected unless it is a directory.
        file.isDirectory ||
          file.extension
            .lowercase(Locale.ROOT)
            .contentEquals("exe") ||
          file.extension
            .lowercase(Locale.ROOT)
            .contentEquals("html") ||
          file.extension
            .lowercase(Locale.ROOT)
            .contentEquals("sh") ||
          file.extension
            .lowercase(Locale.ROOT)
            .contentEquals("py") ||
          file.extension
            .lowercase(Locale.ROOT)
            .contentEquals("swf")
      }
      4 -> {
        val it = value as MaterialDialog
        it.dismiss()
        Unit
      }
      5 -> {
        val it = value as MaterialDialog
        it.dismiss()
        Unit
      }
      6 -> {
        val file = value as File

        // Image filter: "cover.JPG" passes, but "cover.jpeg" does not, since only these four exact
        // spellings match after lowercasing.
        file.isDirectory ||
          file.extension
            .lowercase(Locale.ROOT)
            .contentEquals("png") ||
          file.extension
            .lowercase(Locale.ROOT)
            .contentEquals("jpg") ||
          file.extension
            .lowercase(Locale.ROOT)
            .contentEquals("ico") ||
          file.extension
            .lowercase(Locale.ROOT)
            .contentEquals("webp")
      }
      7 -> {
        value as MaterialDialog

        Unit
      }
      8 -> {
        val file = value as File

        // Kinds 8, 10 and 12 each accept directories plus a single extension.
        file.isDirectory ||
          file.extension
            .lowercase(Locale.ROOT)
            .contentEquals("rga")
      }
      9 -> {
        val it = value as MaterialDialog
        it.cancel()
        Unit
      }
      10 -> {
        val file = value as File

        file.isDirectory ||
          file.extension
            .lowercase(Locale.getDefault())
            .contentEquals("jgp")
      }
      11 -> {
        // A null Throwable means the job completed normally, and nothing is logged; otherwise the
        // full stack trace is logged at debug level.
        val exception =
          value as Throwable?

        if (exception != null) {
          Log.d("JoiPlay", Log.getStackTraceString(exception))
        }

        Unit
      }
      12 -> {
        val file = value as File

        file.isDirectory ||
          file.extension
            .lowercase(Locale.getDefault())
            .contentEquals("ttf")
      }
      else -> {
        // Any unlisted kind, including the 13 used as a coroutine completion handler in
        // TOSFragment, behaves like kind 11.
        val exception =
          value as Throwable?

        if (exception != null) {
          Log.d("JoiPlay", Log.getStackTraceString(exception))
        }

        Unit
      }
    }
  }
}
