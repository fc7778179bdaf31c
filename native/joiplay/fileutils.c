/*
 * libjoiplay: the native side of cyou.joiplay.joiplay.utilities.FileUtils and
 * cyou.joiplay.joiplay.enigma.EnigmaVB (loaded once by the Application class).
 * asar archives are in asar.c.
 */
#define _FILE_OFFSET_BITS 64
#define _GNU_SOURCE
#include <jni.h>
#include <archive.h>
#include <errno.h>
#include <fcntl.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#include "archivex.h"
#include "nativeutil.h"

/* ---- RPG Maker archives (.rgssad, .rgss2a: version 1; .rgss3a: version 3) ---- */

static uint32_t rgss_next(uint32_t key) { return key * 7u + 3u; }

/*
 * Copies size bytes at offset to path, XOR-ing each 4-byte group with the key, which moves on
 * after every group.
 */
static int rgss_write_entry(int fd, uint64_t offset, uint32_t size, uint32_t key, const char *path) {
    if (nu_mkparents(path) != 0) return -1;
    int out = open(path, O_WRONLY | O_CREAT | O_TRUNC, 0644);
    if (out < 0) return -1;
    enum { CHUNK = 1 << 20 }; /* a multiple of 4, so the key steps line up across chunks */
    unsigned char *buf = malloc(CHUNK);
    int r = buf ? 0 : -1;
    uint32_t left = size;
    while (r == 0 && left > 0) {
        size_t n = left < CHUNK ? left : CHUNK;
        if (nu_pread_full(fd, buf, n, offset) != 0) { r = -1; break; }
        for (size_t i = 0; i < n; i++) {
            buf[i] ^= (unsigned char)(key >> (8 * (i % 4)));
            if (i % 4 == 3) key = rgss_next(key);
        }
        if (write(out, buf, n) != (ssize_t)n) r = -1;
        offset += n;
        left -= (uint32_t)n;
    }
    free(buf);
    if (close(out) != 0) r = -1;
    return r;
}

static int rgss_read32(int fd, uint64_t *pos, uint64_t fsize, uint32_t *v) {
    unsigned char b[4];
    if (*pos + 4 > fsize || nu_pread_full(fd, b, 4, *pos) != 0) return -1;
    *v = nu_le32(b);
    *pos += 4;
    return 0;
}

/* Writes one entry named by the decrypted name (backslash-separated) below outdir. */
static int rgss_entry(int fd, const char *outdir, const char *name, uint64_t offset, uint32_t size,
                      uint32_t key, uint64_t fsize) {
    if (offset > fsize || size > fsize - offset) return -1;
    char *path = nu_join_entry(outdir, name);
    if (path == NULL) return -1;
    int r = rgss_write_entry(fd, offset, size, key, path);
    free(path);
    return r;
}

