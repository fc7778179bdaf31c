/*
 * Extracts content packed into an executable. It finds a magic byte pattern, starting from the
 * .enigma1 PE section when one is found, and reads a header whose directory table is copied into a
 * temporary file. It parses that table into entry maps, then copies each file's bytes, read in
 * sequence from the executable right after the header, into a target directory. The
 * RandomAccessFile opened in init and the entry iterator are shared state: each read depends on
 * the file pointer left by the step before, so findMagic, readHeader, readEntries and extractEntry
 * must run in that order, as extract runs them.
 */
package cyou.joiplay.joiplay.enigma

import struct.Struct
import android.util.Log
import cyou.joiplay.joiplay.utilities.FileUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.RandomAccessFile
import java.nio.charset.Charset

/**
 *
 * This class can only extract files.
 */
class EnigmaVB(private val path: String) {
    /**
     * Entry type values as unpacked from the byte after each name; extractEntry copies bytes for
     * type 2 and creates a folder for type 3.
     */
    private val archiveEntryType = 2
    private val plainEntryType = 3
    /**
     * Size of each search block in findMagic and each write in extractEntry, and the largest
     * directory table readHeader accepts.
     */
    private val chunkSize: Int = 8388608 // All 8MB blocks
    /**
     * Shared cursor over the parsed entries; extractEntry advances it recursively, so a directory
     * takes its children in parse order.
     */
    private var entryIterator: Iterator<Map<String, Any?>>? = null
    /**
     * Stays null when init fails to open the path, which makes extract return false.
     */
    private var file: RandomAccessFile? = null
    /**
     * Four-byte sequences that end an entry name: three zeros, then the entry type byte.
     */
    private val typeTwoMarker = listOf<Byte>(0, 0, 0, 2)
    private val typeThreeMarker = listOf<Byte>(0, 0, 0, 3)
    private val magicPattern = byteArrayOf(
        0x45.toByte(),
        0x56.toByte(),
        0x42.toByte(),
        0x00.toByte()
    )

    init {
        try {
            this.file = RandomAccessFile(this.path, "r")
        } catch (e: Exception) {}
    }

    /**
     * Returns true once the first entry, and through recursion the entries it contains, is written
     * under target. Returns false if the file did not open, the path does not end in exe (any
     * case), no magic is found, the header is too large, or an exception is thrown.
     */
    fun extract(target: String): Boolean {
        val randomAccessFile = this.file ?: return false
        if (!path.lowercase().endsWith("exe"))
            return false
        try {
            if (!this.findMagic()){
                // Failed to find magic pattern
                randomAccessFile.close()
                return false
            }
            val entity = readHeader() ?: run { randomAccessFile.close(); return false }
            // Entries come from the temporary copy of the directory table, which is closed right
            // after; file bytes are then read from the executable itself.
            entryIterator = readEntries(entity).iterator()
            (entity["data"] as RandomAccessFile).close()
            // Only the first entry is passed here; each directory takes the entries that follow it
            // from the same iterator.
            if(entryIterator!!.hasNext())
                extractEntry(target, entryIterator!!.next())
            randomAccessFile.close()
            return true
        } catch (e : Exception){
            randomAccessFile.close()
            Log.d("EnigmaVB", Log.getStackTraceString(e))
        }
        return false
    }

    // Knuth-Morris-Pratt search; returns the offset of the first match or -1
    private fun patternSearch(pattern: ByteArray, data: ByteArray, size: Int): Long {
        if (size == 0) return -1L
        // failure[j] holds the length of the longest proper prefix of pattern ending at j, so a
        // mismatch falls back without rereading data.
        val failure = IntArray(pattern.size)
        var matched = 0
        for (j in 1 until pattern.size) {
            while (matched > 0 && pattern[matched] != pattern[j]) matched = failure[matched - 1]
            if (pattern[matched] == pattern[j]) matched++
            failure[j] = matched
        }
        matched = 0
        // Only the first size bytes are searched, because the last block read may fill dataBlock
        // only partly.
        for (j in 0 until size) {
            while (matched > 0 && pattern[matched] != data[j]) matched = failure[matched - 1]
            if (pattern[matched] == data[j]) matched++
            if (matched == pattern.size) return j - pattern.size + 1L
        }
        return -1L
    }

