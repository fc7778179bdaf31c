package cyou.joiplay.joiplay.activities

import android.content.Intent
import android.net.Uri
import android.view.View
import cyou.joiplay.joiplay.services.UpdateService

/**
 * The update screen's download button: opens the update's link and closes the screen.
 */
class UpdateLinkClickListener(
    private val update: UpdateService.Update,
    private val activity: UpdateActivity,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(update.url)))
        activity.finish()
    }
}
