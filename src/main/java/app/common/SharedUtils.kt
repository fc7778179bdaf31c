/*
 * Stateless helpers, all reached through the companion object: binding positional arguments to a
 * statement, wrapping byte streams and sockets in buffered or timed adapters, building named-value
 * components, resolving theme attributes into integers or motion interpolators, deciding whether
 * an HTTP response may be cached, and driving a coroutine block to a result or the suspension
 * marker. The helpers keep no shared state, so they can be called in any order.
 * resolveMotionEasing relies on isFunctionExpression to recognise easing strings and on
 * parseControlPoint to check each bezier value. Subclasses supply the two future factories, which
 * none of the companion helpers call.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.common

import components.Component
import components.Dependency
import continuations.ContinuationHelpers
import app.tls.BitmapConverter
import descriptors.ClassBoundDescriptor
import factory.ValueFactory
import functions.BinaryFunction
import graphics.PathDataParser
import http.HttpRequest
import launch.BindableStatement
import platform.NamedValue
import platform.NamedValueFactory
import serialization.WrappingDescriptor
import sockets.SocketTimeout
import streams.BufferedByteSink
import streams.BufferedByteSource
import streams.ByteSink
import streams.ByteSource
import streams.IoTimeout
import streams.SinkAdapter
import streams.SourceAdapter
import theme.MaterialThemeUtils
import android.animation.TimeInterpolator
import android.content.Context
import android.net.Uri
import android.util.TypedValue
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.view.animation.PathInterpolator
import com.google.common.util.concurrent.M_2
import java.io.Closeable
import java.io.InputStream
import java.net.HttpURLConnection.HTTP_BAD_METHOD
import java.net.HttpURLConnection.HTTP_GONE
import java.net.HttpURLConnection.HTTP_MOVED_PERM
import java.net.HttpURLConnection.HTTP_MOVED_TEMP
import java.net.HttpURLConnection.HTTP_MULT_CHOICE
import java.net.HttpURLConnection.HTTP_NOT_AUTHORITATIVE
import java.net.HttpURLConnection.HTTP_NOT_FOUND
import java.net.HttpURLConnection.HTTP_NOT_IMPLEMENTED
import java.net.HttpURLConnection.HTTP_NO_CONTENT
import java.net.HttpURLConnection.HTTP_OK
import java.net.HttpURLConnection.HTTP_REQ_TOO_LONG
import java.net.Socket
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.reflect.c_2
import kotlinx.serialization.descriptors.SerialDescriptor
import okhttp3.C_2
import okhttp3.o_2

/**
 * Shared utility functions.
 */
abstract class SharedUtils {
    abstract fun createFuture(): M_2<*>
    abstract fun createFutureForUri(uri: Uri?): M_2<*>

