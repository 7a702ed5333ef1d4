/*
 * Runs the title and menu front end as a per-frame state machine on the state field. Each runLoop
 * pass lets the key handler for the current state change state, selection and the arrow target,
 * then render clears the canvas, draws that state, sets frameDelay and flushes. Menu rows and the
 * two arrows share one layout: paintMenu positions the rows, updateArrow and the move methods
 * derive the arrow target from the first row, and animateArrow glides the arrows toward it. The
 * fades share fadeRow: fadeOut narrows it frame by frame, and fadeAndExit grows it in a blocking
 * loop before the game starts.
 */
package unnamed;

import com.fenvinix.title.GameMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/**
 * Title screen and menus on one thread: runLoop drives them, and VolumeScreen, CreditsScreen and
 * GameState run nested inside it. The menu loop resumes when the first two return; after GameState
 * it ends.
 */
public final class GameScreen {

    /**
     * Sleep between frames in runLoop. render resets it per state (200 ms on the title, 100 ms in
     * the menus, 33 ms in the demo), so a state change takes its new pace from the next sleep.
     */
    private long frameDelay;
    /**
     * Ends runLoop when true. exitGame and releaseResources leave it set; around the volume and
     * credits screens it is set and cleared again, as those run to completion on this thread.
     */
    private boolean stopped;
    private com.fenvinix.title.GameScreen canvas;
    private Graphics graphics;
    private Music music;
    private AnimSprite spriteSheet;
    /**
     * Counts title frames drawn by render. startMenu acts only once it exceeds 1, so at least two
     * title frames show before a key opens the menu; it is reset to 0 when the menu opens.
     */
    private short idleTicks;
    /**
     * Demo sequence shown, 0 to 9; values past 9 only count presses while sequence 9 has not yet
     * reached frame 4.
     */
    private short sequenceIndex;
    /**
     * Demo frame counter; the animation advances on every fourth tick, about 132 ms at a 33 ms
     * frame delay. After the short wraps to -32768, the modulo still gives 0 on every fourth
     * value.
     */
    private short tick;
    /**
     * Single target Y shared by both arrows; animateArrow moves them toward it on each menu frame.
     */
    private int[] arrowY;
    private int bottomBarHeight = 30;
    private int arrowOffset = 8;
    private int rowSpacing = 12;
    private Sprite infoSprite;
    private Sprite[] selectSprites;
    private Sprite[] deviseSprites;
    private Sprite[] arrowSprites;
    private Sprite titleSprite;
    /**
     * Highlighted row in the current menu, also handed to GameState when the game starts. With a
     * save, rows 0 and 1 both start the game, so the value passed is 0 or 1; without a save it is
     * 0.
     */
    private short selection;
    /**
     * Start time for waitElapsed, with 0 meaning not running. A single timer is shared by the main
     * menu and the sub menu.
     */
    private long timerStart = 0;
    private long timerNow = 0;
    private short state; // 状态控制 0 标题, 1 主菜单, 2 子菜单, 3 动画演示, 4 进入游戏
    /**
     * Set while a fade is pending or running; confirmSelection ignores presses while it is true.
     */
    private boolean busy = false;
    private boolean extendedMenu; // 扩展菜单
    private boolean continueAvailable = false;
    /**
     * Set by startMenu and read by render on the title screen, which switches to the main menu
     * once it is true; goBack clears it.
     */
    public boolean menuReady; // 标志位
    /**
     * Height of the black stripes drawn by the fades, in pixels; a value below 1 draws nothing.
     * fadeOut lowers it by one per frame and fadeAndExit raises it by two per step.
     */
    private int fadeRow = 0;
    private boolean blinkOn = true; // 初始闪烁状态
    private byte blinkFrame = 0; // 动画帧索引

