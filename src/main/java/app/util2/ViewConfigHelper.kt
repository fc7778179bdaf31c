/*
 * Acts as one of several unrelated helpers, picked by the constructor that builds it and recorded
 * in kind. The roles include parsing a ConstraintSet from XML, padding a card, dispatching
 * measurement events to handlers, spreading window insets across a ViewPager's children, deleting
 * or sending cached crash reports, and posting an icon reload after an error. All roles share only
 * the untyped fields first and second, and each method casts them to the type its role needs. A
 * method called on an instance built for another role therefore fails with ClassCastException. For
 * event dispatch, register has to run before evaluate, or every event goes to the fallback
 * handler.
 */
package app.util2

import android.content.Context
import android.content.res.XmlResourceParser
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.SparseArray
import android.util.Xml
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintAttribute
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewpager.widget.ViewPager
import androidx.work.impl.model.ZenoModule

import card.ViewBounds

import com.fasterxml.jackson.annotation.TaskUtils
import com.google.android.gms.internal.measurement.MeasurementEvent
import com.google.android.gms.internal.measurement.MeasurementEventWithParams
import com.google.android.gms.internal.measurement.MeasurementHandler
import com.google.android.gms.internal.measurement.MeasurementKey
import com.google.android.gms.internal.measurement.MeasurementPreconditions
import com.google.common.reflect.Invoker
import com.google.firebase.crashlytics.internal.common.CrashlyticsController

import constraint.ConstraintState

import cyou.joiplay.joiplay.adapters.FileViewHolder
import cyou.joiplay.joiplay.adapters.IconLoaderRunnable
import cyou.joiplay.joiplay.fragments.StringHelpers

import events.ConfigSource

import graphics.InsetValues

import java.io.File
import java.io.IOException
import java.lang.ref.ReferenceQueue
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import listener.LogListener
import listener.LogMetadata
import listener.LogRecord

import org.xmlpull.v1.XmlPullParserException
import org.yaml.snakeyaml.comments.CommentType
import org.yaml.snakeyaml.error.Mark

import persistence.FileCleaner
import persistence.FileUtils2

import tasks.AsyncTask
import tasks.Lifecycle
import tasks.TaskSource

import text.TextLayoutFactory
import text.TextWatcherAdapter

/**
 * Multi-purpose helper; [kind] selects which of its roles an instance plays
 * and what [first] and [second] hold.
 */
@Suppress("UNCHECKED_CAST")
class ViewConfigHelper : OnApplyWindowInsetsListener, Lifecycle, LogListener {

    /**
     * Fixed at construction. The dedicated constructors set it to 0, 1, 3, 4, 10 or 11, and the
     * generic ones take any value from the caller; toString only tells apart 0 and 2.
     */
    @JvmField
    val kind: Int

    /**
     * Holds, by role: the scratch Rect for pager insets, the name-to-handler HashMap for register
     * and evaluate, the pending AsyncTask for then, the image view for onError, or the printed
     * value for kind 0.
     */
    @JvmField
    var first: Any? = null

    /**
     * Holds, by role: the SparseArray receiving parsed sets, the ViewBounds card, the fallback
     * MeasurementHandler, the ViewPager, the CrashlyticsController, the FileViewHolder, or the
     * comment type for kind 0.
     */
    @JvmField
    var second: Any? = null

    constructor(kind: Int) {
        this.kind = kind
    }