    companion object {
        // Binds each argument at its 1-based position, so ["a", 5] becomes bindString(1, "a") then
        // bindLong(2, 5L). A null args array binds nothing. Floats are widened to double, smaller
        // integers to long, and Boolean is stored as 1 or 0. Any other type, such as Char, throws
        // before later arguments are bound, but earlier ones stay bound.
        fun bindArguments(program: BindableStatement, args: Array<out Any?>?) {
            val bindIndices = args ?: return

            for (argIndex in bindIndices.indices) {
                when (val bindTarget = bindIndices[argIndex]) {
                    null -> program.bindNull(argIndex + 1)
                    is ByteArray -> program.bindBlob(argIndex + 1, bindTarget)
                    is Float -> program.bindDouble(argIndex + 1, bindTarget.toDouble())
                    is Double -> program.bindDouble(argIndex + 1, bindTarget)
                    is Long -> program.bindLong(argIndex + 1, bindTarget)
                    is Int -> program.bindLong(argIndex + 1, bindTarget.toLong())
                    is Short -> program.bindLong(argIndex + 1, bindTarget.toLong())
                    is Byte -> program.bindLong(argIndex + 1, bindTarget.toLong())
                    is String -> program.bindString(argIndex + 1, bindTarget)
                    is Boolean -> program.bindLong(argIndex + 1, if (bindTarget) 1L else 0L)
                    else -> throw IllegalArgumentException(
                        "Cannot bind ${bindTarget} at index ${argIndex + 1} " +
                                "Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String"
                    )
                }
            }
        }

        fun bufferSource(source: ByteSource): BufferedByteSource = BufferedByteSource(source)

        fun bufferSink(sink: ByteSink): BufferedByteSink = BufferedByteSink(sink)

        // Returns right when the check on left passes, otherwise left when the check on right
        // passes. When neither passes, two different values give NaN and equal values give left.
        // For example, 2.0 and 2.0 give 2.0, while 2.0 and 3.0 give NaN.
        fun preferNonNaN(left: Double, right: Double): Double =
            when {
                com.google.common.primitives.a_2.F(left) -> right
                com.google.common.primitives.a_2.F(right) -> left
                left != right -> Double.NaN
                else -> left
            }

        fun checkNotNull(value: Any?, message: String): Unit {
            if (value == null) {
                throw NullPointerException(message)
            }
        }

        // With no pending throwable, an exception from close() propagates to the caller. With one,
        // a close failure is attached to it as suppressed and is not rethrown, so the original
        // error stays the one the caller sees.
        fun closeSuppressed(closeable: Closeable?, throwable: Throwable?) {
            if (closeable == null) return
            if (throwable == null) {
                closeable.close()
            } else {
                try {
                    closeable.close()
                } catch (t: Throwable) {
                    throwable.addSuppressed(t)
                }
            }
        }

        // Builds a component of kind 1 whose factory always yields the same NamedValue pairing
        // identifier with value. No dependencies are declared.
        fun createStringComponent(identifier: String, value: String): Component {
            val stringValue = NamedValue(identifier, value)
            val componentBuilder = Component.builder(NamedValue::class.java)
            componentBuilder.kind = 1
            componentBuilder.factory = ValueFactory(stringValue, 13)
            return componentBuilder.build()
        }

        // Unlike createStringComponent, this declares a required Context dependency and hands the
        // identifier and converter to a NamedValueFactory instead of a fixed value.
        fun createContextComponent(identifier: String, context: BitmapConverter): Component {
            val contextComponent = Component.builder(NamedValue::class.java)
            contextComponent.kind = 1
            contextComponent.add(Dependency.required(Context::class.java))
            contextComponent.factory = NamedValueFactory(identifier, 0, context)
            return contextComponent.build()
        }

        // Unwraps nested WrappingDescriptors recursively until a ClassBoundDescriptor supplies its
        // class. Any other descriptor, at any depth, ends the search with null.
        fun findClassOf(descriptor: SerialDescriptor): c_2<*>? {
            val descriptorClass = when (descriptor) {
                is ClassBoundDescriptor -> descriptor.boundClass
                is WrappingDescriptor -> findClassOf(descriptor.inner)
                else -> null
            }
            return descriptorClass
        }

        fun parseControlPoint(values: Array<out String?>, index: Int): Float {
            // A null entry fails here with a NullPointerException, and text that is not a number
            // fails in toFloat before the range check runs.
            val point = values[index]!!.toFloat()
            // The range is inclusive, so 0 and 1 are accepted and 1.01 throws.
            if (point < 0.0f || point > 1.0f) {
                throw IllegalArgumentException(
                    "Motion easing control point value must be between 0 and 1; instead got: " + point
                )
            }
            return point
        }

        fun isGetsocknameError(ae: AssertionError): Boolean {
            // Both conditions are needed: an error without a cause is rejected even when its
            // message matches, and a null message counts as no match.
            return ae.cause != null && ae.message?.contains("getsockname failed") ?: false
        }

        fun isResponseCacheable(response: C_2, request: HttpRequest): Boolean {
            // Only the listed response codes may be cached; partial content is never cached.
            when (response.p) {
                HTTP_OK, HTTP_NOT_AUTHORITATIVE, HTTP_NO_CONTENT, HTTP_MULT_CHOICE, HTTP_MOVED_PERM, HTTP_NOT_FOUND, HTTP_BAD_METHOD, HTTP_GONE, HTTP_REQ_TOO_LONG, HTTP_NOT_IMPLEMENTED, 308 -> {}
                // A 302 or 307 response is rejected only when every listed test fails: no
                // "Expires" value is found, a().c is -1, and a().f and a().e are both false. Any
                // one of them keeps the response eligible.
                HTTP_MOVED_TEMP, 307 ->                     // These codes can only be cached with the right response headers.
                    if (C_2.d("Expires", response) == null &&
                        response.a().c == -1 &&
                        !response.a().f &&
                        !response.a().e
                    ) {
                        return false
                    }

                else ->                     // All other codes cannot be cached.
                    return false
            }

            // A 'no-store' directive on request or response prevents the response from being cached.
            if (response.a().b) {
                return false
            }
            // The request's cache control is parsed from its headers once and then kept.
            val requestCacheControl = request.cacheControl as okhttp3.g_2?
                ?: o_2.k(request.headers as okhttp3.q_2).also { request.cacheControl = it }
            // Reaching here means the code is allowed and the response carries no no-store, so the
            // request's parsed b flag alone decides. For example, a 200 response is cacheable
            // unless b is set, while a 206 already returned false in the else branch.
            return !requestCacheControl.b
        }

        fun isFunctionExpression(attributeValue: String, functionName: String): Boolean {
            // Only the prefix and the final character are checked, so "path()" matches "path", and
            // "cubic-bezier(0.4,0,0.2,1)" matches "cubic-bezier" but not "path".
            return attributeValue.startsWith("$functionName(") && attributeValue.endsWith(")")
        }

        fun resolveIntAttr(context: Context, attrResId: Int, defValue: Int): Int {
            val tintColorAttr: TypedValue? = MaterialThemeUtils.resolveTypedValue(context, attrResId)
            // Only a resolved attribute whose type code is 16 yields its data. An unresolved
            // attribute or any other type falls back to defValue.
            return if (tintColorAttr != null && tintColorAttr.type == 16) {
                tintColorAttr.data
            } else {
                defValue
            }
        }

        fun resolveMotionEasing(
            context: Context, easingAttrId: Int, defaultInterpolator: Interpolator?
        ): TimeInterpolator? {
            val easingValue: String
            val pathInterpolator: PathInterpolator
            val controlPointsPlain: Array<String>
            val x1: Float
            val y1: Float
            val x2: Float
            val y2: Float
            val easingTypedValue = TypedValue()
            // Resolving with references followed means a reference attribute reports the type of
            // its final target, not of the reference.
            if (!context.theme.resolveAttribute(easingAttrId, easingTypedValue, true)) {
                return defaultInterpolator
            }
            if (easingTypedValue.type != TypedValue.TYPE_STRING) {
                throw IllegalArgumentException(
                    "Motion easing theme attribute must be an @interpolator resource for"
                            + " ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes."
                )
            }
            easingValue = easingTypedValue.string.toString()
            // A string that is neither function form is taken as the reference to an interpolator
            // resource and loaded by resource id.
            if (!isFunctionExpression(easingValue, "cubic-bezier")
                && !isFunctionExpression(easingValue, "path")
            ) {
                return AnimationUtils.loadInterpolator(
                    context,
                    easingTypedValue.resourceId
                )
            }
            if (isFunctionExpression(easingValue, "cubic-bezier")) {
                // For "cubic-bezier(0.4,0,0.2,1)" the substring runs from index 13 to the closing
                // parenthesis, giving "0.4,0,0.2,1" and four parts. Trailing empty parts are
                // dropped, so "cubic-bezier(0.4,0,0.2,)" gives three and throws below.
                controlPointsPlain =
                    easingValue
                        .substring("cubic-bezier".length + 1, easingValue.length - 1)
                        .split(",".toRegex())
                        .dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                if (controlPointsPlain.size != 4) {
                    throw IllegalArgumentException(
                        "Motion easing theme attribute must"
                                + " have 4 control points if using bezier curve format; instead got: "
                                + controlPointsPlain.size
                    )
                }
                x1 = parseControlPoint(controlPointsPlain, 0)
                y1 = parseControlPoint(controlPointsPlain, 1)
                x2 = parseControlPoint(controlPointsPlain, 2)
                y2 =
                    parseControlPoint(controlPointsPlain, 3)
                pathInterpolator = PathInterpolator(x1, y1, x2, y2)
            } else {
                if (isFunctionExpression(easingValue, "path")) {
                    // The text between "path(" and the final ")" is parsed as path data, and the
                    // interpolator follows that path instead of a single cubic curve.
                    pathInterpolator =
                        PathInterpolator(
                            PathDataParser.createPath(
                                easingValue.substring("path".length + 1, easingValue.length - 1)
                            )
                        )
                } else {
                    throw IllegalArgumentException("Invalid motion easing type: $easingValue")
                }
            }
            return pathInterpolator
        }

        // The output stream is wrapped once with the socket timeout, then that sink is wrapped
        // again with the same timeout object, so both layers share one timeout.
        fun openSocketSink(socket: Socket): SinkAdapter {
            val timeout = SocketTimeout(socket, 1)
            val out = socket.getOutputStream()
            val streamSink = SinkAdapter(out, 1, timeout)
            return SinkAdapter(timeout, 0, streamSink)
        }

        // A plain stream has no socket, so it gets a new IoTimeout of its own.
        fun wrapStreamSource(stream: InputStream): SourceAdapter {
            return SourceAdapter(stream, 1, IoTimeout())
        }

        // Mirrors openSocketSink: the input stream adapter is wrapped again with the same socket
        // timeout object.
        fun openSocketSource(socket: Socket): SourceAdapter {
            val timeout = SocketTimeout(socket, 1)
            val `in` = socket.getInputStream()
            val streamSource = SourceAdapter(`in`, 1, timeout)
            return SourceAdapter(timeout, 0, streamSource)
        }

        fun runCoroutineSafely(
            scopeCoroutine: kotlinx.coroutines.internal.q_2,
            receiver: kotlinx.coroutines.internal.q_2,
            block: BinaryFunction
        ): Any? {
            // A block that is not a BaseContinuationImpl is started through
            // startUninterceptedOrReturn, and any other block is invoked directly. Any throwable
            // either path raises is caught and wrapped in a q_2 with false instead of propagating
            // here.
            var crashMonitor: Any? = try {
                /** Run the Block as Coroutine */
                if (block !is BaseContinuationImpl) {
                    ContinuationHelpers.startUninterceptedOrReturn(block, receiver, scopeCoroutine)
                } else {
                    block(receiver, scopeCoroutine)
                }
            } catch (crashValue: Throwable) {
                kotlinx.coroutines.q_2(crashValue, false)
            }
            var suspendToken = COROUTINE_SUSPENDED
            // A suspension marker is returned unchanged. Any other outcome goes to
            // scopeCoroutine.P: if that returns the e_2 marker the caller gets the suspension
            // marker, a q_2 state has its stored throwable rethrown, and any other state is
            // returned after passing through A_2.B.
            if (crashMonitor !== suspendToken) {
                val state = scopeCoroutine.P(crashMonitor)
                if (state === kotlinx.coroutines.A_2.e_2) return suspendToken
                crashMonitor = if (state is kotlinx.coroutines.q_2) throw state.a
                else kotlinx.coroutines.A_2.B(state)
            }
            return crashMonitor
        }

    }
}
