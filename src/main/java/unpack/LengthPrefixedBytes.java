/*
 * Reads a one-byte length prefix and then bytes, so that the field takes a fixed total width.
 */
package unpack;

import java.util.ArrayList;

import stream.UnpackStream;

public final class LengthPrefixedBytes extends TypeUnpacker {
    @Override
    public final void readArray(final UnpackStream unpackStream, final int length, final ArrayList list) {
        final int declared = unpackStream.readByte();
        // For length 5 with prefix 3, it reads 3 bytes and skips 1. With prefix 7, it reads 4
        // bytes and skips nothing, so the prefix byte plus the data makes 5 either way.
        super.readArray(unpackStream, (declared < length) ? declared : (length - 1), list);
        final int max = Math.max(length - 1 - declared, 0);
        unpackStream.position += max;
    }

    public LengthPrefixedBytes(final int formatCode) {
        super(formatCode);
    }
}