static int extract_rgssad(const char *archive, const char *outdir) {
    int fd = open(archive, O_RDONLY);
    if (fd < 0) return -1;
    struct stat st;
    unsigned char head[8];
    int r = -1;
    if (fstat(fd, &st) != 0 || nu_pread_full(fd, head, 8, 0) != 0 || memcmp(head, "RGSSAD\0", 7) != 0) goto out;
    uint64_t fsize = (uint64_t)st.st_size, pos = 8;
    if (head[7] == 1) {
        uint32_t key = 0xDEADCAFEu;
        r = 0;
        while (r == 0 && pos < fsize) {
            uint32_t len, size;
            if (rgss_read32(fd, &pos, fsize, &len) != 0) { r = -1; break; }
            len ^= key; key = rgss_next(key);
            if (len == 0 || len > 4096 || pos + len > fsize) { r = -1; break; }
            char *name = malloc(len + 1);
            if (name == NULL || nu_pread_full(fd, name, len, pos) != 0) { free(name); r = -1; break; }
            for (uint32_t i = 0; i < len; i++) {
                name[i] ^= (char)(key & 0xff);
                key = rgss_next(key);
            }
            name[len] = 0;
            pos += len;
            if (rgss_read32(fd, &pos, fsize, &size) != 0) { free(name); r = -1; break; }
            size ^= key; key = rgss_next(key);
            r = rgss_entry(fd, outdir, name, pos, size, key, fsize);
            free(name);
            pos += size;
        }
    } else if (head[7] == 3) {
        uint32_t base;
        if (rgss_read32(fd, &pos, fsize, &base) != 0) goto out;
        base = base * 9u + 3u;
        r = 0;
        for (;;) {
            uint32_t offset, size, key, len;
            if (rgss_read32(fd, &pos, fsize, &offset) != 0) { r = -1; break; }
            offset ^= base;
            if (offset == 0) break;
            if (rgss_read32(fd, &pos, fsize, &size) != 0 || rgss_read32(fd, &pos, fsize, &key) != 0 ||
                rgss_read32(fd, &pos, fsize, &len) != 0) { r = -1; break; }
            size ^= base; key ^= base; len ^= base;
            if (len == 0 || len > 4096 || pos + len > fsize) { r = -1; break; }
            char *name = malloc(len + 1);
            if (name == NULL || nu_pread_full(fd, name, len, pos) != 0) { free(name); r = -1; break; }
            for (uint32_t i = 0; i < len; i++) name[i] ^= (char)((base >> (8 * (i % 4))) & 0xff);
            name[len] = 0;
            pos += len;
            int er = rgss_entry(fd, outdir, name, offset, size, key, fsize);
            free(name);
            if (er != 0) { r = -1; break; }
        }
    }
out:
    close(fd);
    return r;
}

JNIEXPORT jboolean JNICALL
Java_cyou_joiplay_joiplay_utilities_FileUtils_extractRGSSA(JNIEnv *env, jobject thiz, jstring jarchive, jstring joutput) {
    char *archive = nu_jstring(env, jarchive), *output = nu_jstring(env, joutput);
    jboolean ok = (archive && output && extract_rgssad(archive, output) == 0) ? JNI_TRUE : JNI_FALSE;
    free(archive);
    free(output);
    return ok;
}

/* ---- Flash projector: the SWF sits at the end, followed by 0xFA123456 and its length ---- */

JNIEXPORT jboolean JNICALL
Java_cyou_joiplay_joiplay_utilities_FileUtils_extractProjector(JNIEnv *env, jobject thiz, jstring jexe, jstring joutput) {
    char *exe = nu_jstring(env, jexe), *output = nu_jstring(env, joutput);
    jboolean ok = JNI_FALSE;
    int fd = exe ? open(exe, O_RDONLY) : -1;
    struct stat st;
    unsigned char tail[8], sig[3];
    if (fd >= 0 && output != NULL && fstat(fd, &st) == 0 && st.st_size >= 16 &&
        nu_pread_full(fd, tail, 8, (uint64_t)st.st_size - 8) == 0 && nu_le32(tail) == 0xFA123456u) {
        uint64_t len = nu_le32(tail + 4), fsize = (uint64_t)st.st_size;
        if (len >= 8 && len <= fsize - 8) {
            uint64_t start = fsize - 8 - len;
            if (nu_pread_full(fd, sig, 3, start) == 0 && sig[1] == 'W' && sig[2] == 'S' &&
                (sig[0] == 'F' || sig[0] == 'C' || sig[0] == 'Z'))
                ok = nu_copy_range(fd, start, len, output) == 0 ? JNI_TRUE : JNI_FALSE;
        }
    }
    if (fd >= 0) close(fd);
    free(exe);
    free(output);
    return ok;
}

/* ---- PE sections ---- */

/* The file offset (PointerToRawData) of the section called name, or -1. */
static int64_t pe_section_offset(int fd, const char *name) {
    unsigned char b[40];
    if (nu_pread_full(fd, b, 2, 0) != 0 || b[0] != 'M' || b[1] != 'Z') return -1;
    if (nu_pread_full(fd, b, 4, 0x3c) != 0) return -1;
    uint64_t pe = nu_le32(b);
    if (nu_pread_full(fd, b, 24, pe) != 0 || memcmp(b, "PE\0\0", 4) != 0) return -1;
    unsigned sections = nu_le16(b + 6), optsize = nu_le16(b + 20);
    uint64_t table = pe + 24 + optsize;
    size_t nlen = strlen(name);
    for (unsigned i = 0; i < sections; i++) {
        if (nu_pread_full(fd, b, 40, table + 40ull * i) != 0) return -1;
        if (nlen <= 8 && memcmp(b, name, nlen) == 0 && (nlen == 8 || b[nlen] == 0))
            return (int64_t)nu_le32(b + 20);
    }
    return -1;
}

