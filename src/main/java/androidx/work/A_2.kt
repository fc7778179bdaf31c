/*
 * Static helpers grouped on one abstract class, plus one instance method that enqueues work. The
 * parcel readers all follow one pattern: a header int gives the field size, the value is read, and
 * the read position is moved to the field's end. The rectangle helpers score focus candidates for
 * four direction codes, 17 and 66 along x and 33 and 130 along y, and b combines c and r. The rest
 * are separate utilities: a path splitter, a serial descriptor builder, a recursive trie encoder,
 * class boxing, layout suppression guarded by a shared flag, and k, which enqueues one request
 * with the KEEP policy.
 */
package androidx.work

import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.view.ViewGroup
import androidx.work.impl.m_2
import androidx.work.impl.p_2
import buffers.TrieBuffer
import com.fasterxml.jackson.annotation.I_2
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ParseException
import descriptors.ClassStructureKind
import descriptors.ErrorLogger
import descriptors.SealedSerializerDescriptor
import descriptors.SerialDescriptorBuilder
import executors.BackgroundTaskExecutor
import functions.Consumer2
import lists.ListHelpers
import operations.OperationLauncher
import runnables.DispatchRunnable
import utils.HashUtils
import views.LayoutSuppressor
import java.io.File
import kotlin.io.FilePathComponents
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.math.absoluteValue
import kotlin.reflect.KClass
import kotlinx.serialization.descriptors.SerialDescriptor
import okio.ByteString

abstract class A_2 {
    companion object {
        /**
         * Shared by every call to A; once a call below API level Q throws NoSuchMethodError, it
         * stays false and later calls on those versions do nothing.
         */
        @JvmField
        var a_3: Boolean = true

        @JvmStatic
        fun A(group: ViewGroup, suppress: Boolean) {
            // From API level Q the call is made directly; older versions go through the guarded
            // attempt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                LayoutSuppressor.suppressLayout(group, suppress)
            } else {
                if (!a_3) {
                    return
                }
                try {
                    LayoutSuppressor.suppressLayout(group, suppress)
                } catch (e: NoSuchMethodError) {
                    a_3 = false
                }
            }
        }

        /**
         * Splits a path into a root File and one File per later segment, without touching the file
         * system.
         */
        @JvmStatic
        fun B(relativeFile: File): FilePathComponents {
            val path = relativeFile.path

            val length = path.length
            // Number of leading characters that form the root, 0 for a relative path.
            val nameCount: Int = run {
                val separatorChar = File.separatorChar
                val separatorIndex = path.indexOf(separatorChar, 0)
                if (separatorIndex == 0) {
                    // A single leading separator, or a path of one character, gives a
                    // one-character root.
                    if (length <= 1 || path[1] != separatorChar) {
                        1
                    } else {
                        // A doubled leading separator takes the next two name parts into the root;
                        // for example "//srv/share/a/b" finds '/' at 5 and 11, so the root is
                        // "//srv/share/".
                        val nextSlash = path.indexOf(separatorChar, 2)
                        if (nextSlash >= 0) {
                            val nextNextSlash = path.indexOf(separatorChar, nextSlash + 1)
                            if (nextNextSlash >= 0) {
                                nextNextSlash + 1
                            } else {
                                // No separator after the second name part makes the whole path the
                                // root.
                                length
                            }
                        } else {
                            // A doubled separator with no further separator keeps only the first
                            // character as the root.
                            1
                        }
                    }
                } else {
                    // A drive prefix such as "C:/x" keeps its separator in the root, giving "C:/".
                    // A path ending in ':' with no separator, such as "C:", is all root.
                    if (separatorIndex > 0 && path[separatorIndex - 1] == ':') {
                        separatorIndex + 1
                    } else {
                        if (separatorIndex == -1 && path.endsWith(':')) {
                            length
                        } else {
                            // No separator at index 0 and no drive colon, so the path is relative.
                            0
                        }
                    }
                }
            }

            val root = path.substring(0, nameCount)
            val segment = path.substring(nameCount)
            // An empty remainder gives no segments; a trailing separator yields a final empty
            // segment from split.
            val segmentList =
                if (segment.isEmpty()) emptyList() else segment.split(File.separatorChar).map(::File)

            return FilePathComponents(File(root), segmentList)
        }

