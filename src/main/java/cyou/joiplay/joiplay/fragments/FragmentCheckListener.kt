/*
 * Writes a checkbox state into the fragment selected by type: 0 sets the privacy slide's accepted
 * flag, 1 handles a settings switch, and any other value sets the TOS fragment's policyRespected.
 */
package cyou.joiplay.joiplay.fragments

import android.os.Bundle
import android.widget.CompoundButton
import androidx.fragment.app.Fragment
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.MainActivity

class FragmentCheckListener(val fragment: Fragment, val type: Int) : CompoundButton.OnCheckedChangeListener{
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (type) {
            0 -> (fragment as PrivacyPolicySlideFragment).accepted = isChecked
            1 -> {
                val settings = (fragment as SettingsFragment)
                // Only checking acts: it hides the toolbar and opens the lock screen with
                // enableSetup true, while unchecking does nothing here.
                if (isChecked) {
                    (settings.requireActivity() as MainActivity).hideToolbar()
                    (settings.requireActivity() as MainActivity).navController
                        .navigate(R.id.lockScreenFragment, Bundle().also { bundle ->
                            bundle.putBoolean("enableSetup", true) })
                }
            }
            else -> (fragment as TOSFragment).policyRespected = isChecked
        }
    }
}
