/*
 * libjoidec: the native side of cyou.joiplay.joiplay.joidec.JoiDec.
 * Archives (zip, 7z, rar, tar, cab, ...) are read with libarchive, text encodings are detected with
 * uchardet, and Godot .pck packs are unpacked by hand.
 */
#define _FILE_OFFSET_BITS 64
#define _GNU_SOURCE
#include <jni.h>
#include <archive.h>
#include <archive_entry.h>
#include <fcntl.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>
#include <uchardet/uchardet.h>

#include "archivex.h"
#include "nativeutil.h"

/* Opens an archive of any format libarchive reads; NULL when it is not one or can't be opened. */
static struct archive *open_archive(const char *path, const char *password) {
    struct archive *a = archive_read_new();
    if (a == NULL) return NULL;
    archive_read_support_filter_all(a);
    archive_read_support_format_all(a);
    if (password != NULL && password[0] != 0) archive_read_add_passphrase(a, password);
    if (archive_read_open_filename(a, path, 65536) != ARCHIVE_OK) {
        archive_read_free(a);
        return NULL;
    }
    return a;
}

JNIEXPORT jobjectArray JNICALL
Java_cyou_joiplay_joiplay_joidec_JoiDec_archiveListFiles(JNIEnv *env, jobject thiz, jstring jpath, jstring jpassword) {
    jclass bytesClass = (*env)->FindClass(env, "[B");
    if (bytesClass == NULL) return NULL;
    char *path = nu_jstring(env, jpath);
    char *password = nu_jstring(env, jpassword);
    size_t count = 0, cap = 64;
    char **names = malloc(cap * sizeof(char *));
    struct archive *a = path ? open_archive(path, password) : NULL;
    if (a != NULL && names != NULL) {
        struct archive_entry *e;
        int r;
        while ((r = archive_read_next_header(a, &e)) == ARCHIVE_OK || r == ARCHIVE_WARN) {
            const char *n = ax_entry_name(e);
            if (n != NULL) {
                if (count == cap) {
                    char **m = realloc(names, cap * 2 * sizeof(char *));
                    if (m == NULL) break;
                    names = m; cap *= 2;
                }
                /* Folders are named without their trailing slash, so signatures such as
                   "tyrano" or "www" (LauncherFragmentProcessArchive2) match them as suffixes. */
                char *copy = strdup(n);
                size_t len = copy ? strlen(copy) : 0;
                while (len > 1 && copy[len - 1] == '/') copy[--len] = 0;
                names[count++] = copy;
            }
            archive_read_data_skip(a);
        }
        archive_read_free(a);
    }
    jobjectArray out = (*env)->NewObjectArray(env, (jsize)count, bytesClass, NULL);
    for (size_t i = 0; out != NULL && i < count; i++) {
        if (names[i] == NULL) continue;
        jsize len = (jsize)strlen(names[i]);
        jbyteArray b = (*env)->NewByteArray(env, len);
        if (b == NULL) { out = NULL; break; }
        (*env)->SetByteArrayRegion(env, b, 0, len, (const jbyte *)names[i]);
        (*env)->SetObjectArrayElement(env, out, (jsize)i, b);
        (*env)->DeleteLocalRef(env, b);
    }
    for (size_t i = 0; i < count; i++) free(names[i]);
    free(names);
    free(path);
    free(password);
    return out;
}

JNIEXPORT jboolean JNICALL
Java_cyou_joiplay_joiplay_joidec_JoiDec_archiveHasPassword(JNIEnv *env, jobject thiz, jstring jpath) {
    char *path = nu_jstring(env, jpath);
    struct archive *a = path ? open_archive(path, NULL) : NULL;
    jboolean result = JNI_FALSE;
    if (a != NULL) {
        struct archive_entry *e;
        int r;
        while ((r = archive_read_next_header(a, &e)) == ARCHIVE_OK || r == ARCHIVE_WARN) {
            if (archive_entry_is_encrypted(e)) { result = JNI_TRUE; break; }
            archive_read_data_skip(a);
        }
        /* 7z and rar archives with encrypted headers can't be listed without the password. */
        if (!result && r != ARCHIVE_EOF && archive_read_has_encrypted_entries(a) > 0) result = JNI_TRUE;
        archive_read_free(a);
    }
    free(path);
    return result;
}

