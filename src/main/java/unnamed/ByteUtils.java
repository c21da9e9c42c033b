/*
 * Static helpers for byte arrays: big-endian packing of ints, zeroing, copying, XOR, random fill
 * from a shared SecureRandom, parity and bit counting, and reading bytes from a stream. None of
 * them checks ranges, so an offset past an array's end throws ArrayIndexOutOfBoundsException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

public class ByteUtils
{
    private static final SecureRandom secureRandom = new SecureRandom();

    // Unpacks big-endian bytes from byte array into integer array
    public static final void unpackInts(byte[] src, int srcOffset, int[] dst, int dstOffset, int count)
    {
        for(int j = 0; j < count; j++)
        {
            // Each byte is masked with 0xff because Java bytes are signed; without the mask, a
            // byte 0x80 would sign-extend and set the upper bits. Bytes 01 02 03 04 give
            // 0x01020304.
            dst[dstOffset + j] = (src[srcOffset + j * 4] & 0xff) << 24
                               | (src[srcOffset + j * 4 + 1] & 0xff) << 16
                               | (src[srcOffset + j * 4 + 2] & 0xff) << 8
                               | src[srcOffset + j * 4 + 3] & 0xff;
        }

    }
    // Sets a range of bytes to zero
    public static final void zeroRange(byte[] array, int offset, int length)
    {
        for(int i = offset; i < offset + length; i++)
        {
            array[i] = 0;
        }
    }

    // Convenience method to zero entire array
    public static final void zeroArray(byte[] array)
    {
        zeroRange(array, 0, array.length);
    }

    public static final void copyRange(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length)
    {
        // Copies forward one byte at a time, so an overlapping copy within one array with
        // dstOffset above srcOffset repeats bytes: copyRange(a, 0, a, 1, 3) on {1, 2, 3, 4} yields
        // {1, 1, 1, 1}.
        for(int i = 0; i < length; i++)
        {
            dst[dstOffset + i] = src[srcOffset + i];
        }
    }

    // Convenience method to copy entire array
    public static final void copyArray(byte[] src, byte[] dst)
    {
        copyRange(src, 0, dst, 0, src.length);
    }

    public static final boolean isEven(long value)
    {
        // Testing the low bit also works for negative values in two's complement, so -3 counts as
        // odd.
        if((value & 1L) != 0L)
        {
            return false;
        } else
        {
            return true;
        }
    }

    // Reads up to length bytes one at a time; returns -1 if the stream is already at its end
    public static final int readBytes(InputStream stream, byte[] buffer, int offset, int length)
        throws IOException
    {
        // A non-positive length returns 0 without reading. A null buffer still consumes and counts
        // the bytes, and a short count means the stream ended partway.
        if(length <= 0)
        {
            return 0;
        }
        int nextByte = stream.read();
        int bytesRead = 0;
        if(nextByte == -1)
        {
            return -1;
        }
        if(buffer != null)
        {
            buffer[offset + bytesRead] = (byte)nextByte;
        }
        bytesRead++;
        while(bytesRead < length) 
        {
            nextByte = stream.read();
            if(nextByte == -1)
            {
                break;
            }
            if(buffer != null)
            {
                buffer[offset + bytesRead] = (byte)nextByte;
            }
            bytesRead++;
        }
        return bytesRead;
    }

    public static final void randomizeRange(byte[] array, int offset, int length)
    {
        for(int i = offset; i < offset + length; i++)
        {
            // nextInt(256) gives 0..255, and the cast maps 128..255 to negative bytes, so every
            // byte value can occur.
            array[i] = (byte)secureRandom.nextInt(256);
        }
    }

    // Convenience method to randomize entire array
    public static final void randomizeArray(byte[] array)
    {
        randomizeRange(array, 0, array.length);
    }

    // Performs XOR operation between two byte arrays
    public static final void xorBytes(byte[] a, int offsetA, byte[] b, int offsetB, byte[] result, int offsetResult, int length)
    {
        for(int i = 0; i < length; i++)
        {
            // Each index is read before it is written, so result may be the same array and offset
            // as a or b.
            result[offsetResult + i] = (byte)(a[offsetA + i] ^ b[offsetB + i]);
        }
    }

    // True if the lowest bit is set
    public static final boolean isOdd(long value)
    {
        if((value & 1L) == 0L)
        {
            return false;
        } else
        {
            return true;
        }
    }

    // Packs integers into byte array in big-endian order
    public static final void packInts(int[] src, int srcOffset, byte[] dst, int dstOffset, int count)
    {
        for(int j = 0; j < count; j++)
        {
            // Unsigned shifts and masks take each byte from the top down, so 0x01020304 becomes
            // 01, 02, 03, 04.
            dst[dstOffset + j * 4] = (byte)(src[srcOffset + j] >>> 24 & 0xff);
            dst[dstOffset + j * 4 + 1] = (byte)(src[srcOffset + j] >>> 16 & 0xff);
            dst[dstOffset + j * 4 + 2] = (byte)(src[srcOffset + j] >>> 8 & 0xff);
            dst[dstOffset + j * 4 + 3] = (byte)(src[srcOffset + j] & 0xff);
        }

    }

    public static final int bitCount(long value)
    {
        int result;
        // The unsigned shift feeds in zeros, so a negative value reaches 0 after at most 64 steps;
        // an arithmetic shift would never reach 0 for a negative value. -1L counts 64, and 11
        // (binary 1011) counts 3.
        for(result = 0; value != 0L; value >>>= 1)
        {
            if(isOdd(value))
            {
                result++;
            }
        }

        return result;
    }
}
