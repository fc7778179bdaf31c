/*
 * Renders the policy HTML into a text view and makes its links clickable.
 */
package cyou.joiplay.joiplay.fragments

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import com.google.android.material.textview.MaterialTextView
import androidx.core.text.HtmlCompat

public fun showTosPolicy(tosWebview: MaterialTextView, policyText: String) {
    val spanned: Spanned =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            HtmlCompat.fromHtml(policyText, HtmlCompat.FROM_HTML_MODE_LEGACY);
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(policyText);
        }
    tosWebview.text = spanned;
    // Without this, the link spans are displayed but do not respond to taps.
    tosWebview.movementMethod = LinkMovementMethod.getInstance();
}
