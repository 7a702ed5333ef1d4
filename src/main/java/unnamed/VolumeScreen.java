/*
 * Shows a volume icon with up to six bars and blocks in run until the select key is pressed. Each
 * tick reads the key state and may move the level between 0 and 5. Any change is stored through
 * GameScreen.setVolume as level * 20 and then passed on to the Music player. The level is redrawn
 * and the frame is flushed each tick. Since finished is never cleared, a second call to run
 * returns at once.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 *
 * Full-screen volume control.
 */
public final class VolumeScreen {

    public com.fenvinix.title.GameScreen canvas;
    public Music music;
    public Graphics graphics;
    private boolean finished;
    private Sprite volumeIcon;
    private Sprite volumeBar;
    private long frameDelay;
    private short level;

    public VolumeScreen(com.fenvinix.title.GameScreen canvas, Graphics graphics, Music music) {
        this.canvas = canvas;
        this.graphics = graphics;
        this.music = music;
        canvas.setFullScreenMode(true);
        // Integer division gives a 33 ms pause, about 30 frames per second.
        frameDelay = 1000 / 30;
        loadImages();
        layout();
    }

    private void loadImages() {
        try {
            volumeIcon = new Sprite(Image.createImage("/images/volume.png"));
            Image barImage = Image.createImage("/images/volume_bar.png");
            // The bar image is a strip of six equal frames, one per bar, cut by dividing the width
            // by 6.
            volumeBar = new Sprite(barImage, barImage.getWidth() / 6, barImage.getHeight());
            System.gc();
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }
    }

    private void layout() {
        // The starting level comes from the stored volume. For example, 60 gives level 3. A value
        // outside 0 to 5, such as 120 giving 6, falls back to 2.
        level = (short) (com.fenvinix.title.GameScreen.getVolume() / 20);
        if (level > 5 || level < 0) {
            level = 2;
        }
        volumeIcon.setPosition((canvas.getWidth() - volumeIcon.getWidth()) / 2, (canvas.getHeight() - volumeIcon.getHeight()) / 2);
    }

    public final void run() {
        while (!finished) {
            handleKeys();
            paintVolume(graphics);
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
            }
        }
    }

    private void handleKeys() {
        // raw device key codes: -3 left, -4 right, -5 select
        switch (canvas.getKeyStates()) {
            // The switch compares the whole key-state value, so only a state that equals one case
            // exactly has any effect.
            case com.fenvinix.title.GameScreen.KEY_NUM4:
            case -3:
                if (--level < 0) {
                    level = 0;
                }
                com.fenvinix.title.GameScreen.setVolume(level * 20);
                music.setVolume(com.fenvinix.title.GameScreen.getVolume());
                break;
            case com.fenvinix.title.GameScreen.KEY_NUM6:
            case -4:
                if (++level > 5) {
                    level = 5;
                }
                com.fenvinix.title.GameScreen.setVolume(level * 20);
                music.setVolume(com.fenvinix.title.GameScreen.getVolume());
                break;
            case com.fenvinix.title.GameScreen.KEY_NUM5:
            case -5:
                finished = true;
                break;
        }
    }

    private void paintVolume(Graphics graphics) {
        volumeIcon.paint(graphics);
        for (int i = 0; i <= level; i++) {
            volumeBar.setFrame(i);
            // Bars start 36 pixels right of the icon with a one-pixel gap between them. Bar i sits
            // at iconX + 36 + i * (width + 1), and level 0 still draws one bar.
            volumeBar.setPosition(volumeIcon.getX() + 36 + i * (volumeBar.getWidth() + 1),
                    volumeIcon.getY() + 2);
            volumeBar.paint(graphics);
        }
        canvas.flushGraphics();
    }
}
