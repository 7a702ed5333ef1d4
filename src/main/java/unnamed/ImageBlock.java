/*
 * Loads one image record from a binary descriptor. load opens path + id, and readData reads a file
 * name under path + "images/" and a table of shorts. When a flag is set, it also reads an offset
 * and a byte block that PngPatcher applies to the PNG before it becomes an Image. A missing
 * descriptor makes load return null, while a missing image file only logs and leaves image null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ImageBlock {
    public short[] data;
    public Image image;

    private ImageBlock(DataInputStream reader, String path) {
        readData(reader, path);
    }

    private void readData(DataInputStream reader, String path) {
        try {
            String filename = path + "images/" + reader.readUTF();
            // The stored count is shifted left by two, so there are four shorts per entry; a count
            // of 3 reads 12 shorts.
            this.data = new short[reader.readShort() << 2];
            for (int i = 0; i < this.data.length; i++) {
                this.data[i] = reader.readShort();
            }
            int chunkOffset = 0;
            byte[] chunkData = null;
            // When the flag is set, an offset and a byte block go to PngPatcher along with the
            // file; otherwise the file loads as is.
            if (reader.readBoolean()) {
                chunkOffset = reader.readInt();
                chunkData = new byte[reader.readInt()];
                for (int i = 0; i < chunkData.length; i++) {
                    chunkData[i] = reader.readByte();
                }
            }
            try {
                if (chunkData == null) {
                    this.image = Image.createImage(filename);
                } else {
                    PngPatcher patcher = new PngPatcher();
                    patcher.patchResource(filename, chunkOffset, chunkData);
                    this.image = patcher.toImage();
                }
            } catch (IOException e) {
                // data is already filled at this point, so a block whose image failed to load
                // still carries its table, with image left null.
                System.out.println(filename + " 图片找不到");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static ImageBlock load(int id, String path) {
        InputStream raw;
        // The descriptor name is the decimal id appended to path, such as path + "12".
        if ((raw = ImageBlock.class.getResourceAsStream(path + id)) != null) {
            DataInputStream data = new DataInputStream(raw);
            ImageBlock block = new ImageBlock(data, path);
            try {
                data.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return block;
        } else {
            System.out.println("imagecontent error " + path + id);
            return null;
        }
    }
}
