/*
 * Computes a table-driven CRC-32 over data[offset..offset+length) with the reflected polynomial, a
 * register that starts at all ones and a final inversion. The 256-entry table is built on the
 * first call and kept in a static field.
 */
package unnamed;

final class Crc32 {
    private static int[] crcTable;

    static int crc32(byte[] data, int offset, int length) {
        int crc = -1;
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    if ((c & 1) == 1) {
                        c = 0xEDB88320 ^ (c >>> 1);
                    } else {
                        c = c >>> 1;
                    }
                }
                crcTable[n] = c;
            }
        }
        for (int n = offset; n < offset + length; n++) {
            crc = crcTable[(crc ^ data[n]) & 0xff] ^ (crc >>> 8);
        }
        return ~crc;
    }
}
