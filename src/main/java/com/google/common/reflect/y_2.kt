/*
 * A single class serves many unrelated roles, and the integer c chosen by each constructor decides
 * which one applies. Each constructor fills the untyped fields d, f and g with the objects its
 * role needs, and the other methods cast them back. Only the methods that belong to the active
 * role can be called without a ClassCastException. The roles are: a type variable with its own
 * equality; a deep-link request description; a multipart form builder; a styled-attribute reader;
 * a comment-event collector; a lifecycle event dispatcher; an animation state list; and several
 * builders or factories. equals, hashCode, toString and clone branch on c, and any role without
 * its own branch falls back to Object's behaviour.
 */
package com.google.common.reflect

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Choreographer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.X_2
import animation.StateAnimationListener
import bitmap.BitmapStore
import bitmap.ReferenceTracker
import bytes.Utf8Bytes
import colors.ColorResolver
import com.fasterxml.jackson.databind.JavaType
import com.google.android.datatransport.Priority
import com.google.android.gms.internal.measurement.c_2
import com.google.android.gms.measurement.internal.V_2
import com.google.android.gms.measurement.internal.d0_2
import com.google.android.gms.measurement.internal.z1_2
import com.google.common.collect.ImmutableList
import com.google.firebase.encoders.EncodingException
import comments.CommentRecord
import compat.DrawableManager
import compat.FontLoadCallback
import drawables.DrawableResolver
import encoders.TypedValueEncoder
import encoders.ValueEncoder
import encoding.ProtoWriterContext
import events.ConfigSource
import app.util2.ViewConfigHelper
import fallback.FallbackEncoder
import fonts.FontResources
import frames.FrameCallbackBridge
import holder.ContextHolder
import inject.Provider
import metrics.MetricsReport
import okio.ByteString
import org.yaml.snakeyaml.comments.CommentType
import org.yaml.snakeyaml.events.Event
import scheduling.SchedulerSettings
import scheduling.UploadScheduler
import settings.ConfigFactory
import source.InstanceSource
import store.EventRecordStore
import transport.TransportDestination
import util.ListUtils
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.lang.reflect.GenericDeclaration
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.util.LinkedList
import java.util.UUID
import java.util.concurrent.ArrayBlockingQueue

/**
 * Multi-role holder; [c] selects the role and decides how [d], [f] and [g] are used.
 */
class y_2 : Provider, V_2 {

    /**
     * Role selector set by every constructor, for example 0 for a type variable, 5 for a deep-link
     * request, 11 for a comment collector, 12 for an attribute reader and 13 for a multipart
     * builder.
     */
    @JvmField
    var c: Int = 0

    @JvmField
    var d: Any? = null

    @JvmField
    var f: Any? = null

    @JvmField
    var g: Any? = null

    /**
     * Sets only the role, leaving d, f and g null, so the caller must fill them in; clone uses
     * this constructor for role 8 and then assigns all three fields.
     */
    constructor(i: Int, flag: Boolean) {
        c = i
    }

    /**
     * Treats g as a multimap and keeps single values unwrapped. For example, a("x",1) stores 1,
     * a("x",2) replaces it with the list [1,2], and a("x",3) appends to give [1,2,3]. A key whose
     * stored value is null gets overwritten rather than listed.
     */
    fun a(s: String?, integer: Int?) {
        val g = this.g as HashMap<Any?, Any?>
        val o = g[s]
        if (o == null) {
            g[s] = integer
        } else if (o is List<*>) {
            (o as MutableList<Any?>).add(integer)
        } else {
            val list = LinkedList<Any?>()
            list.add(o)
            list.add(integer)
            g[s] = list
        }
    }

