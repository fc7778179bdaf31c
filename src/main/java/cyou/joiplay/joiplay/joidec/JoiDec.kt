/*
 * Kotlin front end for a native archive library: after init loads the library, each public method
 * passes its arguments to a private external function and adapts what comes back, turning byte
 * arrays into Strings and an integer status into a Result. init must run before any other call,
 * because the external functions can only be bound once the library is loaded. Extraction reports
 * its progress through a ProgressListener callback.
 */
package cyou.joiplay.joiplay.joidec

import java.io.IOException
import java.io.InputStream

object JoiDec {
    fun init() {
        System.loadLibrary("joidec")
    }

    fun getRequiredSize(archive_path: String, password: String): Long {
        return archiveGetSize(archive_path, password)
    }

    fun listFiles(archive_path: String, password: String): List<String> {
        val entries = archiveListFiles(archive_path, password)
        // Each entry comes back as raw bytes and is decoded with the platform default charset.
        return entries.toList().map { String(it) }
    }

    fun hasPassword(archive_path: String): Boolean {
        return archiveHasPassword(archive_path)
    }

    @Throws(IOException::class)
    fun getEncoding(stream: InputStream): String {
        // The whole stream is read into memory first; the caller still owns the stream and must
        // close it.
        return String(getEncoding(stream.readBytes()))
    }

    fun extract(
        archive_path: String,
        output_path: String,
        tmp_path: String,
        password: String,
        remove_prefix: String,
        progressListener: ProgressListener
    ): Result {
        val result = extractArchive(archive_path, output_path, tmp_path, password, remove_prefix, progressListener)

        return Result.forErrorCode(result)
    }

    fun extractPCK(ifile: String, ofile: String): Boolean {
        return extractPck(ifile, ofile)
    }

    interface ProgressListener {
        fun onProgress(percent: Int)
    }

    enum class Result(val errorCode: Int) {
        Success(0),
        ArchiveOpenError(-1),
        EntryReadError(-2),
        DataCopyError(-3),
        WriteError(-4),
        HasErrors(-5),
        Unknown(1);

        companion object {
            fun forErrorCode(i: Int): Result {
                // A code with no matching constant, such as -6, maps to Unknown.
                return values().firstOrNull { it.errorCode == i } ?: Unknown
            }
        }
    }

    private external fun archiveListFiles(archive_path: String, password: String): Array<ByteArray>
    private external fun archiveHasPassword(archive_path: String): Boolean
    private external fun archiveGetSize(archive_path: String, password: String): Long
    private external fun getEncoding(input: ByteArray): ByteArray
    private external fun extractArchive(
        archive_path: String,
        output_path: String,
        tmp_path: String,
        password: String,
        remove_prefix: String,
        progressListener: ProgressListener
    ): Int
    private external fun extractPck(ifile: String, ofile: String): Boolean
}
