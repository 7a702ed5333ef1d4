/*
 * Runs the in-game menu as a state machine shared through static fields of GameState, BuildMenu
 * and BuildCursor. One AnimSprite is swapped between resource 4001, which plays while opening, and
 * 4002, which plays while closing. paint steps it up to frame 6 and places the selected item on
 * that frame's points, while update and onBack wait for frame 0 or 6 before changing phase.
 * openPanel, openSubMenu and reopenSubMenu load the backdrop, banners and no-money icon on demand
 * and hand the chosen slot to a BuildMenu or MenuView, which paint then draws over the menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Drives the sliding menu animation and the panels opened from it. GameState.gameState picks what is
 * drawn: 2 while the menu is open, 1 once it starts closing, 3 for the panel of selectedIndex, 4
 * for the upgrade panel of pendingIndex.
 */
public final class MenuScreen {
    private com.fenvinix.title.GameScreen titleCanvas;
    private MenuView bonusScreen;
    public BuildMenu panel;
    /**
     * Replaced with a fresh load on every phase change; paint reads its frames by frameIndex
     * directly rather than through its sequence.
     */
    private AnimSprite sprite;
    private Sprite menuPanel;
    private Sprite[] menuItems;
    private Sprite exitButton;
    private Sprite cancelButton;
    private Sprite noMoneyIcon;
    /**
     * introDone and closing together give the phase: both false before the first update, introDone
     * alone while 4001 plays or rests, and closing alone while 4002 plays.
     */
    private boolean introDone;
    private boolean closing;
    /**
     * Indexes menuItems (5 entries) and the 5 frames of menuNameSprite, so it must stay within
     * 0..4.
     */
    public static short selectedIndex;
    /**
     * -1 means no upgrade slot; 0 and 1 use banner 0, and higher values use banner 1.
     */
    public static short pendingIndex;
    public static Sprite backdrop;
    /**
     * Six slots, filled on demand by openPanel and the sub-menu openers; slots not yet loaded stay
     * null.
     */
    public static Sprite[] nameBanners;
    public static boolean showItem;
    public static boolean dirty;
    public static boolean showNoMoney;
    private Sprite menuNameSprite;

    public MenuScreen(com.fenvinix.title.GameScreen titleCanvas) {
        this.titleCanvas = titleCanvas;
        initialize();
    }

    private void initialize() {
        menuItems = new Sprite[5];
        nameBanners = new Sprite[6];
        // update reloads this same resource when a close finishes, so the menu reopens from the
        // same starting state.
        sprite = AnimSprite.loadFromPath("4001", "/file/newsprite/");
        // Puts the bottom edge at (height - stripHeight) / 2 + stripHeight. For example, a height
        // of 320, a stripHeight of 40 and a sprite 60 tall give y = 180 - 60 = 120. The panel and the
        // buttons below share this bottom line.
        sprite.setPosition(0, (titleCanvas.getHeight() - com.fenvinix.title.GameScreen.stripHeight) / 2
                + com.fenvinix.title.GameScreen.stripHeight
                - sprite.getHeight());

        menuPanel = SpriteFactory.createSprite("/images/menu/menu.png");
        menuPanel.setPosition(0, (titleCanvas.getHeight() - com.fenvinix.title.GameScreen.stripHeight) / 2
                + com.fenvinix.title.GameScreen.stripHeight
                - menuPanel.getHeight());

        exitButton = SpriteFactory.createSprite("/images/menu/exit.png");
        exitButton.setPosition(titleCanvas.getWidth()
                - exitButton.getWidth(), (titleCanvas.getHeight() - com.fenvinix.title.GameScreen.stripHeight) / 2
                + com.fenvinix.title.GameScreen.stripHeight
                - exitButton.getHeight());

        backdrop = SpriteFactory.createSprite("/images/menu/menubk.png");
        // Centres the backdrop on the screen: with a height of 320, a stripHeight of 40 and a
        // backdrop 200 tall, y = 140 + (-160) / 2 = 60, so its middle lands at 160.
        backdrop.setPosition((titleCanvas.getWidth() - backdrop.getWidth())
                / 2, (titleCanvas.getHeight() - com.fenvinix.title.GameScreen.stripHeight) / 2
                + (com.fenvinix.title.GameScreen.stripHeight - backdrop.getHeight()) / 2);

        // One column of five frames, one for each menu entry, chosen with setFrame(selectedIndex).
        menuNameSprite = SpriteFactory.createGridSprite("/images/menu/menuname.png", 1, 5);
        for (int i = 0; i < 5; i++) {
            menuItems[i] = SpriteFactory.createSprite("/images/menu/menu" + i + ".png");
        }

        cancelButton = SpriteFactory.createSprite("/images/menu/cancel.png");
        cancelButton
                .setPosition(titleCanvas.getWidth() - cancelButton.getWidth(),
                        (titleCanvas.getHeight() - com.fenvinix.title.GameScreen.stripHeight) / 2
                                + com.fenvinix.title.GameScreen.stripHeight
                                - cancelButton.getHeight());

        selectedIndex = 0;
        introDone = false;
        closing = false;
        showItem = false;
        showNoMoney = false;
        dirty = false;
        pendingIndex = -1;
        System.gc();
    }