    /**
     * Builds one form-data part named s and adds it to the part list in g, which f() later turns
     * into the body.
     */
    fun b(s: String, value: String) {
        val body = okhttp3.o_2.e(value, null)
        val builder = StringBuilder("form-data; name=\"")
        val defaultType = okhttp3.w.e
        val length = s.length
        for (i in 0 until length) {
            val charAt = s[i]
            // Escape line breaks and quotes inside the quoted name
            if (charAt != '\n') {
                if (charAt != '\r') {
                    if (charAt != '"') {
                        builder.append(charAt)
                    } else {
                        builder.append("%22")
                    }
                } else {
                    builder.append("%0D")
                }
            } else {
                builder.append("%0A")
            }
        }
        val s1 = builder.append('"').toString()
        val list = ArrayList<String>(20)
        okhttp3.o_2.a("Content-Disposition")
        list.add("Content-Disposition")
        list.add(s1.trim())
        val ss = list.toTypedArray()
        val headers = okhttp3.q_2(ss)
        // A part's headers may not carry Content-Type or Content-Length, so either one causes the
        // part to be rejected.
        if (headers.b("Content-Type") != null) {
            throw IllegalArgumentException("Unexpected header: Content-Type")
        }
        if (headers.b("Content-Length") != null) {
            throw IllegalArgumentException("Unexpected header: Content-Length")
        }
        val part = okhttp3.v_2(headers, body)
        (g as ArrayList<Any?>).add(part)
    }

    /**
     * Records the state set and its animator as a pair in the list d, and registers the shared
     * listener g on the animator so that it receives the animator's events.
     */
    fun c(stateSet: IntArray, animator: ValueAnimator) {
        val tuple = com.google.android.gms.measurement.internal.z_2(stateSet, animator)
        animator.addListener(g as StateAnimationListener)
        (d as ArrayList<Any?>).add(tuple)
    }

    /**
     * Only role 8 can be cloned. It deep-copies d, then sets f to a clone of that copy rather than
     * a clone of this.f, and clones every element of g into a new list.
     */
    @Throws(CloneNotSupportedException::class)
    fun clone(): Any {
        when (c) {
            8 -> {
                val copy = (d as c_2).clone() as c_2
                val result = y_2(8, false)
                result.d = copy
                result.f = copy.clone() as c_2
                result.g = ArrayList<Any?>()
                for (item in g as ArrayList<c_2>) {
                    (result.g as ArrayList<Any?>).add(item.clone() as c_2)
                }
                return result
            }
            // Not Cloneable, so every other role refuses to be cloned
            else -> throw CloneNotSupportedException()
        }
    }

    /**
     * Passes the stored name f and the object d to g's x, together with the status code, error and
     * body from this call.
     */
    override fun d(s: String?, i: Int, error: IOException?, body: ByteArray?, map: Map<*, *>?) {
        val d = this.d as d0_2
        (g as z1_2).x(f as String, i, error, body, d)
    }

    /**
     * Collects the name of each missing property before failing. With both missing, the message is
     * "Missing required properties: backendName priority". The extra bytes in d may be null.
     */
    fun e(): TransportDestination {
        var s: String
        if ((f as String?) == null) {
            s = " backendName"
        } else {
            s = ""
        }
        if ((g as Priority?) == null) {
            s = s + " priority"
        }
        if (s.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:" + s)
        }
        return TransportDestination(f as String, d as ByteArray?, g as Priority)
    }

    /**
     * For role 0, when w.a is set the other object must be a proxy whose handler is a z_2; the y_2
     * held in that handler's field a is then compared by name, declaration and bounds. Otherwise
     * the other object can be any TypeVariable, and only its name and declaration are compared.
     */
    override fun equals(o: Any?): Boolean {
        when (c) {
            0 -> {
                val a = w.a
                var z = true
                val d = this.d as GenericDeclaration
                val f = this.f as String
                var z1 = false
                if (a) {
                    if (o == null || !Proxy.isProxyClass(o.javaClass)
                            || Proxy.getInvocationHandler(o) !is z_2) {
                        return z1
                    }
                    val other = (Proxy.getInvocationHandler(o) as z_2).a
                    if (f != (other.f as String) || d != (other.d as GenericDeclaration)
                            || (g as ImmutableList<*>) != (other.g as ImmutableList<*>)) {
                        z = false
                    }
                } else {
                    if (o !is TypeVariable<*>) {
                        return z1
                    }
                    val variable = o
                    if (f != variable.name || d != variable.genericDeclaration) {
                        z = false
                    }
                }
                z1 = z
                return z1
            }
            else -> return super.equals(o)
        }
    }

