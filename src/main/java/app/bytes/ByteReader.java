/*
 * Static helpers that read values from the first row of a two-dimensional byte array, starting at
 * a given offset, in little-endian order; the double and float readers reinterpret the bits
 * returned by the long and int readers.
 */
package app.bytes;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class ByteReader {
  public static char[] decodeUtf8(byte[][] bytes, int start) {
    byte[] s = new byte[3];
    for (int i = start; i < start + 3; i++) {
      s[i - start] = bytes[0][i];
    }
    ByteBuffer buffer = ByteBuffer.allocate(3);
    buffer.put(s);
    ((Buffer) buffer).flip();
    return Charset.forName("UTF-8")
        .decode(buffer)
        .toString()
        .toCharArray();
  }

  public static double readDouble(byte[][] bytes, int offset) {
    return Double.longBitsToDouble(readLong(bytes, offset));
  }

  public static float readFloat(byte[][] bytes, int offset) {
    return Float.intBitsToFloat(readInt(bytes, offset));
  }

  public static int readInt(byte[][] bytes, int offset) {
    int num = 0;
    for (int i = offset; i < offset + 4; i++) {
      // Byte k lands in bits 8k and up, so bytes 01 02 00 00 give 0x0201, which is 513.
      num |= (bytes[0][i] & 0xFF) << (i - offset) * 8;
    }
    return num;
  }

  public static int readUnsignedByte(byte[][] bytes, int offset) {
    return 0 | (bytes[0][offset] & 0xFF);
  }

  public static long readLong(byte[][] bytes, int offset) {
    long num = 0;
    for (int i = offset; i < offset + 8; i++) {
      // The cast to long before shifting lets shifts of 32 and more reach the upper half of the
      // 64-bit result.
      num |= ((long)bytes[0][i] & 0xFF) <<((i - offset ) * 8);
    }
    return num;
  }
}
