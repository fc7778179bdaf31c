/* libarchive helpers shared by libjoiplay and libjoidec. */
#ifndef JOIPLAY_ARCHIVEX_H
#define JOIPLAY_ARCHIVEX_H

#include <archive.h>
#include <stdint.h>

/* The codes of JoiDec.Result, also returned by FileUtils.extractCAB. */
enum {
    RESULT_SUCCESS = 0,
    RESULT_ARCHIVE_OPEN_ERROR = -1,
    RESULT_ENTRY_READ_ERROR = -2,
    RESULT_DATA_COPY_ERROR = -3,
    RESULT_WRITE_ERROR = -4,
    RESULT_HAS_ERRORS = -5,
};

/*
 * Opens the bytes of fd from start on as an archive (an archive carried inside a larger file,
 * such as one appended to an executable); a is set up by the caller with the formats it accepts.
 * The view owns fd afterwards and closes it with the archive. Returns ARCHIVE_OK or an error.
 */
int ax_open_view(struct archive *a, int fd, uint64_t start);

/* Called after each entry with the number handled so far; nonzero stops extraction. */
typedef int (*ax_progress_fn)(void *ctx, int done);

/*
 * Writes every entry of a below output. Names beginning with prefix (may be NULL) lose it; names
 * with ".." parts are not written and count as errors. Returns one of the RESULT_ codes.
 */
int ax_extract_all(struct archive *a, const char *output, const char *prefix, ax_progress_fn progress, void *ctx);

/* The entry's name as stored; UTF-8 where libarchive can give it so. */
const char *ax_entry_name(struct archive_entry *e);

#endif