    /**
     * On success, leaves the pointer 64 bytes past the start of the first match; otherwise reads
     * to the end and returns false.
     */
    private fun findMagic(): Boolean{
        // A -1 result means no such section, so the search starts at the current position, which
        // is offset 0 for a freshly opened file.
        val microValue = FileUtils.PEGetSectionAddress(this.path, ".enigma1")
        Log.d("EnigmaVB", "Section address = $microValue")
        if (microValue != -1L && this.file != null) {
            this.file!!.seek(microValue)
        }
        var heap = mutableListOf<Byte>()
        var bufferSize = chunkSize
        var dataBlock = ByteArray(bufferSize)
        var readedBytes = this.file?.read(dataBlock) ?: 0
        while (readedBytes > 0){
            Log.d("EnigmaVB", "Readed a block")
            val matchPosition = patternSearch(magicPattern, dataBlock, readedBytes)
            if (matchPosition != -1L){
                // Example: after reading 8388608 bytes from offset 0 with a match at 100, the
                // pointer moves from 8388608 to 8388608 - (8388608 - 100) = 100.
                this.file?.seek((this.file?.filePointer ?: 0) - (readedBytes - matchPosition))
                Log.d("EnigmaVB", "Magic found at ${this.file?.filePointer}")
                // Consumes the magic and the bytes after it, so readHeader starts 64 bytes past
                // the match.
                val header = ByteArray(64)
                file?.read(header)
                return true
            }
            // Keeps the last bytes of this block in the next read, so a magic across blocks is found.
            if (readedBytes >= magicPattern.size)
                this.file?.seek((this.file?.filePointer ?: 0L) - (magicPattern.size - 1))
            readedBytes = this.file?.read(dataBlock) ?: 0
        }
        return false
    }

