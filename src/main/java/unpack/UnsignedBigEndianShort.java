/*
 * Reads two bytes, high first, without case 4's sign adjustment, so 0xFF, 0xFE gives 65534 instead
 * of -2.
 */
package unpack;

import stream.UnpackStream;

public final class UnsignedBigEndianShort extends TypeUnpacker {
    public UnsignedBigEndianShort(final int formatCode) {
        super(formatCode);
    }

    @Override
    public final Object readValue(final UnpackStream unpackStream) {
        return (unpackStream.readByte() << 8) | unpackStream.readByte();
    }
}