    /**
     * Needs at least one part from b. It combines the boundary bytes in d and the type in f with
     * the part list.
     */
    fun f(): okhttp3.w {
        val g = this.g as ArrayList<Any?>
        if (g.isEmpty()) {
            throw IllegalStateException("Multipart body must have at least one part.")
        }
        return okhttp3.w(d as ByteString, f as okhttp3.u_2, ListUtils.immutableCopy(g))
    }

    /**
     * Moves comment events whose type is listed in g into d as CommentRecords, and returns the
     * first event that does not match. If the given event matches, it keeps draining the queue
     * head while the head matches. It returns null when the queue is empty (peek gives null, which
     * n rejects) or when the head does not match, leaving that head in the queue.
     */
    fun g(event: ConfigSource?): ConfigSource? {
        if (event != null) {
            if (!n(event)) {
                return event
            }
            (d as ArrayList<Any?>).add(CommentRecord(event as ViewConfigHelper))
        }
        while (true) {
            val f = this.f as ArrayBlockingQueue<ConfigSource?>
            if (!n(f.peek())) {
                return null
            }
            (d as ArrayList<Any?>).add(CommentRecord(f.poll() as ViewConfigHelper))
        }
    }

    /**
     * Builds a new UploadScheduler on each call, reading the context from the holder and asking
     * both sources for fresh values.
     */
    override fun get(): Any {
        val context = (this.d as ContextHolder).instance as Context
        val eventStore = (f as InstanceSource).get() as EventRecordStore
        val settings = (g as ConfigFactory).get() as SchedulerSettings
        return UploadScheduler(context, eventStore, settings)
    }

    /**
     * Returns the next event that is not a collected comment: either g's own result, or the queue
     * head that g stopped at without removing.
     */
    fun h(event: ConfigSource?): ConfigSource? {
        val next = g(event)
        return if (next == null) (f as ArrayBlockingQueue<ConfigSource?>).poll() else next
    }

    /**
     * Uses only the declaration and the name, leaving out the bounds, so equal type variables hash
     * equally in both branches of equals.
     */
    override fun hashCode(): Int {
        when (c) {
            0 -> return (d as GenericDeclaration).hashCode() xor (f as String).hashCode()
            else -> return super.hashCode()
        }
    }

    /**
     * d holds the object encoders, f the value encoders and g the fallback. The report is written
     * into stream by whatever encoder d registers for MetricsReport, and EncodingException is
     * thrown if there is none.
     */
    @Throws(IOException::class)
    fun i(report: MetricsReport, stream: ByteArrayOutputStream) {
        val defaults = ProtoWriterContext.DEFAULTS
        val valueEncoders = this.f as HashMap<Any?, Any?>
        val objectEncoders = this.d as HashMap<Any?, Any?>
        val fallback = this.g as FallbackEncoder
        val context = ProtoWriterContext(stream, objectEncoders, valueEncoders, fallback)
        val encoder: ValueEncoder? = objectEncoders[MetricsReport::class.java] as TypedValueEncoder?
        if (encoder == null) {
            val s = "No encoder for " + MetricsReport::class.java.toString()
            throw EncodingException(s)
        }
        encoder.encode(report, context)
    }