        /**
         * Reads an object header and returns the absolute position where the object's data ends,
         * so callers can loop over fields up to it and check with l.
         */
        @JvmStatic
        fun C(parcel: Parcel): Int {
            val header = parcel.readInt()
            // Reads the size, possibly as a second int, before the start is taken, so start falls
            // just after the size.
            val headerLen = x(parcel, header)
            val start = parcel.dataPosition()

            // The low 16 bits must carry the object header marker
            if (header.toChar() != '\u4f45') {
                val readInt = Integer.toHexString(header)
                throw ParseException("Expected object header. Got 0x$readInt", parcel)
            }

            val end = start + headerLen
            // end < start catches Int overflow of start + headerLen; end past dataSize rejects a
            // size larger than the parcel.
            if (end < start || end > parcel.dataSize()) {
                throw ParseException("Size read is invalid start=$start end=$end", parcel)
            }

            return end
        }

        /**
         * Throws with both sizes unless they are equal.
         */
        @JvmStatic
        fun D(parcel: Parcel, firstPosition: Int, expectedSize: Int) {
            if (firstPosition != expectedSize) {
                val hexString = Integer.toHexString(firstPosition)
                throw ParseException(
                    "Expected size $expectedSize got $firstPosition (0x$hexString)",
                    parcel
                )
            }
        }

        /**
         * Decodes the field size from the header in the second argument and requires it to equal
         * the third; u, v and w pass 4 or 8 there.
         */
        @JvmStatic
        fun E(parcel: Parcel, expectedSize: Int, position: Int) {
            val firstPosition = x(parcel, expectedSize)
            if (firstPosition != position) {
                val hexString = Integer.toHexString(firstPosition)
                throw ParseException(
                    "Expected size $position got $firstPosition (0x$hexString)",
                    parcel
                )
            }
        }

        /**
         * Builds a synthetic frame with class "_COROUTINE." plus className and method "_", keeping
         * the file and line of the exception's first frame; the stack trace must not be empty.
         */
        @JvmStatic
        fun a(className: String, exception: Exception): StackTraceElement {
            val element = exception.stackTrace[0]
            return StackTraceElement(
                "_COROUTINE.$className",
                "_",
                element.fileName,
                element.lineNumber
            )
        }

        /**
         * Returns true when firstRect should win over secondRect as the next target from src; it
         * needs firstRect to overlap src's beam, per c, while secondRect does not.
         */
        @JvmStatic
        fun b(
            direction: Int,
            src: Rect,
            firstRect: Rect,
            secondRect: Rect
        ): Boolean {
            val firstIsInBeam = c(direction, src, firstRect)
            val secondIsInBeam = c(direction, src, secondRect)
            if (!secondIsInBeam && firstIsInBeam) {
                // True when secondRect is not wholly past src's leading edge in the direction.
                val firstInDirection = when (direction) {
                    17 -> src.left < secondRect.right
                    33 -> src.top < secondRect.bottom
                    66 -> src.right > secondRect.left
                    130 -> src.bottom > secondRect.top
                    else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                }
                if (firstInDirection) {
                    return true
                } else if (direction != 17 && direction != 66) {
                    val gap = r(direction, src, firstRect)
                    val distance2 = when (direction) {
                        33 -> src.top - secondRect.top
                        130 -> secondRect.bottom - src.bottom
                        else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                    }
                    // For 33 with src.top 100, firstRect.bottom 90 and secondRect.top 50, the gap
                    // is 10 and the distance 50, so firstRect wins; max(1, ...) keeps a zero or
                    // negative distance from ever beating a zero gap.
                    return gap < Math.max(1, distance2)
                } else {
                    return true
                }
            } else {
                return false
            }
        }