JNIEXPORT jlong JNICALL
Java_cyou_joiplay_joiplay_joidec_JoiDec_archiveGetSize(JNIEnv *env, jobject thiz, jstring jpath, jstring jpassword) {
    char *path = nu_jstring(env, jpath);
    char *password = nu_jstring(env, jpassword);
    struct archive *a = path ? open_archive(path, password) : NULL;
    jlong total = -1;
    if (a != NULL) {
        total = 0;
        struct archive_entry *e;
        int r;
        while ((r = archive_read_next_header(a, &e)) == ARCHIVE_OK || r == ARCHIVE_WARN) {
            if (archive_entry_size_is_set(e) && archive_entry_size(e) > 0) total += archive_entry_size(e);
            archive_read_data_skip(a);
        }
        archive_read_free(a);
    }
    free(path);
    free(password);
    return total;
}

JNIEXPORT jbyteArray JNICALL
Java_cyou_joiplay_joiplay_joidec_JoiDec_getEncoding(JNIEnv *env, jobject thiz, jbyteArray input) {
    const char *charset = "";
    uchardet_t ud = uchardet_new();
    jsize len = input ? (*env)->GetArrayLength(env, input) : 0;
    jbyte *data = len > 0 ? (*env)->GetByteArrayElements(env, input, NULL) : NULL;
    if (ud != NULL && data != NULL && uchardet_handle_data(ud, (const char *)data, (size_t)len) == 0) {
        uchardet_data_end(ud);
        charset = uchardet_get_charset(ud);
        if (charset == NULL) charset = "";
    }
    jsize clen = (jsize)strlen(charset);
    jbyteArray out = (*env)->NewByteArray(env, clen);
    if (out != NULL) (*env)->SetByteArrayRegion(env, out, 0, clen, (const jbyte *)charset);
    if (data != NULL) (*env)->ReleaseByteArrayElements(env, input, data, JNI_ABORT);
    if (ud != NULL) uchardet_delete(ud);
    return out;
}

struct progress_ctx {
    JNIEnv *env;
    jobject listener;
    jmethodID onProgress;
};

/* Calls listener.onProgress(done); stops extraction when the listener threw. */
static int report_progress(void *data, int done) {
    struct progress_ctx *p = data;
    if (p->listener == NULL || p->onProgress == NULL) return 0;
    (*p->env)->CallVoidMethod(p->env, p->listener, p->onProgress, (jint)done);
    return (*p->env)->ExceptionCheck(p->env) ? 1 : 0;
}

/*
 * Extracts every entry of the archive under output_path. Entry names that start with remove_prefix
 * lose it (the entry naming the prefix folder itself is skipped); names with ".." parts are not
 * written and make the result HasErrors. After each entry listener.onProgress gets the number of
 * entries handled so far, so the last call gives the count of listFiles. tmp_path is a scratch
 * folder the caller offers; entries are written straight to their place, so none is needed.
 */
JNIEXPORT jint JNICALL
Java_cyou_joiplay_joiplay_joidec_JoiDec_extractArchive(JNIEnv *env, jobject thiz, jstring jarchive, jstring joutput,
                                                       jstring jtmp, jstring jpassword, jstring jprefix, jobject listener) {
    char *archive_path = nu_jstring(env, jarchive);
    char *output = nu_jstring(env, joutput);
    char *password = nu_jstring(env, jpassword);
    char *prefix = nu_jstring(env, jprefix);
    (void)jtmp;
    struct progress_ctx ctx = { env, listener, NULL };
    if (listener != NULL) {
        jclass cls = (*env)->GetObjectClass(env, listener);
        ctx.onProgress = (*env)->GetMethodID(env, cls, "onProgress", "(I)V");
        if (ctx.onProgress == NULL) (*env)->ExceptionClear(env);
    }
    int result = RESULT_ARCHIVE_OPEN_ERROR;
    struct archive *a = (archive_path && output) ? open_archive(archive_path, password) : NULL;
    if (a != NULL) {
        /* An exception thrown by the listener stays pending and reaches the Kotlin caller. */
        result = ax_extract_all(a, output, prefix, report_progress, &ctx);
        archive_read_free(a);
    }
    free(archive_path);
    free(output);
    free(password);
    free(prefix);
    return result;
}

