/*
 * Paints a four-row vertical menu inside MenuScreen.backdrop and, while row 1 is highlighted, a
 * growing save bar. The menu image is cut into eight frames. For row r, frame 2r is the plain
 * version and 2r + 1 the highlighted one, so paint picks the odd frame only for the row equal to
 * selected. selected and animTick are static, so selectPrevious and selectNext move the highlight
 * without an instance, and each new MenuView resets both to 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class MenuView
{
	private Sprite menuSprite;
	private Sprite barSprite;
	private Sprite newSprite;
	/**
	 * Highlighted row, kept within 0 to 3 by the wrapping select methods.
	 */
	public static short selected;
	/**
	 * Counts paint calls across every branch and also sets the save bar's length.
	 */
	public static short animTick;
	
	public MenuView(com.fenvinix.title.GameScreen screen) 
	{
		selected = 0;
		animTick = 0;
		initSprites();
	}
	
	private void initSprites() 
	{
		// Two columns by four rows gives eight frames, each half the image wide and a quarter of
		// it high.
		menuSprite = SpriteFactory.createGridSprite("/images/menu/menulist.png", 2, 4);
		// 79 columns makes each frame 1/79 of the image wide; only the default frame 0 is ever
		// drawn.
		barSprite = SpriteFactory.createGridSprite("/images/menu/savebar.png", 79, 1);
		newSprite = SpriteFactory.createSprite("/images/menu/savenew.png");
		// Centred horizontally in the backdrop, 60 px down, so MenuScreen.backdrop must exist before
		// this view is built.
		newSprite.setPosition(MenuScreen.backdrop.getX() + (MenuScreen.backdrop.getWidth() - newSprite.getWidth()) / 2, MenuScreen.backdrop.getY() + 60);
		animTick = 0;
		selected = 0;
	}
	
	public final void paint(Graphics g) {
		// Each branch draws the same four positions and differs only in which row gets its odd
		// frame. The single Sprite is repositioned before every paint because it is reused for all
		// four rows.
		if(selected == 0)
		{
			menuSprite.setFrame(1);
			// Vertical centring uses a stack height of (frameHeight - 7) * 4, yet rows sit a full
			// frameHeight apart. With a backdrop 200 high and frames 37 high, the offset is (200 -
			// 120) / 2 = 40.
			menuSprite.setPosition(MenuScreen.backdrop.getX() + (MenuScreen.backdrop.getWidth() - menuSprite.getWidth()) / 2, MenuScreen.backdrop.getY() + (MenuScreen.backdrop.getHeight() - (menuSprite.getHeight() - 7) * 4) / 2);
			menuSprite.paint(g);
			menuSprite.setFrame(2);
			menuSprite.setPosition(MenuScreen.backdrop.getX() + (MenuScreen.backdrop.getWidth() - menuSprite.getWidth()) / 2, MenuScreen.backdrop.getY() + (MenuScreen.backdrop.getHeight() - (menuSprite.getHeight() - 7) * 4) / 2 + menuSprite.getHeight());
			menuSprite.paint(g);
			menuSprite.setFrame(4);
			menuSprite.setPosition(MenuScreen.backdrop.getX() + (MenuScreen.backdrop.getWidth() - menuSprite.getWidth()) / 2, MenuScreen.backdrop.getY() + (MenuScreen.backdrop.getHeight() - (menuSprite.getHeight() - 7) * 4) / 2 + menuSprite.getHeight() * 2);
			menuSprite.paint(g);
			menuSprite.setFrame(6);
			menuSprite.setPosition(MenuScreen.backdrop.getX() + (MenuScreen.backdrop.getWidth() - menuSprite.getWidth()) / 2, MenuScreen.backdrop.getY() + (MenuScreen.backdrop.getHeight() - (menuSprite.getHeight() - 7) * 4) / 2 + menuSprite.getHeight() * 3);
			menuSprite.paint(g);
		}
		else if(selected == 1)
		{
			menuSprite.setFrame(0);
			menuSprite.setPosition(MenuScreen.backdrop.getX() + (MenuScreen.backdrop.getWidth() - menuSprite.getWidth()) / 2, MenuScreen.backdrop.getY() + (MenuScreen.backdrop.getHeight() - (menuSprite.getHeight() - 7) * 4) / 2);
			menuSprite.paint(g);
			menuSprite.setFrame(3);
			menuSprite.setPosition(MenuScreen.backdrop.getX() + (MenuScreen.backdrop.getWidth() - menuSprite.getWidth()) / 2, MenuScreen.backdrop.getY() + (MenuScreen.backdrop.getHeight() - (menuSprite.getHeight() - 7) * 4) / 2 + menuSprite.getHeight());
			menuSprite.paint(g);
			menuSprite.setFrame(4);
			menuSprite.setPosition(MenuScreen.backdrop.getX() + (MenuScreen.backdrop.getWidth() - menuSprite.getWidth()) / 2, MenuScreen.backdrop.getY() + (MenuScreen.backdrop.getHeight() - (menuSprite.getHeight() - 7) * 4) / 2 + menuSprite.getHeight() * 2);
			menuSprite.paint(g);
			menuSprite.setFrame(6);
			menuSprite.setPosition(MenuScreen.backdrop.getX() + (MenuScreen.backdrop.getWidth() - menuSprite.getWidth()) / 2, MenuScreen.backdrop.getY() + (MenuScreen.backdrop.getHeight() - (menuSprite.getHeight() - 7) * 4) / 2 + menuSprite.getHeight() * 3);
			menuSprite.paint(g);
			
			// Save progress bar, grows four pixels per tick
			if(GameState.ending) 
			{
				if (animTick < 21) 
				{
					newSprite.paint(g);
					// Draws one bar frame per pixel, starting 4 px in and 13 px down from the save
					// image. At animTick 5 that is 20 copies at x offsets 4 to 23, and at tick 20
					// it reaches the most, 80.
					for(int ii=0;ii < animTick * 4;ii++) {
						barSprite.setPosition(newSprite.getX() + 4 + ii, newSprite.getY() + 13);
						barSprite.paint(g);
					}
				} else {
					// The tick after 20 hides the bar, zeroes the counter and clears ending, which
					// stops the animation.
					animTick = 0;
					GameState.ending = false;
				}
			}
		}
		else if(selected == 2)
		{
			menuSprite.setFrame(0);
			menuSprite.setPosition(MenuScreen.backdrop.getX() + (MenuScreen.backdrop.getWidth() - menuSprite.getWidth()) / 2, MenuScreen.backdrop.getY() + (MenuScreen.backdrop.getHeight() - (menuSprite.getHeight() - 7) * 4) / 2);
			menuSprite.paint(g);
			menuSprite.setFrame(2);
			menuSprite.setPosition(MenuScreen.backdrop.getX() + (MenuScreen.backdrop.getWidth() - menuSprite.getWidth()) / 2, MenuScreen.backdrop.getY() + (MenuScreen.backdrop.getHeight() - (menuSprite.getHeight() - 7) * 4) / 2 + menuSprite.getHeight());
			menuSprite.paint(g);
			menuSprite.setFrame(5);
			menuSprite.setPosition(MenuScreen.backdrop.getX() + (MenuScreen.backdrop.getWidth() - menuSprite.getWidth()) / 2, MenuScreen.backdrop.getY() + (MenuScreen.backdrop.getHeight() - (menuSprite.getHeight() - 7) * 4) / 2 + menuSprite.getHeight() * 2);
			menuSprite.paint(g);
			menuSprite.setFrame(6);
			menuSprite.setPosition(MenuScreen.backdrop.getX() + (MenuScreen.backdrop.getWidth() - menuSprite.getWidth()) / 2, MenuScreen.backdrop.getY() + (MenuScreen.backdrop.getHeight() - (menuSprite.getHeight() - 7) * 4) / 2 + menuSprite.getHeight() * 3);
			menuSprite.paint(g);
		}
		else if(selected == 3)
		{
			menuSprite.setFrame(0);
			menuSprite.setPosition(MenuScreen.backdrop.getX() + (MenuScreen.backdrop.getWidth() - menuSprite.getWidth()) / 2, MenuScreen.backdrop.getY() + (MenuScreen.backdrop.getHeight() - (menuSprite.getHeight() - 7) * 4) / 2);
			menuSprite.paint(g);
			menuSprite.setFrame(2);
			menuSprite.setPosition(MenuScreen.backdrop.getX() + (MenuScreen.backdrop.getWidth() - menuSprite.getWidth()) / 2, MenuScreen.backdrop.getY() + (MenuScreen.backdrop.getHeight() - (menuSprite.getHeight() - 7) * 4) / 2 + menuSprite.getHeight());
			menuSprite.paint(g);
			menuSprite.setFrame(4);
			menuSprite.setPosition(MenuScreen.backdrop.getX() + (MenuScreen.backdrop.getWidth() - menuSprite.getWidth()) / 2, MenuScreen.backdrop.getY() + (MenuScreen.backdrop.getHeight() - (menuSprite.getHeight() - 7) * 4) / 2 + menuSprite.getHeight() * 2);
			menuSprite.paint(g);
			menuSprite.setFrame(7);
			menuSprite.setPosition(MenuScreen.backdrop.getX() + (MenuScreen.backdrop.getWidth() - menuSprite.getWidth()) / 2, MenuScreen.backdrop.getY() + (MenuScreen.backdrop.getHeight() - (menuSprite.getHeight() - 7) * 4) / 2 + menuSprite.getHeight() * 3);
			menuSprite.paint(g);
		}
		
		// This runs after every branch, so the bar's length counts paints since animTick was last
		// zeroed, not since ending was set.
		animTick++;
	}
	
	/**
	 * Decrementing from 0 gives −1, which wraps to the last row, 3.
	 */
	public static void selectPrevious() {
		selected--;
		if(selected < 0)
			selected = 3;
	}
	
	/**
	 * Moving past row 3 wraps back to row 0.
	 */
	public static void selectNext() {
		selected++;
		if(selected > 3)
			selected = 0;
	}
}