    public final void paint(Graphics g) {
        // The sprite advances only while exactly one phase flag is set, and it stops once
        // frameIndex passes 5, so frame 6 is the resting pose of both animations.
        if ((!closing && introDone) || (closing && !introDone)) {
            if (sprite.frameIndex <= 5)
                sprite.nextFrame();
        }
        // Before the first update (frame 0) and at the end of a close (frame 6), the static panel
        // and exit button are shown instead of the animation.
        if ((!introDone && sprite.frameIndex == 0) || (closing && sprite.frameIndex == 6)) {
            menuPanel.paint(g);
            exitButton.paint(g);
        } else {
            sprite.paint(g);
            SceneData frame = sprite.frames[sprite.frameIndex];
            if (sprite.frameIndex <= 5) {
                // Only the last pass of this loop counts: with 10 points and selectedIndex 2, the
                // final y is offsetY[5] + posY, the same point the frame-6 branch uses. When the
                // count is 0 or less, the item keeps its earlier position.
                for (int i = 0; i < frame.offsetX.length - (selectedIndex << 1); i++) {
                    menuItems[selectedIndex].setPosition(sprite.posX + 1,
                            frame.offsetY[i] + sprite.posY);
                }

                // While the animation plays, an item whose y is 0 or less is not drawn.
                if (menuItems[selectedIndex].getY() > 0) {
                    menuItems[selectedIndex].paint(g);
                }
            } else {
                // Requires frame.offsetX.length > 2 * selectedIndex. Because selectedIndex goes up to
                // 4, this frame needs at least 9 points.
                menuItems[selectedIndex].setPosition(sprite.posX + 1,
                        frame.offsetY[frame.offsetX.length - (selectedIndex << 1) - 1]
                                + sprite.posY);
                menuItems[selectedIndex].paint(g);
                menuNameSprite.setFrame(selectedIndex);
                // The name frame sits 5 pixels inside the item's right edge and 5 pixels below its
                // top.
                menuNameSprite.setPosition(
                        menuItems[selectedIndex].getX()
                                + menuItems[selectedIndex].getWidth() - 5,
                        frame.offsetY[frame.offsetX.length - (selectedIndex << 1) - 1]
                                + sprite.posY + 5);
                menuNameSprite.paint(g);
            }
            cancelButton.paint(g);
        }
        if (GameState.gameState == 3) {
            backdrop.paint(g);
            // The banner for selectedIndex is loaded only by openPanel, which is also what
            // enters phase 3.
            nameBanners[selectedIndex].paint(g);
            if (selectedIndex == 4) {
                bonusScreen.paint(g);
            } else {
                panel.paintSlot(g, selectedIndex);
                if (showNoMoney) {
                    noMoneyIcon.paint(g);
                }
            }
            cancelButton.paint(g);
        } else if (GameState.gameState == 4) {
            backdrop.paint(g);
            // Chooses the banner by the same rule openSubMenu uses when it loads it, so the slot
            // drawn here has been filled.
            if (pendingIndex <= 1) {
                nameBanners[0].paint(g);
            } else {
                nameBanners[1].paint(g);
            }
            panel.paintUpgradeSlot(g, pendingIndex);
            if (showNoMoney) {
                noMoneyIcon.paint(g);
            }
            cancelButton.paint(g);
        } else if (GameState.gameState == 1) {
            if (showItem) {
                backdrop.paint(g);
                // A pendingIndex of -1 means no upgrade slot, so the selection follows
                // selectedIndex.
                if (pendingIndex == -1) {
                    panel.paintSelection(g, BuildCursor.frameSet,
                            selectedIndex);
                } else {
                    panel.paintSelection(g, BuildCursor.frameSet, pendingIndex);
                }
                if (showNoMoney) {
                    noMoneyIcon.paint(g);
                }
            }

            // The cancel button is shown in phase 1 only while BuildCursor has a selected tile.
            if (BuildCursor.selectedTile != -1) {
                cancelButton.paint(g);
            }
        }
    }

