/*
 * Reads one record from a binary stream and later draws it as a list of sprite parts, each at its
 * own offset. The skipped header fields must still be read to keep the stream aligned. Each part
 * is stored as an index, x, y and a flag byte, in that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SceneData 
{
	public boolean enabled;
	
	public MapEntry[] entries;
	
	public short[] tileIndices;
	
	public short[] offsetX;
	
	public short[] offsetY;
	
	public byte[] flags;
	
	public SceneData(DataInputStream stream) {
		readFrom(stream);
	}
	
	private void readFrom(DataInputStream stream)
	{
		try 
		{
			stream.readShort();
			enabled = stream.readBoolean();
			stream.readInt();
			stream.readByte();
			stream.readByte();
			
			short entryCount;
			// entries stays null when the count is zero or negative.
			if((entryCount = stream.readShort()) > 0) {
				entries = new MapEntry[entryCount];
				for(int ii = 0; ii < entries.length; ii++) {
					entries[ii] = new MapEntry(stream);
				}
			}
			
			tileIndices = new short[stream.readShort()];
			offsetY = new short[tileIndices.length];
			offsetX = new short[tileIndices.length];
			flags = new byte[tileIndices.length];
			for(int ii = 0; ii < tileIndices.length; ii++)
			{
				tileIndices[ii] = stream.readShort();
				offsetX[ii] = stream.readShort();
				offsetY[ii] = stream.readShort();
				flags[ii] = stream.readByte();
			}
		}
		catch(IOException exception) {
			exception.printStackTrace();
		}
	}
	
	public final void draw(Graphics g, AnimSprite animSprite, int x, int y, int frame)
	{
		// Drawing from the last part back to the first puts part 0 on top.
		for(int ii = this.tileIndices.length - 1; ii >= 0; ii--) 
		{
			FramePart part = animSprite.parts[this.tileIndices[ii]];
			part.draw(g, animSprite, x, y, this.offsetX[ii], this.offsetY[ii], frame, flags[ii]);
		}
	}
}
