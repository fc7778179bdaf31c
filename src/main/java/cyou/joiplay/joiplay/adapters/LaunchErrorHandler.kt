package cyou.joiplay.joiplay.adapters

import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.utilities.logUtilsLog2
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.fragments.LauncherFragment
import cyou.joiplay.joiplay.fragments.ShowErrorDialogTask
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The public constructor sets caseIndex: 0 for a catalog list adapter, 1 for LauncherFragment, 2 for Game.
 * target and extra change type with it.
 */
class LaunchErrorHandler private constructor(
    val context: Context,
    val target: Any?,
    val extra: Any?,
    val caseIndex: Int
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    constructor(context: Context, fragment: LauncherFragment, callback: Ref.ObjectRef<*>) : this(
        context,
        fragment,
        callback,
        1
    )

    constructor(adapter: androidx.recyclerview.widget.RecyclerView.Adapter<*>, callback: Ref.ObjectRef<*>, context: Context) : this(
        context,
        adapter,
        callback,
        0
    )

    constructor(context: Context, game: Game, intent: Intent) : this(context, game, intent, 2)

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        when (caseIndex) {
            // The handler may run off the main thread, so the UI work is posted to the main
            // looper.
            // The catalog list shows the same error dialog as the launcher (case 1).
            0 -> Handler(Looper.getMainLooper()).post(
                ShowErrorDialogTask(
                    @Suppress("UNCHECKED_CAST") (extra as Ref.ObjectRef<MaterialDialog?>),
                    this.context
                )
            )
            // requireActivity() throws IllegalStateException if the fragment is not attached.
            1 -> {
                (target as LauncherFragment).requireActivity().runOnUiThread(
                    ShowErrorDialogTask(@Suppress("UNCHECKED_CAST") (extra as Ref.ObjectRef<MaterialDialog?>), this.context)
                )
                // Only this case logs the stack trace. It is written once the dialog task is
                // queued, not after it has run.
                JoiPlay.appContext.logUtilsLog2(Log.getStackTraceString(exception))
            }
            // The shortcut's icon could not be made (createShortcut): the pin still goes ahead
            // with the placeholder icon, so the failure is only logged.
            else -> Handler(Looper.getMainLooper()).post(
                Runnable {
                    JoiPlay.appContext.logUtilsLog2(
                        "Launcher : shortcut icon of ${(target as Game).title} (${(extra as Intent).getStringExtra("id")}): " +
                            Log.getStackTraceString(exception)
                    )
                }
            )
        }
    }
}
