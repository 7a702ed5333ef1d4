/*
 * Loads an image resource and wraps it in a Sprite, either whole or cut into equal frames; any
 * IOException becomes a RuntimeException that carries the resource name.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteFactory 
{
	public static Sprite createSprite(String name) 
	{
		try {
			Image image = Image.createImage(name);
			return new Sprite(image);
		} catch (IOException exception) {
			throw new RuntimeException(name + "這張發生錯誤:" + exception);
		}
	}
	
	public static Sprite createGridSprite(String name, int frameCols, int frameRows) 
	{
		try 
		{
			Image image = Image.createImage(name);
			// Frame size comes from integer division, so a 160 × 296 image cut 2 × 4 gives 80 × 74
			// frames.
			return new Sprite(image, image.getWidth() / frameCols, image.getHeight() / frameRows);
		} catch (IOException e) {
			throw new RuntimeException(name + "這張發生錯誤:" + e);
		}
	}
	
	public static Sprite createAnimatedSprite(String name, int frameCols, int frameRows, int[] sequence) 
	{
		try 
		{
			Image image = Image.createImage(name);
			Sprite sprite = new Sprite(image, image.getWidth() / frameCols, image.getHeight() / frameRows);
			sprite.setFrameSequence(sequence);
			return sprite;
		} catch (IOException e) {
			throw new RuntimeException(name + "這張發生錯誤:" + e);
		}
	}
}
