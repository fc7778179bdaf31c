#define _FILE_OFFSET_BITS 64
#define _GNU_SOURCE
#include "nativeutil.h"

#include <errno.h>
#include <fcntl.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

char *nu_jstring(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL) return NULL;
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

int nu_mkdirs(const char *path) {
    char *p = strdup(path);
    if (p == NULL) return -1;
    size_t n = strlen(p);
    while (n > 1 && p[n - 1] == '/') p[--n] = 0;
    for (char *q = p + 1; *q; q++) {
        if (*q == '/') {
            *q = 0;
            if (mkdir(p, 0755) != 0 && errno != EEXIST) { free(p); return -1; }
            *q = '/';
        }
    }
    int r = 0;
    if (mkdir(p, 0755) != 0 && errno != EEXIST) r = -1;
    struct stat st;
    if (r == 0 && (stat(p, &st) != 0 || !S_ISDIR(st.st_mode))) r = -1;
    free(p);
    return r;
}

int nu_mkparents(const char *path) {
    char *p = strdup(path);
    if (p == NULL) return -1;
    char *slash = strrchr(p, '/');
    int r = 0;
    if (slash != NULL && slash != p) {
        *slash = 0;
        r = nu_mkdirs(p);
    }
    free(p);
    return r;
}

char *nu_join_entry(const char *base, const char *name) {
    size_t bl = strlen(base), nl = strlen(name);
    char *out = malloc(bl + nl + 2);
    if (out == NULL) return NULL;
    memcpy(out, base, bl);
    while (bl > 1 && out[bl - 1] == '/') bl--;
    size_t o = bl;
    int parts = 0;
    const char *s = name;
    while (*s) {
        while (*s == '/' || *s == '\\') s++;
        if (!*s) break;
        const char *e = s;
        while (*e && *e != '/' && *e != '\\') e++;
        size_t len = (size_t)(e - s);
        if (len == 2 && s[0] == '.' && s[1] == '.') { free(out); return NULL; }
        if (!(len == 1 && s[0] == '.')) {
            out[o++] = '/';
            memcpy(out + o, s, len);
            o += len;
            parts++;
        }
        s = e;
    }
    out[o] = 0;
    if (parts == 0) { free(out); return NULL; }
    return out;
}

int nu_pread_full(int fd, void *buf, size_t len, uint64_t offset) {
    unsigned char *b = buf;
    while (len > 0) {
        ssize_t r = pread(fd, b, len, (off_t)offset);
        if (r < 0 && errno == EINTR) continue;
        if (r <= 0) return -1;
        b += r; len -= (size_t)r; offset += (uint64_t)r;
    }
    return 0;
}

int nu_copy_range(int in, uint64_t offset, uint64_t len, const char *path) {
    if (nu_mkparents(path) != 0) return -1;
    int out = open(path, O_WRONLY | O_CREAT | O_TRUNC, 0644);
    if (out < 0) return -1;
    static const size_t CHUNK = 1 << 20;
    unsigned char *buf = malloc(CHUNK);
    int r = buf ? 0 : -1;
    while (r == 0 && len > 0) {
        size_t n = len < CHUNK ? (size_t)len : CHUNK;
        if (nu_pread_full(in, buf, n, offset) != 0) { r = -1; break; }
        size_t w = 0;
        while (w < n) {
            ssize_t k = write(out, buf + w, n - w);
            if (k < 0 && errno == EINTR) continue;
            if (k <= 0) { r = -1; break; }
            w += (size_t)k;
        }
        offset += n; len -= n;
    }
    free(buf);
    if (close(out) != 0) r = -1;
    return r;
}

uint16_t nu_le16(const unsigned char *p) { return (uint16_t)(p[0] | (p[1] << 8)); }
uint32_t nu_le32(const unsigned char *p) {
    return (uint32_t)p[0] | ((uint32_t)p[1] << 8) | ((uint32_t)p[2] << 16) | ((uint32_t)p[3] << 24);
}
uint64_t nu_le64(const unsigned char *p) { return (uint64_t)nu_le32(p) | ((uint64_t)nu_le32(p + 4) << 32); }