    public GameScreen(com.fenvinix.title.GameScreen canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
        canvas.setFullScreenMode(true);
        frameDelay = 100;
        sequenceIndex = 0;
        tick = 0;
        // A save adds a fifth row to the main menu, which shifts what each selection number means.
        continueAvailable = com.fenvinix.title.GameScreen.hasSave();
        if (continueAvailable) {
            extendedMenu = true;
        }
        // startMusic uses the Music object that loadTitle creates, so the title must be loaded
        // first.
        loadTitle();
        startMusic();
        if (state == 1) {
            fadeRow = 21;
            loadMenu();
        }
    }

    private void loadTitle() {
        try {
            if (com.fenvinix.title.GameScreen.screenWidth < 230) {
                titleSprite = new Sprite(Image.createImage("/images/title/titleup176.png"));
            } else {
                titleSprite = new Sprite(Image.createImage("/images/title/titleup.png"));
            }
            titleSprite.setPosition((canvas.getWidth() - titleSprite.getWidth()) / 2, (canvas.getHeight() - titleSprite.getHeight()) / 2);
            infoSprite = new Sprite(Image.createImage("/images/title/info.png"));
            // The info panel sits flush with the bottom edge of the title and stays hidden until
            // the menu opens.
            infoSprite.setPosition(titleSprite.getX(), titleSprite.getY() + titleSprite.getHeight() - infoSprite.getHeight());
            infoSprite.setVisible(false);
            System.gc();
            music = new Music("/sounds/title.mid", "audio/midi");
        } catch (IOException error) {
            error.printStackTrace();
        }
    }


    /**
     * Builds the five main-menu row sprites and the two arrows, lays out the rows and puts the
     * arrows beside row 0. All three sprite arrays are created here, so the sub-menu code and
     * releaseResources depend on this having run.
     */
    private void loadMenu() {
        selectSprites = new Sprite[5];
        arrowSprites = new Sprite[2];
        deviseSprites = new Sprite[4];
        arrowY = new int[1];
        try {
            infoSprite.setVisible(true);
            Image image = Image.createImage("/images/select.png");
            for (int i = 0; i < 5; i++) {
                // select.png is a 2 by 5 frame grid numbered across and then down, so row k uses
                // frame 2k, or 2k+1 when it is selected, as paintMenu sets them.
                selectSprites[i] = new Sprite(image, image.getWidth() / 2, image.getHeight() / 5);
            }

            Image arrowImage = Image.createImage("/images/state.png");
            for (int i = 0; i < 2; i++) {
                // state.png holds three arrow frames side by side, which nextFrame cycles through
                // in the menus.
                arrowSprites[i] = new Sprite(arrowImage, arrowImage.getWidth() / 3, arrowImage.getHeight());
            }
            System.gc();
        } catch (Exception error) {
            error.printStackTrace();
        }
        selectSprites[0].setFrame(1);
        selectSprites[1].setFrame(2);
        selectSprites[2].setFrame(4);
        selectSprites[3].setFrame(6);
        selectSprites[4].setFrame(8);
        // paintMenu sets each row's frame from selection and positions the rows, which the arrow
        // placement below reads; it also draws them once.
        paintMenu();
        arrowSprites[0].setPosition(selectSprites[0].getX() - arrowSprites[0].getWidth(), selectSprites[0].getY());
        arrowSprites[1].setPosition(selectSprites[0].getX() + selectSprites[0].getWidth(), selectSprites[0].getY());
        arrowY[0] = selectSprites[0].getY() - arrowOffset;
    }

    /**
     * Loads the four sub-menu row sprites from a 2 by 4 frame grid. confirmSelection calls it only
     * while deviseSprites[0] is still null, so the image is read on the first entry to the sub
     * menu.
     */
    private void loadDeviseSprites() {
        try {
            Image image = Image.createImage("/images/devise.png");
            for (int i = 0; i < 4; i++) {
                deviseSprites[i] = new Sprite(image, image.getWidth() / 2, image.getHeight() / 4);
            }
            System.gc();
        } catch (IOException e) {
            System.err.println("Failed loading images!1");
        }
        deviseSprites[0].setFrame(1);
        deviseSprites[1].setFrame(2);
        deviseSprites[2].setFrame(4);
        deviseSprites[3].setFrame(6);
    }

