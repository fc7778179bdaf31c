/*
 * Opens a catalog screen for one GameEntry when a row is clicked. The entry is put into a Bundle
 * under the key "game" as a Serializable and passed to the hosting CatalogActivity's
 * navController. ACTION_NAVIGATE_DETAILS goes to the details destination, and any other action
 * value goes to the list destination.
 */
package cyou.joiplay.joiplay.adapters

import android.content.Context
import android.os.Bundle
import android.view.View
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.CatalogActivity
import cyou.joiplay.joiplay.utilities.GameEntry

class CatalogClickListener(
    val context: Context,
    val item: GameEntry,
    val action: Int
) : View.OnClickListener {

    companion object {
        const val ACTION_NAVIGATE_DETAILS = 0
        const val ACTION_NAVIGATE_LIST = 1
    }

    override fun onClick(view: View) {
        when(action) {
            ACTION_NAVIGATE_DETAILS -> {
                // Throws ClassCastException if the listener was built with a context that is not a
                // CatalogActivity.
                val activity = (context as CatalogActivity)
                val bundle = Bundle().apply {
                    putSerializable("game", item)
                }
                activity.navController.navigate(R.id.download_details_activity, bundle)
            }
            else -> {
                val activity = (context as CatalogActivity)
                val bundle = Bundle().apply {
                    putSerializable("game", item)
                }
                activity.navController.navigate(R.id.download_list_activity, bundle)
            }
        }
    }
}
