package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameLoop implements Runnable {
	private long delay;
	private boolean stopped;
	public GameMidlet2 canvas;
	public Graphics graphics;
	public static int screenType;

	public GameLoop(GameMidlet2 canvas, Graphics graphics) {
		this.canvas = canvas;
		this.graphics = graphics;
		// The first pass of run() goes straight to the game screen.
		if (this.canvas.startInGame) {
			screenType = 2;
			GameMidlet2.screenMode = 2;
		}
	}

	public final void start2() {
		this.stopped = false;
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Each pass builds a new screen object for the current screenType. An interrupt only cuts the
	 * sleep short, and the loop ends only when stopped is set.
	 */
	public final void run() {
		for (; !this.stopped; ) {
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
			MenuScreen menuScreen = new MenuScreen(this.canvas, this.graphics);
			menuScreen.runLoop();
			break;
		}
		case 1: {
			LoadingScreen loadingScreen = new LoadingScreen(this.canvas, this.graphics);
			loadingScreen.start();
			break;
		}
		case 2: {
			GameScreen gameScreen = new GameScreen(this.canvas, this.graphics);
			gameScreen.start();
			break;
		}
		}

		// Collection is requested between screens.
		System.gc();
	}
}
