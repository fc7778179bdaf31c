/*
 * Click listener that opens one of four external destinations chosen by the action code: a web
 * page, a chat invite, a support mail draft or the licenses page. Each branch builds an intent and
 * starts it from the activity. Any exception, such as no app being able to handle the intent, is
 * caught and written to the app log with a "Launcher : " prefix, so the click never crashes the
 * app.
 */
package cyou.joiplay.joiplay.activities

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.utilities.logUtilsLog2

class ExternalLinkClickListener(val activity: MainActivity, val action: Int) : View.OnClickListener {

    /*
      External Links
      0 = Website
      1 = Discord
      2 = Support Mail
      3 = Licenses
 */

    override fun onClick(v: View) {
        // Codes outside 0 to 2, not just 3, fall through to the licenses page.
        when (action) {
            0 -> {
                try {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://launcher.example")
                    )
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    JoiPlay.appContext.logUtilsLog2("Launcher : " + Log.getStackTraceString(e))
                }
            }
            1 -> {
                try {
                    val intent =
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://discord.gg/INVITE_CODE"))
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    JoiPlay.appContext.logUtilsLog2("Launcher : " + Log.getStackTraceString(e))
                }
            }
            2 -> {
                try {
                    // SENDTO with a bare mailto: data uri limits the choice to mail apps; the
                    // address goes in EXTRA_EMAIL, which takes a String array.
                    val mIntent = Intent(Intent.ACTION_SENDTO)
                    mIntent.data = Uri.parse("mailto:")
                    mIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@launcher.example"))
                    // If no app resolves the intent, the click silently does nothing and nothing
                    // is logged.
                    if (mIntent.resolveActivity(activity.packageManager) != null) {
                        activity.startActivity(mIntent)
                    }
                } catch (e: java.lang.Exception) {
                    JoiPlay.appContext.logUtilsLog2("Launcher : " + Log.getStackTraceString(e))
                }
            }
            else -> {
                try {
                    val browserIntent = Intent(Intent.ACTION_VIEW)
                    browserIntent.data = Uri.parse("https://launcher.example/licenses.html")
                    activity.startActivity(browserIntent)
                } catch (e: java.lang.Exception) {
                    JoiPlay.appContext.logUtilsLog2("Launcher : " + Log.getStackTraceString(e))
                }
            }
        }

    }
}
