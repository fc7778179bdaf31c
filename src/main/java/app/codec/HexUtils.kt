/*
 * Converts between hex characters and nibble values, and maps a byte index in an okio
 * SegmentedByteString to the index of the segment that holds it.
 */
package app.codec

import okio.SegmentedByteString

object HexUtils {
    @JvmStatic
    fun hexDigitValue(c: Char): Int {
        if ('0' <= c && c <= '9') return c - '0'
        if ('a' <= c && c <= 'f') return c - 'a' + 10
        if ('A' <= c && c <= 'F') return c - 'A' + 10
        throw IllegalArgumentException("Unexpected hex digit: $c")
    }

    @JvmStatic
    fun binarySearchSegment(segment: SegmentedByteString, i: Int): Int {
        val directory = segment.directory
        val value = i + 1
        var low = 0
        var high = segment.segments.size - 1
        while (low <= high) {
            val mid = (low + high) ushr 1
            val midValue = directory[mid]
            if (midValue < value) {
                low = mid + 1
            } else if (midValue > value) {
                high = mid - 1
            } else {
                return mid
            }
        }
        // A miss is encoded as -(insertion point) - 1; invert it back to the insertion point
        val index = -low - 1
        return if (index < 0) index.inv() else index
    }

    @JvmField
    val HEX_DIGITS =
        charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')
}