    public final void update() {
        // In phase 3 update does nothing, so a close that finishes under an open panel is not
        // turned into a reopen until the panel is left.
        if (GameState.gameState != 3) {
            // On the first call after initialize, frame 0 is the rest state, so the menu counts as
            // open at once. A close that has not left frame 0 yet is not a rest state.
            if (!introDone && !closing && sprite.frameIndex == 0) {
                introDone = true;
                GameState.gameState = 2;
            }

            // A finished close loads 4001 at frame 0 with introDone set, so paint starts the
            // opening animation again and the state returns to 2.
            if (closing && sprite.frameIndex == 6) {
                // The old sprite is released and a collection requested before the replacement
                // loads, so both are not held at once.
                if (sprite != null) {
                    sprite = null;
                    System.gc();
                }
                if (sprite == null) {
                    sprite = AnimSprite.loadFromPath("4001", "/file/newsprite/");
                    sprite.frameIndex = 0;
                    sprite.setPosition(0,
                            (titleCanvas.getHeight() - com.fenvinix.title.GameScreen.stripHeight) / 2
                                    + com.fenvinix.title.GameScreen.stripHeight
                                    - sprite.getHeight());
                }
                closing = false;
                introDone = true;
                GameState.gameState = 2;
            }

            // Outside phase 3, every update clears the cursor's tile selection and frame set.
            if (BuildCursor.selectedTile != -1) {
                BuildCursor.frameSet = 0;
                BuildCursor.selectedTile = -1;
            }
        }
    }

    public final void onBack() {
        if (GameState.gameState == 2) {
            // Back is ignored in phase 2 until the opening has reached its resting frame 6.
            if (introDone && sprite.frameIndex == 6) {
                if (sprite != null) {
                    sprite = null;
                    System.gc();
                }
                if (sprite == null) {
                    sprite = AnimSprite.loadFromPath("4002", "/file/newsprite/");
                    sprite.frameIndex = 0;
                    sprite.setPosition(0,
                            (titleCanvas.getHeight() - com.fenvinix.title.GameScreen.stripHeight) / 2
                                    + com.fenvinix.title.GameScreen.stripHeight
                                    - sprite.getHeight());
                }
                // The flag swap makes paint play 4002 from frame 0, and frameCount restarts for
                // the new phase.
                introDone = false;
                closing = true;
                GameState.gameState = 1;
                GameState.frameCount = 0;
            }
        } else if (GameState.gameState == 3) {
            // Back works in two steps here: a shown no-money icon is dismissed first, and only the
            // next back leaves the panel.
            if (showNoMoney) {
                showNoMoney = false;
            } else {
                GameState.gameState = 1;
                GameState.frameCount = 0;
                // BuildMenu.dirty is cleared on leaving only when barProgress is 0.
                if (BuildMenu.barProgress == 0) {
                    BuildMenu.dirty = false;
                }
            }
        } else if (GameState.gameState == 4) {
            if (!showNoMoney) {
                GameState.gameState = 1;
                GameState.frameCount = 0;

                // Leaving phase 4 also clears the cursor selection, as update does.
                BuildCursor.frameSet = 0;
                BuildCursor.selectedTile = -1;
            } else {
                showNoMoney = false;
            }
        }
    }

    public final void openPanel() {
        // Acts only when the menu is fully open and at rest on frame 6.
        if (GameState.gameState == 2 && introDone && !closing
                && sprite.frameIndex == 6) {
            // onBack starts the 4002 close and sets phase 1, which is overwritten with 3 at once,
            // so the close plays under the panel while update stays idle.
            onBack();
            GameState.gameState = 3;
            if (noMoneyIcon == null) {
                noMoneyIcon = SpriteFactory.createSprite("/images/menu/nomoney.png");
                // Centres the icon on the backdrop: a backdrop at x 20 and 200 wide with an
                // 80-wide icon gives x = 20 + 60 = 80.
                noMoneyIcon.setPosition(
                        backdrop.getX()
                                + (backdrop.getWidth() - noMoneyIcon.getWidth())
                                / 2,
                        backdrop.getY()
                                + (backdrop.getHeight() - noMoneyIcon
                                        .getHeight()) / 2);
            }
            if (nameBanners[selectedIndex] == null) {
                nameBanners[selectedIndex] = SpriteFactory
                        .createSprite("/images/menu/menuname" + selectedIndex + ".png");
                nameBanners[selectedIndex].setPosition(backdrop.getX() + 10,
                        backdrop.getY() + 30);
            }
            // Requests a collection and pauses 100 ms after loading images, before the panel
            // objects are built.
            System.gc();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
            // Slot 4 opens a MenuView; slots 0 to 3 share one BuildMenu set up for that slot.
            if (selectedIndex == 4) {
                if (bonusScreen == null) {
                    bonusScreen = new MenuView(titleCanvas);
                }
                MenuView.animTick = 0;
            } else {
                if (panel == null) {
                    panel = new BuildMenu(titleCanvas);
                }
                panel.setupSlot(selectedIndex);
                BuildMenu.tick = 0;
                // Opening slot 3 clears BuildMenu.dirty.
                if (selectedIndex == 3 && BuildMenu.dirty) {
                    BuildMenu.dirty = false;
                }
            }
        }
    }