JNIEXPORT jlong JNICALL
Java_cyou_joiplay_joiplay_utilities_FileUtils_PEGetSectionAddress(JNIEnv *env, jobject thiz, jstring jpath, jstring jname) {
    char *path = nu_jstring(env, jpath), *name = nu_jstring(env, jname);
    int64_t r = -1;
    int fd = path ? open(path, O_RDONLY) : -1;
    if (fd >= 0 && name != NULL) r = pe_section_offset(fd, name);
    if (fd >= 0) close(fd);
    free(path);
    free(name);
    return (jlong)r;
}

/* ---- zip (also appended to an executable) and cabinets inside an executable ---- */

/*
 * Where the zip that ends the file begins: found from its end-of-central-directory record. A zip
 * appended to an executable as-is keeps offsets counted from its own start, which puts the start
 * after the executable; an adjusted self-extractor gives 0. -1 when the file ends in no zip.
 */
static int64_t zip_start(int fd, uint64_t fsize) {
    enum { MAXBACK = 65535 + 22 };
    uint64_t back = fsize < MAXBACK ? fsize : MAXBACK;
    if (back < 22) return -1;
    unsigned char *b = malloc(back);
    int64_t r = -1;
    if (b != NULL && nu_pread_full(fd, b, back, fsize - back) == 0) {
        for (int64_t i = (int64_t)back - 22; i >= 0; i--) {
            if (b[i] == 'P' && b[i + 1] == 'K' && b[i + 2] == 5 && b[i + 3] == 6) {
                uint64_t eocd = fsize - back + (uint64_t)i;
                uint64_t cdsize = nu_le32(b + i + 12), cdoff = nu_le32(b + i + 16);
                if (cdsize + cdoff > eocd) continue;
                uint64_t start = eocd - cdsize - cdoff;
                r = (int64_t)start;
                break;
            }
        }
    }
    free(b);
    return r;
}

/* Where a cabinet ("MSCF" header of version 1.3 that fits in the file) begins in fd, or -1. */
static int64_t cab_start(int fd, uint64_t fsize) {
    enum { CHUNK = 1 << 20 };
    unsigned char *b = malloc(CHUNK + 36);
    int64_t r = -1;
    for (uint64_t pos = 0; b != NULL && pos + 36 <= fsize && r < 0; pos += CHUNK) {
        uint64_t n = fsize - pos < CHUNK + 36 ? fsize - pos : CHUNK + 36;
        if (nu_pread_full(fd, b, n, pos) != 0) break;
        for (uint64_t i = 0; i + 36 <= n; i++) {
            if (b[i] == 'M' && memcmp(b + i, "MSCF\0\0\0\0", 8) == 0 && b[i + 24] == 3 && b[i + 25] == 1) {
                uint64_t size = nu_le32(b + i + 8);
                if (size >= 36 && size <= fsize - (pos + i)) { r = (int64_t)(pos + i); break; }
            }
        }
    }
    free(b);
    return r;
}

/* Extracts the archive of the given format found from start on; returns a RESULT_ code. */
static int extract_embedded(int fd, int64_t start, int format_zip, const char *output) {
    struct archive *a = archive_read_new();
    if (a == NULL) { close(fd); return RESULT_ARCHIVE_OPEN_ERROR; }
    if (format_zip) archive_read_support_format_zip_seekable(a);
    else archive_read_support_format_cab(a);
    int result = RESULT_ARCHIVE_OPEN_ERROR;
    if (ax_open_view(a, fd, (uint64_t)start) == ARCHIVE_OK) result = ax_extract_all(a, output, NULL, NULL, NULL);
    archive_read_free(a);
    return result;
}

