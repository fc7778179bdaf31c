package struct;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import stream.UnpackStream;
import unpack.LengthPrefixedBytes;
import unpack.TypeUnpacker;
import unpack.UnsignedBigEndianShort;
import unpack.UnsignedByte;
import unpack.UnsignedLittleEndianShort;

/**
 * Python's struct.unpack for the readers of binary headers (EnigmaVB): a format such as "<I8sI"
 * (byte order, then type codes with optional counts) turns bytes into a list of values. Integers
 * of up to 2 bytes and signed 4-byte ones come back as Integer, unsigned 4-byte and all 8-byte ones
 * as Long, "s" and "p" as one byte[], "c" as a one-char String, "x" skips a byte. Sizes are the
 * standard ones, without alignment.
 */
public final class Struct {
    private Struct() {
    }

    private static TypeUnpacker def(final TypeUnpacker unpacker, final char code, final int size) {
        unpacker.setTypeInfo(code, size, size);
        return unpacker;
    }

    private static TypeUnpacker lookup(final char code, final boolean little) {
        switch (code) {
            case 'x': return def(new TypeUnpacker(16), code, 1);
            case 'c': return def(new TypeUnpacker(8), code, 1);
            case 'b': return def(new TypeUnpacker(7), code, 1);
            case 'B': return def(new UnsignedByte(7), code, 1);
            case 's': return def(new TypeUnpacker(18), code, 1);
            case 'p': return def(new LengthPrefixedBytes(18), code, 1);
            case 'P': return def(new TypeUnpacker(17), code, 8);
            case 'h': return def(new TypeUnpacker(little ? 13 : 4), code, 2);
            case 'H': return def(little ? new UnsignedLittleEndianShort(13) : new UnsignedBigEndianShort(4), code, 2);
            case 'i':
            case 'l': return def(new TypeUnpacker(little ? 11 : 2), code, 4);
            case 'I':
            case 'L': return def(new TypeUnpacker(little ? 14 : 5), code, 4);
            case 'q': return def(new TypeUnpacker(little ? 12 : 3), code, 8);
            case 'Q': return def(new TypeUnpacker(little ? 15 : 6), code, 8);
            case 'f': return def(new TypeUnpacker(little ? 10 : 1), code, 4);
            case 'd': return def(new TypeUnpacker(little ? 9 : 0), code, 8);
            default: throw new IllegalArgumentException("bad char in struct format: " + code);
        }
    }

    /**
     * Unpacks data by format; data must hold exactly as many bytes as the format describes.
     */
    public static List<Object> unpack(final String format, final char[] data) {
        int i = 0;
        boolean little = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
        if (!format.isEmpty()) {
            final char order = format.charAt(0);
            if (order == '<') { little = true; i = 1; }
            else if (order == '>' || order == '!') { little = false; i = 1; }
            else if (order == '=' || order == '@') { i = 1; }
        }
        final List<int[]> counts = new ArrayList<>();
        final List<TypeUnpacker> defs = new ArrayList<>();
        int size = 0;
        while (i < format.length()) {
            char c = format.charAt(i++);
            if (Character.isWhitespace(c)) continue;
            int count = 1;
            if (Character.isDigit(c)) {
                count = c - '0';
                while (i < format.length() && Character.isDigit(format.charAt(i))) {
                    count = count * 10 + (format.charAt(i++) - '0');
                }
                if (i >= format.length()) throw new IllegalArgumentException("repeat count given without format specifier");
                c = format.charAt(i++);
            }
            final TypeUnpacker unpacker = lookup(c, little);
            defs.add(unpacker);
            counts.add(new int[] { count });
            size += unpacker.size * count;
        }
        if (size != data.length) {
            throw new IllegalArgumentException("unpack str size does not match format");
        }
        final UnpackStream stream = new UnpackStream(data);
        final ArrayList<Object> values = new ArrayList<>();
        for (int d = 0; d < defs.size(); d++) {
            defs.get(d).readArray(stream, counts.get(d)[0], values);
        }
        return values;
    }
}
