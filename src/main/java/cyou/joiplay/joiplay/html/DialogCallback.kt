/*
 * Adapts a two-argument lambda to dialog callbacks: p1 is always cast to MaterialDialog, then kind
 * 0 hands the held ValueCallback, the dialog and the chosen File to deliverChosenFile, and any
 * other kind stores the chosen text in the held ObjectRef.
 */
package cyou.joiplay.joiplay.html

import android.net.Uri
import android.webkit.ValueCallback
import com.afollestad.materialdialogs.MaterialDialog
import java.io.File
import kotlin.jvm.internal.Ref

class DialogCallback(
    private val state: Any,
    private val kind: Int,
) : (Any?, Any?) -> Any {

    override fun invoke(p1: Any?, p2: Any?): Any {
        val dialog = p1 as MaterialDialog
        return when (kind) {
            0 -> {
                HTMLActivityOnCreate10.deliverChosenFile(
                    state as ValueCallback<Array<Uri?>>,
                    dialog,
                    p2 as File
                )
            }
            else -> {
                (state as Ref.ObjectRef<String>).element = (p2 as CharSequence).toString()
                Unit
            }
        }
    }
}
