package stream;

/**
 * The bytes that struct.Struct unpacks, one char per byte, read from position on.
 */
public final class UnpackStream {
    public final char[] data;
    public int position;

    public UnpackStream(final char[] data) {
        this.data = data;
    }

    /** The next byte, 0 to 255. */
    public int readByte() {
        return data[position++] & 0xFF;
    }
}
