/*
 * Runnable posted to the UI thread that opens the launcher fragment's title dialog for a uri,
 * reading the fragment from a shared slot when it runs. Action 0 assumes the slot holds a
 * fragment, and action 1 skips quietly when it does not. Any other action first resets the toolbar
 * to the launcher's title with every menu item shown.
 */
package cyou.joiplay.joiplay.activities

import android.net.Uri
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.fragments.LauncherFragment
import kotlin.jvm.internal.Ref

// Passes a uri on to the launcher fragment; action 2 first restores the launcher's title and menu
class LauncherFragmentAction(private val action: Int, private val uri: Uri, activity: MainActivity, private val fragmentRef : Ref.ObjectRef<LauncherFragment?>) :
    Runnable {
    private val mainActivity = activity

    /**
     * Defaults to action 2, the path used after navigating to the launcher when no fragment
     * existed yet.
     */
    constructor(uri: Uri, activity: MainActivity, fragmentRef: Ref.ObjectRef<LauncherFragment?>) :
        this(2, uri, activity, fragmentRef)

    override fun run() {
        when (action) {
            0 -> {
                (fragmentRef.element as LauncherFragment).showTitleDialogWithIntent(mainActivity, uri)
            }
            1 -> {
                val launcherFragment = fragmentRef.element
                if (launcherFragment is LauncherFragment) {
                    launcherFragment.showTitleDialogWithIntent(mainActivity, uri)
                }
            }
            else -> {
                // Without a toolbar the whole branch is skipped, including the dialog.
                if (mainActivity.toolbar != null) {

                    if (mainActivity.supportActionBar != null) {
                        mainActivity.supportActionBar!!.setDisplayHomeAsUpEnabled(false)
                        mainActivity.supportActionBar!!.setDisplayShowHomeEnabled(false)
                    }
                    mainActivity.setTitle(mainActivity.getString(R.string.tab_launcher))

                    for (j in 0 until mainActivity.toolbar!!.menu.size()) {
                        mainActivity.toolbar!!.menu.getItem(j).isVisible = true
                    }

                    val launcherFragment = fragmentRef.element
                    launcherFragment?.showTitleDialogWithIntent(mainActivity, uri)

                }
            }
        }

    }
}
