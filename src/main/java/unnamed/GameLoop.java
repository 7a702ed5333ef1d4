/*
 * Runs the application's screens on a background thread: start clears the static stopped flag and
 * launches run, which keeps building the screen object chosen by the static screenType (0, 1 or
 * 2), running it, requesting garbage collection and sleeping delay milliseconds until stopped
 * becomes true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameLoop implements Runnable {
	private long delay;
	public static boolean stopped;
	public com.fenvinix.title.GameScreen canvas;
	public Graphics graphics;
	public static int screenType;

	public GameLoop(com.fenvinix.title.GameScreen canvas, Graphics graphics) {
		this.canvas = canvas;
		this.graphics = graphics;
		// Forces both this loop's screenType and the canvas's static screenMode to 2, so the first
		// pass builds GameScreen.
		if (this.canvas.startInGame) {
			screenType = 2;
			com.fenvinix.title.GameScreen.screenMode = 2;
		}
	}

	public final void start() {
		GameLoop.stopped = false;
		new Thread(this).start();
	}

	public final void run() {
		for (; !GameLoop.stopped; ) {
			this.runScreen();

			try {
				Thread.sleep(this.delay);
				continue;
			} catch (InterruptedException interruptedException) {
				continue;
			}
		}

	}

	private void runScreen() {
		switch (GameLoop.screenType) {
		case 0: {
			com.fenvinix.title.TitleScreen titleScreen = new com.fenvinix.title.TitleScreen(this.canvas, this.graphics);
			titleScreen.runLoop();
			break;
		}
		case 1: {
			CreditsScreen creditsScreen = new CreditsScreen(this.canvas, this.graphics);
			creditsScreen.run();
			break;
		}
		case 2: {
			GameScreen gameScreen = new GameScreen(this.canvas, this.graphics);
			gameScreen.runLoop();
			break;
		}
		}

		System.gc();
	}
}
