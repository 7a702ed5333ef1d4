/*
 * Loads text resources as arrays of lines and opens or closes record stores. Every step catches
 * any exception, prints it, and then gives null or returns quietly.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Text resources and record stores for the purchase screen. Failures are printed and give null.
 */
public final class StorageUtil {

	/**
	 * Returns the lines of a text resource, without their line ends.
	 */
	public static String[] readStrings(String resource, String encoding) {
		try {
			InputStream stream = StorageUtil.class.getResourceAsStream(resource);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int value;
			while ((value = stream.read()) != -1) {
				bytes.write(value);
			}
			stream.close();
			// The whole byte buffer is decoded at once, so a multi-byte character is never split
			// between reads.
			String text = new String(bytes.toByteArray(), encoding);
			Vector lines = new Vector();
			int start = 0;
			for (int i = 0; i <= text.length(); i++) {
				if (i == text.length() || text.charAt(i) == '\n') {
					int end = i > start && text.charAt(i - 1) == '\r' ? i - 1 : i;
					// An empty tail after the final newline is dropped, but empty lines inside are
					// kept: "a\n\nb\n" gives "a", "" and "b".
					if (i < text.length() || end > start) {
						lines.addElement(text.substring(start, end));
					}
					start = i + 1;
				}
			}
			String[] result = new String[lines.size()];
			lines.copyInto(result);
			return result;
		} catch (Exception e) {
			System.out.println(resource + " " + e);
			return null;
		}
	}

	public static RecordStore openStore(String name) {
		try {
			// The true flag creates the store when it does not exist yet.
			return RecordStore.openRecordStore(name, true);
		} catch (Exception e) {
			System.out.println(name + " " + e);
			return null;
		}
	}

	public static void closeStore(RecordStore store) {
		try {
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println(e);
		}
	}
}
