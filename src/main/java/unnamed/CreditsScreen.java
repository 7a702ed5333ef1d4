/*
 * Scrolls text lines upward over a vertical colour gradient until they pass the top of the screen
 * or a listed key value is read. The constructor enters full-screen mode, renders the gradient
 * once into an image and starts the scroll at half the screen height. run then repeats
 * checkFinished, handleKeys and drawCredits with a sleep, and blocks its caller until finished is
 * set. Row k is drawn at y = height + k × font height − scrollOffset.
 */
package unnamed;

import com.fenvinix.title.GameMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CreditsScreen 
{
	/**
	 * Sleep between frames, in milliseconds.
	 */
	private long moveTime;
	/**
	 * Nothing clears this, so a later call to run returns at once.
	 */
	private boolean finished;
	public com.fenvinix.title.GameScreen screen;
	public Graphics graphics;
	/**
	 * With a screen height of 320 this starts at 160, which puts row 0 mid-screen.
	 */
	private short scrollOffset;
	private Image background;
	
	public CreditsScreen(com.fenvinix.title.GameScreen screen, Graphics g) 
	{
		this.screen = screen;
		this.graphics = g;
		screen.setFullScreenMode(true);
		moveTime = 33L;
		buildBackground();
		scrollOffset = (short)(screen.getHeight() / 2);
	}
	
	private void buildBackground() {
		background = Image.createImage(screen.getWidth(), screen.getHeight());
		Graphics g = background.getGraphics();
		// Each 10-pixel band steps every colour channel linearly from the top colour to the bottom
		// colour. With height 200 and red going from 200 to 100, band 10 gets 200 − 10 × 100 / 20
		// = 150.
		for(int ii = 0; ii <= screen.getHeight() / 10; ii++) {
			g.setColor(
					screen.topRed - ii * (screen.topRed - screen.bottomRed) / (screen.getHeight() / 10), 
					screen.topGreen - ii * (screen.topGreen - screen.bottomGreen) / (screen.getHeight() / 10), 
					screen.topBlue - ii * (screen.topBlue - screen.bottomBlue) / (screen.getHeight() / 10));
			g.fillRect(0, ii * 10, screen.getWidth(), 10);
		}
	}
	
	public final void run() 
	{
		while(!finished) {
			checkFinished();
			handleKeys();
			drawCredits(graphics);
			try {
				Thread.sleep(moveTime);
			} catch (InterruptedException e) {}
		}
	}
	
	private void checkFinished() 
	{
		// Ends once the row after the last line would sit at or above y 0. The version and the gap
		// before the credits add two rows.
		if(screen.getHeight() + (screen.infoLines.length + screen.creditLines.length + 2) * graphics.getFont().getHeight() - scrollOffset <= 0) {
			// With height 320, font height 16, 4 info lines and 10 credit lines, this happens at
			// scrollOffset 576, which is 416 frames after the start at 160.
			finished = true;
		}
	}
	
	private void handleKeys() 
	{
		switch (screen.getKeyStates()) 
		{
			case Canvas.KEY_NUM0:
			case Canvas.KEY_NUM1: 

			case Canvas.KEY_NUM2: 

			case Canvas.KEY_NUM3: 

			case Canvas.KEY_NUM4: 

			case Canvas.KEY_NUM5: 

			case Canvas.KEY_NUM6: 

			case Canvas.KEY_NUM7: 

			case Canvas.KEY_NUM8: 

			case Canvas.KEY_NUM9: 

			case Canvas.KEY_POUND: 

			case Canvas.KEY_STAR: 

			case -1:
			case -2:
			case -3:
			case -4:
			case -5:
			case -6:
			case -7:
				// All listed cases fall through to here; any other value keeps the text scrolling.
				finished = true;
				break;
			default:
		}
	}

	private void drawCredits(Graphics g) 
	{
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screen.getWidth(), screen.getHeight());
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		
		g.setColor(0, 0, 0);
		
		// A row is drawn only while its top lies above the bottom edge and less than 10 px above
		// the top edge.
		for (int ii = 0; ii < 2; ii++)
		{
			if(screen.getHeight() + ii * g.getFont().getHeight() - scrollOffset > -10 && screen.getHeight() + 
					ii * g.getFont().getHeight() - scrollOffset < screen.getHeight()) {
				g.drawString(screen.infoLines[ii], screen.getWidth() / 2, 
						screen.getHeight() + ii * g.getFont().getHeight() - scrollOffset, Graphics.TOP | Graphics.HCENTER);
			}
		}
		
		// Version line is shown after the first two lines
		if(screen.getHeight() + 2 * g.getFont().getHeight() - scrollOffset > -10 && screen.getHeight() + 
				2 * g.getFont().getHeight() - scrollOffset < screen.getHeight()) {
			// The version takes row 2. Later info lines are drawn one row lower and credit lines
			// two rows lower, and visibility is tested at the row each is drawn on.
			g.drawString("版本：" + GameMidlet.instance.getAppProperty("MIDlet-Version"), screen.getWidth() / 2, 
					screen.getHeight() + 2 * g.getFont().getHeight() - scrollOffset, Graphics.TOP | Graphics.HCENTER);
		}
		
		for (int ii = 2; ii < screen.infoLines.length; ii++) {
			if(screen.getHeight() + (ii + 1) * g.getFont().getHeight() - scrollOffset > -10 && screen.getHeight() + 
					(ii + 1) * g.getFont().getHeight() - scrollOffset < screen.getHeight()) {
				g.drawString(screen.infoLines[ii], screen.getWidth() / 2, 
						screen.getHeight() + (ii + 1) * g.getFont().getHeight() - scrollOffset, Graphics.TOP | Graphics.HCENTER);
			}
		}
		
		for (int ii = 0; ii < screen.creditLines.length; ii++) {
			if(screen.getHeight() + (screen.infoLines.length + ii + 2) * g.getFont().getHeight() - scrollOffset > -10 && screen.getHeight() + 
					(screen.infoLines.length + ii + 2) * g.getFont().getHeight() - scrollOffset < screen.getHeight()) {
				g.drawString(screen.creditLines[ii], screen.getWidth() / 2, 
						screen.getHeight() + (screen.infoLines.length + ii + 2) * g.getFont().getHeight() - scrollOffset, Graphics.TOP | Graphics.HCENTER);
			}
		}
		
		// Raising the offset after drawing moves every row one pixel up per frame.
		scrollOffset++;
		
		screen.flushGraphics();
	}
}
