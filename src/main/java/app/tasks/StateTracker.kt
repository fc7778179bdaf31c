/*
 * Base tracker built in one of two shapes that reuse the same five fields. The no-argument form is
 * a tree node kept in its parent's doubly linked child list by append and detach. The context form
 * keeps an executor argument, application context, lock, listeners and current state, and setState
 * notifies listeners on change.
 */
package app.tasks

import android.content.Context
import androidx.work.impl.model.i_2
import app.util.DispatchRunnable
import k0.a_2
import k0.b_2

public abstract class StateTracker {
    // region | 属性 Properties

    // 0：节点树；1：状态跟踪器
    @JvmField
    val variant: Int

    // 父跟踪器；状态跟踪器中为任务执行器
    @JvmField
    var owner: Any? = null

    // 第一个子跟踪器；状态跟踪器中为应用上下文
    @JvmField
    var first: Any? = null

    // 最后一个子跟踪器；状态跟踪器中为锁
    @JvmField
    var last: Any? = null

    // 前一个兄弟跟踪器；状态跟踪器中为监听器集合
    @JvmField
    var previous: Any? = null

    // 后一个兄弟跟踪器；状态跟踪器中为当前状态
    @JvmField
    var next: Any? = null

    // endregion

    // region | 访问器 Accessors

    // 获取父跟踪器
    open val parent: StateTracker?
        get() = owner as StateTracker?

    // endregion

    // region | 生命方法 Lifecycles

    // 初始化
    constructor() {
        this.variant = 0
    }

    // 初始化
    constructor(context: Context, taskExecutor: a_2) {
        this.variant = 1
        this.owner = taskExecutor
        this.first = context.applicationContext
        // A fresh object that serves only as the monitor setState locks on.
        this.last = Any()
        this.previous = LinkedHashSet<Any?>()
    }

    // endregion

    // region | 工作方法 Works

    // 添加子跟踪器
    open fun append(tracker: StateTracker) {
        // Unlinking first means a tracker already in some list is moved, not linked twice; it then
        // goes to the tail, so children keep insertion order.
        tracker.detach()
        tracker.setParent(this)
        val tail = last as StateTracker?
        if (tail != null) {
            tail.next = tracker
            tracker.previous = tail
            this.last = tracker
        } else {
            first = tracker
            this.last = tracker
        }
    }

    // 设置父跟踪器
    open fun setParent(parent: StateTracker?) {
        this.owner = parent
    }

    // 分离跟踪器
    open fun detach() {
        // Bridges the neighbours, or moves the parent's first or last pointer at an end; for
        // children A, B, C, detaching B sets A.next to C and C.previous to A.
        val prev = previous as StateTracker?
        if (prev != null) {
            prev.next = next
        } else {
            (owner as StateTracker?)?.first = next
        }
        val following = next as StateTracker?
        if (following != null) {
            following.previous = prev
        } else {
            (owner as StateTracker?)?.last = prev
        }
        this.owner = null
        this.next = null
        this.previous = null
    }

    // endregion

    // region | 抽象方法 Abstract methods

    abstract fun applySpec(workSpec: i_2)

    abstract fun startTracking()

    abstract fun stopTracking()

    // endregion

    // region | 覆写方法 Overrides

    public override fun toString(): String {
        return when (variant) {
            // Tree nodes print as the simple class name with getDescription in braces; state
            // trackers use the default form.
            0 -> this.javaClass.simpleName + "{${getDescription()}}"
            else -> super.toString()
        }
    }

    // 获取描述
    public open fun getDescription(): String {
        return ""
    }

    // endregion

    // region | 状态方法 States

    // 读取值
    abstract val value: Any?

    // 设置状态，状态改变时通知监听器
    public open fun setState(state: Any?) {
        // The lock serializes compare and replace, so concurrent calls with the same new state
        // notify once.
        synchronized(last!!) {
            val current = next
            // A null current state always counts as a change, even when the new state is null too.
            if (current == null || !current.equals(state)) {
                this.next = state
                // 复制监听器集合
                val listeners = (previous as LinkedHashSet<*>).toList()
                (owner as b_2).d.execute(DispatchRunnable(listeners, 13, this))
            }
        }
    }

    // endregion
}
