package cyou.joiplay.joiplay.activities

import androidx.fragment.app.Fragment

suspend fun MainActivity.awaitTopFragment(
    topFragment: Fragment?
): Fragment {
    var requestedTopFragment = topFragment

    // A non-null argument is returned immediately without querying the fragment manager.
    while (requestedTopFragment == null) {
        requestedTopFragment = findTopFragment(supportFragmentManager)
    }
    return requestedTopFragment
}
