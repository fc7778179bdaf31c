/*
 * Percent-decodes a string. Each run of consecutive %XX escapes is gathered into one byte buffer
 * and decoded as UTF-8, so a multi-byte character split across escapes joins up: "%C3%A9" gives é.
 * '+' is left as is, and input with no decoded escape is returned unchanged.
 */
package cyou.joiplay.joiplay.utilities

import java.nio.charset.Charset

object UrlDecoder {
    private val DEFAULT_CHAR_SET = Charset.defaultCharset()

    fun decodeUrl(s: String): String {
        var needToChange = false
        val numChars = s.length
        val sb = StringBuffer(if (numChars > 500) numChars / 2 else numChars)
        var i = 0

        var c: Char
        var bytes: ByteArray? = null

        while (i < numChars) {
            c = s[i]
            // A '%' near the end, or without two hex digits after it, is copied literally.
            if ((c == '%' && (i + 2 >= numChars || !("${s[i + 1]}".matches(Regex("^[0-9a-fA-F]+$")) and "${s[i + 2]}".matches(
                    Regex("^[0-9a-fA-F]+$")
                ))))
            ) {
                sb.append(c)
                i++
                continue
            }

            when (c) {
                '%' -> {
                    var pos = 0
                    try {
                        // Sized at first use for the most escapes the rest of the string can hold,
                        // then reused by later runs, which start further along.
                        if (bytes == null) bytes = ByteArray((numChars - i) / 3)
                        while ((i + 2) < numChars && c == '%') {
                            val v = s.substring(i + 1, i + 3).toInt(16)
                            if (v < 0) throw NumberFormatException()
                            bytes[pos++] = v.toByte()
                            i += 3
                            if (i < numChars) c = s[i]
                        }
                        // A trailing '%' with fewer than two characters after it, following a run
                        // of escapes, ends decoding with IllegalArgumentException to the caller.
                        if (i < numChars && c == '%')
                            throw IllegalArgumentException("URLDecoder: Incomplete trailing escape (%) pattern")
                        sb.append(String(bytes, 0, pos, Charset.forName("UTF-8")))
                        needToChange = true
                    } catch (e: NumberFormatException) {
                        // The malformed escape is handled again by the next pass of the loop
                        sb.append(String(bytes!!, 0, pos, Charset.forName("UTF-8")))
                        needToChange = true
                    }
                }
                else -> {
                    sb.append(c)
                    i++
                }
            }
        }
        if (!needToChange)
            return s
        return sb.toString()
    }
}
