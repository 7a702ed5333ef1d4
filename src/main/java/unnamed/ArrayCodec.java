/*
 * Static helpers that turn short and int grids and boolean arrays into bytes with DataOutputStream
 * and back with DataInputStream, so values are big-endian and row-major. No sizes are written, so
 * each decoder needs the same dimensions or count that were used to encode. Errors are printed,
 * not thrown. An encoder then returns null, and a decoder returns its partly filled array.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class ArrayCodec {
	public ArrayCodec() {
		// Every member is static; the constructor only requests garbage collection.
		System.gc();
	}

	public static byte[] shortsToBytes(short[][] shorts) {
		byte[] b = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			for (int i = 0; i < shorts.length; i++) {
				// Every row is written with the width of row 0, so a shorter row throws, the error
				// is printed, and the method returns null. A 3 by 4 grid gives 24 bytes.
				for (int j = 0; j < shorts[0].length; j++) {
					dos.writeShort(shorts[i][j]);
				}
			}
			b = baos.toByteArray();
			dos.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Reads rows of columns values each. If the input is short, the exception is printed and the remaining
	 * cells stay 0.
	 */
	public static short[][] bytesToShorts(byte[] b, int rows, int columns) {
		short[][] shorts = new short[rows][columns];
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(b);
			DataInputStream dis = new DataInputStream(bais);
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < columns; j++) {
					// Reads in the same row-major order that shortsToBytes writes; any bytes past
					// rows * columns values are ignored.
					shorts[i][j] = dis.readShort();
				}
			}
			dis.close();
			bais.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shorts;
	}

	public static byte[] booleansToBytes(boolean[] bools) {
		byte[] b = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			for (int k = 0; k <= bools.length - 1; k++) {
				// writeBoolean stores 1 or 0 in a single byte, and readBoolean in bytesToBooleans
				// treats any nonzero byte as true.
				dos.writeBoolean(bools[k]);
			}
			b = baos.toByteArray();
			dos.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	public static boolean[] bytesToBooleans(byte[] b, int count) {
		boolean[] bools = new boolean[count];
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(b);
			DataInputStream dis = new DataInputStream(bais);
			for (int k = 0; k < bools.length; k++) {
				bools[k] = dis.readBoolean();
			}
			dis.close();
			bais.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bools;
	}	

	public static byte[] intsToBytes(int[][] ints) {
		byte[] b = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			for (int i = 0; i < ints.length; i++) {
				for (int j = 0; j < ints[0].length; j++) {
					// Each cell takes four bytes, so a 2 by 3 grid becomes 24 bytes; as with
					// shorts, every row uses the width of row 0.
					dos.writeInt(ints[i][j]);
				}
			}
			b = baos.toByteArray();
			dos.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	public static int[][] bytesToInts(byte[] b, int rows, int columns) {
		int[][] ints = new int[rows][columns];
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(b);
			DataInputStream dis = new DataInputStream(bais);
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < columns; j++) {
					ints[i][j] = dis.readInt();
				}
			}
			dis.close();
			bais.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ints;
	}
}
