/*
 * Draws black bands spaced height / 20 apart that thin by one pixel per call; with a height of
 * 320, draw returns false 18 times, then true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WipeTransition {
	private int width, height, wipeHeight, rowCount;

	public final void reset(boolean fullRandom) {
		wipeHeight = height / rowCount;
	}

	public WipeTransition(int w, int h, int numberRow) {
		width = w;
		height = h;
		rowCount = 20;
		reset(true);
	}

	public final boolean draw(Graphics g) {
		if (wipeHeight >= -1) {
			int bandHeight = height / rowCount;
			g.setColor(0, 0, 0);
			// y runs to rowCount inclusive, which gives 21 bands.
			for (int y = 0; y <= rowCount; y++) {
				g.fillRect(0, bandHeight * y, width, wipeHeight);
			}
			wipeHeight--;
			return false;
		}
		return true;
	}
}
