/*
 * Advances a stream past a nine-byte header (one byte, four shorts) on construction, discarding
 * the values; a read failure is printed, not thrown.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 读取并跳过数据头
 */
public final class MapEntry {
    public MapEntry(DataInputStream in) {
        readHeader(in);
    }

    /**
     * 读取一个字节和四个短整数，数值不保留
     */
    private void readHeader(DataInputStream in) {
        try {
            in.readByte();
            in.readShort();
            in.readShort();
            in.readShort();
            in.readShort();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
