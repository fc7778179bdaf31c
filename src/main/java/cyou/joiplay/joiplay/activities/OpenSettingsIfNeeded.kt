/*
 * Navigates to the settings screen when the top fragment, given or looked up, is a
 * SettingsFragment; a LauncherFragment, any other fragment or null leaves navigation unchanged.
 */
package cyou.joiplay.joiplay.activities

import android.os.Bundle
import androidx.fragment.app.Fragment
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.fragments.LauncherFragment
import cyou.joiplay.joiplay.fragments.SettingsFragment

fun MainActivity.openSettingsIfNeeded(topFragment: Fragment?) {
    var requestedTopFragment = topFragment

    // Ask the fragment manager for the top fragment if none was given
    if (requestedTopFragment == null) {
        requestedTopFragment = MainActivity.findTopFragment(supportFragmentManager)
    }

    if (requestedTopFragment is LauncherFragment) return
    // This uses the launcher-to-settings action, so the navigation component throws if that action
    // is not valid from the current destination.
    if (requestedTopFragment is SettingsFragment) navController.navigate(
        R.id.action_launcherFragment_to_settingsFragment,
        Bundle()
    )
}
