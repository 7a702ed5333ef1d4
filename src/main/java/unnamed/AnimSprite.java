/*
 * Loads an animated sprite from a binary resource and draws its current frame. loadFromPath opens
 * the resource, and the constructor reads the size, images, frame parts, frames, a clip flag and
 * the sequences, in that fixed order. The first sequence becomes the playing list; when there are
 * no sequences or the first is empty, every frame plays in order instead. nextFrame and setFrame
 * move frameIndex through that list. paint draws frames[sequence[frameIndex]] either straight to
 * the target or, for an enabled frame, through an offscreen buffer that turns it into a one-colour
 * silhouette.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimSprite {
    private short width;
    private short height;
    public ImageBlock[] images;
    public SceneData[] frames;
    public FramePart[] parts;
    private boolean clipped;
    /**
     * Each element is a short[][] whose entries hold three shorts; selectSequence turns one of
     * them into the playing list.
     */
    private Vector sequences;
    public int posX;
    public int posY;
    public int frameIndex;
    /**
     * Frame numbers being played; frameIndex is a position in this array, not a frame number.
     */
    private short[] sequence;
    private boolean visible;
    private boolean useBuffer;
    /**
     * The buffer, its Graphics and the pixel array are created together on the first buffered
     * paint, sized width by height.
     */
    private Image buffer;
    private Graphics bufferGraphics;
    private int[] pixels;
    /**
     * ARGB value written over every pixel that is not opaque black when the buffer is copied out.
     */
    private int fillColor;
    private int spare;

    /**
     * The 100 by 100 size is only a default; readData replaces it with the size stored in the
     * stream.
     */
    private AnimSprite(DataInputStream stream, String basePath) {
        this.width = 100;
        this.height = 100;
        this.visible = true;
        this.useBuffer = true;
        this.fillColor = -1;
        this.spare = 0;
        readData(stream, basePath);
        if (this.sequences.size() > 0) {
            selectSequence(0);
            // A first sequence with no entries falls back to the identity list, so 3 frames give
            // {0, 1, 2}.
            if (this.sequence.length == 0) {
                this.sequence = new short[this.frames.length];
                for (int i = 0; i < this.sequence.length; i++) {
                    this.sequence[i] = (short) i;
                }
            }
        } else {
            this.sequence = new short[this.frames.length];
            for (int i = 0; i < this.sequence.length; i++) {
                this.sequence[i] = (short) i;
            }
        }
    }

    /**
     * Reads, in order: width and height as shorts; an image count byte with one int id each,
     * loaded from path + "imagecontent/"; a part count short; a frame count short; the clip flag;
     * and a sequence count byte, each sequence being a name and a count short followed by three
     * shorts per entry.
     */
    private void readData(DataInputStream reader, String path) {
        try {
            this.width = reader.readShort();
            this.height = reader.readShort();
            // readByte is signed, so this count and the sequence count must stay within 0..127.
            this.images = new ImageBlock[reader.readByte()];
            for (int i = 0; i < this.images.length; i++) {
                this.images[i] = ImageBlock.load(reader.readInt(),
                        path + "imagecontent/");
            }
            this.parts = new FramePart[reader.readShort()];
            for (int i = 0; i < this.parts.length; i++) {
                this.parts[i] = new FramePart(reader);
            }
            this.frames = new SceneData[reader.readShort()];
            for (int i = 0; i < this.frames.length; i++) {
                this.frames[i] = new SceneData(reader);
            }
            this.clipped = reader.readBoolean();
            this.sequences = new Vector();
            byte seqCount = reader.readByte();
            for (int i = 0; i < seqCount; i++) {
                // The sequence name is read only to move the stream past it.
                reader.readUTF();
                short[][] seq = new short[reader.readShort()][3];
                for (int j = 0; j < seq.length; j++) {
                    seq[j][0] = reader.readShort();
                    seq[j][1] = reader.readShort();
                    seq[j][2] = reader.readShort();
                }
                this.sequences.addElement(seq);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void selectSequence(int index) {
        short[][] seq = (short[][]) this.sequences.elementAt(index);
        // Only the first of each entry's three values is copied, and it becomes a frame number.
        this.sequence = new short[seq.length];
        for (int i = 0; i < this.sequence.length; i++) {
            this.sequence[i] = seq[i][0];
        }
        this.frameIndex = 0;
    }

    // Advances one frame; returns true when the sequence wrapped around.
    public final boolean nextFrame() {
        // Example: with a list of 4 and frameIndex 3, next is 4, frameIndex becomes 0, and the
        // method returns true.
        int next = this.frameIndex + 1;
        this.frameIndex = next % this.sequence.length;
        if (next >= this.sequence.length) {
            return true;
        }
        return false;
    }

    /**
     * There is no range check; the index must be below the current list length, because paint uses
     * it to index sequence.
     */
    public final void setFrame(int index) {
        this.frameIndex = index;
    }

    public final int getFrameIndex() {
        return this.frameIndex;
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final void paint(Graphics g) {
        if (this.visible) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            // setClip replaces the caller's clip rather than intersecting it; the saved clip is
            // put back after drawing.
            if (this.clipped) {
                g.setClip(this.posX, this.posY, this.width, this.height);
            }
            SceneData frame = this.frames[this.sequence[this.frameIndex]];
            // The buffered path is used only for frames whose enabled flag is set; other frames
            // draw directly at posX, posY.
            if (this.useBuffer && frame.enabled) {
                if (this.buffer == null) {
                    this.buffer = Image.createImage(this.width, this.height);
                    this.bufferGraphics = this.buffer.getGraphics();
                    this.pixels = new int[this.width * this.height];
                }
                // Clears the last frame from the buffer; a new image Graphics starts with black as
                // its colour, and the mask pass below treats opaque black as empty.
                this.bufferGraphics.fillRect(0, 0, this.buffer.getWidth(),
                        this.buffer.getHeight());
            }
            if (this.useBuffer && frame.enabled) {
                // The frame draws at 0, 0 in buffer coordinates; posX and posY are applied only
                // when drawRGB copies the result out.
                frame.draw(this.bufferGraphics, this, 0, 0, 0);
            } else {
                frame.draw(g, this, this.posX, this.posY, 0);
            }
            if (this.useBuffer && frame.enabled) {
                // Reads the buffer back as ARGB ints with a scan length of width, one int per
                // pixel.
                this.buffer.getRGB(this.pixels, 0, this.width, 0, 0, this.width,
                        this.height);
                // Opaque black becomes transparent, everything else takes the fill color
                for (int i = 0; i < this.pixels.length; i++) {
                    int pixel = this.pixels[i];
                    if (pixel == -16777216) {
                        this.pixels[i] = 0;
                    } else {
                        // With the default fillColor of -1, the shape is drawn in opaque
                        // white.
                        this.pixels[i] = this.fillColor;
                    }
                }
                // processAlpha is true, so the pixels set to 0 above are drawn as fully
                // transparent.
                g.drawRGB(this.pixels, 0, this.buffer.getWidth(), this.posX,
                        this.posY, this.buffer.getWidth(),
                        this.buffer.getHeight(), true);
            }
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public static AnimSprite load(int id, String path) {
        // The id is turned into a decimal name, so load(4001, p) reads the resource p + "4001".
        return loadFromPath(String.valueOf(id), path);
    }

    public static AnimSprite loadFromPath(String name, String path) {
        InputStream raw;
        // Returns null when the resource is not found, so callers must check the result before
        // use.
        if ((raw = AnimSprite.class.getResourceAsStream(path + name)) != null) {
            DataInputStream data = new DataInputStream(raw);
            AnimSprite sprite = new AnimSprite(data, path);
            try {
                // The constructor has already read everything it needs, so the stream can be
                // closed right after it.
                data.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sprite;
        } else {
            System.out.println("newsprite error " + name);
            return null;
        }
    }
}