    /**
     * Prefers resolving a real resource id through ColorResolver. If there is no id, or the
     * resolver returns null, it falls back to the TypedArray's own value.
     */
    fun j(i: Int): ColorStateList? {
        val array = this.f as TypedArray
        if (array.hasValue(i)) {
            val resourceId = array.getResourceId(i, 0)
            if (resourceId != 0) {
                val list = ColorResolver.getColorStateList(d as Context, resourceId)
                if (list != null) {
                    return list
                }
            }
        }
        return array.getColorStateList(i)
    }

    /**
     * When a nonzero resource id exists, the resolver's result is returned even if it is null;
     * only attributes without an id fall back to the TypedArray.
     */
    fun k(i: Int): Drawable? {
        val array = this.f as TypedArray
        if (array.hasValue(i)) {
            val resourceId = array.getResourceId(i, 0)
            if (resourceId != 0) {
                return DrawableResolver.getDrawable(d as Context, resourceId)
            }
        }
        return array.getDrawable(i)
    }

    /**
     * Resolves the drawable through the shared DrawableManager while holding its lock, and returns
     * null when the attribute is missing or does not reference a resource.
     */
    fun l(i: Int): Drawable? {
        if ((f as TypedArray).hasValue(i)) {
            val resourceId = (f as TypedArray).getResourceId(i, 0)
            if (resourceId != 0) {
                val manager = DrawableManager.getInstance()
                val context = this.d as Context
                val drawable = synchronized(manager) {
                    manager.resourceManager.getDrawable(context, resourceId, true)
                }
                return drawable
            }
        }
        return null
    }

    /**
     * g lazily caches one TypedValue that is reused across calls. The result is null when the
     * attribute has no resource id or the context is restricted.
     */
    fun m(i: Int, style: Int, callback: FontLoadCallback?): Typeface? {
        val resourceId = (f as TypedArray).getResourceId(i, 0)
        val typeface: Typeface? = null
        if (resourceId == 0) {
            return null
        }
        if ((this.g as TypedValue?) == null) {
            this.g = TypedValue()
        }
        val value = this.g as TypedValue
        val tempValue = FontResources.tempTypedValue
        val context = this.d as Context
        return if (!context.isRestricted) {
            FontResources.loadFont(context, resourceId, value, style, callback, true, false)
        } else {
            typeface
        }
    }

