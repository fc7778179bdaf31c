/*
 * Runs one of three UI actions chosen by type: 1 sets a progress indicator from a float percent, 0
 * adds a clickable ad banner to a layout, and any other value replaces the progress dialog with an
 * install-complete dialog. target and arg are cast to whatever each branch needs, so callers must
 * pair them with the matching type.
 */
package cyou.joiplay.joiplay.utilities

import android.content.Context
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.RelativeLayout
import coil.Coil
import coil.request.ImageRequest
import coil.size.Scale
import coil.transform.RoundedCornersTransformation
import coil.transition.Transition
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.progressindicator.LinearProgressIndicator
import cyou.joiplay.joiplay.R
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

class UiActionRunnable(val target: KeyEvent.Callback?, val arg: Any?, val type: Int) : Runnable {

  override fun run() {
    when (type) {
      1 -> {
        val percent = arg as Ref.FloatRef
        val indicator = target as LinearProgressIndicator?
        if (indicator != null) {
          try {
            // Rounds to the nearest whole percent, e.g. 42.6 becomes 43.
            indicator.setProgress(percent.element.roundToInt())
          } catch (e: Exception) {
          }
        }
      }
      0 -> {
        val layout = target as RelativeLayout
        val adRef = arg as Ref.ObjectRef<*>

        // Banner height is a fifth of the layout width
        val layoutWidth = layout.width
        // e.g. a 1080-pixel-wide layout gives a 1080 by 216 banner; before the layout is measured
        // its width is zero.
        val adHeight = layoutWidth / 5

        val banner = ImageView(layout.context)

        val bannerParams = RelativeLayout.LayoutParams(layoutWidth, adHeight)
        with(bannerParams) {
          addRule(RelativeLayout.CENTER_IN_PARENT, -1)
          setMargins(0, 0, 0, 0)
        }
        banner.apply {
          layoutParams = bannerParams
          scaleType = ImageView.ScaleType.FIT_CENTER
          // The listener gets the same adRef, so clicks follow whatever ad is stored there.
          setOnClickListener(AdClickListener(adRef, layout))
        }
        val bannerImage = (adRef.element as Ad?)?.bannerImage
        val loader = Coil.imageLoader(banner.context)
        ImageRequest.Builder(banner.context)
          .data(bannerImage)
          .target(banner)
          .transformations(RoundedCornersTransformation(SdpConverter.sdpToPixels(6).toFloat()))
          .scale(Scale.FIT)
          .transition(Transition.NONE)
          .build().let { request ->
          loader.enqueue(request)
        }

        layout.addView(banner)
      }
      else -> {
        val progressDialog = target as MaterialDialog
        val context = arg as Context
        // Closes the progress dialog before showing the completion message.
        progressDialog.dismiss()
        val dialog = MaterialDialog(context)
        dialog.message(res = R.string.runtime_install_complete)
        dialog.positiveButton(res = R.string.ok) {
          dialog.dismiss()
        }
        dialog.show()
      }
    }
  }
}
