/*
 * Returns the next stream byte as it is, without case 7's conversion above 127.
 */
package unpack;

import stream.UnpackStream;

public final class UnsignedByte extends TypeUnpacker {
    public UnsignedByte(final int formatCode) {
        super(formatCode);
    }

    @Override
    public final Object readValue(final UnpackStream unpackStream) {
        return unpackStream.readByte();
    }
}
