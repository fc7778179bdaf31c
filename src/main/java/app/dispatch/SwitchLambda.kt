/*
 * Picks one of nine behaviours from the integer code fixed at construction and applies it to the
 * captured object and the argument passed to invoke. Codes 0 to 3 build or describe serial
 * descriptors, codes 4 to 6 hand off to static helpers, and code 7 and every other value post a
 * ServiceTask to the main thread. Each branch casts both values to the types it expects, so a
 * mismatched pair throws ClassCastException.
 */
package app.dispatch

import android.os.Handler
import android.os.Looper
import androidx.work.WorkUtils
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.color.view.PreviewFrameView
import com.afollestad.materialdialogs.files.FileChooserAdapter
import com.afollestad.materialdialogs.utils.IntArraysKt
import cyou.joiplay.joiplay.services.ClearCacheService
import cyou.joiplay.joiplay.services.UpdateService
import descriptors.PolymorphicKindConstants
import descriptors.SealedSerializerDescriptor
import descriptors.SerialDescriptorBuilder
import functions.Consumer2
import kotlin.jvm.internal.ClassReference
import kotlinx.serialization.descriptors.SerialDescriptor
import serializers.ElementsHolder
import serializers.GeneratedSerialDescriptor
import serializers.PrimitiveKindConstants
import tasks.ServiceTask

/**
 * Runs one of several small callbacks, chosen by [stopAll], on [prompt] and the argument.
 */
class SwitchLambda(val prompt: Any, val stopAll: Int): Consumer2 {

    /**
     * Returns Unit from branches that only change a builder or post a task, and the string or
     * helper result from the others.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(T: Any): Any = (
        when(stopAll) {
            // Code 0 describes a polymorphic value as two elements, "type" and then "value". For a
            // base class named Shape, the value descriptor is named
            // "kotlinx.serialization.Polymorphic<Shape>" with the OPEN kind.
            0 -> {
                val textView = T as SerialDescriptorBuilder
                val playlistEntry = prompt as PolymorphicSerializer
    
                textView.element("type", PrimitiveKindConstants.descriptor)
                textView.element(
                    "value",
                    WorkUtils.buildSimpleSerialDescriptor(
                        "kotlinx.serialization.Polymorphic<" + (playlistEntry.baseClass as ClassReference).simpleName + ">",
                        PolymorphicKindConstants.OPEN,
                        emptyArray<SerialDescriptor>()
                    )
                )
                textView.annotations = playlistEntry.annotations
                Unit
            }
            // Code 1 formats the entry at the given index as "serialName: subclass serial name".
            // The index must be valid for both lists, or the lookup throws.
            1 -> {
                val index = T as Int
                val taskEntry = prompt as SealedSerializerDescriptor
                taskEntry.serialNames[index] + ": " + taskEntry.subclassSerializers[index].serialName
            }
            2 -> {
                val builder = T as SerialDescriptorBuilder
                val meta = prompt as ElementsHolder
                builder.annotations = meta.annotations
                Unit
            }
            // Code 3 applies the same "name: descriptor serialName" format to the element at the
            // given index.
            3 -> {
                val index = T as Int
                val serialDescriptor = prompt as GeneratedSerialDescriptor
                serialDescriptor.elementNames[index] + ": " + serialDescriptor.getElementDescriptor(index).serialName
            }
            // Codes 4 to 6 pass the captured object and the cast argument to a helper and return
            // its result unchanged.
            4 -> {
                val v = T as String
                val view: PreviewFrameView = prompt as PreviewFrameView
                PreviewFrameView.applyHex(view, v)
            }
            5 -> {
                val action = T as MaterialDialog
                val adapter: FileChooserAdapter = prompt as FileChooserAdapter
                FileChooserAdapter.handleDialog(adapter, action)
            }
            6 -> {
                val value = T as Int
                val color = prompt as Collection<Int>
                IntArraysKt.matchesValue(value, color)
            }
            // Codes 7 and above, and any negative code, end up here. The task is only queued, so
            // it runs on the main thread after invoke has returned.
            7 -> {
                val e = T as Throwable
                val defaultFlags = ClearCacheService.defaultFlags
                val flags = prompt as ClearCacheService
                Handler(Looper.getMainLooper()).post(ServiceTask(flags, 12))
                Unit
            }
            else -> {
                val t = T as Throwable
                val defaultFlags = UpdateService.defaultFlags
                val flags = prompt as UpdateService
                Handler(Looper.getMainLooper()).post(ServiceTask(flags, 13))
                Unit
            }
        }
    )    
}
