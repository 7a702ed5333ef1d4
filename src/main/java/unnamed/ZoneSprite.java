package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The image of an empty plot, drawn at a cell's position.
 */
public final class ZoneSprite {
	private Sprite sprite;

	public ZoneSprite(Sprite sprite) {
		this.sprite = sprite;
	}

	public final void paintAt(Graphics g, int x, int y) {
		sprite.setPosition(x, y);
		sprite.paint(g);
	}
}
