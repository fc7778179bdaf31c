/*
 * Runs as a dialog callback and casts its untyped constructor arguments according to kind to pick
 * one of three actions. Kind 0 sets a game option from the file chosen in a file dialog. Kind 1
 * writes a save into the game's save folder, as decoded base64 bytes or as raw text. Any other
 * kind dismisses a wait dialog and then extracts an RGSSA file with progress. The dialog passed to
 * invoke is never used, and arguments of the wrong type for the kind fail with a cast exception.
 */
package app.options

import android.content.Context
import android.util.Base64
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.selectedFile
import cyou.joiplay.joiplay.html.HtmlGameFiles
import cyou.joiplay.joiplay.utilities.FileUtils
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.utilities.logUtilsLog2
import dialogs.SafeMaterialDialog
import kotlin.jvm.internal.Ref
import java.io.File
import java.io.IOException

class DialogActions(
    private val first: Any?,
    private val kind: Int,
    private val second: Any,
    private val third: Any,
) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog): Unit {
        when (kind) {
            0 -> {
                (first as GameOptions).options[(second as Option).name]?.let { model ->
                    val selectedFile = (third as MaterialDialog).selectedFile()
                    // With no file selected, the option takes the value of the Option passed as
                    // second.
                    model.value = selectedFile?.absolutePath ?: second.value
                }
            }

            1 -> {
                val it = first as String
                val htmlGameFiles = second as HtmlGameFiles
                val filename = third as Ref.ObjectRef<String>
                // Only a string containing the base64, marker is decoded, from the part after the
                // first marker and with default flags; otherwise data stays null and the whole
                // string is written below as UTF-8 text.
                val data =
                    if (it.contains("base64,")) {
                        Base64.decode(
                            it.split("base64,")[1],
                            0,
                        )
                    } else {
                        null
                    }
                try {
                    val path =
                        File(
                            HtmlGameFiles.rootPath(
                                if (htmlGameFiles.useAltDir) {
                                    htmlGameFiles.primaryDir!!.absolutePath
                                } else {
                                    htmlGameFiles.fallbackDir!!.absolutePath
                                },
                            ) +
                                File.separator +
                                "save",
                        )

                    if (!path.exists()) path.mkdirs()
                    val file =
                        File(
                            path.absolutePath +
                                File.separator +
                                filename.element,
                        )
                    // Canonical paths keep the save inside the save folder, so a name like ../x is
                    // rejected. That IOException is caught and logged below like any write
                    // failure, not thrown to the caller.
                    if (!file.canonicalPath.startsWith(path.canonicalPath + File.separator)) {
                        throw IOException("Save file outside save directory: " + filename.element)
                    }
                    if (data != null) {
                        file.writeBytes(data)
                    } else {
                        file.bufferedWriter(Charsets.UTF_8, 2048).use { out -> out.write(it) }
                    }
                } catch (e: IOException) {
                    JoiPlay.appContext.logUtilsLog2(
                        "NWJSApi : Cant write save " + e.message,
                    )
                }
            }

            else -> {
                val waitDlg = first as SafeMaterialDialog
                val contextRef = second as Context
                val rgssaFile = third as File
                waitDlg.dismiss()
                FileUtils.extractRGSSAWithProgress(rgssaFile, contextRef)
            }
        }
        return Unit
    }
}
