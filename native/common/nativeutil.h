/* Helpers shared by libjoiplay and libjoidec: JNI strings and safe output paths. */
#ifndef JOIPLAY_NATIVEUTIL_H
#define JOIPLAY_NATIVEUTIL_H

#include <jni.h>
#include <stddef.h>
#include <stdint.h>

/* Copies a Java string into a malloc'd modified-UTF-8 C string (NULL on failure). */
char *nu_jstring(JNIEnv *env, jstring s);

/* Creates every directory of path (like mkdir -p). Returns 0 on success. */
int nu_mkdirs(const char *path);

/* Creates the parent directories of a file path. Returns 0 on success. */
int nu_mkparents(const char *path);

/*
 * Joins base and an archive entry name into a malloc'd path. Backslashes in the name become '/',
 * leading slashes and "./" parts are dropped. Returns NULL for a name with a ".." part or that
 * names nothing, so no entry is written outside base.
 */
char *nu_join_entry(const char *base, const char *name);

/* Copies len bytes from fd in to the file at path (created or truncated). Returns 0 on success. */
int nu_copy_range(int in, uint64_t offset, uint64_t len, const char *path);

/* Reads a little-endian integer. */
uint32_t nu_le32(const unsigned char *p);
uint16_t nu_le16(const unsigned char *p);
uint64_t nu_le64(const unsigned char *p);

/* Reads exactly len bytes at offset; returns 0 on success. */
int nu_pread_full(int fd, void *buf, size_t len, uint64_t offset);

#endif
