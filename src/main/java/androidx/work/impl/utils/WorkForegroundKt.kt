/*
 * Runs workForegroundBlock on the main-thread executor, but only when the spec's q flag is set and
 * the device runs below Android 12 (API 31). In every other case it returns at once.
 */
@file:JvmName("WorkForegroundKt")

package androidx.work.impl.utils

import android.content.Context
import android.os.Build
import androidx.work.Logger
import androidx.work.h_2
import androidx.work.impl.model.p_2
import androidx.work.q_2
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import taskexecutor.SerialTaskExecutor
import taskexecutor.TaskExecutor

internal suspend fun workForeground(
    context: Context,
    workSpec: p_2,
    worker: q_2,
    foregroundUpdater: h_2,
    taskExecutor: TaskExecutor
) {
    if (workSpec.q && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        // The cast assumes the executor is a SerialTaskExecutor; any other TaskExecutor throws
        // ClassCastException here.
        val executor = (taskExecutor as SerialTaskExecutor).mainThreadExecutor
        // withContext suspends the caller until the block has finished on the main thread.
        withContext(executor.asCoroutineDispatcher()) {
            workForegroundBlock(worker, workSpec, foregroundUpdater, context)
        }
    }
}

private val TAG = Logger.tagWithPrefix("WorkForegroundRunnable")