/*
 * Unpacks a Godot resource pack (.pck, or one embedded at the end of an executable) into the folder
 * ofile: each "res://" path is written below it. Returns false when ifile is no pack, the pack's
 * directory is encrypted, or a file can't be written.
 */
JNIEXPORT jboolean JNICALL
Java_cyou_joiplay_joiplay_joidec_JoiDec_extractPck(JNIEnv *env, jobject thiz, jstring jin, jstring jout) {
    char *in = nu_jstring(env, jin);
    char *outdir = nu_jstring(env, jout);
    jboolean ok = JNI_FALSE;
    int fd = in ? open(in, O_RDONLY) : -1;
    unsigned char b[128];
    struct stat st;
    if (fd < 0 || outdir == NULL || fstat(fd, &st) != 0) goto out;
    uint64_t fsize = (uint64_t)st.st_size, start = 0;
    if (fsize < 4 || nu_pread_full(fd, b, 4, 0) != 0) goto out;
    if (memcmp(b, "GDPC", 4) != 0) {
        /* Embedded: the executable ends with the pack's size (uint64) and "GDPC". */
        if (fsize < 16 || nu_pread_full(fd, b, 12, fsize - 12) != 0 || memcmp(b + 8, "GDPC", 4) != 0) goto out;
        uint64_t size = nu_le64(b);
        if (size > fsize - 12) goto out;
        start = fsize - 12 - size;
        if (nu_pread_full(fd, b, 4, start) != 0 || memcmp(b, "GDPC", 4) != 0) goto out;
    }
    if (nu_pread_full(fd, b, 16, start + 4) != 0) goto out;
    uint32_t version = nu_le32(b);
    uint64_t pos = start + 20, base = start;
    if (version >= 2) {
        if (nu_pread_full(fd, b, 12, pos) != 0) goto out;
        uint32_t flags = nu_le32(b);
        if (flags & 1) goto out; /* encrypted directory */
        base = start + nu_le64(b + 4);
        pos += 12;
    }
    pos += 16 * 4;
    if (nu_pread_full(fd, b, 4, pos) != 0) goto out;
    uint32_t count = nu_le32(b);
    pos += 4;
    if (nu_mkdirs(outdir) != 0) goto out;
    ok = JNI_TRUE;
    for (uint32_t i = 0; i < count && ok; i++) {
        if (nu_pread_full(fd, b, 4, pos) != 0) { ok = JNI_FALSE; break; }
        uint32_t plen = nu_le32(b);
        if (plen == 0 || plen > 4096) { ok = JNI_FALSE; break; }
        char *name = calloc(1, plen + 1);
        if (name == NULL || nu_pread_full(fd, name, plen, pos + 4) != 0) { free(name); ok = JNI_FALSE; break; }
        pos += 4 + plen;
        if (nu_pread_full(fd, b, 32, pos) != 0) { free(name); ok = JNI_FALSE; break; }
        uint64_t offset = nu_le64(b), size = nu_le64(b + 8);
        pos += 32;
        uint32_t fflags = 0;
        if (version >= 2) {
            if (nu_pread_full(fd, b, 4, pos) != 0) { free(name); ok = JNI_FALSE; break; }
            fflags = nu_le32(b);
            pos += 4;
        }
        const char *rel = strncmp(name, "res://", 6) == 0 ? name + 6 : name;
        char *target = nu_join_entry(outdir, rel);
        uint64_t from = (version >= 2 ? base : start) + offset;
        if (target == NULL || (fflags & 1) || from > fsize || size > fsize - from ||
            nu_copy_range(fd, from, size, target) != 0)
            ok = JNI_FALSE;
        free(target);
        free(name);
    }
out:
    if (fd >= 0) close(fd);
    free(in);
    free(outdir);
    return ok;
}
