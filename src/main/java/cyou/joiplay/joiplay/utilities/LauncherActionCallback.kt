/*
 * Groups three launcher actions behind one function type, chosen by a kind code fixed at
 * construction. Kind 0 opens a URL held in a Kotlin ObjectRef with an ACTION_VIEW intent. Kind 1
 * reacts to a finished load by posting a view runnable to the main looper. Kind 2, which the
 * Context/IntentData constructor sets, starts a stored intent. Every branch returns Unit.
 */
package cyou.joiplay.joiplay.utilities

import cyou.joiplay.joiplay.JoiPlay
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.RelativeLayout
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.MainActivity
import kotlin.jvm.internal.Ref

class LauncherActionCallback private constructor(private val kind: Int, private val data: Any?, private val target: Any?) : (Any?) -> Any? {
    constructor(target: Context, data: IntentData) : this(2, data, target)
    /**
     * This constructor's data is a ref, and only kinds 0 and 1 read it as one, so callers should
     * pass one of those.
     */
    constructor(data: Ref.ObjectRef<*>, target: Any?, kind: Int) : this(kind, data, target)

    override fun invoke(arg0: Any?): Any? {
        when (kind) {
            0 -> {
                // Opens the link held in the ref
                val link = data as Ref.ObjectRef<*>
                val ctx: Context = target as Context
                try {
                    ctx.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse(link.element as String))
)
                } catch (e: Exception) {
                    // Failures such as no app handling the link are logged through the app context
                    // instead of reaching the caller.
                    JoiPlay.appContext.logUtilsLog2("Launcher : ${Log.getStackTraceString(e)}")
                }
            }
            1 -> {
                // Shows the banner once it loaded, otherwise hides the layout
                val ex: Throwable? = arg0 as Throwable?
                val layout: RelativeLayout = target as RelativeLayout
                val fut = data as Ref.ObjectRef<*>
                // A null throwable is not enough on its own; the ref must also hold a value before
                // the layout is filled.
                if (ex == null && fut.element != null) {
                    // Posting to the main looper keeps the view change on the UI thread, whatever
                    // thread invoked this callback.
                    Handler(Looper.getMainLooper()).post(UiActionRunnable(layout, fut, 0))
                } else {
                    try {
                        Handler(Looper.getMainLooper()).post(ViewRunnable(layout, 1))
                    } catch(exception: Exception) {

                    }
                }
            }
            else -> {
                // Starts the stored intent and falls back to the main screen if that fails
                val intentData: IntentData = data as IntentData
                val ctx: Context = target as Context
                try {
                    ctx.startActivity(intentData.intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    (ctx as MainActivity).navController.navigate(R.id.mainFragment, null)
                }
            }
        }
        return kotlin.Unit
    }
}
