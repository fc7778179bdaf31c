/*
 * Reads two bytes, low first, without case 13's sign adjustment, so 0xFE, 0xFF gives 65534.
 */
package unpack;

import stream.UnpackStream;

public final class UnsignedLittleEndianShort extends TypeUnpacker {
    public UnsignedLittleEndianShort(final int formatCode) {
        super(formatCode);
    }

    @Override
    public final Object readValue(final UnpackStream unpackStream) {
        return unpackStream.readByte() | (unpackStream.readByte() << 8);
    }
}
