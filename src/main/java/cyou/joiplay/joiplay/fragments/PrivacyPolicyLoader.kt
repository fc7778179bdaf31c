/*
 * Reads the bundled privacy.html asset on the caller's dispatcher, then renders it as HTML with
 * tappable links into the text view on the main thread.
 */
package cyou.joiplay.joiplay.fragments

import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import com.google.android.material.textview.MaterialTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PrivacyPolicySlideFragment.loadPrivacyPolicy(tosWebview: MaterialTextView) {
    val policy = requireContext().assets.open("privacy.html").bufferedReader().use { it.readText() }
    withContext(Dispatchers.Main) {
        // The flags overload exists from API 24 (N) onward.
        tosWebview.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(policy, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(policy)
        tosWebview.movementMethod = LinkMovementMethod.getInstance()
    }
}
