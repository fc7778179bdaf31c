/*
 * FileUtils.extractAsar: Electron asar archives. The file starts with two pickles: the first holds
 * the size of the second, the second holds the JSON header (a tree of "files"); file data follows
 * the header, at the offsets the tree gives. Files marked "unpacked" are not inside the archive but
 * in the folder <archive>.unpacked beside it, and are copied from there.
 */
#define _FILE_OFFSET_BITS 64
#define _GNU_SOURCE
#include <jni.h>
#include <fcntl.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#include "nativeutil.h"

/* ---- a small JSON reader, enough for the asar header ---- */

enum { J_NULL, J_FALSE, J_TRUE, J_NUM, J_STR, J_ARR, J_OBJ };

typedef struct jv {
    int type;
    double num;
    char *str;
    size_t n;
    char **keys;
    struct jv **items;
} jv;

typedef struct {
    const char *p, *end;
    int depth;
} jparser;

static void jv_free(jv *v) {
    if (v == NULL) return;
    free(v->str);
    for (size_t i = 0; i < v->n; i++) {
        if (v->keys) free(v->keys[i]);
        jv_free(v->items[i]);
    }
    free(v->keys);
    free(v->items);
    free(v);
}

static void skip_ws(jparser *ps) {
    while (ps->p < ps->end && (*ps->p == ' ' || *ps->p == '\t' || *ps->p == '\n' || *ps->p == '\r')) ps->p++;
}

static int hex4(const char *p, unsigned *out) {
    unsigned v = 0;
    for (int i = 0; i < 4; i++) {
        char c = p[i];
        v <<= 4;
        if (c >= '0' && c <= '9') v |= (unsigned)(c - '0');
        else if (c >= 'a' && c <= 'f') v |= (unsigned)(c - 'a' + 10);
        else if (c >= 'A' && c <= 'F') v |= (unsigned)(c - 'A' + 10);
        else return -1;
    }
    *out = v;
    return 0;
}

static char *parse_string(jparser *ps) {
    if (ps->p >= ps->end || *ps->p != '"') return NULL;
    ps->p++;
    size_t cap = 32, n = 0;
    char *s = malloc(cap);
    while (s != NULL) {
        if (ps->p >= ps->end) break;
        if (n + 5 > cap) {
            char *t = realloc(s, cap *= 2);
            if (t == NULL) break;
            s = t;
        }
        char c = *ps->p++;
        if (c == '"') { s[n] = 0; return s; }
        if (c != '\\') { s[n++] = c; continue; }
        if (ps->p >= ps->end) break;
        c = *ps->p++;
        switch (c) {
        case 'b': s[n++] = '\b'; break;
        case 'f': s[n++] = '\f'; break;
        case 'n': s[n++] = '\n'; break;
        case 'r': s[n++] = '\r'; break;
        case 't': s[n++] = '\t'; break;
        case 'u': {
            unsigned u, lo;
            if (ps->end - ps->p < 4 || hex4(ps->p, &u) != 0) goto fail;
            ps->p += 4;
            if (u >= 0xD800 && u < 0xDC00 && ps->end - ps->p >= 6 && ps->p[0] == '\\' && ps->p[1] == 'u' &&
                hex4(ps->p + 2, &lo) == 0 && lo >= 0xDC00 && lo < 0xE000) {
                u = 0x10000 + ((u - 0xD800) << 10) + (lo - 0xDC00);
                ps->p += 6;
            }
            if (u < 0x80) s[n++] = (char)u;
            else if (u < 0x800) { s[n++] = (char)(0xC0 | (u >> 6)); s[n++] = (char)(0x80 | (u & 0x3F)); }
            else if (u < 0x10000) {
                s[n++] = (char)(0xE0 | (u >> 12)); s[n++] = (char)(0x80 | ((u >> 6) & 0x3F));
                s[n++] = (char)(0x80 | (u & 0x3F));
            } else {
                s[n++] = (char)(0xF0 | (u >> 18)); s[n++] = (char)(0x80 | ((u >> 12) & 0x3F));
                s[n++] = (char)(0x80 | ((u >> 6) & 0x3F)); s[n++] = (char)(0x80 | (u & 0x3F));
            }
            break;
        }
        default: s[n++] = c; break; /* \" \\ \/ */
        }
    }
fail:
    free(s);
    return NULL;
}

