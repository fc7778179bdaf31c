package cyou.joiplay.joiplay.adapters

import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.utilities.logUtilsLog2
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.runner.AppRunner
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.fragments.LauncherFragment
import cyou.joiplay.joiplay.fragments.ShowErrorDialogTask
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The public constructor sets caseIndex: 0 for ItemAdapter, 1 for LauncherFragment, 2 for Game.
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

    constructor(adapter: ItemAdapter, callback: Ref.ObjectRef<*>, context: Context) : this(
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
            0 -> Handler(Looper.getMainLooper()).post(
                AppRunner(
                    target as ItemAdapter,
                    extra as Ref.ObjectRef<*>,
                    this.context,
                    11,
                    false
                )
            )
            // requireActivity() throws IllegalStateException if the fragment is not attached.
            1 -> {
                (target as LauncherFragment).requireActivity().runOnUiThread(
                    ShowErrorDialogTask(extra as Ref.ObjectRef<*>, this.context)
                )
                // Only this case logs the stack trace. It is written once the dialog task is
                // queued, not after it has run.
                JoiPlay.appContext.logUtilsLog2(Log.getStackTraceString(exception))
            }
            else -> Handler(Looper.getMainLooper()).post(
                AppRunner(
                    this.context,
                    target as Game,
                    extra as Intent,
                    12,
                    false
                )
            )
        }
    }
}
