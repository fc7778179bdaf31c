package cyou.joiplay.joiplay.activities

import cyou.joiplay.joiplay.fragments.LauncherFragment
import kotlinx.coroutines.yield

suspend fun MainActivity.awaitLauncherFragment(
    launcherFragment: LauncherFragment?
): LauncherFragment {
    var requestedLauncherFragment = launcherFragment

    while (requestedLauncherFragment == null) {
        // The cast throws ClassCastException when the top fragment is non-null but not a
        // LauncherFragment.
        requestedLauncherFragment = MainActivity.findTopFragment(supportFragmentManager) as LauncherFragment?
        // Lets the main thread run the pending fragment transactions between the looks.
        if (requestedLauncherFragment == null) yield()
    }
    return requestedLauncherFragment
}
