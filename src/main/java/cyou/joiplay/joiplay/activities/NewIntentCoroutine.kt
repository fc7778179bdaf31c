package cyou.joiplay.joiplay.activities

import cyou.joiplay.joiplay.fragments.LauncherFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * The job UriResultCallback starts after it opened the game list: it waits until the launcher
 * fragment is on top and hands it on through the ref, for the follow-up action to open the uri.
 */
internal fun newIntentCoroutine(
    fragmentRef: Ref.ObjectRef<LauncherFragment?>,
    activity: MainActivity,
): suspend CoroutineScope.() -> Unit = {
    fragmentRef.element = activity.awaitLauncherFragment(fragmentRef.element)
}
