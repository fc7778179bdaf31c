/*
 * Reads html/info.html and then html/license.html from the installed runtime package's assets. It
 * converts each through htmlToString and shows them one after the other in a single text view.
 */
package cyou.joiplay.joiplay.utilities

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.material.textview.MaterialTextView

fun loadRuntimeInfo(
  context: Context,
  runtimeInfo: RuntimeInfo,
  infoView: MaterialTextView,
  htmlToString: (String) -> CharSequence,
) {
  try {
    // Throws if the package isn't installed; that error, or a missing asset, lands in the catch
    // and leaves the view unchanged.
    val runtimeContext = context.createPackageContext(runtimeInfo.packageName, Context.CONTEXT_RESTRICTED)
    val assets = runtimeContext.assets
    val infoStream = assets.open("html/info.html")
    val infoData = infoStream.readBytes()
    val infoContent = String(infoData)
    val licenseStream = assets.open("html/license.html")
    val licenseData = licenseStream.readBytes()
    val licenseContent = String(licenseData)
    val mainHandler = Handler(Looper.getMainLooper())
    // The view is updated on the main thread, with the info set first and the license appended
    // after it.
    mainHandler.post {
      infoView.text = htmlToString.invoke(infoContent)
      infoView.append(htmlToString.invoke(licenseContent))
    }
  } catch (e: Exception) {
    e.printStackTrace()
  }
}