static int extract_found(JNIEnv *env, jstring jpath, jstring joutput, int format_zip) {
    char *path = nu_jstring(env, jpath), *output = nu_jstring(env, joutput);
    int result = RESULT_ARCHIVE_OPEN_ERROR;
    int fd = path ? open(path, O_RDONLY) : -1;
    struct stat st;
    if (fd >= 0 && output != NULL && fstat(fd, &st) == 0) {
        int64_t start = format_zip ? zip_start(fd, (uint64_t)st.st_size) : cab_start(fd, (uint64_t)st.st_size);
        if (start >= 0) {
            result = extract_embedded(fd, start, format_zip, output);
            fd = -1; /* closed with the archive */
        }
    }
    if (fd >= 0) close(fd);
    free(path);
    free(output);
    return result;
}

/*
 * True when the zip (or the zip appended to an executable) was extracted, also where single entries
 * could not be written (as JoiDec's HasErrors, the game goes on from what was extracted).
 */
JNIEXPORT jboolean JNICALL
Java_cyou_joiplay_joiplay_utilities_FileUtils_extractZip(JNIEnv *env, jobject thiz, jstring jpath, jstring joutput) {
    int r = extract_found(env, jpath, joutput, 1);
    return (r == RESULT_SUCCESS || r == RESULT_HAS_ERRORS) ? JNI_TRUE : JNI_FALSE;
}

/* Extracts the first cabinet found in the file; returns a JoiDec.Result code (0 on success). */
JNIEXPORT jint JNICALL
Java_cyou_joiplay_joiplay_utilities_FileUtils_extractCAB(JNIEnv *env, jobject thiz, jstring jpath, jstring joutput) {
    return extract_found(env, jpath, joutput, 0);
}

/* ---- EnigmaVB: entry names are UTF-16LE ---- */

/* UTF-16LE to UTF-8, up to the first NUL character; an odd last byte is dropped. */
JNIEXPORT jbyteArray JNICALL
Java_cyou_joiplay_joiplay_enigma_EnigmaVB_decodeUTF16LE(JNIEnv *env, jobject thiz, jbyteArray input) {
    jsize len = input ? (*env)->GetArrayLength(env, input) : 0;
    unsigned char *in = malloc(len > 0 ? (size_t)len : 1);
    unsigned char *out = malloc(len > 0 ? (size_t)len * 2 : 1);
    size_t o = 0;
    if (in != NULL && out != NULL) {
        if (len > 0) (*env)->GetByteArrayRegion(env, input, 0, len, (jbyte *)in);
        for (jsize i = 0; i + 1 < len; i += 2) {
            uint32_t c = nu_le16(in + i);
            if (c == 0) break;
            if (c >= 0xD800 && c < 0xDC00 && i + 3 < len) {
                uint32_t d = nu_le16(in + i + 2);
                if (d >= 0xDC00 && d < 0xE000) {
                    c = 0x10000 + ((c - 0xD800) << 10) + (d - 0xDC00);
                    i += 2;
                }
            }
            if (c >= 0xD800 && c < 0xE000) c = 0xFFFD; /* unpaired surrogate */
            if (c < 0x80) out[o++] = (unsigned char)c;
            else if (c < 0x800) {
                out[o++] = (unsigned char)(0xC0 | (c >> 6));
                out[o++] = (unsigned char)(0x80 | (c & 0x3F));
            } else if (c < 0x10000) {
                out[o++] = (unsigned char)(0xE0 | (c >> 12));
                out[o++] = (unsigned char)(0x80 | ((c >> 6) & 0x3F));
                out[o++] = (unsigned char)(0x80 | (c & 0x3F));
            } else {
                out[o++] = (unsigned char)(0xF0 | (c >> 18));
                out[o++] = (unsigned char)(0x80 | ((c >> 12) & 0x3F));
                out[o++] = (unsigned char)(0x80 | ((c >> 6) & 0x3F));
                out[o++] = (unsigned char)(0x80 | (c & 0x3F));
            }
        }
    }
    jbyteArray r = (*env)->NewByteArray(env, (jsize)o);
    if (r != NULL && o > 0) (*env)->SetByteArrayRegion(env, r, 0, (jsize)o, (const jbyte *)out);
    free(in);
    free(out);
    return r;
}
