/*
 * Shows the privacy policy as an intro slide whose checkbox gates AppIntro's next-page step
 * through SlidePolicy. The checkbox listener writes accepted, isPolicyRespected reads it, and the
 * policy text is loaded off the main thread after the view is inflated.
 */
package cyou.joiplay.joiplay.fragments

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.github.appintro.SlidePolicy
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textview.MaterialTextView
import cyou.joiplay.joiplay.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PrivacyPolicySlideFragment : Fragment(), SlidePolicy {
    var accepted = false
    override val isPolicyRespected: Boolean
        get() = accepted

    override fun onUserIllegallyRequestedNextPage() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.slide_privacy_policy, container, false)
        val webPage = view.findViewById<MaterialTextView>(R.id.textView)
        val checkbox = view.findViewById<MaterialCheckBox>(R.id.checkBox)
        val title = view.findViewById<TextView>(R.id.title)
        val description = view.findViewById<TextView>(R.id.description)

        title.text = requireContext().getText(R.string.privacy_policy)
        description.text = requireContext().getText(R.string.privacy_policy_desc)
        // Unchecked is set before the listener is attached, so this reset does not call
        // FragmentCheckListener.
        checkbox.isChecked = false

        checkbox.setOnCheckedChangeListener(FragmentCheckListener(this, 0))

        // loadPrivacyPolicy runs on the IO dispatcher. The movement method, which makes links in
        // the text view clickable, is set back on Main because views must be touched on the UI
        // thread.
        CoroutineScope(Dispatchers.IO).launch {
            loadPrivacyPolicy(webPage)
            withContext(Dispatchers.Main) {
                webPage.movementMethod = LinkMovementMethod.getInstance()
            }
        }.invokeOnCompletion(DialogActionCallback3(11) as (Throwable?) -> Unit)
        return view
    }
}
