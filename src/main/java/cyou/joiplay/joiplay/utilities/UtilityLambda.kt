/*
 * Groups small callbacks behind one (Any?) -> Any? function, chosen by the kind code. Kinds 0 to 2
 * forward a MaterialDialog to AddGameDialogCallbacks, kind 3 configures a JSON builder, kinds 4
 * and 5 dismiss the dialog, and any other kind converts an HTML string into a Spanned.
 */
package cyou.joiplay.joiplay.utilities

import android.os.Build
import android.text.Html
import android.text.Spanned
import com.afollestad.materialdialogs.MaterialDialog
import androidx.core.text.HtmlCompat
import kotlinx.serialization.json.JsonBuilder

class UtilityLambda(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(arg0: Any?): Any? {
        when (kind) {
            0 -> {
                return AddGameDialogCallbacks.onCancel(arg0 as MaterialDialog)
            }
            1 -> {
                return AddGameDialogCallbacks.onConfirm(arg0 as MaterialDialog)
            }
            2 -> {
                return AddGameDialogCallbacks.onDismiss(arg0 as MaterialDialog)
            }
            3 -> {
                // Configures the Json builder
                val receiver: JsonBuilder = arg0 as JsonBuilder
                // Lenient decoding: input keys that the target class lacks are skipped instead of
                // raising an error.
                receiver.ignoreUnknownKeys = true
            }
            4 -> {
                val dialog: MaterialDialog = arg0 as MaterialDialog
                dialog.dismiss()
                return kotlin.Unit
            }
            5 -> {
                val dialog: MaterialDialog = arg0 as MaterialDialog
                dialog.dismiss()
                return kotlin.Unit
            }
            else -> {
                // Turns an HTML string into a Spanned
                val source: String = arg0 as String
                // On API 24 and later this goes through HtmlCompat (legacy mode); older versions use the
                // single-argument Html.fromHtml.
                val spanned: Spanned = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) HtmlCompat.fromHtml(source, HtmlCompat.FROM_HTML_MODE_LEGACY) else Html.fromHtml(source))
                // Only this branch and the dialog branches return a value of their own; kind 3
                // falls through to the Unit return below.
                return spanned
            }
        }
        return kotlin.Unit
    }
}