    /**
     * Returns true only for a non-null comment event whose comment type appears in the array g.
     */
    fun n(event: ConfigSource?): Boolean {
        if (event != null && event.isEvent(Event.ID.Comment)) {
            val comment = event as ViewConfigHelper
            for (type in g as Array<CommentType>) {
                if (comment.commentType == type) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Runs the dispatch stored by the previous call right away, then stores the new one in g and
     * posts it to the front of the handler queue, so events are handled in the order they arrive.
     */
    fun p(event: Lifecycle.Event) {
        val pending = this.g as X_2?
        if (pending != null) {
            pending.run()
        }
        val dispatch = X_2(d as androidx.lifecycle.y_2, event)
        this.g = dispatch
        (f as Handler).postAtFrontOfQueue(dispatch)
    }

    /**
     * Releases the TypedArray; after this, j, k, l and m must not be called on this instance.
     */
    fun q() {
        (f as TypedArray).recycle()
    }

    /**
     * Rejects null here, so e only has to report a name that was never set.
     */
    fun r(f: String?) {
        if (f == null) {
            throw NullPointerException("Null backendName")
        }
        this.f = f
    }

    /**
     * Accepts a type only when its b equals "multipart", and the message shows the rejected type.
     */
    fun s(type: okhttp3.u_2) {
        if (type.b != "multipart") {
            val s = "multipart != $type"
            throw IllegalArgumentException(s)
        }
        f = type
    }

    /**
     * For role 5, only non-null parts are shown. For example, an action of A with a type of
     * text/plain gives "NavDeepLinkRequest{ action=A mimetype=text/plain }".
     */
    override fun toString(): String {
        when (c) {
            0 -> return this.f as String
            5 -> {
                val builder = StringBuilder("NavDeepLinkRequest{")
                val d = this.d as Uri?
                if (d != null) {
                    builder.append(" uri=")
                    builder.append(d.toString())
                }
                val f = this.f as String?
                if (f != null) {
                    builder.append(" action=")
                    builder.append(f)
                }
                val g = this.g as String?
                if (g != null) {
                    builder.append(" mimetype=")
                    builder.append(g)
                }
                val s = builder.append(" }").toString()
                return s
            }
            else -> return super.toString()
        }
    }

    /**
     * General constructor: the caller picks the role and the contents of d, f and g directly.
     */
    constructor(d: Any?, c: Int, f: Any?, g: Any?) {
        this.c = c
        this.d = d
        this.f = f
        this.g = g
    }

    /**
     * Role 9, which is used by d to forward results to g.
     */
    constructor(g: z1_2, f: String, d: d0_2) {
        c = 9
        this.f = f
        this.d = d
        this.g = g
    }

    constructor(d: coil.memory.s_2, f: coil.memory.v_2, g: ReferenceTracker, store: BitmapStore) {
        c = 6
        this.d = d
        this.f = f
        this.g = g
    }

    /**
     * Role 4, used by p. The no-argument Handler binds to the calling thread's Looper, so this
     * must be constructed on a thread that has a Looper.
     */
    constructor(owner: androidx.lifecycle.z_2) {
        c = 4
        d = androidx.lifecycle.y_2(owner)
        f = Handler()
    }

    /**
     * Role 13 creates a multipart builder that uses a random UUID, encoded as bytes, as the
     * boundary, the default type in f and an empty part list in g. Any other value creates the
     * animation state list used by c.
     */
    constructor(i: Int) {
        this.c = i
        when (i) {
            13 -> {
                val s = UUID.randomUUID().toString()
                d = Utf8Bytes.encode(s)
                f = okhttp3.w.e
                g = ArrayList<Any?>()
            }
            else -> {
                d = ArrayList<Any?>()
                f = null
                g = StateAnimationListener(this, 6)
            }
        }
    }

    /**
     * Role 5, which copies the intent's data, action and type for toString.
     */
    constructor(intent: Intent) {
        c = 5
        val data = intent.data
        val action = intent.action
        val type = intent.type
        d = data
        f = action
        g = type
    }

    /**
     * Role 12, the attribute reader used by j, k, l and m. The TypedArray must later be released
     * through q.
     */
    constructor(d: Context, f: TypedArray) {
        c = 12
        this.d = d
        this.f = f
    }

    /**
     * Role 11, whose collected comments accumulate in the new list d.
     */
    constructor(f: ArrayBlockingQueue<*>, g: Array<CommentType>) {
        c = 11
        this.f = f
        this.g = g
        d = ArrayList<Any?>()
    }

    /**
     * Role 1. Choreographer.getInstance is per thread and requires the calling thread to have a
     * Looper.
     */
    constructor(d: ContextHolder) {
        c = 1
        c = 1
        this.d = d
        f = Choreographer.getInstance()
        g = FrameCallbackBridge(this)
    }

    /**
     * Role 7, which starts with an empty list in f and an empty map in g around the given
     * JavaType.
     */
    constructor(d: JavaType) {
        c = 7
        f = ArrayList<Any?>()
        g = HashMap<Any?, Any?>()
        this.d = d
    }

    /**
     * Role 0: the bounds are passed to A_2.b before being stored as an ImmutableList, while equals
     * and hashCode use the declaration d and the name f.
     */
    constructor(d: GenericDeclaration, f: String, types: Array<Type>) {
        this.c = 0
        A_2.b(types, "bound for type variable")
        this.d = d
        this.f = f
        g = ImmutableList.copyOf(types)
    }

    companion object {
        @JvmStatic
        fun o(context: Context, set: AttributeSet?, attrs: IntArray, i: Int): y_2 {
            return y_2(context, context.obtainStyledAttributes(set, attrs, i, 0))
        }
    }
}
