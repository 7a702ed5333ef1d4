package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * One part of a SceneData frame: a region of one of the sprite's ImageBlocks. The record is the
 * image index (byte) and the region index (short); region r is data[4r..4r+3] of that block, as
 * {x, y, width, height} in its image.
 */
public final class FramePart {
	private byte imageIndex;
	private short region;

	public FramePart(DataInputStream stream) {
		try {
			imageIndex = stream.readByte();
			region = stream.readShort();
		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Draws the region at x + offsetX, y + offsetY; bit 0 of partFlags mirrors it.
	 */
	public final void draw(Graphics g, AnimSprite animSprite, int x, int y, int offsetX, int offsetY, int frameFlags, int partFlags) {
		ImageBlock block = animSprite.images[imageIndex];
		int base = region << 2;
		g.drawRegion(block.image, block.data[base], block.data[base + 1], block.data[base + 2], block.data[base + 3],
				(partFlags & 1) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
	}
}
