/*
 * Opens the current ad's target URL in a viewing activity when the banner it is attached to is
 * tapped.
 */
package cyou.joiplay.joiplay.utilities

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RelativeLayout
import kotlin.jvm.internal.Ref

class AdClickListener(val adRef: Ref.ObjectRef<*>, val layout: RelativeLayout) :
  View.OnClickListener {
  override fun onClick(adView: View) {
    try {
      // Reads adRef at click time, so whichever ad is stored there when the tap happens is used.
      val intent =
        Intent(Intent.ACTION_VIEW, Uri.parse((adRef.element as Ad?)?.targetUrl))
      layout.context.startActivity(intent)
    } catch (e: Exception) { }
  }
}
