/*
 * Builds coroutine dispatchers from executors held in a component container, choosing the
 * executor's qualifier by kind: 0 Background, 1 Lightweight, 2 Blocking, and any other value
 * UiThread.
 */
package app.executor

import components.ComponentFactory
import components.Qualified
import concurrent.Background
import concurrent.Blocking
import concurrent.Lightweight
import concurrent.UiThread
import container.ComponentContainer
import java.util.concurrent.Executor
import kotlinx.coroutines.asCoroutineDispatcher

class ExecutorProvider(@JvmField val kind: Int) : ComponentFactory {

    /**
     * Each branch makes a Qualified key from the marker class plus Executor, fetches it from
     * lazyObjects and wraps it with asCoroutineDispatcher; a component that is not an Executor
     * throws ClassCastException.
     */
    override fun create(lazyObjects: ComponentContainer): Any {
        return when (kind) {
            0 -> {
                val registry = Background::class.java
                val dependency = Qualified(registry, Executor::class.java)
                val component = lazyObjects.get(dependency)
                (component as Executor).asCoroutineDispatcher()
            }
            1 -> {
                val registry = Lightweight::class.java
                val dependency = Qualified(registry, Executor::class.java)
                val component = lazyObjects.get(dependency)
                (component as Executor).asCoroutineDispatcher()
            }
            2 -> {
                val registry = Blocking::class.java
                val dependency = Qualified(registry, Executor::class.java)
                val component = lazyObjects.get(dependency)
                (component as Executor).asCoroutineDispatcher()
            }
            else -> {
                val registry = UiThread::class.java
                val dependency = Qualified(registry, Executor::class.java)
                val component = lazyObjects.get(dependency)
                (component as Executor).asCoroutineDispatcher()
            }
        }
    }

    /**
     * One shared instance per kind; uiExecutor's kind 3 reaches the else branch and so resolves
     * the UiThread executor.
     */
    companion object {
        @JvmField
        val backgroundExecutor = ExecutorProvider(0)

        @JvmField
        val lightweightExecutor = ExecutorProvider(1)

        @JvmField
        val blockingExecutor = ExecutorProvider(2)

        @JvmField
        val uiExecutor = ExecutorProvider(3)
    }
}
