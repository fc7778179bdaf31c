/*
 * Shows the save confirmation as a snackbar on MainActivity's decor view; the cast throws if
 * another activity hosts the fragment.
 */
package cyou.joiplay.joiplay.fragments

import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.MainActivity
import cyou.joiplay.joiplay.utilities.LauncherUtils

public fun SettingsFragment.showSettingsSavedToast() {
    LauncherUtils.showSnackbar(
        requireContext(),
        (requireActivity() as MainActivity).window.decorView,
        R.string.settings_save_confirmation
    );
}
