/*
 * Intro slide that gates moving forward on the policyRespected flag through SlidePolicy. The view
 * starts with the checkbox cleared, fills both labels from string resources, and loads the policy
 * text on an IO coroutine. Any exception from that load is logged by DialogActionCallback3's
 * fallback branch.
 */
package cyou.joiplay.joiplay.fragments

import android.os.Bundle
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

class TOSFragment : Fragment(), SlidePolicy {
  /**
   * Read by isPolicyRespected. Nothing in this class sets it to true; it can only change from
   * outside the class, because the property is public and mutable.
   */
  var policyRespected = false

  override val isPolicyRespected: Boolean
    get() = policyRespected

  /**
   * Does nothing, so a blocked attempt to advance gives no feedback from this slide.
   */
  override fun onUserIllegallyRequestedNextPage() {}

  @Suppress("UNCHECKED_CAST")
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    val view = inflater.inflate(R.layout.fragment_socket, container, false)

    val policy =
      view.findViewById<MaterialTextView>(R.id.policy_text)
    val acceptButton =
      view.findViewById<MaterialCheckBox>(R.id.checkbox)
    val acceptText =
      view.findViewById<TextView>(R.id.accept_text)
    val agreeText =
      view.findViewById<TextView>(R.id.agree_text)

    acceptText.text = requireContext().resources.getText(R.string.tos_title)
    agreeText.text = requireContext().resources.getText(R.string.read_and_understand)

    // Cleared before the listener is attached, so this reset does not fire FragmentCheckListener.
    acceptButton.isChecked = false

    acceptButton.setOnCheckedChangeListener(FragmentCheckListener(this, 2))

    // The run block returns the launched Job, so invokeOnCompletion attaches to the IO coroutine
    // that runs loadTosPolicy.
    run {
      CoroutineScope(Dispatchers.IO).launch {
        loadTosPolicy(policy)
      }
    }.invokeOnCompletion(DialogActionCallback3(13) as (Throwable?) -> Unit)

    return view
  }
}