    constructor(first: Any?, kind: Int, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Takes second before first in the argument list. The extra Boolean only gives this overload a
     * signature distinct from the three-argument one, and the fields end up assigned by name
     * either way.
     */
    constructor(second: Any?, kind: Int, first: Any?, swapped: Boolean) {
        this.kind = kind
        this.second = second
        this.first = first
    }

    /**
     * Kind 4 starts with an empty concurrent map in first and an empty reference queue in second.
     */
    constructor() {
        this.kind = 4
        this.first = ConcurrentHashMap<Any, Any>()
        this.second = ReferenceQueue<Any>()
    }

    constructor(context: Context) {
        this.kind = 10
        this.first = context
        this.second = null
    }

    /**
     * Kind 0 keeps the event's value and comment type, the pair that toString prints for this
     * kind.
     */
    constructor(event: ConfigSource) {
        this.kind = 0
        val startMark: Mark? = event.startMark
        this.first = event.value
        this.second = event.commentType
    }

    constructor(editText: EditText) {
        this.kind = 1
        this.first = editText
        val textWatcher = TextWatcherAdapter(editText)
        this.second = textWatcher
        editText.addTextChangedListener(textWatcher)
        // Double-checked creation of one shared factory. The outer test skips the lock once the
        // factory exists, and the inner test stops two threads that both passed the outer test
        // from each building one.
        if (TextLayoutFactory.instance == null) {
            val lock: Any = TextLayoutFactory.lock
            synchronized(lock) {
                if (TextLayoutFactory.instance == null) {
                    val factory = TextLayoutFactory()
                    try {
                        // Passing false loads the class without running its static initializers.
                        // Any Throwable, including a missing class or a linkage error, is
                        // swallowed and the factory is still installed.
                        TextLayoutFactory.watcherClass = Class.forName(
                            "android.text.DynamicLayout\$ChangeWatcher", false,
                            TextLayoutFactory::class.java.classLoader
                        )
                    } catch (e: Throwable) {
                        // The watcher class stays unset when it cannot be loaded.
                    }
                    TextLayoutFactory.instance = factory
                }
            }
        }
        // Every EditText built through this constructor receives the same factory instance.
        editText.setEditableFactory(TextLayoutFactory.instance)
    }

    constructor(viewPager: ViewPager) {
        this.kind = 3
        this.second = viewPager
        this.first = Rect()
    }

    constructor(card: ViewBounds) {
        this.kind = 11
        this.second = card
    }

    /**
     * This callback, onComplete and onRecordRemoved are empty, so onError is the only LogListener
     * callback with any effect.
     */
    override fun onMetadataChanged(request: LogRecord?, metadata: LogMetadata) {
    }

    /**
     * Reads the id attribute of the current tag, parses the constraint set that follows
     * and stores it under that id.
     */
    fun parseConstraintSet(context: Context, parser: XmlResourceParser) {
        // One set per call, filled from the whole element that follows and stored in the
        // SparseArray held by second.
        val constraintSet = ConstraintSet()
        val attributeCount = parser.attributeCount
        var index = 0
        // Looks for the first attribute named exactly "id". The loop breaks right after handling
        // it, so at most one set is stored per call, and none at all when there is no id
        // attribute.
        while (index < attributeCount) {
            val attributeName = parser.getAttributeName(index)
            val attributeValue = parser.getAttributeValue(index)
            if (attributeName == null || attributeValue == null || "id" != attributeName) {
                index++
                continue
            }
            var identifier: Int
            // For a value like "@id/main", the text after the first '/' ("main") is looked up as
            // an id resource in the app's own package.
            if (attributeValue.contains("/")) {
                val name = attributeValue.substring(attributeValue.indexOf('/') + 1)
                identifier = context.resources.getIdentifier(name, "id", context.packageName)
            } else {
                identifier = -1
            }
            // A value without '/' is parsed from its second character on, so "@123" gives 123; a
            // non-number there throws NumberFormatException, which is not caught. A one-character
            // value only logs, leaving the id at -1.
            if (identifier == -1) {
                if (attributeValue.length > 1) {
                    identifier = attributeValue.substring(1).toInt()
                } else {
                    Log.e("ConstraintLayoutStates", "error in parsing id")
                }
            }
            try {
                // Starts from the parser's current event and uses the XmlPullParser codes: 0 start
                // document, 1 end document, 2 start tag, 3 end tag. The loop runs until the
                // document ends or the set's closing tag is reached.
                var eventType = parser.eventType
                var constraint: ConstraintState? = null
                parsing@ while (eventType != 1) {
                    if (eventType != 0) {
                        if (eventType != 2) {
                            if (eventType == 3) {
                                // End tags are compared in lowercase, so their case is ignored,
                                // while start tag names below must match case exactly.
                                val tagName = parser.name.lowercase(Locale.ROOT)
                                val endType = when (tagName) {
                                    "guideline" -> 3
                                    "constraint" -> 1
                                    "constraintoverride" -> 2
                                    "constraintset" -> 0
                                    else -> -1
                                }
                                // The closing ConstraintSet tag ends parsing, and any later
                                // content in the file is left unread.
                                if (endType == 0) {
                                    break@parsing
                                }
                                // Closing a Constraint, ConstraintOverride or Guideline stores the
                                // pending constraint under its viewId and clears it. A later entry
                                // with the same viewId replaces the earlier one.
                                if (endType == 1 || endType == 2 || endType == 3) {
                                    constraintSet.mConstraints.put(constraint!!.viewId, constraint)
                                    constraint = null
                                }
                            }
                        } else {
                            val name = parser.name
                            // Maps the start tag name to a code: 0 to 3 open a new pending
                            // constraint, 4 to 9 add to the one already open, and unknown tags are
                            // ignored.
                            val startType = when (name) {
                                "Layout" -> 6
                                "Motion" -> 7
                                "ConstraintOverride" -> 1
                                "PropertySet" -> 4
                                "Transform" -> 5
                                "Guideline" -> 2
                                "CustomMethod" -> 9
                                "Barrier" -> 3
                                "CustomAttribute" -> 8
                                "Constraint" -> 0
                                else -> -1
                            }
                            when (startType) {
                                // Only ConstraintOverride passes true here. Guideline and Barrier
                                // are built like Constraint and then marked as a guideline or
                                // given helper type 1.
                                0 -> constraint = ConstraintSet.fillFromAttributeList(context, Xml.asAttributeSet(parser), false)
                                1 -> constraint = ConstraintSet.fillFromAttributeList(context, Xml.asAttributeSet(parser), true)
                                2 -> {
                                    constraint = ConstraintSet.fillFromAttributeList(context, Xml.asAttributeSet(parser), false)
                                    constraint!!.layout.isGuideline = true
                                }
                                3 -> {
                                    constraint = ConstraintSet.fillFromAttributeList(context, Xml.asAttributeSet(parser), false)
                                    constraint!!.layout.helperType = 1
                                }
                                // PropertySet, Transform, Layout and Motion each fill their own
                                // section of the open constraint. Outside a constraint they throw
                                // a RuntimeException with the parser's line number. Neither catch
                                // below handles it, so the method exits without storing the set.
                                4 -> {
                                    if (constraint == null) {
                                        throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                    }
                                    constraint.propertySet.fillFromAttributes(context, Xml.asAttributeSet(parser))
                                }
                                5 -> {
                                    if (constraint == null) {
                                        throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                    }
                                    constraint.transform.fillFromAttributes(context, Xml.asAttributeSet(parser))
                                }
                                6 -> {
                                    if (constraint == null) {
                                        throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                    }
                                    constraint.layout.fillFromAttributes(context, Xml.asAttributeSet(parser))
                                }
                                7 -> {
                                    if (constraint == null) {
                                        throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                    }
                                    constraint.motion.fillFromAttributes(context, Xml.asAttributeSet(parser))
                                }
                                // CustomAttribute and CustomMethod are handled the same way,
                                // parsed into the open constraint's custom attribute map.
                                8, 9 -> {
                                    if (constraint == null) {
                                        throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                    }
                                    ConstraintAttribute.parse(context, parser, constraint.customConstraints)
                                }
                                else -> {
                                }
                            }
                        }
                    } else {
                        parser.name
                    }
                    eventType = parser.next()
                }
            } catch (e: XmlPullParserException) {
                // XML and I/O errors are only logged. The put after the try still runs, so a
                // partly filled set is stored under the id.
                Log.e("ConstraintSet", "Error parsing XML resource", e)
            } catch (e: IOException) {
                Log.e("ConstraintSet", "Error parsing XML resource", e)
            }
            (second as SparseArray<ConstraintSet>).put(identifier, constraintSet)
            break
        }
    }

    /**
     * The shadow bounds are saved first, then padding is applied as shadow plus content padding on
     * each side; a left shadow of 4 and a left content padding of 8 give a left padding of 12.
     */
    fun setShadowPadding(left: Int, top: Int, right: Int, bottom: Int) {
        val card = second as ViewBounds
        card.shadowBounds.set(left, top, right, bottom)
        val contentPadding = card.contentPadding
        ViewBounds.applyPadding(
            card, left + contentPadding.left, top + contentPadding.top,
            right + contentPadding.right, bottom + contentPadding.bottom
        )
    }

    /**
     * Only events carrying params are dispatched; every other event comes back unchanged. The
     * handler is found by event name in the map that register fills, falling back to the handler
     * in second, and its result replaces the event.
     */
    fun evaluate(scope: ZenoModule, event: MeasurementEvent): MeasurementEvent {
        MeasurementPreconditions.verify(scope)
        if (event is MeasurementEventWithParams) {
            val params: ArrayList<*> = event.params
            val handlers = first as HashMap<String, Any?>
            val name = event.name
            val handler = if (handlers.containsKey(name))
                handlers[name] as MeasurementHandler
            else
                second as MeasurementHandler
            return handler.evaluate(name, scope, params)
        }
        return event
    }

    /**
     * Lets the pager apply the insets first and returns at once if they are consumed. Otherwise
     * each child gets the same full insets rather than what earlier siblings left over, and the
     * per-side minimum of the children's results is kept. With a top inset of 24 and children
     * returning 24 and 0, the reported top is 0. With no children, the insets come back unchanged.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val applied = ViewCompat.onApplyWindowInsets(view, insets)
        if (applied.isConsumed) {
            return applied
        }
        val left = applied.systemWindowInsetLeft
        val childBounds = first as Rect
        childBounds.left = left
        childBounds.top = applied.systemWindowInsetTop
        childBounds.right = applied.systemWindowInsetRight
        childBounds.bottom = applied.systemWindowInsetBottom
        val pager: ViewGroup = second as ViewPager
        val childCount = pager.childCount
        for (index in 0 until childCount) {
            val childInsets = ViewCompat.dispatchApplyWindowInsets(pager.getChildAt(index), applied)
            childBounds.left = Math.min(childInsets.systemWindowInsetLeft, childBounds.left)
            childBounds.top = Math.min(childInsets.systemWindowInsetTop, childBounds.top)
            childBounds.right = Math.min(childInsets.systemWindowInsetRight, childBounds.right)
            childBounds.bottom = Math.min(childInsets.systemWindowInsetBottom, childBounds.bottom)
        }
        return applied.replaceSystemWindowInsets(childBounds.left, childBounds.top, childBounds.right, childBounds.bottom)
    }

    /**
     * Maps the string form of each of the handler's keys to that handler. Registering a key again
     * replaces the earlier handler for it.
     */
    fun register(handler: MeasurementHandler) {
        for (key in handler.keys as ArrayList<MeasurementKey>) {
            val name = key.toString()
            (first as HashMap<String, Any?>)[name] = handler
        }
    }

    override fun onComplete(request: LogRecord?) {
    }

    /**
     * Deletes the cached crash reports when the result is false, otherwise grants data
     * collection and continues with sending them.
     */
    override fun then(result: Any?): AsyncTask<*> {
        // The result must be a non-null Boolean, or the cast throws. False deletes the reports and
        // true sends them.
        val send = result as Boolean
        val sendReports: Boolean = send
        val controller = second as CrashlyticsController
        val task: AsyncTask<*>
        if (!sendReports) {
            // Levels 2 and 3 are Log.VERBOSE and Log.DEBUG, so each message appears only when that
            // tag is loggable at its level.
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Deleting cached crash reports...", null)
            }
            val markerFilter = CrashlyticsController.APP_EXCEPTION_MARKER_FILTER
            // Deletes the files in the store's files directory that match the exception marker
            // filter, then empties the reports, priority reports and native reports directories.
            for (file in FileUtils2.safeArrayToList((controller.fileStore.filesDir as File).listFiles(markerFilter)) as List<File>) {
                file.delete()
            }
            val fileStore = (controller.reportingCoordinator.reportPersistence as FileCleaner).fileStore
            FileCleaner.deleteFiles(FileUtils2.safeArrayToList((fileStore.reportsDir as File).listFiles()))
            FileCleaner.deleteFiles(FileUtils2.safeArrayToList((fileStore.priorityReportsDir as File).listFiles()))
            FileCleaner.deleteFiles(FileUtils2.safeArrayToList((fileStore.nativeReportsDir as File).listFiles()))
            // Marks unsent reports as handled and returns a task already finished with null, so
            // nothing is chained after the deletion.
            controller.unsentReportsHandled.trySetResult(null)
            task = TaskUtils.forResult(null)
        } else {
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", "Sending cached crash reports...", null)
            }
            val dataCollectionToken: Boolean = send
            val arbiter = controller.dataCollectionArbiter
            if (!dataCollectionToken) {
                throw IllegalStateException("An invalid data collection token was used.")
            }
            (arbiter.dataCollectionExplicitlyApproved as TaskSource).trySetResult(null)
            // After recording explicit approval of data collection, the continuation is chained
            // onto the pending task in first and runs on the common worker executor only when that
            // task succeeds.
            val executor = controller.crashlyticsWorkers.common
            val continuation = Invoker(this, 4)
            task = (first as AsyncTask<*>).onSuccessTask(executor, continuation)
        }
        return task
    }

    /**
     * Posts the icon runnable to the main looper, since Android views must only be changed on the
     * main thread, whichever thread reported the error.
     */
    override fun onError(request: LogRecord?, throwable: Throwable?) {
        Handler(Looper.getMainLooper()).post(IconLoaderRunnable(first as AppCompatImageView, second as FileViewHolder, 1))
    }

    /**
     * Kind 0 prints the class name with type and value, such as "<name (type=..., value=...)>",
     * and kind 2 prints the lower and upper InsetValues. Every other kind falls back to the
     * default Object string.
     */
    override fun toString(): String {
        when (kind) {
            0 -> return StringHelpers.appendAll(
                StringBuilder("<").append(ViewConfigHelper::class.java.name).append(" (type=")
                    .append(second as CommentType?).append(", value="),
                first as String?, ")>"
            )
            2 -> return "Bounds{lower=" + (first as InsetValues?) + " upper=" + (second as InsetValues?) + "}"
            else -> return super.toString()
        }
    }

    override fun onRecordRemoved(request: LogRecord?) {
    }
}
