#define _FILE_OFFSET_BITS 64
#define _GNU_SOURCE
#include "archivex.h"
#include "nativeutil.h"

#include <archive_entry.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

struct view {
    int fd;
    int64_t start, size, pos;
    unsigned char buf[65536];
};

static la_ssize_t view_read(struct archive *a, void *data, const void **out) {
    struct view *v = data;
    *out = v->buf;
    if (v->pos >= v->size) return 0;
    int64_t want = v->size - v->pos;
    if (want > (int64_t)sizeof v->buf) want = sizeof v->buf;
    ssize_t r;
    do r = pread(v->fd, v->buf, (size_t)want, (off_t)(v->start + v->pos)); while (r < 0 && errno == EINTR);
    if (r < 0) { archive_set_error(a, errno, "read error"); return -1; }
    v->pos += r;
    return r;
}

static la_int64_t view_seek(struct archive *a, void *data, la_int64_t offset, int whence) {
    struct view *v = data;
    int64_t p = whence == SEEK_SET ? offset : whence == SEEK_CUR ? v->pos + offset : v->size + offset;
    if (p < 0) return ARCHIVE_FATAL;
    v->pos = p;
    return p;
}

static la_int64_t view_skip(struct archive *a, void *data, la_int64_t request) {
    struct view *v = data;
    int64_t left = v->size - v->pos;
    if (request > left) request = left < 0 ? 0 : left;
    v->pos += request;
    return request;
}

static int view_close(struct archive *a, void *data) {
    struct view *v = data;
    close(v->fd);
    free(v);
    return ARCHIVE_OK;
}

int ax_open_view(struct archive *a, int fd, uint64_t start) {
    struct stat st;
    struct view *v = calloc(1, sizeof *v);
    if (v == NULL || fstat(fd, &st) != 0 || (uint64_t)st.st_size < start) {
        free(v);
        close(fd);
        return ARCHIVE_FATAL;
    }
    v->fd = fd;
    v->start = (int64_t)start;
    v->size = (int64_t)st.st_size - (int64_t)start;
    archive_read_set_read_callback(a, view_read);
    archive_read_set_seek_callback(a, view_seek);
    archive_read_set_skip_callback(a, view_skip);
    archive_read_set_close_callback(a, view_close);
    archive_read_set_callback_data(a, v);
    return archive_read_open1(a);
}

const char *ax_entry_name(struct archive_entry *e) {
    const char *n = archive_entry_pathname_utf8(e);
    if (n == NULL) n = archive_entry_pathname(e);
    return n;
}

int ax_extract_all(struct archive *a, const char *output_path, const char *prefix, ax_progress_fn progress, void *ctx) {
    size_t prefix_len = prefix ? strlen(prefix) : 0;
    int result = RESULT_SUCCESS, has_errors = 0, done = 0;
    if (nu_mkdirs(output_path) != 0) return RESULT_WRITE_ERROR;
    /* The folder's own path may pass through links (e.g. /sdcard); only the entries' part is
       checked for them (ARCHIVE_EXTRACT_SECURE_SYMLINKS), so start from the resolved path. */
    char *output = realpath(output_path, NULL);
    if (output == NULL) return RESULT_WRITE_ERROR;
    struct archive *w = archive_write_disk_new();
    if (w == NULL) { free(output); return RESULT_WRITE_ERROR; }
    archive_write_disk_set_options(w, ARCHIVE_EXTRACT_TIME | ARCHIVE_EXTRACT_SECURE_SYMLINKS |
                                          ARCHIVE_EXTRACT_SECURE_NODOTDOT);
    for (;;) {
        struct archive_entry *e;
        int r = archive_read_next_header(a, &e);
        if (r == ARCHIVE_EOF) break;
        if (r == ARCHIVE_RETRY) continue;
        if (r < ARCHIVE_WARN) { result = RESULT_ENTRY_READ_ERROR; goto out; }
        if (r == ARCHIVE_WARN) has_errors = 1;

        const char *name = ax_entry_name(e);
        char *target = NULL;
        if (name != NULL) {
            if (prefix_len > 0 && strncmp(name, prefix, prefix_len) == 0) name += prefix_len;
            target = nu_join_entry(output, name);
            /* A name that is only the removed prefix (or "/") names the output folder itself. */
            if (target == NULL && strstr(name, "..") != NULL) has_errors = 1;
        } else {
            has_errors = 1;
        }
        if (target != NULL) {
            archive_entry_set_pathname(e, target);
            const char *link = archive_entry_hardlink(e);
            if (link != NULL) {
                if (prefix_len > 0 && strncmp(link, prefix, prefix_len) == 0) link += prefix_len;
                char *lt = nu_join_entry(output, link);
                if (lt == NULL) { has_errors = 1; free(target); target = NULL; }
                else { archive_entry_set_hardlink(e, lt); free(lt); }
            }
        }
        if (target != NULL) {
            free(target);
            r = archive_write_header(w, e);
            if (r < ARCHIVE_WARN) { result = RESULT_WRITE_ERROR; goto out; }
            if (r == ARCHIVE_WARN) has_errors = 1;
            if (archive_entry_size(e) > 0 || !archive_entry_size_is_set(e)) {
                const void *buf;
                size_t size;
                la_int64_t offset;
                for (;;) {
                    r = archive_read_data_block(a, &buf, &size, &offset);
                    if (r == ARCHIVE_EOF) break;
                    if (r < ARCHIVE_WARN) { result = RESULT_DATA_COPY_ERROR; goto out; }
                    if (r == ARCHIVE_WARN) has_errors = 1;
                    if (archive_write_data_block(w, buf, size, offset) < ARCHIVE_WARN) {
                        result = RESULT_WRITE_ERROR;
                        goto out;
                    }
                }
            }
            r = archive_write_finish_entry(w);
            if (r < ARCHIVE_WARN) { result = RESULT_WRITE_ERROR; goto out; }
            if (r == ARCHIVE_WARN) has_errors = 1;
        } else {
            archive_read_data_skip(a);
        }
        done++;
        if (progress != NULL && progress(ctx, done) != 0) { result = RESULT_HAS_ERRORS; goto out; }
    }
    if (has_errors) result = RESULT_HAS_ERRORS;
out:
    archive_write_free(w);
    free(output);
    return result;
}
