/*
 * Handles uncaught coroutine exceptions in a way chosen by the constructor used. Each public
 * constructor pairs a mode number from 0 to 6 with its target. handleException switches on that
 * mode and casts the target back to the matching type. Depending on the mode, it shows a dialog,
 * posts a TaskDispatcher or ActionTask to the main thread, or does nothing. Because it is a
 * context element keyed by CoroutineExceptionHandler, it acts once it is added to a coroutine's
 * context.
 */
package coil

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.RelativeLayout
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.PluginEditorActivity
import cyou.joiplay.joiplay.installer.InstallerActivity
import cyou.joiplay.joiplay.services.ClearCacheService
import cyou.joiplay.joiplay.services.UpdateService
import dialogs.SafeMaterialDialog
import app.dispatch2.TaskDispatcher
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import app.runner.ActionTask

/**
 * The private constructor is reached only through the public ones below, so mode and target always
 * match. This keeps every cast in handleException valid.
 */
class CoroutineErrorHandler private constructor(private val mode: Int, private val target: Any) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    constructor(imageLoader: g_2) : this(0, imageLoader)
    constructor(activity: PluginEditorActivity) : this(1, activity)
    constructor(context: Context) : this(2, context)
    constructor(activity: InstallerActivity) : this(3, activity)
    constructor(service: ClearCacheService) : this(4, service)
    constructor(service: UpdateService) : this(5, service)
    constructor(layout: RelativeLayout) : this(6, layout)

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        when (mode) {
            0 -> {
                // Only the target's type is checked; nothing else is done.
                target as g_2
            }

            // The activity's runOnUiThread is used because the handler may be called on any
            // coroutine thread.
            1 -> {
                val activity = target as PluginEditorActivity
                activity.runOnUiThread(TaskDispatcher(activity, 9))
            }

            2 -> {
                val context = target as Context
                // SafeMaterialDialog hides the dialog again at once if the app is not in the
                // foreground when it shows.
                SafeMaterialDialog(context).show {
                    title(R.string.save_failed_title)
                    message(R.string.save_failed_message)
                    positiveButton(R.string.action_ok) { dialog_ -> dialog_.dismiss() }
                }
            }

            3 -> {
                // The stack trace is printed before the exception itself is handed to the
                // UI-thread ActionTask.
                exception.printStackTrace()
                val activity = target as InstallerActivity
                activity.runOnUiThread(ActionTask(activity, 19, exception))
            }

            // Services have no runOnUiThread, so a Handler on the main looper posts the task
            // instead.
            4 -> Handler(Looper.getMainLooper()).post(TaskDispatcher(target as ClearCacheService, 11))

            5 -> Handler(Looper.getMainLooper()).post(TaskDispatcher(target as UpdateService, 12))

            6 -> try {
                Handler(Looper.getMainLooper()).post(TaskDispatcher(target as RelativeLayout, 13))
            } catch (e: Exception) {
            }
        }
    }
}