    public final void openSubMenu(short index) {
        // Enters phase 4 before loading, so the next paint draws the upgrade panel for
        // pendingIndex.
        GameState.gameState = 4;
        System.gc();
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
        }
        // backdrop is static and may have been cleared, so it is rebuilt with the same centring
        // initialize uses.
        if (backdrop == null) {
            backdrop = SpriteFactory.createSprite("/images/menu/menubk.png");
            backdrop.setPosition(
                    (titleCanvas.getWidth() - backdrop.getWidth()) / 2,
                    (titleCanvas.getHeight() - com.fenvinix.title.GameScreen.stripHeight) / 2
                            + (com.fenvinix.title.GameScreen.stripHeight - backdrop
                                    .getHeight()) / 2);
        }
        if (noMoneyIcon == null) {
            noMoneyIcon = SpriteFactory.createSprite("/images/menu/nomoney.png");
            noMoneyIcon.setPosition(backdrop.getX()
                    + (backdrop.getWidth() - noMoneyIcon.getWidth()) / 2,
                    backdrop.getY() + (backdrop.getHeight() - noMoneyIcon.getHeight()) / 2);
        }
        // Loads only the banner this index will show: banner 0 for 0 and 1, banner 1 for higher
        // values.
        if (index <= 1) {
            if (nameBanners[0] == null) {
                nameBanners[0] = SpriteFactory.createSprite("/images/menu/menuname0.png");
                nameBanners[0].setPosition(backdrop.getX() + 10,
                        backdrop.getY() + 30);
            }
        } else {
            if (nameBanners[1] == null) {
                nameBanners[1] = SpriteFactory.createSprite("/images/menu/menuname1.png");
                nameBanners[1].setPosition(backdrop.getX() + 10,
                        backdrop.getY() + 30);
            }
        }
        if (panel == null) {
            panel = new BuildMenu(titleCanvas);
        }
        // The shared BuildMenu is set up for this upgrade slot, and its tick restarts from 0.
        panel.setupUpgradeSlot(index);
        BuildMenu.tick = 0;
    }

    /**
     * Does the same loading and setup as openSubMenu but leaves gameState as it is.
     */
    public final void reopenSubMenu(short index) {
        System.gc();
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
        }
        if (backdrop == null) {
            backdrop = SpriteFactory.createSprite("/images/menu/menubk.png");
            backdrop.setPosition(
                    (titleCanvas.getWidth() - backdrop.getWidth()) / 2,
                    (titleCanvas.getHeight() - com.fenvinix.title.GameScreen.stripHeight) / 2
                            + (com.fenvinix.title.GameScreen.stripHeight - backdrop
                                    .getHeight()) / 2);
        }
        if (noMoneyIcon == null) {
            noMoneyIcon = SpriteFactory.createSprite("/images/menu/nomoney.png");
            noMoneyIcon.setPosition(backdrop.getX()
                    + (backdrop.getWidth() - noMoneyIcon.getWidth()) / 2,
                    backdrop.getY() + (backdrop.getHeight() - noMoneyIcon.getHeight()) / 2);
        }
        if (index <= 1) {
            if (nameBanners[0] == null) {
                nameBanners[0] = SpriteFactory.createSprite("/images/menu/menuname0.png");
                nameBanners[0].setPosition(backdrop.getX() + 10,
                        backdrop.getY() + 30);
            }
        } else {
            if (nameBanners[1] == null) {
                nameBanners[1] = SpriteFactory.createSprite("/images/menu/menuname1.png");
                nameBanners[1].setPosition(backdrop.getX() + 10,
                        backdrop.getY() + 30);
            }
        }
        if (panel == null) {
            panel = new BuildMenu(titleCanvas);
        }
        panel.setupUpgradeSlot(index);
        BuildMenu.tick = 0;
    }
}