static jv *parse_value(jparser *ps);

static int push(jv *v, char *key, jv *item) {
    char **k = v->type == J_OBJ ? realloc(v->keys, (v->n + 1) * sizeof(char *)) : NULL;
    if (v->type == J_OBJ) {
        if (k == NULL) return -1;
        v->keys = k;
    }
    jv **it = realloc(v->items, (v->n + 1) * sizeof(jv *));
    if (it == NULL) return -1;
    v->items = it;
    if (v->type == J_OBJ) v->keys[v->n] = key;
    v->items[v->n++] = item;
    return 0;
}

static jv *parse_value(jparser *ps) {
    skip_ws(ps);
    if (ps->p >= ps->end || ps->depth > 512) return NULL;
    jv *v = calloc(1, sizeof *v);
    if (v == NULL) return NULL;
    char c = *ps->p;
    if (c == '{' || c == '[') {
        v->type = c == '{' ? J_OBJ : J_ARR;
        char close = c == '{' ? '}' : ']';
        ps->p++;
        ps->depth++;
        skip_ws(ps);
        if (ps->p < ps->end && *ps->p == close) { ps->p++; ps->depth--; return v; }
        for (;;) {
            char *key = NULL;
            skip_ws(ps);
            if (v->type == J_OBJ) {
                key = parse_string(ps);
                skip_ws(ps);
                if (key == NULL || ps->p >= ps->end || *ps->p != ':') { free(key); goto fail; }
                ps->p++;
            }
            jv *item = parse_value(ps);
            if (item == NULL || push(v, key, item) != 0) { free(key); jv_free(item); goto fail; }
            skip_ws(ps);
            if (ps->p < ps->end && *ps->p == ',') { ps->p++; continue; }
            if (ps->p < ps->end && *ps->p == close) { ps->p++; break; }
            goto fail;
        }
        ps->depth--;
        return v;
    }
    if (c == '"') {
        v->type = J_STR;
        if ((v->str = parse_string(ps)) == NULL) goto fail;
        return v;
    }
    if (ps->end - ps->p >= 4 && memcmp(ps->p, "true", 4) == 0) { v->type = J_TRUE; ps->p += 4; return v; }
    if (ps->end - ps->p >= 5 && memcmp(ps->p, "false", 5) == 0) { v->type = J_FALSE; ps->p += 5; return v; }
    if (ps->end - ps->p >= 4 && memcmp(ps->p, "null", 4) == 0) { v->type = J_NULL; ps->p += 4; return v; }
    if (c == '-' || (c >= '0' && c <= '9')) {
        char buf[64];
        size_t n = 0;
        while (ps->p < ps->end && n < sizeof buf - 1 && strchr("+-0123456789.eE", *ps->p)) buf[n++] = *ps->p++;
        buf[n] = 0;
        v->type = J_NUM;
        v->num = strtod(buf, NULL);
        return v;
    }
fail:
    jv_free(v);
    return NULL;
}

static jv *jv_get(const jv *obj, const char *key) {
    if (obj == NULL || obj->type != J_OBJ) return NULL;
    for (size_t i = 0; i < obj->n; i++)
        if (strcmp(obj->keys[i], key) == 0) return obj->items[i];
    return NULL;
}

/* A number given as a JSON number or, as asar writes offsets, as a string of digits. */
static int jv_u64(const jv *v, uint64_t *out) {
    if (v == NULL) return -1;
    if (v->type == J_NUM && v->num >= 0) { *out = (uint64_t)v->num; return 0; }
    if (v->type == J_STR && v->str[0] >= '0' && v->str[0] <= '9') { *out = strtoull(v->str, NULL, 10); return 0; }
    return -1;
}

/* ---- extraction ---- */

typedef struct {
    int fd;
    uint64_t data_start, fsize;
    const char *archive, *outdir;
} asar_ctx;

static char *path_join(const char *a, const char *b) {
    size_t la = strlen(a), lb = strlen(b);
    char *r = malloc(la + lb + 2);
    if (r == NULL) return NULL;
    memcpy(r, a, la);
    size_t o = la;
    if (la > 0 && lb > 0) r[o++] = '/';
    memcpy(r + o, b, lb);
    r[o + lb] = 0;
    return r;
}

