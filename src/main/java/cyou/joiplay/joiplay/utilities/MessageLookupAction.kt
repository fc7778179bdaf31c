/*
 * Serves as a list-selection callback for a MaterialDialog: the chosen item's text is looked up in
 * messages, and an RtpManager built from that URL either reports it is installed or opens its file
 * chooser.
 */
package cyou.joiplay.joiplay.utilities

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.R

class MessageLookupAction(private val context: Context, private val messages: Map<CharSequence, String>):
    (MaterialDialog, Int, CharSequence) -> Unit {

    override fun invoke(dialog: MaterialDialog, index: Int, text: CharSequence) {
        val url = messages[text]
        // The !! throws NullPointerException when the selected text is not a key in messages.
        val rtp = RtpManager(context, url!!)

        if (rtp.isInstalled()) {
            MaterialDialog(context).show {
                message(R.string.rtp_already_installed)
                positiveButton(R.string.close)
            }
        } else {
            rtp.showFileChooser()
        }
    }
}
