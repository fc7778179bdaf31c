package cyou.joiplay.joiplay.activities

import androidx.fragment.app.Fragment
import kotlinx.coroutines.yield

suspend fun MainActivity.awaitTopFragment(
    topFragment: Fragment?
): Fragment {
    var requestedTopFragment = topFragment

    // A non-null argument is returned immediately without querying the fragment manager.
    while (requestedTopFragment == null) {
        requestedTopFragment = MainActivity.findTopFragment(supportFragmentManager)
        // Lets the main thread run the pending fragment transactions between the looks.
        if (requestedTopFragment == null) yield()
    }
    return requestedTopFragment
}
