/*
 * Runs one of many small posted jobs through a single Runnable. The constructor pairs a target
 * object with an integer kind, and run() casts target to the type that kind expects before doing
 * one job on it, so a kind paired with the wrong target type fails with ClassCastException. Most
 * branches are one-shot UI or service steps. Kind 0 reposts itself on a view every animation
 * frame, and kind 2 keeps draining tasks from a TaskRunner until none is returned. Kinds 5, 6 and
 * 22 hand off to private helpers that lock the target's shared state before touching it.
 */
package app.dispatch2

import actions.Action
import android.database.sqlite.SQLiteException
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.D_2
import androidx.viewpager.widget.ViewPager
import apiclient.ClientConnection
import apiclient.ConnectionManager
import app.runner.ActionBarController
import bottomsheet.SettleTracker
import callbacks.Callback
import callbacks.CallbackHolder
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.google.common.util.concurrent.w
import core.Payload
import cyou.joiplay.joiplay.activities.PluginEditorActivity
import cyou.joiplay.joiplay.services.ClearCacheService
import cyou.joiplay.joiplay.services.UpdateService
import drag.DragHelper
import graphics.StatefulDrawable
import menu.MenuImpl
import scheduling.TaskRunner
import sqlite.SqlQuery
import widget.PressableView
import java.io.Closeable
import java.io.IOException
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level

