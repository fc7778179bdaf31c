/*
 * Decodes binary values from an UnpackStream according to a numeric format code chosen at
 * construction. readValue decodes one value, and readArray repeats it or handles byte-only codes
 * 16 and 18 itself. Codes 0–8 read big-endian data, while codes 9–15 are the little-endian forms
 * of codes 0–6. Subclasses override readValue but still go through readArray's switch on
 * formatCode.
 */
package unpack;

import java.math.BigInteger;
import java.util.ArrayList;

import stream.UnpackStream;

public class TypeUnpacker
{
    public final int formatCode;

    /**
     * These three are set only through setTypeInfo; nothing in this class reads them.
     */
    public char typeCode;
    public int size;
    public int count;

    public TypeUnpacker(final int formatCode) {
        this.formatCode = formatCode;
    }

    /**
     * Bytes 0x01, 0x02, 0x03, 0x04 give 0x01020304; when readByte yields 0..255 the additions
     * match bitwise ORs.
     */
    public static int readBigEndianInt( final UnpackStream unpackStream ) {
        return ( ( unpackStream.readByte() << 24 ) + ( unpackStream.readByte() << 16 ) + ( unpackStream.readByte() << 8 ) + unpackStream.readByte() );
    }

    public static int readLittleEndianInt( final UnpackStream unpackStream ) {
        return unpackStream.readByte() + ( unpackStream.readByte() << 8 ) + ( unpackStream.readByte() << 16 ) + ( unpackStream.readByte() << 24 );
    }

    /**
     * A negative length makes case 18 throw NegativeArraySizeException, while the other cases just
     * loop zero times.
     */
    public void readArray(final UnpackStream unpackStream, int length, final ArrayList list) {
        switch (this.formatCode) {
            case 18: {
                // collected as a single byte array
                final byte[] array = new byte[length];
                for (int i = 0; i < length; ++i) {
                    array[i] = (byte)unpackStream.readByte();
                }
                list.add(array);
                break;
            }
            case 16: {
                // bytes are consumed and dropped
                while (length-- > 0) {
                    unpackStream.readByte();
                }
                break;
            }
            default: {
                // Each value becomes its own list element, unlike case 18, which adds a single
                // array.
                while ( length-- > 0) {
                    list.add( readValue(unpackStream) );
                }
            }
        }
    }

    public final void setTypeInfo(final char typeCode, final int size, final int count) {
        this.typeCode = typeCode;
        this.size = size;
        this.count = count;
    }

    public Object readValue(final UnpackStream unpackStream) {
        boolean notInfinite;
        boolean notNaN;

        switch (this.formatCode) {
            case 0:
                // The low word is masked so that a negative int, such as -1, is not sign-extended
                // and subtracted from the high word.
                final double longBitsToDouble = Double.longBitsToDouble(((long)readBigEndianInt(unpackStream) << 32) + (readBigEndianInt(unpackStream) & 0xFFFFFFFFL));
                notInfinite = !Double.isInfinite(longBitsToDouble);
                notNaN = !Double.isNaN(longBitsToDouble);
                // The double is returned at full precision. Infinity and NaN
                // throw instead.
                if (notInfinite && notNaN) {
                    return longBitsToDouble;
                }
                throw new RuntimeException("can't unpack IEEE 754 special value on non-IEEE platform");
            case 1:
                final float intBitsToFloat = Float.intBitsToFloat(readBigEndianInt(unpackStream));
                notInfinite = !Float.isInfinite(intBitsToFloat);
                notNaN = !Float.isNaN(intBitsToFloat);
                if (notInfinite && notNaN) {
                    return intBitsToFloat;
                }
                throw new RuntimeException("can't unpack IEEE 754 special value on non-IEEE platform");
            case 2:
                // Code 2 returns the signed int; code 5 returns the same four bytes as an unsigned
                // long.
                return readBigEndianInt(unpackStream);
            case 3:
                // Code 3 joins the high and low words into one long, with both masked to 32 bits.
                return (0xFFFFFFFFL & (long)readBigEndianInt(unpackStream)) << 32 | (readBigEndianInt(unpackStream) & 0xFFFFFFFFL);
            case 4: {
                final int value = unpackStream.readByte() << 8 | unpackStream.readByte();
                // Bytes 0xFF, 0xFE give 65534, which maps to -2.
                return (value > 32767) ? (value - 65536) : value;
            }
            case 5: {
                final long value = readBigEndianInt(unpackStream);
                // An int of -1 becomes 4294967295.
                return (value < 0L) ? (value + 4294967296L) : value;
            }
            case 6:
                // The BigInteger result is narrowed with longValue, so it gives the same 64-bit
                // pattern as code 3.
                return BigInteger.valueOf(readBigEndianInt(unpackStream) & 0xFFFFFFFFL).multiply(BigInteger.valueOf(4294967296L)).add(BigInteger.valueOf(readBigEndianInt(unpackStream) & 0xFFFFFFFFL)).longValue();
            case 7: {
                final int value = unpackStream.readByte();
                // Byte 200 becomes -56.
                return (value > 127) ? (value - 256) : value;
            }
            case 8:
                // The byte value becomes the code point of a one-character string.
                return new String(new char[] { (char)unpackStream.readByte() });
            case 9:
                // For little-endian data, the first int read is the low word.
                final double longBitsToDouble2 = Double.longBitsToDouble((readLittleEndianInt(unpackStream) & 0xFFFFFFFFL) + ((long)readLittleEndianInt(unpackStream) << 32));
                notInfinite = !Double.isInfinite(longBitsToDouble2);
                notNaN = !Double.isNaN(longBitsToDouble2);
                if (notInfinite && notNaN) {
                    return longBitsToDouble2;
                }
                throw new RuntimeException("can't unpack IEEE 754 special value on non-IEEE platform");
            case 10:
                final float intBitsToFloat2 = Float.intBitsToFloat(readLittleEndianInt(unpackStream));
                notInfinite = !Float.isInfinite(intBitsToFloat2);
                notNaN = !Float.isNaN(intBitsToFloat2);
                if (notInfinite && notNaN) {
                    return intBitsToFloat2;
                }
                throw new RuntimeException("can't unpack IEEE 754 special value on non-IEEE platform");
            case 11:
                return readLittleEndianInt(unpackStream);
            case 12:
                return (readLittleEndianInt(unpackStream) & 0xFFFFFFFFL) | (0xFFFFFFFFL & (long)readLittleEndianInt(unpackStream)) << 32;
            case 13: {
                // Bytes 0x34, 0x12 give 0x1234.
                final int value = unpackStream.readByte() | unpackStream.readByte() << 8;
                return (value > 32767) ? (value - 65536) : value;
            }
            case 14: {
                final long value = readLittleEndianInt(unpackStream);
                return (value < 0L) ? (value + 4294967296L) : value;
            }
            case 15: {
                // the low word comes first
                final long low = readLittleEndianInt(unpackStream) & 0xFFFFFFFFL;
                return BigInteger.valueOf(readLittleEndianInt(unpackStream) & 0xFFFFFFFFL).multiply(BigInteger.valueOf(4294967296L)).add(BigInteger.valueOf(low)).longValue();
            }
            case 17:
                // Code 17 always throws.
                throw new RuntimeException("Pointer packing/unpacking not implemented in Jython");
            default:
                // Codes with no case here, including 16 and 18, give null.
                return null;
        }
    }
}
