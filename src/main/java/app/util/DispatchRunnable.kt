/*
 * Packs a deferred action into an integer tag plus two untyped references, so that one Runnable
 * class can serve many callers. The fields are fixed at construction. run() switches on the tag,
 * casts target and payload to the types that branch expects, and does the work on the calling
 * thread. A tag paired with objects of the wrong types fails with ClassCastException when run.
 */
package app.util

import transport.OpenFileTask
import transport.TransportDestination

import constraints.ConstraintUpdate

import android.app.job.JobParameters
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Process
import android.os.StrictMode
import android.util.Log

import androidx.fragment.app.strictmode.Violation
import androidx.room.A_2
import androidx.work.impl.model.e

import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.measurement.internal.d0_2
import com.google.firebase.crashlytics.internal.common.m_2

import cyou.joiplay.joiplay.notification.UpdateNotification
import cyou.joiplay.joiplay.services.UpdateService
import cyou.joiplay.joiplay.services.UpdateWorker

import components.OnceProvider
import components.ProviderSet

import fonts.FontLoadCallback
import providers.ProviderHandler
import providers.ValueProvider
import reporting.EventSender

import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch

import imaging.BitmapDispatcher

import notifications.NotificationPoster

// Runs one of several small tasks, chosen by tag, on the objects it was given.
class DispatchRunnable:Runnable{
    /**
     * Selects the branch in run(). Any value without its own branch, including a negative one,
     * falls through to the font callback case.
     */
    val tag:Int
    /**
     * The roles of payload and target change from branch to branch. For example, tag 3 runs the
     * target, while tag 9 runs the payload.
     */
    val payload:Any?
    val target:Any?
    constructor(payload: m_2, target: String){
        this.tag=6
        this.payload=payload
        this.target=target
    }
    override fun run() {
        when(tag){
            7->{
                val service = target as UpdateService
                // Each update gets its own builder and poster. Posting is skipped when the builder
                // has no notification after show().
                for (update in payload as ArrayList<UpdateService.Update>) {
                    val builder=UpdateNotification(service,update)
                    builder.show()
                    val poster = NotificationPoster(service)
                    builder.notification?.let {
                        poster
                            .post(
                                builder.updateId,
                                it
                            )
                    }
                }
            }
            8->{
                // Works like tag 7, except that the context comes from the worker and not from a
                // service.
                val worker = target as UpdateWorker
                for (update in payload as ArrayList<UpdateService.Update>) {
                    val context = worker.context
                    val builder=UpdateNotification(context,update)
                    builder.show()
                    val poster = NotificationPoster(context)
                    builder.notification?.let { poster.post(builder.updateId, it) }
                }
            }
            // Passing false to jobFinished tells the scheduler not to reschedule the job.
            1->{
                (target as JobInfoSchedulerService).jobFinished(payload as JobParameters?, false)
            }
            13->{
                for (constraintController in target as List<androidx.work.impl.constraints.controllers.a_2>) {
                    constraintController.a((payload as ConstraintUpdate).specs)
                }
            }
            10->{
                ((target as d0_2).c as e).k(payload as androidx.work.impl.k_2, 3)
            }
            4->{
                // The thread priority and, when present, the StrictMode policy are applied to the
                // current thread before the payload runs, and they are not restored afterwards.
                val it = target as com.google.firebase.concurrent.a_2
                Process.setThreadPriority(it.c)
                val policy = it.d
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy)
                }
                (payload as Runnable).run()
            }
            5->{
                val callable = target as Callable<*>
                val invoker = (payload as com.google.common.reflect.g_2)
                val promise = invoker.d as com.google.firebase.concurrent.g_2
                // The callable's value goes to j and any Exception goes to k. Errors are not
                // caught and propagate out of run().
                try {
                    val result = callable.call()
                    promise.j(result)
                } catch (e: Exception) {
                    promise.k(e)
                }
            }
            11->{
                target as OnceProvider
                val value=payload as ValueProvider
                // A second provide throws before the lock is taken. The handler is read and
                // cleared under the lock and then notified outside it with the new value.
                val handler:ProviderHandler?
                if (target.provider != OnceProvider.EMPTY) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                synchronized(target){
                    handler=target.handler
                    target.handler=null
                    target.provider=value
                }
                handler!!.onProvided(value)
            }
            14->{
                target as BitmapDispatcher
                target.listener.onBitmap((payload as Bitmap))
            }
            9->{
                val it=payload as Runnable
                val it2=target as A_2
                // d() on the target runs in finally, so it still happens when the runnable throws.
                try {
                    it.run()
                } finally {
                    it2.d()
                }
            }
            12->{
                target as ProviderSet
                val item = payload as ValueProvider
                synchronized(target) {
                    // While values is null, the item is queued in providers. Once values exists,
                    // the item is resolved at once through get() and the result is appended.
                    val result = target.values
                    if (result == null) {
                        target.providers.add(item)
                    } else {
                        result.add(item.get())
                    }
                }
            }
            3->{
                val command = target as Runnable
                val executor = payload as A_2
                // Mirrors tag 9 with the roles swapped: the command is the target, and d() is
                // called on the payload afterwards.
                try {
                    command.run()
                }finally {
                    executor.d()
                }
            }
            0->{
                val violation = payload as Violation
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + (target as String), violation)
                // The violation is logged with the target string and then rethrown, so the calling
                // thread fails.
                throw violation
            }
            6->{
                (payload as m_2)
                    .c(
                        (target as String),
                        false
                    )
            }
            2->{
                val queue = target as androidx.lifecycle.g_2
                val runnable = payload as Runnable
                // offer returns false when the queue refuses the runnable, and that case throws.
                // a() is reached only after a successful enqueue.
                if (!queue.d.offer(runnable)) {
                    throw IllegalStateException("cannot enqueue any more runnables")
                }
                queue.a()
            }
            15->{
                val sender = target as EventSender
                try {
                    val task = sender.adapterTask
                    val priority = Priority.HIGHEST
                    // The task's destination is rebuilt with HIGHEST priority and passed to the
                    // current uploader together with 1.
                    val destination = (task.destination as TransportDestination).withPriority(priority)
                    OpenFileTask.current().uploader.upload(destination, 1)
                } catch (e: Exception) {
                    // Failures are ignored; the latch is released either way.
                }
                (payload as CountDownLatch).countDown()
            }
            else->{
                (target as FontLoadCallback).onFontRetrieved(payload as Typeface)
            }
        }
    }
    constructor(target:Any?,tag:Int,payload:Any?){
        this.tag=tag
        this.target=target
        this.payload=payload
    }
}