class TaskDispatcher(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : Runnable {

    /**
     * Builds a dispatcher of kind 17 whose target is payload.
     */
    constructor(manager: ConnectionManager, payload: Payload) : this(payload, 17)

    // Hands the pending value over to the observers and marks it as consumed.
    private fun dispatchPendingValue() {
        val liveData = target as D_2
        // The read of f and its reset to D_2.k_3 happen together under liveData.a, so a value
        // written by another thread cannot slip in between them; the call to f with the taken
        // value then runs outside the lock.
        val pending = synchronized(liveData.a) {
            val value = liveData.f
            liveData.f = D_2.k_3
            value
        }
        liveData.f(pending)
    }

    /**
     * Holds the read lock of tracker.a.i while it collects invalidated table ids inside its own
     * transaction, then passes the resulting set to every entry of tracker.j.
     */
    private fun refreshInvalidation() {
        val tracker = target as androidx.room.o_2
        val lock = tracker.a.i.readLock()
        lock.lock()
        val invalidatedTableIds: Set<Int> = try {
            // Each early return skips notification: b() is false, flag f was already false, or a
            // transaction is already open. Because compareAndSet clears f, one request is consumed
            // by one run.
            if (!tracker.b()) {
                return
            }
            if (!tracker.f.compareAndSet(true, false)) {
                return
            }
            if (tracker.a.g().getWritableDatabase().inTransaction()) {
                return
            }
            val database = tracker.a.g().getWritableDatabase()
            database.beginTransaction()
            val tableIds: Set<Int>
            try {
                tableIds = queryInvalidatedTableIds()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
            tableIds
        } catch (error: IllegalStateException) {
            Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", error)
            emptySet()
        } catch (error: SQLiteException) {
            Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", error)
            emptySet()
        } finally {
            lock.unlock()
        }
        if (invalidatedTableIds.isNotEmpty()) {
            // Entries are walked while holding tracker.j's monitor, so the collection cannot
            // change during the loop.
            synchronized(tracker.j) {
                for (entry in tracker.j) {
                    (entry.value as androidx.room.n_2).a(invalidatedTableIds)
                }
            }
        }
    }

    private fun notifyCallback() {
        val holder = target as CallbackHolder
        synchronized(holder.lock) {
            val callback = holder.callback as Callback?
            callback?.call()
        }
    }

    /**
     * Reads column 0 of each row where invalidated = 1 into a set, so repeated ids collapse, and
     * use closes the cursor even on error. Statement h runs only when at least one id was found,
     * so an empty result issues no write.
     */
    fun queryInvalidatedTableIds(): Set<Int> {
        val tracker = target as androidx.room.o_2
        val invalidatedTableIds = buildSet {
            tracker.a.k(SqlQuery("SELECT * FROM room_table_modification_log WHERE invalidated = 1;", 0), null).use { cursor ->
                while (cursor.moveToNext()) {
                    add(cursor.getInt(0))
                }
            }
        }
        if (invalidatedTableIds.isNotEmpty()) {
            // If h is null, checkNotNull throws IllegalStateException, which refreshInvalidation
            // catches and logs.
            checkNotNull(tracker.h)
            val statement = requireNotNull(tracker.h)
            statement.executeUpdateDelete()
        }
        return invalidatedTableIds
    }

    override fun run() {
        when (kind) {
            0 -> {
                val helper = target as AutoScroller
                if (helper.animating) {
                    val needsReset = helper.needsReset
                    val scroller = helper.scroller
                    // After a reset the scroller's clock restarts, with startTime and lastTime set
                    // to now and stopTime at -1 so that no stop is pending.
                    if (needsReset) {
                        helper.needsReset = false
                        val now = AnimationUtils.currentAnimationTimeMillis()
                        scroller.startTime = now
                        scroller.stopTime = -1L
                        scroller.lastTime = now
                        scroller.stopValue = 0.5f
                    }
                    // Animation ends once a stop time is set and its ramp-down has fully passed,
                    // or when shouldAnimate() returns false; otherwise one frame is computed and
                    // the runnable reposted.
                    if (scroller.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.rampDownDuration || !helper.shouldAnimate()) {
                        helper.animating = false
                    } else {
                        val needsCancel = helper.needsCancel
                        val view = helper.targetView
                        if (needsCancel) {
                            helper.needsCancel = false
                            val eventTime = SystemClock.uptimeMillis()
                            // A single synthetic ACTION_CANCEL is delivered before scrolling, and
                            // needsCancel is cleared so it is sent only once.
                            val event = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0)
                            view.onTouchEvent(event)
                            event.recycle()
                        }
                        if (scroller.lastTime == 0L) {
                            throw RuntimeException("Cannot compute scroll delta before calling start()")
                        }
                        val currentTime = AnimationUtils.currentAnimationTimeMillis()
                        val value = scroller.getValueAt(currentTime)
                        val elapsed = currentTime - scroller.lastTime
                        scroller.lastTime = currentTime
                        // The factor 4v − 4v² peaks at v = 0.5. For example, value 0.5 with 16 ms
                        // elapsed and velocityY 2 gives 16 × 1.0 × 2 = 32 pixels, and value 0.25
                        // gives 0.75 of that, or 24; toInt truncates toward zero.
                        val delta = (elapsed * (value * 4.0f + -4.0f * value * value) * scroller.velocityY).toInt()
                        helper.listView.scrollListBy(delta)
                        // Posting on the view's animation callback schedules the next frame, so
                        // the loop stops only when animating becomes false.
                        view.postOnAnimation(this)
                    }
                }
            }

            1 -> {
                (target as DragHelper).setDragState(0)
            }

            2 -> {
                val runner = target as TaskRunner
                while (true) {
                    // awaitTaskToRun is called under runner's monitor, and a null result ends the
                    // loop and this job.
                    val task = synchronized(runner) {
                        runner.awaitTaskToRun()
                    } ?: return
                    val queue = task.queue!!
                    val loggable = TaskRunner.logger.isLoggable(Level.FINE)
                    // startNanos is -1 when FINE logging is off; it is read only under the same
                    // loggable check.
                    val startNanos = if (loggable) {
                        val now = System.nanoTime()
                        jakarta.xml.bind.a_2.E(task, queue, "starting")
                        now
                    } else {
                        -1L
                    }
                    try {
                        TaskRunner.runTask(runner, task)
                    } catch (error: Throwable) {
                        try {
                            // Keep the runner thread alive by handing the loop to a new worker.
                            (runner.backend.executor as ThreadPoolExecutor).execute(this)
                            // The error still leaves run() after the replacement worker is queued,
                            // and the finally writes the failure log with elapsed time first.
                            throw error
                        } finally {
                            if (loggable) {
                                jakarta.xml.bind.a_2.E(task, queue,
                                    "failed a run in " + jakarta.xml.bind.a_2.N(System.nanoTime() - startNanos))
                            }
                        }
                    }
                    if (loggable) {
                        jakarta.xml.bind.a_2.E(task, queue,
                            "finished run in " + jakarta.xml.bind.a_2.N(System.nanoTime() - startNanos))
                    }
                }
            }

            3 -> {
                // jumpDrawablesToCurrentState after the click makes the view show its final
                // drawable state without a transition.
                val view: View = (target as TextInputLayout).f.w
                view.performClick()
                view.jumpDrawablesToCurrentState()
            }

            4 -> {
                // Back presses that race with state saving or a detached host are ignored.
                try {
                    ComponentActivity.`access$001`(target as ComponentActivity)
                } catch (error: IllegalStateException) {
                    // Only the exact message text is matched, and TextUtils.equals also accepts a
                    // null message, which then fails to match and is rethrown.
                    if (!TextUtils.equals(error.message, "Can not perform this action after onSaveInstanceState")) {
                        throw error
                    }
                } catch (error: NullPointerException) {
                    if (!TextUtils.equals(error.message,
                            "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        throw error
                    }
                }
            }

            5 -> {
                dispatchPendingValue()
            }

            6 -> {
                refreshInvalidation()
            }

            7 -> {
                val viewPager = target as ViewPager
                // Scroll state goes back to 0 before populate() rebuilds the pages.
                viewPager.setScrollState(0)
                viewPager.populate()
            }

            8 -> {
                try {
                    (target as Closeable).close()
                } catch (error: IOException) {
                    // IOException and RuntimeException from close() are logged at WARNING and
                    // swallowed; an Error still propagates.
                    w.a.log(Level.WARNING, "thrown by close()", error)
                } catch (error: RuntimeException) {
                    w.a.log(Level.WARNING, "thrown by close()", error)
                }
            }

            9 -> {
                val activity = target as PluginEditorActivity
                activity.showMessage(activity, 2131951868)
            }

            10 -> {
                (target as Action).invoke()
            }

            11 -> {
                (target as ClearCacheService).stopForeground(true)
            }

            12 -> {
                (target as UpdateService).stopForeground(true)
            }

            13 -> {
                (target as RelativeLayout).visibility = View.GONE
            }

            14 -> {
                val actionBar = target as ActionBarController
                val callback = actionBar.callback
                val menu = actionBar.getMenu()
                // Only a MenuImpl can pause change dispatch, so other menu types are rebuilt
                // without pausing.
                val menuImpl = menu as? MenuImpl
                menuImpl?.stopDispatchingChanges()
                try {
                    menu.clear()
                    // If either callback returns false, the menu is cleared again and stays empty;
                    // the finally resumes dispatch even when a callback throws.
                    if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                        menu.clear()
                    }
                } finally {
                    menuImpl?.startDispatchingChanges()
                }
            }

            15 -> {
                (target as ClientConnection).handleConnection()
            }

            16 -> {
                val client = ((target as com.google.common.reflect.g_2).d as ClientConnection).client
                client.d(client.javaClass.name + " disconnecting because it was signed out.")
            }

            17 -> {
                throw NullPointerException()
            }

            18 -> {
                val drawable = target as StatefulDrawable
                drawable.applyState(true)
                drawable.invalidateSelf()
            }

            19 -> {
                val view = target as PressableView
                // pendingStateUpdate is cleared before the drawable state is recomputed.
                view.pendingStateUpdate = null
                view.drawableStateChanged()
            }

            20 -> {
                val textView = target as SearchView.SearchAutoComplete
                // v gates the keyboard request and is cleared after it, so one request is made
                // each time v is set.
                if (textView.v) {
                    (textView.context.getSystemService("input_method") as InputMethodManager).showSoftInput(textView, 0)
                    textView.v = false
                }
            }

            21 -> {
                (target as Toolbar).v()
            }

            22 -> {
                notifyCallback()
            }

            else -> {
                val tracker = target as SettleTracker
                // posted is reset first, so this tracker can be posted again from within
                // settleToState.
                tracker.posted = false
                val behavior = tracker.behavior as BottomSheetBehavior<*>
                val dragHelper = behavior.M
                // While the drag helper still reports settling, settleToState runs again with the
                // same target state; otherwise, when L is 2, behavior.D receives the target state.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    tracker.settleToState(tracker.targetState)
                } else if (behavior.L == 2) {
                    behavior.D(tracker.targetState)
                }
            }
        }
    }
}