    /**
     * Copies the header's table into a temporary file exposed as entity["data"], then skips 4
     * bytes so the executable's pointer lands on the packed file bytes. Returns null when the
     * table exceeds chunkSize.
     */
    private fun readHeader(): LinkedHashMap<String, Any?>? {
        // Start reading entries from offset of Magic
        val dataBlock = ByteArray(4 + 8 + 4)
        this.file?.read(dataBlock)
        // Little-endian: a 4-byte size, 8 skipped bytes and a 4-byte object count.
        val header = Struct.unpack("<I8sI", bytesToChars(dataBlock))
        val entity = LinkedHashMap<String, Any?>()
        entity["size"] = header[0]
        entity["objects_count"] = header[2]
        var buffer = ByteArray(11)
        this.file?.read(buffer)
        // 27 is the 16 bytes unpacked above plus the 11 just skipped; a size of 1027 gives a
        // 1000-byte table.
        val blockSize = ((entity["size"] as Long).toInt() - 27)
        if (blockSize <= chunkSize) {
            // Create an array
            buffer = ByteArray(blockSize)
            this.file?.read(buffer)
            val tempFile = File.createTempFile("enigma", ".data")
            tempFile.writeBytes(buffer)
            entity["data"] = RandomAccessFile(tempFile, "r")
            tempFile.delete()
            // Junk
            buffer = ByteArray(4)
            this.file?.read(buffer)
        } else {
            return null
        }
        return entity
    }
    /**
     * Stops when 44 or fewer bytes remain, when a name or detail read gives null, or on any
     * exception such as an unknown type; whatever was parsed so far is returned.
     */
    private fun readEntries(reader: LinkedHashMap<String, Any?>): ArrayList<Map<String, Any?>>{
        val reader = reader["data"] as RandomAccessFile
        val collection = ArrayList<Map<String, Any?>>()
        while ((reader.filePointer + 20 + 4 + 20) < reader.length()){
            try {
                val nameInfo = readEntryName(reader)
                val valueInfo = readEntryDetails(reader, nameInfo)
                val data: LinkedHashMap<String, Any?>? = if(nameInfo != null && valueInfo != null)
                    LinkedHashMap<String, Any?>().apply {
                        putAll(nameInfo)
                        putAll(valueInfo)
                    }
                else
                    null
                if (data != null) {
                    collection.add(data)
                } else
                    return collection
            } catch (e: Exception) {
                break
            }
        }
        return collection
    }
    /**
     * Reads 3 prefix bytes, skips 1 byte, then takes the name bytes up to three zeros and the type
     * byte. Returns null when fewer than 44 bytes remain or the name is empty.
     */
    private fun readEntryName(file: RandomAccessFile): Map<String, Any?>? {
        if ((file.filePointer + 20 + 4 + 20) > file.length())
            return null
        val prefix = ByteArray(3)
        file.read(prefix)
        val data = mutableListOf<Byte>()
        var checker = mutableListOf<Byte>()
        val dataRead = ByteArray(1)
        file.read(dataRead)
        file.read(dataRead)
        // checker is a window over the last four bytes added, and the loop ends when it equals
        // either marker; one byte is always read ahead of the window.
        while (!sameBytes(checker, typeTwoMarker) and !sameBytes(checker, typeThreeMarker)){
            if (checker.size > 3)
                checker.removeAt(0)
            checker.add(dataRead[0])
            data.add(dataRead[0])
            file.read(dataRead)
        }
        // Drops three of the four marker bytes, so the marker's first zero stays as the last name
        // byte.
        data.removeLast()
        data.removeLast()
        data.removeLast()
        Log.d("EnigmaVB", "Name size = ${data.size}")
        // The pointer sits one byte past the read-ahead byte, so going back 5 lands on the
        // marker's first byte, which the 4-byte read below consumes.
        file.seek(file.filePointer - 5)
        if (data.isEmpty()) return null
        val nameBytes = data.toByteArray()
        val garbage = ByteArray(4)
        file.read(garbage)
        val name = mutableListOf<Byte>()
        name.addAll(prefix.toList())
        name.addAll(nameBytes.toList())
        name.addAll(garbage.toList())
        val buffer = name.toByteArray()
        // H is the object count from the first two prefix bytes and c is the third prefix byte;
        // the name follows, then the three zeros and the type byte B.
        val header = Struct.unpack("<Hc${nameBytes.size}s3sB", bytesToChars(buffer))
        return mapOf(
            "name" to String(decodeUTF16LE(header[2] as ByteArray), Charset.forName("UTF-8")),
            "object_counts" to header[0],
            "type" to header[4]
        )
    }
    /**
     * Reads 53 bytes for type 2, plus 12 more when available, or 37 bytes for type 3; any other
     * type throws, which ends readEntries.
     */
    private fun readEntryDetails(file: RandomAccessFile, namedValues: Map<String, Any?>?): Map<String, Any?>? {
        // Type 2 - file / Type 3 - dir
        if (namedValues == null) return null
        var struct_format = "<"
        var buffer: ByteArray?
        when(namedValues["type"]){
            // 2 + 4 + 4 + 8 + 8 + 8 + 15 + 4 = 53 bytes.
            archiveEntryType -> struct_format += "2sI4sQQQ15sI"
            plainEntryType -> struct_format += "37s"
            else -> throw Exception("Unknown file type")
        }
        buffer = if (namedValues["type"] == archiveEntryType)
            ByteArray(53)
        else
            ByteArray(37)
        file.read(buffer)
        // The 12 trailing bytes are skipped only while more than 12 remain, so the last entry may
        // end without them.
        if (namedValues["type"] == archiveEntryType && file.filePointer + 12 < file.length())
            file.read(ByteArray(12))
        val entity = LinkedHashMap<String, Any?>()
        val header = Struct.unpack(struct_format, bytesToChars(buffer))
        if (namedValues["type"] == archiveEntryType) {
            // 53 bytes - type 2
            entity.apply {
                put("original_size", header[1])
                put("time1", header[3])
                put("time2", header[4])
                put("time3", header[5])
                put("reserved", header[6])
                // Number of bytes extractEntry copies from the executable for this entry.
                put("stored_size", header[7])
            }
        } else
            // Type 3 - dir
            // 37 bytes
            entity["reserved"] = header[0]
        return entity
    }
    /**
     * Files are read from the executable in the order they were parsed, so entries must be visited
     * in that same depth-first order.
     */
    private fun extractEntry(dir: String, entryData: Map<String, Any?>?) {
        if (entryData == null) return
        var dirPath = dir
        // Throws for any name with a .. component, which extract catches and turns into false.
        if (!isPlainEntryName(entryData["name"] as String))
            throw Exception("Invalid entry name")
        // The entry named %DEFAULT FOLDER% maps to dir itself instead of a subfolder.
        if (!(entryData["name"] as String).contentEquals("%DEFAULT FOLDER%"))
            dirPath = dirPath.plus(File.separator).plus(entryData["name"] as String)
        val file = File(dirPath)
        if (entryData["type"] == archiveEntryType) {
            var needsRepeat = true
            var repeatCount = 0
            Log.d("EnigmaVB", "Extracting ${file.path}")
            // Retries up to 5 times, only on FileNotFoundException; other exceptions propagate.
            while (repeatCount < 5 && needsRepeat)
                try {
                    val size = entryData["stored_size"] as Long
                    if (file.exists())
                    // Remove old data
                        file.delete()
                    file.createNewFile()
                    var bytesWrote = 0
                    // Example: a 20 MiB entry writes two 8 MiB chunks and then a 4 MiB remainder;
                    // a 16 MiB entry writes one chunk and an 8 MiB remainder; a 0-byte entry gives
                    // an empty file.
                    while ((bytesWrote + chunkSize) < size){
                        val data = ByteArray(chunkSize)
                        this.file?.read(data)
                        file.appendBytes(data)
                        bytesWrote += chunkSize
                    }
                    val data = ByteArray((size - bytesWrote).toInt())
                    this.file?.read(data)
                    file.appendBytes(data)
                    needsRepeat = false
                } catch (_: FileNotFoundException) {
                    repeatCount++
                }
        }
        else {
            if (!file.exists())
                file.mkdirs()
            // Stops early if the iterator runs out before object_counts entries.
            for (i in 0 until entryData["object_counts"] as Int)
                if(entryIterator != null && entryIterator!!.hasNext())
                    extractEntry(dirPath, entryIterator!!.next())
        }
    }
    private fun isPlainEntryName(name: String): Boolean {
        // Example: a/../b is rejected, while a..b passes because only whole components are
        // compared.
        return name.split('/', '\\').none { it == ".." }
    }
    companion object {
        /**
         * One char per byte, so Struct.unpack, which takes chars, sees the same length as the byte
         * buffer.
         */
        fun bytesToChars(bytes: ByteArray): CharArray {
            return bytes.map { it.toChar() }.toCharArray()
        }
        /**
         * True only when both lists have the same size and equal bytes at every index.
         */
        fun sameBytes(list: MutableList<Byte>, other: List<Byte>): Boolean {
            if (list.size != other.size) return false
            list.forEachIndexed { i, b ->
                if (b != other[i]) return false
            }
            return true
        }
    }
    /**
     * Native method; readEntryName reads its result as UTF-8 bytes.
     */
    private external fun decodeUTF16LE(bytes: ByteArray): ByteArray;
}
