package cyou.joiplay.joiplay.utilities

import android.os.Build
import android.text.Html
import android.text.Spanned
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.measurement.internal.G0_2
import functions.Consumer2
import json.JsonConfig

/**
 * kind selects the behaviour, and arg0 must be the type that branch casts it to, otherwise it
 * throws ClassCastException.
 */
class UtilityLambda(private val kind: Int) : Consumer2 {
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
                val receiver: JsonConfig = arg0 as JsonConfig
                // Decoding then skips JSON keys with no matching property instead of failing.
                receiver.ignoreUnknownKeys = true
            }
            // Kinds 4 and 5 behave identically.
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
                // On API 24 and later this delegates to G0_2.i; older versions use the
                // single-argument Html.fromHtml.
                val spanned: Spanned = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) G0_2.i(source) else Html.fromHtml(source))
                return spanned
            }
        }
        return kotlin.Unit
    }
}