        /**
         * Tests overlap on the cross axis, ends inclusive: for 17 or 66, src spanning y 10..20 and
         * dest spanning y 20..30 counts as in the beam.
         */
        @JvmStatic
        fun c(direction: Int, src: Rect, dest: Rect): Boolean {
            return when (direction) {
                17, 66 -> dest.bottom >= src.top && dest.top <= src.bottom
                33, 130 -> dest.right >= src.left && dest.left <= src.right
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
        }

        /**
         * Rejects blank names and the class kind, lets the callback fill a fresh builder, then
         * derives the element count from the names it added.
         */
        @JvmStatic
        fun d(
            serialName: String,
            kind: I_2,
            typeParameters: Array<SerialDescriptor>,
            builder: Consumer2<SerialDescriptorBuilder>
        ): SealedSerializerDescriptor {
            require(serialName.isNotBlank()) { "Blank serial names are prohibited" }
            require(kind != ClassStructureKind.INSTANCE) {
                "For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead"
            }
            val descriptorBuilder = SerialDescriptorBuilder(serialName)
            builder.invoke(descriptorBuilder)
            return SealedSerializerDescriptor(
                serialName,
                kind,
                descriptorBuilder.elementNames.size,
                typeParameters.toList(),
                descriptorBuilder
            )
        }

        /**
         * Same as d, with ErrorLogger(0) passed as the builder callback.
         */
        @JvmStatic
        fun e(
            serialName: String,
            kind: I_2,
            typeParameters: Array<SerialDescriptor>
        ): SealedSerializerDescriptor {
            return d(
                serialName,
                kind,
                typeParameters,
                ErrorLogger(0)
            )
        }

        // Writes one node of a byte-string trie into the buffer, recursing into child ranges.
        @JvmStatic
        fun f(
            base: Long,
            trieBuffer: TrieBuffer,
            depth: Int,
            rangeByteString: ArrayList<ByteString>,
            start: Int,
            end: Int,
            writeValue: ArrayList<Int>
        ) {
            // Node layout, in ints: a branching node writes splitCount, the node's value or -1,
            // the distinct bytes, then one entry per byte; a run node writes minus its byte count,
            // the value or -1, the bytes, then one entry. An entry is a value or a negated int
            // position of a child. Same-byte strings must be adjacent, as in a sorted list,
            // because only neighbours are compared.
            require(start < end)
            for (i in start until end) {
                require(rangeByteString[i].size >= depth)
            }
            var bitMap = 0
            var startBytes = rangeByteString[start]
            val endBytes = rangeByteString[end - 1]
            var newStart = start
            var writeValueForNode = -1
            // A string that ends exactly at depth gives its value to this node and leaves the
            // range, so at least one more string must follow it.
            if (depth == startBytes.size) {
                writeValueForNode = writeValue[start]
                newStart++
                startBytes = rangeByteString[newStart]
            }
            // Differing first and last bytes mean the range splits at depth; otherwise all strings
            // share that byte and a run node is written.
            if (startBytes[depth] != endBytes[depth]) {
                // Counts byte changes between neighbours; bytes a, a, b, c at depth give 3.
                var splitCount = 1
                for (i in newStart + 1 until end) {
                    if (rangeByteString[i - 1][depth] != rangeByteString[i][depth]) {
                        splitCount++
                    }
                }
                // Child nodes start after this node's two header ints and its 2 * splitCount byte
                // and entry ints, counted in ints from base.
                val infixPosition = base + (trieBuffer.size / 4) + 2L + (splitCount * 2)
                trieBuffer.writeInt(splitCount)
                trieBuffer.writeInt(writeValueForNode)
                for (i in newStart until end) {
                    val byteNode = rangeByteString[i][depth].toInt() and 0xFF
                    // Writes each distinct byte once, in range order.
                    if (i == newStart || byteNode != rangeByteString[i - 1][depth].toInt() and 0xFF
                    ) {
                        trieBuffer.writeInt(byteNode)
                    }
                }
                val childBuffer = TrieBuffer()
                var rangeStart = newStart
                while (rangeStart < end) {
                    val byteNode = rangeByteString[rangeStart][depth].toInt() and 0xFF
                    // Finds the end of the group sharing byteNode, or end if the group runs to the
                    // last string.
                    val rangeEnd: Int = run {
                        for (i in rangeStart + 1 until end) {
                            if (byteNode != rangeByteString[i][depth].toInt() and 0xFF) {
                                return@run i
                            }
                        }
                        end
                    }

                    // A single string that ends right after this byte stores its value inline
                    // instead of a child node.
                    if (rangeStart + 1 == rangeEnd && depth + 1 == rangeByteString[rangeStart].size) {
                        trieBuffer.writeInt(writeValue[rangeStart])
                    } else {
                        // The child's position is taken before recursing, from how many ints the
                        // child buffer already holds.
                        trieBuffer.writeInt(((infixPosition + (childBuffer.size / 4)).toInt()) * -1)
                        f(
                            infixPosition,
                            childBuffer,
                            depth + 1,
                            rangeByteString,
                            rangeStart,
                            rangeEnd,
                            writeValue
                        )
                    }
                    rangeStart = rangeEnd
                }
                // Children are appended only after every entry, which matches the offset used for
                // infixPosition.
                trieBuffer.writeAll(childBuffer)
                return
            } else {
                // Counts the shared prefix of the first and last strings from depth; for "abc" and
                // "abd" at depth 0 it is 2.
                val limit = Math.min(startBytes.size, endBytes.size)
                var scanByteCount = 0
                for (i in depth until limit) {
                    if (startBytes[i] != endBytes[i]) break
                    scanByteCount++
                }
                // The single child sits after two header ints, scanByteCount byte ints and one
                // entry int.
                val childPosition =
                    base + (trieBuffer.size / 4) + 2L + scanByteCount + 1L
                trieBuffer.writeInt(-scanByteCount)
                trieBuffer.writeInt(writeValueForNode)
                for (i in depth until (depth + scanByteCount)) {
                    // bitMap only carries each scanned byte to the write.
                    bitMap = startBytes[i].toInt() and 0xFF
                    trieBuffer.writeInt(bitMap)
                }
                // With one string left, it must end exactly after the scanned bytes, and its value
                // becomes the entry.
                if (newStart + 1 == end) {
                    check(depth + scanByteCount == rangeByteString[newStart].size)
                    trieBuffer.writeInt(writeValue[newStart])
                } else {
                    val childBuffer = TrieBuffer()
                    // The child buffer is still empty, so this writes the negated childPosition.
                    trieBuffer.writeInt(((childPosition + (childBuffer.size / 4)).toInt()) * -1)
                    f(
                        childPosition,
                        childBuffer,
                        depth + scanByteCount,
                        rangeByteString,
                        newStart,
                        end,
                        writeValue
                    )
                    trieBuffer.writeAll(childBuffer)
                }
            }
        }

        /**
         * Reads a Bundle from a Parcel.
         */
        @JvmStatic
        fun g(parcel: Parcel, position: Int): Bundle? {
            // Size and start position are taken before any read so the position can be reset to
            // the field end afterwards.
            val length = x(parcel, position)
            val dataPosition = parcel.dataPosition()
            // A zero-size field yields null and reads nothing more.
            if (length == 0) {
                return null
            }
            val bundle = parcel.readBundle()
            // Moving to start + length places the parcel at the next field however many bytes
            // readBundle consumed.
            parcel.setDataPosition(dataPosition + length)
            return bundle
        }

        /**
         * Reads a Parcelable from a Parcel.
         */
        @JvmStatic
        fun h(
            parcel: Parcel,
            position: Int,
            creator: Parcelable.Creator<*>
        ): Parcelable? {
            val length = x(parcel, position)
            val dataPosition = parcel.dataPosition()
            if (length == 0) {
                return null
            }
            // The cast result may be null; either way the position is moved to the field end.
            val value = creator.createFromParcel(parcel) as Parcelable?
            parcel.setDataPosition(dataPosition + length)
            return value
        }

        @JvmStatic
        fun i(parcel: Parcel, position: Int): String? {
            val length = x(parcel, position)
            val dataPosition = parcel.dataPosition()
            if (length == 0) {
                return null
            }
            // Same pattern as g, reading a String for a field whose size is not zero.
            val value = parcel.readString()
            parcel.setDataPosition(dataPosition + length)
            return value
        }

        @JvmStatic
        fun <T> j(
            parcel: Parcel,
            position: Int,
            creator: Parcelable.Creator<T>
        ): Array<T>? {
            val length = x(parcel, position)
            val dataPosition = parcel.dataPosition()
            if (length == 0) {
                return null
            }
            // createTypedArray reads the element count and elements; the position is then reset to
            // the field end.
            val array = parcel.createTypedArray(creator) as Array<T>?
            parcel.setDataPosition(dataPosition + length)
            return array
        }

        @JvmStatic
        fun l(parcel: Parcel, expectedEnd: Int) {
            // Called after reading an object's fields, with the end returned by C, to catch a read
            // past that end.
            if (parcel.dataPosition() != expectedEnd) {
                throw ParseException("Overread allowed size end=$expectedEnd", parcel)
            }
        }

        /**
         * Returns the Java class held by the KClass; a KClass that is not a
         * ClassBasedDeclarationContainer throws ClassCastException.
         */
        @JvmStatic
        fun m(kClass: KClass<*>): Class<*> =
            (kClass as ClassBasedDeclarationContainer).jClass

        // Maps primitive classes to their boxed counterparts.
        @JvmStatic
        fun n(kClass: KClass<*>): Class<*> {
            val jClass = (kClass as ClassBasedDeclarationContainer).jClass
            // Non-primitive classes come back unchanged.
            if (!jClass.isPrimitive) {
                return jClass
            }
            // Matches the primitive's Java name; int maps to java.lang.Integer and void to
            // java.lang.Void.
            return when (jClass.name) {
                "double" -> java.lang.Double::class.java
                "int" -> java.lang.Integer::class.java
                "byte" -> java.lang.Byte::class.java
                "char" -> java.lang.Character::class.java
                "long" -> java.lang.Long::class.java
                "void" -> java.lang.Void::class.java
                "boolean" -> java.lang.Boolean::class.java
                "float" -> java.lang.Float::class.java
                "short" -> java.lang.Short::class.java
                else -> jClass
            }
        }

        /**
         * True when dest lies in the given direction from src; for 17 the check asks for dest's
         * right edge at or left of src's left edge, or dest's right edge left of src's right edge,
         * and also dest's left edge left of src's left edge.
         */
        @JvmStatic
        fun p(direction: Int, src: Rect, dest: Rect): Boolean {
            return when (direction) {
                17 -> (src.right > dest.right || src.left >= dest.right) && src.left > dest.left
                33 -> (src.bottom > dest.bottom || src.top >= dest.bottom) && src.top > dest.top
                66 -> (src.left < dest.left || src.right <= dest.left) && src.right < dest.right
                130 -> (src.top < dest.top || src.bottom <= dest.top) && src.bottom < dest.bottom
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
        }

        /**
         * Gap along the direction's axis from src's leading edge to dest's near edge; overlap
         * gives a negative raw value, which coerceAtLeast turns into 0.
         */
        @JvmStatic
        fun r(direction: Int, src: Rect, dest: Rect): Int {
            return when (direction) {
                17 -> src.left - dest.right
                33 -> src.top - dest.bottom
                66 -> dest.left - src.right
                130 -> dest.top - src.bottom
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }.coerceAtLeast(0)
        }

        /**
         * Distance between centres on the cross axis; for 17, src spanning y 0..10 and dest
         * spanning y 20..40 gives |5 - 30| = 25.
         */
        @JvmStatic
        fun s(direction: Int, src: Rect, dest: Rect): Int {
            when (direction) {
                17, 66 -> {
                    // Integer division rounds each half height down, so odd heights put the centre
                    // on the lower coordinate.
                    val srcY = src.top + src.height() / 2
                    val destY = dest.top + dest.height() / 2
                    val result = srcY - destY
                    return result.absoluteValue
                }

                33, 130 -> {
                    val srcX = src.left + src.width() / 2
                    val destX = dest.left + dest.width() / 2
                    val result = srcX - destX
                    return result.absoluteValue
                }

                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
        }

        @JvmStatic
        fun u(parcel: Parcel, pos: Int): Boolean {
            // Requires a 4-byte field; any nonzero int reads as true.
            E(parcel, pos, Int.SIZE_BYTES)
            return parcel.readInt() != 0
        }

        @JvmStatic
        fun v(parcel: Parcel, pos: Int): Int {
            // Requires a 4-byte field before reading the int.
            E(parcel, pos, Int.SIZE_BYTES)
            return parcel.readInt()
        }

        @JvmStatic
        fun w(parcel: Parcel, pos: Int): Long {
            // Requires an 8-byte field before reading the long.
            E(parcel, pos, Long.SIZE_BYTES)
            return parcel.readLong()
        }

        // The field size sits in the upper 16 bits of the header unless they are all set,
        // in which case the size follows as a separate int.
        @JvmStatic
        fun x(parcel: Parcel, pos: Int): Int {
            // Header 0x00080002 gives size 8 from the upper bits; header 0xFFFF0002 makes the size
            // the next int read from the parcel.
            return if (pos and -0x10000 != -0x10000) {
                (pos shr 16).toChar().code
            } else {
                parcel.readInt()
            }
        }

        /**
         * Skips a whole field, reading the extra size int first when the header calls for it.
         */
        @JvmStatic
        fun z(parcel: Parcel, pos: Int) {
            val length = x(parcel, pos)
            parcel.setDataPosition(parcel.dataPosition() + length)
        }
    }

    /**
     * Enqueues a single request with ExistingWorkPolicy.KEEP, or logs the ids in continuation.e
     * when continuation.g is true.
     */
    open fun k(request: s_2) {
        val list = ListHelpers.of(request)
        // Any subclass that is not a p_2 throws ClassCastException here.
        val workManager = this as p_2
        // ListHelpers.of is given exactly one request, so this guard only fires if that call
        // returns an empty list.
        if (list.isEmpty()) {
            throw IllegalArgumentException("enqueue needs at least one WorkRequest.")
        }
        val policy = ExistingWorkPolicy.KEEP
        val continuation = m_2(workManager, null, policy, list)
        if (!continuation.g) {
            // The operation is named "EnqueueRunnable_KEEP" and runs a DispatchRunnable on the
            // serial executor from e.
            OperationLauncher.launch(
                workManager.c.m,
                "EnqueueRunnable_" + policy.name,
                (workManager.e as BackgroundTaskExecutor).serialExecutor,
                DispatchRunnable(continuation, 3)
            )
        } else {
            val logger = r_2.e()
            val message = "Already enqueued work ids (" + TextUtils.join(", ", continuation.e) + ")"
            logger.h(m_2.h, message)
        }
    }
}
