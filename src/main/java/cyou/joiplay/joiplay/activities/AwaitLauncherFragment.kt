package cyou.joiplay.joiplay.activities

import cyou.joiplay.joiplay.fragments.LauncherFragment

suspend fun MainActivity.awaitLauncherFragment(
    launcherFragment: LauncherFragment?
): LauncherFragment {
    var requestedLauncherFragment = launcherFragment

    while (requestedLauncherFragment == null) {
        // The cast throws ClassCastException when the top fragment is non-null but not a
        // LauncherFragment.
        requestedLauncherFragment = findTopFragment(supportFragmentManager) as LauncherFragment?
    }
    return requestedLauncherFragment
}