    private void startMusic() {
        music.setLooping(true);
        music.setVolume(com.fenvinix.title.GameScreen.getVolume());
        music.play(1);
    }

    /**
     * Keys are handled before render, so a state change shows in the same frame. The nested
     * screens and the game run inside these calls, so one pass lasts as long as they do.
     */
    public final void runLoop() {
        while (!stopped) {
            if (state != 3)
                handleMenuKeys();
            else if (state == 3)
                handleDemoKeys();
            render(graphics);
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException error) {

                error.printStackTrace();
            }
        }
    }

    private void handleMenuKeys() {
        // 按下任意键后，推进菜单进度
        int keys = canvas.getKeyStates();
        // Key states are matched as exact values, so any value not listed does nothing.
        switch (keys) {
            case -7:
                // 按键返回
                goBack();
                break;
            // Every case except back also calls startMenu, so any of these keys opens the menu
            // from the title; moveUp, moveDown and confirmSelection do nothing in state 0.
            case -6:
            case -4:
            case Canvas.KEY_NUM6:
            case -3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_POUND:
            case Canvas.KEY_STAR:
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM9:
                startMenu();
                break;
            case -1:
            case Canvas.KEY_NUM2:
                moveUp();
                startMenu();
                break;
            case -2:
            case Canvas.KEY_NUM8:
                moveDown();
                startMenu();
                break;
            case -5:
            case Canvas.KEY_NUM5:
                // 确认选择
                confirmSelection();
                startMenu();
                break;
        }
    }

    private void handleDemoKeys() {
        //  按任意键推进动画序列
        int keys = canvas.getKeyStates();
        switch (keys) {
            case -7:
            case -6:
            case -5:
            case -4:
            case -3:
            case -2:
            case -1:
            case Canvas.KEY_POUND:
            case Canvas.KEY_STAR:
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
                // Example: on sequence 9, a press makes the index 10. If sequence 9 has reached
                // frame 4, the demo closes to row 0 of the sub menu. Otherwise the index keeps
                // climbing while render plays sequence 9 on, and the first press after frame 4
                // closes it.
                sequenceIndex++;
                if (sequenceIndex <= 9) {
                    spriteSheet.selectSequence(sequenceIndex);
                    spriteSheet.frameIndex = 0;
                    System.gc(); // 每次切换动画序列后释放资源
                }
                if (sequenceIndex > 9 && spriteSheet.frameIndex == 4) {
                    state = 2;
                    selection = 0;
                    sequenceIndex = 0;
                    spriteSheet.selectSequence(sequenceIndex);
                    spriteSheet.frameIndex = 0;
                    updateArrow();
                }
                break;
        }
    }

    private void confirmSelection() {
        if (busy)
            return;
        if (state == 1) {
            if (!extendedMenu) {
                if (selection == 0) {
                    // fadeAndExit blocks until the stripes cover the screen and sets state 4
                    // itself. busy is set afterwards and stays true, so render starts the game
                    // later in this same loop pass and no further confirm is taken.
                    fadeAndExit((short) 99);
                    busy = true;
                } else if (selection == 1) {
                    if (deviseSprites[0] == null)
                        loadDeviseSprites();
                    state = 2;
                    selection = 0;
                    // Only the glide target changes here, so the arrows slide down to sub-menu row
                    // 0 instead of snapping there, and the return below skips the reset at the
                    // end.
                    arrowY[0] = selectSprites[0].getY() - arrowOffset + (selection + 1) * rowSpacing;
                } else if (selection == 2) {
                    openWebsite();
                } else if (selection == 3) {
                    exitGame();
                }
                return;
            } else { // 有存档时菜单多一项
                if (selection == 0) {
                    fadeAndExit((short) 99);
                    busy = true;
                    return;
                } else if (selection == 1) {
                    fadeAndExit((short) 99);
                    busy = true;
                    return;
                } else if (selection == 2) {
                    if (deviseSprites[0] == null)
                        loadDeviseSprites();
                    // Falls through to the reset at the end, which puts the cursor on sub-menu row
                    // 0.
                    state = 2;
                } else if (selection == 3) {
                    openWebsite();
                    return;
                } else if (selection == 4) {
                    exitGame();
                    return;
                } else {
                    return;
                }
            }
        } else if (state == 2) {
            if (selection == 0) {
                state = 3;
                loadDemoSprites();
            } else if (selection == 1) {
                stopped = true;
                // VolumeScreen.run blocks on this thread with the same canvas, graphics and music.
                // Afterwards the loop continues in the sub menu, with the cursor still on the
                // volume row.
                VolumeScreen settings = new VolumeScreen(canvas, graphics, music);
                settings.run();
                stopped = false;
                state = 2;
                return;
            } else if (selection == 2) {
                stopped = true;
                CreditsScreen help = new CreditsScreen(canvas, graphics);
                help.run();
                stopped = false;
                return;
            } else if (selection == 3) {
                // Returns to the main menu on row 0; goBack instead returns to the entry that
                // opened the sub menu.
                state = 1;
            } else {
                return;
            }
        } else {
            return;
        }
        // Reached only on entering the sub menu from the extended menu, entering the demo, or
        // going back to the main menu; updateArrow then snaps the arrows to the new row.
        selection = 0; // 重置到第一项
        updateArrow();
    }

    /**
     * Snaps both arrows to the selected row and sets the glide target 4 px above it (rowSpacing
     * steps, minus arrowOffset 8, plus 4); in the sub menu, the target moveUp and moveDown use
     * there. paintMenu must have positioned the rows first.
     */
    private void updateArrow() {
        arrowSprites[0].setPosition(arrowSprites[0].getX(), selectSprites[0].getY() + selection * rowSpacing);
        arrowSprites[1].setPosition(arrowSprites[1].getX(), selectSprites[0].getY() + selection * rowSpacing);
        arrowY[0] = selectSprites[0].getY() - arrowOffset + selection * rowSpacing + 4;
        if (state == 2)
            arrowY[0] = selectSprites[0].getY() - arrowOffset + (selection + 1) * rowSpacing;
    }



    /**
     * 启动菜单动画
     */
    private void startMenu() {
        if (state == 0 && idleTicks > 1) { // 标题画面已显示过后，确认进入菜单
            loadMenu();
            busy = true;
            menuReady = true;
            // With fadeRow at -1, fadeOut draws nothing. On the first menu frame it drops to -2,
            // and on the next it clears busy, so confirms are ignored for those two frames.
            fadeRow = -1;
            idleTicks = 0;
            selection = continueAvailable ? (short) 1 : 0;
            updateArrow();
        }
    }

    /**
     * 按上键移动选择，需考虑循环问题
     */
    private void moveUp() {
        // SELECT HIGHER ITEM
        if (state == 1) {
            selection--;
            if (selection < 0) {
                // Wraps from the top row to the last one: 4 with a save, 3 without.
                selection = extendedMenu ? (short) 4 : (short) 3;
            }
            // Example, with y0 as the first row's top: main-menu row 2 targets y0 - 8 + 24 + 4 =
            // y0+20, while the sub-menu formula below gives y0 - 8 + 36 = y0+28 for its row 2.
            arrowY[0] = selectSprites[0].getY() - arrowOffset + selection * rowSpacing + 4;
        } else if (state == 2) {
            selection--;
            if (selection < 0) {
                selection = 3;
            }
            arrowY[0] = selectSprites[0].getY() - arrowOffset + (selection + 1) * rowSpacing;
        }
    }

    private void moveDown() {
        // Select LOWER ITEM
        if (state == 1) {
            selection++;
            // Wraps past the last row back to 0; the last row is 4 with a save and 3 without.
            if (extendedMenu) {
                if (selection > 4) {
                    selection = 0;
                }
            } else {
                if (selection > 3) {
                    selection = 0;
                }
            }
            arrowY[0] = selectSprites[0].getY() - arrowOffset + selection * rowSpacing + 4;
        } else if (state == 2) {
            selection++;
            if (selection > 3) {
                selection = 0;
            }
            arrowY[0] = selectSprites[0].getY() - arrowOffset + (selection + 1) * rowSpacing;
        }
    }

    private void goBack() {
        // Return to previous state
        if (state == 0) {
            exitGame();
        } else if (state == 1) {
            // Back on the title, clearing menuReady keeps render from switching straight back.
            // idleTicks was reset when the menu opened, so it must pass 1 again before a key
            // reopens the menu.
            state = 0;
            menuReady = false;
            infoSprite.setVisible(false);
        } else if (state == 2) {
            state = 1;
            // Back on the entry that opened the sub menu.
            selection = extendedMenu ? (short) 2 : (short) 1;
            updateArrow();
        }
    }

    /**
     * 进入菜单时的渐变效果，黑条逐次收窄
     */
    private void fadeOut() {
        busy = true;
        // Fade when entering menu
        if (fadeRow >= -1) {
            int stripeWidth = com.fenvinix.title.GameScreen.screenWidth;
            int pitch = com.fenvinix.title.GameScreen.screenHeight / 20;
            graphics.setColor(0, 0, 0);
            for (int i = 0; i <= 20; i++) {
                graphics.fillRect(titleSprite.getX(), titleSprite.getY() + (pitch * i), stripeWidth, fadeRow);
            }
            fadeRow--;

            canvas.flushGraphics();
        } else {
            busy = false;
        }
    }

    /**
     * Blocks the loop, drawing the stripes two pixels taller every 100 ms until they are 5 px
     * taller than their spacing, so neighbouring stripes overlap. Example: screenHeight 208 gives
     * 10 px spacing and a stop at 15. Starting from -2, where fadeOut leaves it, stripes of -2, 0
     * and so on up to 14 are drawn: nine steps, about 0.9 s.
     */
    private void fadeAndExit(short nextState) {
        graphics.setColor(0, 0, 0);
        int stripeWidth = com.fenvinix.title.GameScreen.screenWidth;
        int pitch = com.fenvinix.title.GameScreen.screenHeight / 20;
        while (fadeRow < (com.fenvinix.title.GameScreen.screenHeight / 20) + 5) {
            for (int i = 0; i <= 20; i++) {
                graphics.fillRect(titleSprite.getX(), titleSprite.getY() + (pitch * i), stripeWidth, fadeRow);
            }
            fadeRow += 2;
            // 添加淡出延迟效果
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
            }
            canvas.flushGraphics();
        }
        if (fadeRow >= (com.fenvinix.title.GameScreen.screenHeight / 20) + 5) {
            if (nextState == 99)
                this.state = 4;
            busy = false;
        }
    }

    private void render(Graphics graphics) {

        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        if (state == 0) { // Title
            frameDelay = 200;
            blinkOn = !blinkOn;
            titleSprite.paint(graphics);
            if (menuReady)
                state = 1;
            graphics.fillRect(0, titleSprite.getY() + titleSprite.getHeight(), canvas.getWidth(), bottomBarHeight);
            idleTicks++;
            // 遮黑边框
            graphics.fillRect(0, 0, canvas.getWidth(), titleSprite.getY()); //UP
            graphics.fillRect(0, 0, titleSprite.getX(), canvas.getHeight()); //LEFT
            // The right margin equals the left one because the title is centred, so
            // titleSprite.getX() serves as its width.
            graphics.fillRect(titleSprite.getX() + titleSprite.getWidth(), 0, titleSprite.getX(), canvas.getHeight()); //RIGHT
        } else if (state == 1) { //Menu
            frameDelay = 100;
            titleSprite.paint(graphics);
            infoSprite.paint(graphics);
            paintMenu();
            animateArrow();
            arrowSprites[0].paint(graphics);
            arrowSprites[1].paint(graphics);
            if (waitElapsed(100)) {
                blinkFrame = blinkFrame >= 2 ? 0 : (byte) (blinkFrame + 1);
                arrowSprites[0].nextFrame();
                arrowSprites[1].nextFrame();
            }
            // fadeOut runs after the menu is drawn, so its stripes lie on top.
            fadeOut();
        } else if (state == 2) { //Devise
            frameDelay = 100;
            titleSprite.paint(graphics);
            infoSprite.paint(graphics);
            paintDevise();
            animateArrow();
            arrowSprites[0].paint(graphics);
            arrowSprites[1].paint(graphics);
            if (waitElapsed(100)) {
                blinkFrame = blinkFrame >= 2 ? 0 : (byte) (blinkFrame + 1);
                arrowSprites[0].nextFrame();
                arrowSprites[1].nextFrame();
            }
        } else if (state == 3) {
            frameDelay = 33;
            // 每帧都清空整个屏幕
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            spriteSheet.paint(graphics);
            // From sequence 9 on, the animation stops on frame 4, which handleDemoKeys waits for.
            if (sequenceIndex >= 9) {
                if (spriteSheet.frameIndex == 4) {
                    spriteSheet.frameIndex = 4;
                } else {
                    if (tick % 4 == 0) {
                        spriteSheet.nextFrame();
                    }
                }
            } else {
                if (tick % 4 == 0) {
                    spriteSheet.nextFrame(); // 更新动画帧
                }
            }
            tick++;
            // Black bars above and below a band screenHeight tall, centred on the canvas, hide
            // whatever the sprite draws outside that band.
            graphics.fillRect(0, 0, canvas.getWidth(), (canvas.getHeight() - com.fenvinix.title.GameScreen.screenHeight) / 2);
            graphics.fillRect(0, ((canvas.getHeight() - com.fenvinix.title.GameScreen.screenHeight) / 2) + com.fenvinix.title.GameScreen.screenHeight, canvas.getWidth(), ((canvas.getHeight() - com.fenvinix.title.GameScreen.screenHeight) / 2) + 1);

        } else if (state == 4) {
            // Frees the menu's sprites and music and sets stopped, so this runLoop ends once
            // GameState.runLoop returns.
            releaseResources();
            GameState gameState = new GameState(canvas, graphics, selection);
            gameState.runLoop();
        }
        canvas.flushGraphics();
    }

    private void exitGame() {
        stopped = true;
        music.stop();
        GameMidlet.instance.destroyApp(true);
        GameMidlet.instance.notifyDestroyed();
        System.gc();
    }

    /**
     * Depends on loadMenu having run, since it walks the sprite arrays. Dropping the references
     * lets System.gc reclaim the images before GameState is built.
     */
    private void releaseResources() {
        stopped = true;
        music.stop();
        music = null;
        titleSprite = null;
        infoSprite = null;
        for (int i = 0; i < 5; i++)
            selectSprites[i] = null;
        for (int i = 0; i < 2; i++)
            arrowSprites[i] = null;
        for (int i = 0; i < 4; i++)
            deviseSprites[i] = null;
        arrowY = null;

        if (spriteSheet != null) {
            spriteSheet = null;
        }

        System.gc();
    }

    private void paintMenu() {
        // Rows are centred horizontally on the info panel and start 7 px below its top.
        int baseX = infoSprite.getX() + (infoSprite.getWidth() - selectSprites[0].getWidth()) / 2;
        int baseY = infoSprite.getY() + 7;
        int spacing = rowSpacing;
        if (extendedMenu) {
            for (int i = 0; i < selectSprites.length; i++) {
                if (selection == i) {
                    selectSprites[i].setFrame(i * 2 + 1);
                } else {
                    selectSprites[i].setFrame(i * 2);
                }
                selectSprites[i].setPosition(baseX, baseY + i * spacing);
                selectSprites[i].paint(graphics);
            }
        } else {
            // Without a save, only four rows are drawn, and rows from 1 on take the frames of the
            // image row below them, skipping image row 1. For example, row 1 when selected shows
            // frame 5.
            for (int i = 0; i < selectSprites.length - 1; i++) {
                if (i >= 1) {// 无存档时跳过第二项的帧
                    if (selection == i) {
                        selectSprites[i].setFrame((i + 1) * 2 + 1);
                    } else {
                        selectSprites[i].setFrame((i + 1) * 2);
                    }
                } else {
                    if (selection == i) {
                        selectSprites[i].setFrame(i * 2 + 1);
                    } else {
                        selectSprites[i].setFrame(i * 2);
                    }
                }

                selectSprites[i].setPosition(baseX, baseY + i * spacing);
                selectSprites[i].paint(graphics);
            }
        }
    }

    private void paintDevise() {
        // Rows are centred using the main-menu row width and start 13 px below the info panel's
        // top, 6 px lower than the main rows; they use the same frame scheme as paintMenu.
        int baseX = infoSprite.getX() + (infoSprite.getWidth() - selectSprites[0].getWidth()) / 2;
        int baseY = infoSprite.getY() + 13;
        int spacing = rowSpacing;
        for (int i = 0; i < deviseSprites.length; i++) {
            if (selection == i) {
                deviseSprites[i].setFrame(i * 2 + 1);
            } else {
                deviseSprites[i].setFrame(i * 2);
            }
            deviseSprites[i].setPosition(baseX, baseY + i * spacing);
            deviseSprites[i].paint(graphics);
        }
    }

    /**
     * Moves each arrow half the remaining distance, rounded toward zero, plus one further step
     * when the new distance is odd. Example, from y 0 to a target of 20: the first frame moves 0
     * to 10; the next moves 10 to 15, and since 5 is odd, 3 more to 18; the next moves 18 to 19,
     * then 1 more to 20.
     */
    private void animateArrow() {
        arrowSprites[0].move(0, (arrowY[0] - arrowSprites[0].getY()) / 2);
        arrowSprites[1].move(0, (arrowY[0] - arrowSprites[1].getY()) / 2);
        if (arrowY[0] > arrowSprites[0].getY()) {
            if ((arrowY[0] - arrowSprites[0].getY()) % 2 != 0) {
                arrowSprites[0].move(0, (arrowY[0] - arrowSprites[0].getY()) / 2 + 1);
            }
            if ((arrowY[0] - arrowSprites[1].getY()) % 2 == 0) {
                return;
            }
            arrowSprites[1].move(0, (arrowY[0] - arrowSprites[1].getY()) / 2 + 1);
        } else if (arrowY[0] < arrowSprites[0].getY()) {
            if ((arrowY[0] - arrowSprites[0].getY()) % 2 != 0) {
                arrowSprites[0].move(0, (arrowY[0] - arrowSprites[0].getY()) / 2 - 1);
            }
            if ((arrowY[0] - arrowSprites[1].getY()) % 2 == 0) {
                return;
            }
            arrowSprites[1].move(0, (arrowY[0] - arrowSprites[1].getY()) / 2 - 1);
        }

    }

    /**
     * Asks the platform to open the game's link and then closes the application; if the request
     * throws, the error is printed and the menu stays open.
     */
    private void openWebsite() {
        try {
            MIDlet midlet = GameMidlet.instance;
            String url = "http://game.example/";
            midlet.platformRequest(url);
            exitGame();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true once more than the given time has passed since the call that started the timer,
     * then stops the timer. The starting call returns false, so at a 100 ms frame delay a 100 ms
     * wait succeeds at most every other frame.
     */
    private boolean waitElapsed(long milliseconds) {

        if (timerStart == 0L) {
            timerStart = System.currentTimeMillis(); // 记录起始时间
        } else {
            timerNow = System.currentTimeMillis(); // 获取当前时间
            if ((timerNow - timerStart) > milliseconds) {
                timerStart = 0;
                timerNow = 0;
                return true;
            }
        }

        return false;
    }

    // 加载动画演示资源
    private void loadDemoSprites() {
        spriteSheet = AnimSprite.loadFromPath("4004", "/file/newsprite/");
        spriteSheet.setPosition((canvas.getWidth() - spriteSheet.getWidth()) / 2, (canvas.getHeight() - spriteSheet.getHeight()) / 2);
        spriteSheet.selectSequence(0);
        spriteSheet.frameIndex = 0;
        System.gc();
    }

}
