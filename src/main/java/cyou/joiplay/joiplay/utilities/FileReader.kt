package cyou.joiplay.joiplay.utilities

import java.io.InputStream

/**
 * Reads the text header at the start of a stream that goes on with binary data, such as the
 * game entry of an .rga package: `{game json},Game.rgss3a|START_RPGMContent|<archive bytes>`.
 */
object FileReader {
    private const val CONTENT_MARKER = "|START_RPGMContent|"

    /**
     * The ASCII text from the current position up to and including the content marker, or up to
     * the first byte that is not printable ASCII (NUL, another control byte, or above 0x7F), or to
     * the end of the stream.
     */
    fun readUntilAscii(input: InputStream): String {
        val text = StringBuilder()
        while (true) {
            val b = input.read()
            if (b < 0) break
            val printable = b in 0x20..0x7E || b == '\n'.code || b == '\r'.code || b == '\t'.code
            if (!printable) break
            text.append(b.toChar())
            if (text.endsWith(CONTENT_MARKER)) break
        }
        return text.toString()
    }
}