static int copy_file(const char *from, const char *to) {
    int in = open(from, O_RDONLY);
    struct stat st;
    if (in < 0) return -1;
    int r = fstat(in, &st) == 0 ? nu_copy_range(in, 0, (uint64_t)st.st_size, to) : -1;
    close(in);
    return r;
}

/* Writes the entries of a "files" object; rel is the folder's path inside the archive. */
static int asar_walk(asar_ctx *c, const jv *files, const char *rel) {
    if (files == NULL || files->type != J_OBJ) return -1;
    int r = 0;
    for (size_t i = 0; i < files->n; i++) {
        const jv *node = files->items[i];
        char *path = path_join(rel, files->keys[i]);
        char *target = path ? nu_join_entry(c->outdir, path) : NULL;
        if (target == NULL || node->type != J_OBJ) {
            r = -1;
        } else if (jv_get(node, "files") != NULL) {
            if (nu_mkdirs(target) != 0 || asar_walk(c, jv_get(node, "files"), path) != 0) r = -1;
        } else if (jv_get(node, "link") != NULL) {
            /* symbolic links are not written */
        } else {
            const jv *unpacked = jv_get(node, "unpacked");
            uint64_t size = 0, offset = 0;
            if (unpacked != NULL && unpacked->type == J_TRUE) {
                char *dir = path_join(c->archive, "");
                char *src = NULL;
                if (dir != NULL) {
                    size_t dl = strlen(dir);
                    char *u = malloc(dl + sizeof ".unpacked");
                    if (u != NULL) {
                        memcpy(u, dir, dl);
                        memcpy(u + dl, ".unpacked", sizeof ".unpacked");
                        src = nu_join_entry(u, path);
                        free(u);
                    }
                }
                if (src == NULL || copy_file(src, target) != 0) r = -1;
                free(src);
                free(dir);
            } else if (jv_u64(jv_get(node, "size"), &size) != 0 || jv_u64(jv_get(node, "offset"), &offset) != 0 ||
                       c->data_start + offset > c->fsize || size > c->fsize - c->data_start - offset ||
                       nu_copy_range(c->fd, c->data_start + offset, size, target) != 0) {
                r = -1;
            } else {
                const jv *exec = jv_get(node, "executable");
                if (exec != NULL && exec->type == J_TRUE) chmod(target, 0755);
            }
        }
        free(target);
        free(path);
    }
    return r;
}

static int extract_asar(const char *archive, const char *outdir) {
    int fd = open(archive, O_RDONLY);
    if (fd < 0) return -1;
    struct stat st;
    unsigned char h[16];
    int r = -1;
    char *json = NULL;
    jv *root = NULL;
    if (fstat(fd, &st) != 0 || nu_pread_full(fd, h, 16, 0) != 0 || nu_le32(h) != 4) goto out;
    uint64_t fsize = (uint64_t)st.st_size, header_size = nu_le32(h + 4), json_len = nu_le32(h + 12);
    if (json_len + 16 > fsize || 8 + header_size > fsize || json_len + 8 > header_size) goto out;
    json = malloc(json_len + 1);
    if (json == NULL || nu_pread_full(fd, json, json_len, 16) != 0) goto out;
    json[json_len] = 0;
    jparser ps = { json, json + json_len, 0 };
    root = parse_value(&ps);
    if (root == NULL || jv_get(root, "files") == NULL || nu_mkdirs(outdir) != 0) goto out;
    asar_ctx c = { fd, 8 + header_size, fsize, archive, outdir };
    r = asar_walk(&c, jv_get(root, "files"), "");
out:
    jv_free(root);
    free(json);
    close(fd);
    return r;
}

/* True when every file of the archive was written below outputPath. */
JNIEXPORT jboolean JNICALL
Java_cyou_joiplay_joiplay_utilities_FileUtils_extractAsar(JNIEnv *env, jobject thiz, jstring jarchive, jstring joutput) {
    char *archive = nu_jstring(env, jarchive), *output = nu_jstring(env, joutput);
    jboolean ok = (archive && output && extract_asar(archive, output) == 0) ? JNI_TRUE : JNI_FALSE;
    free(archive);
    free(output);
    return ok;
}
