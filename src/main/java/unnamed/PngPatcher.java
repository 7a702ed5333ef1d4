/*
 * Loads a PNG resource, overwrites bytes at a given offset and rebuilds the result as an Image
 * with a recomputed palette CRC. patchResource must come first, because it locates the PLTE chunk.
 * toImage writes the CRC after that chunk and then drops the buffer, so each patch yields one
 * Image.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class PngPatcher 
{
	private byte[] data;
	/**
	 * Index of the first palette byte, just past the chunk's 4-byte length and 4-byte type.
	 */
	private int dataOffset;
	private int dataEnd;
	private int paletteSize;
	
	private void setData(byte[] data) {
		this.data = data;
		parseChunks();
	}

	public final void patchResource(String resource, int offset, byte[] values) {
		InputStream stream = null;
		try {
			if((stream = resource.getClass().getResourceAsStream(resource)) == null) {
				System.out.println(resource + "no find");
			}
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			int val = 0;
			while ((val=stream.read()) != -1) {
				byteArrayOutputStream.write(val);
			}
			byte[] data = byteArrayOutputStream.toByteArray();
			for(int ii = 0; ii < values.length; ii++) {
				data[offset+ii] = values[ii];
			}
			setData(data);
			byteArrayOutputStream.close();
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public final Image toImage() {
		writeCrc();
		Image result = Image.createImage(data, 0, data.length);
		data = null;
		return result;
	}
	
	// Walks the PNG chunks until the PLTE chunk is found
	private void parseChunks() 
	{
		// Starts past the 8-byte PNG signature and skips each chunk by its length, type, data and
		// CRC fields.
		int offset = 8;
		while (true) {
			if ((data[(offset + 4)] == 0x50) && (data[(offset + 5)] == 0x4C) && 
				(data[(offset + 6)] == 0x54) && (data[(offset + 7)] == 0x45)) {
				break;
			}	offset = offset + 4 + 4 + readIntAt(offset) + 4;
		}
		int chunkSize = readIntAt(offset);
		paletteSize = (chunkSize / 3);
		dataOffset = offset + 8;
		dataEnd = (offset + 8 + chunkSize);
	}

	private int readIntAt(int offset) {
		// Reads big-endian. Masking each byte stops sign extension, so bytes 00 00 00 30 give 48,
		// a 16-entry palette.
		return ((data[offset] & 0xFF) << 24 | (data[(offset + 1)] & 0xFF) << 16 | (data[(offset + 2)] & 0xFF) << 8 | data[(offset + 3)] & 0xFF);
	}

	private void writeCrc() 
	{
		// PNG CRCs cover the chunk type and data, so the range starts 4 bytes before dataOffset.
		int crc = Crc32.crc32(data, dataOffset - 4, paletteSize * 3 + 4);
		data[dataEnd] = (byte)(crc >> 24 & 0xFF);
		data[(dataEnd + 1)] = (byte)(crc >> 16 & 0xFF);
		data[(dataEnd + 2)] = (byte)(crc >> 8 & 0xFF);
		data[(dataEnd + 3)] = (byte)(crc & 0xFF);
	}
}
