/*
 * Draws and drives an in-game menu whose behaviour is keyed off the shared GameState.menuState: 2
 * while the entry list is open, 3 once an entry is chosen, 4 for a build-slot panel opened through
 * showItemPanel, and 1 for the panel and cursor state tied to showPanel. The input methods change
 * that state together with the static flags here and static fields of Cursor and BuildPanel, and
 * paint2 draws whatever the state calls for. The animations gate input: reset starts opening only
 * from frame 0, and select and advance act only once frame 6 is reached.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class MenuView2 {
	private v animation;
	private Sprite menuSprite;
	private Sprite[] menuItems;
	private Sprite exitSprite;
	private Sprite cancelSprite;
	private Sprite noMoneySprite;
	/**
	 * started and exiting encode the animation phase: both false is closed, started alone is
	 * opening or open, exiting alone is closing or closed.
	 */
	private boolean started;
	private boolean exiting;
	/**
	 * Index 0 to 4 of the highlighted entry, wrapped by moveUp and moveDown; it also indexes
	 * menuItems, menuNames and the menuTitle frames.
	 */
	public static short selected;
	/**
	 * Build slot for the state 4 and state 1 panels; -1 means none, and state 1 then falls back to
	 * selected.
	 */
	public static short hovered;
	public static Sprite menuBack;
	public static Sprite[] menuNames;
	private Sprite menuTitle;
	private GameMidlet2 canvas;
	public BuildPanel itemPanel;
	public MenuView subView;
	public static boolean showPanel;
	public static boolean pendingAction;
	public static boolean confirmVisible;

	public MenuView2(GameMidlet2 gameCanvas) {
		canvas = gameCanvas;
		init();
	}

	private void init() {
		menuItems = new Sprite[5];
		menuNames = new Sprite[6];
		animation = v.loadSprite("4001", "/file/newsprite/");
		// Bottom-aligns the sprite with a view area of height viewHeight centred on the canvas,
		// e.g. canvas 320 high, viewHeight 208, sprite 40 high: (320-208)/2 + 208 - 40 = 224.
		animation.setPosition(0, (canvas.getHeight() - GameMidlet2.viewHeight) / 2
				+ GameMidlet2.viewHeight - animation.getHeight());

		menuSprite = SpriteLoader.createSprite("/images/menu/menu.png");
		menuSprite.setPosition(0, (canvas.getHeight() - GameMidlet2.viewHeight) / 2
				+ GameMidlet2.viewHeight - menuSprite.getHeight());

		exitSprite = SpriteLoader.createSprite("/images/menu/exit.png");
		exitSprite.setPosition(canvas.getWidth() - exitSprite.getWidth(),
				(canvas.getHeight() - GameMidlet2.viewHeight) / 2 + GameMidlet2.viewHeight
						- exitSprite.getHeight());

		menuBack = SpriteLoader.createSprite("/images/menu/menubk.png");
		menuBack.setPosition((canvas.getWidth() - menuBack.getWidth()) / 2,
				((canvas.getHeight() - GameMidlet2.viewHeight) / 2 + (GameMidlet2.viewHeight - menuBack
						.getHeight()) / 2));

		menuTitle = SpriteLoader.createGridSprite("/images/menu/menuname.png",
				1, 5);
		// One image per entry, menu0.png through menu4.png, matching the five values selected can
		// take.
		for (int i = 0; i < 5; i++) {
			menuItems[i] = SpriteLoader.createSprite("/images/menu/menu" + i
					+ ".png");
		}

		cancelSprite = SpriteLoader.createSprite("/images/menu/cancel.png");
		cancelSprite.setPosition(canvas.getWidth() - cancelSprite.getWidth(),
				(canvas.getHeight() - GameMidlet2.viewHeight) / 2 + GameMidlet2.viewHeight
						- cancelSprite.getHeight());

		// These fields are static, so each new view resets them here rather than inheriting
		// another instance's values.
		selected = 0;
		started = false;
		exiting = false;
		showPanel = false;
		confirmVisible = false;
		pendingAction = false;
		hovered = -1;
		System.gc();
	}

	public final void paint2(Graphics g) {
		drawMenu(g);
		if (GameState.menuState == 3) {
			MenuView2.menuBack.paint(g);
			MenuView2.menuNames[MenuView2.selected].paint(g);
			if (selected == 4) {
				subView.paint(g);
			} else {
				itemPanel.paintPanel(g, MenuView2.selected);
				if (confirmVisible) {
					noMoneySprite.paint(g);
				}
			}
			cancelSprite.paint(g);
		} else if (GameState.menuState == 4) {
			// Slots 0 and 1 use menuNames[0] and higher slots menuNames[1], the same split
			// showItemPanel uses when loading them.
			if (hovered > 1) {
				menuBack.paint(g);
				menuNames[1].paint(g);
				itemPanel.paintBuildSlot(g, hovered);
			} else {
				menuBack.paint(g);
				menuNames[0].paint(g);
				itemPanel.paintBuildSlot(g, hovered);
			}
			if (confirmVisible) {
				noMoneySprite.paint(g);
			}
			cancelSprite.paint(g);
		} else if (GameState.menuState == 1) {
			if (showPanel) {
				menuBack.paint(g);
				// hovered -1 means the purchase panel refers to the menu entry in selected rather
				// than to a build slot.
				if (hovered == -1) {
					itemPanel.paintPurchase(g, Cursor.action, MenuView2.selected);
				} else {
					itemPanel.paintPurchase(g, Cursor.action, hovered);
				}
				if (confirmVisible) {
					noMoneySprite.paint(g);
				}
			}
			if (Cursor.selection != -1) {
				cancelSprite.paint(g);
			}
		}
	}

	private void drawMenu(Graphics graphics) {
		// the open/close animation advances until its last frame
		if ((!exiting && started) || (exiting && !started)) {
			if (animation.frameIndex <= 5) {
				animation.nextFrame();
			}
		}
		// The static menu bar is shown when idle and closed at frame 0, or once the closing
		// animation has finished at frame 6; every other case draws the animation.
		if ((!started && animation.frameIndex == 0) || exiting
				&& animation.frameIndex == 6) {
			menuSprite.paint(graphics);
			exitSprite.paint(graphics);
		} else {
			animation.draw(graphics);
			SceneData frameData = animation.frames[animation.frameIndex];
			Sprite menuItem;
			if (animation.frameIndex <= 5) {
				// Each pass overwrites the position, so the item ends at offsetY[length -
				// 2*selected - 1], the row the final-frame branch uses; e.g. 12 offsets and
				// selected 2 give row 7.
				for (int i = 0; i < frameData.offsetX.length - selected * 2; i++) {
					menuItems[selected].setPosition(animation.x + 1,
							animation.y + frameData.offsetY[i]);
				}
				// Items not yet below the top edge (y at most 0) are skipped while the animation
				// runs.
				if (menuItems[selected].getY() > 0) {
					menuItem = menuItems[selected];
					menuItem.paint(graphics);
				}
			} else {
				menuItems[selected].setPosition(animation.x + 1, animation.y
						+ frameData.offsetY[frameData.offsetX.length
								- selected * 2 - 1]);
				menuItems[selected].paint(graphics);
				// The title frame for the chosen entry is placed 5 pixels in from the item's right
				// edge and 5 pixels below its top.
				menuTitle.setFrame(selected);
				menuTitle.setPosition(menuItems[selected].getX()
						+ menuItems[selected].getWidth() - 5, animation.y
						+ frameData.offsetY[frameData.offsetX.length
								- selected * 2 - 1] + 5);
				menuTitle.paint(graphics);
			}
			cancelSprite.paint(graphics);
		}
	}

	/**
	 * Opens the menu: from idle it begins the opening animation, and after a finished close it
	 * reloads the opening animation that advance replaced and restarts it from frame 0. Nothing
	 * happens while an entry panel (state 3) is open; otherwise any cursor selection is cleared.
	 */
	public final void reset() {
		if (GameState.menuState != 3) {
			if (!started && !exiting && animation.frameIndex == 0) {
				started = true;
				GameState.menuState = 2;
			}
			if (exiting && animation.frameIndex == 6) {
				int screenW;
				if (animation != null) {
					animation = null;
					System.gc();
				}
				if (animation == null) {
					animation = v.loadSprite("4001", "/file/newsprite/");
					animation.frameIndex = 0;
					screenW = canvas.getHeight();
					animation.setPosition(0,
							((screenW - GameMidlet2.viewHeight) / 2 + GameMidlet2.viewHeight)
									- animation.getHeight());
				}
				exiting = false;
				started = true;
				GameState.menuState = 2;
			}
			if (Cursor.selection != -1) {
				Cursor.action = 0;
				Cursor.selection = -1;
			}
		}
	}

	/**
	 * In state 2, once fully open, swaps in the closing animation and drops to state 1; in states
	 * 3 and 4 a first call only hides a showing confirmation overlay, and a further call leaves
	 * the panel for state 1.
	 */
	public final void advance() {
		if (GameState.menuState == 2) {
			if (started && animation.frameIndex == 6) {
				int screenW;
				if (animation != null) {
					animation = null;
					System.gc();
				}
				if (animation == null) {
					animation = v.loadSprite("4002", "/file/newsprite/");
					animation.frameIndex = 0;
					screenW = canvas.getHeight();
					animation.setPosition(0,
							(GameMidlet2.viewHeight + (screenW - GameMidlet2.viewHeight) / 2)
									- animation.getHeight());
				}
				started = false;
				exiting = true;
				GameState.menuState = 1;
				GameState.stateCounter = 0;
			}
		} else if (GameState.menuState == 3) {
			if (!confirmVisible) {
				GameState.menuState = 1;
				GameState.stateCounter = 0;
				// With an empty BuildPanel bar the refresh flag is cleared on leaving the panel.
				if (BuildPanel.barLength == 0) {
					BuildPanel.needsRefresh = false;
				}
			} else {
				confirmVisible = false;
			}
		} else if (GameState.menuState == 4) {
			if (!confirmVisible) {
				GameState.menuState = 1;
				GameState.stateCounter = 0;
				Cursor.action = 0;
				Cursor.selection = -1;
			} else {
				confirmVisible = false;
			}
		}
	}

	/**
	 * The blocks run in sequence, not as alternatives: leaving state 3 zeroes stateCounter, so the
	 * state 1 block cannot also fire in that call, and entry 4 in state 3 is only closed through
	 * advance.
	 */
	public final void cancel() {
		if (GameState.menuState == 3 && selected < 4) {
			if (!confirmVisible) {
				GameState.menuState = 1;
				GameState.stateCounter = 0;
				if (BuildPanel.barLength == 0) {
					BuildPanel.needsRefresh = false;
				}
			} else {
				confirmVisible = false;
			}
		}
		if (GameState.menuState == 1 && GameState.stateCounter > 0
				&& BuildPanel.drawCount > 0) {
			showPanel = false;
			pendingAction = false;
			BuildPanel.drawCount = 0;
			if (confirmVisible) {
				confirmVisible = false;
			}
			Cursor.action = 0;
			Cursor.selection = -1;
		}
		if (GameState.menuState == 4) {
			if (!confirmVisible) {
				GameState.menuState = 1;
				GameState.stateCounter = 0;
				Cursor.action = 0;
				Cursor.selection = -1;
			} else {
				confirmVisible = false;
			}
			if (BuildPanel.drawCount > 0) {
				showPanel = false;
				pendingAction = false;
				BuildPanel.drawCount = 0;
				if (confirmVisible) {
					confirmVisible = false;
				}
				Cursor.action = 0;
				Cursor.selection = -1;
			}
		}
	}

	/**
	 * Steps the highlight while the list is open, wrapping 0 to 4; inside entry 4 it forwards to
	 * MenuView instead.
	 */
	public final void moveUp() {
		if (GameState.menuState == 2) {
			selected = (short) (selected - 1);
			if (selected < 0) {
				selected = 4;
			}
		}
		if (GameState.menuState == 3 && selected == 4) {
			MenuView.selectPrevious();
		}
	}

	public final void moveDown() {
		if (GameState.menuState == 2) {
			selected = (short) (selected + 1);
			if (selected > 4) {
				selected = 0;
			}
		}
		if (GameState.menuState == 3 && selected == 4) {
			MenuView.selectNext();
		}
	}

	/**
	 * While a confirmation overlay is up, panel input is ignored until advance or cancel dismisses
	 * it.
	 */
	public final void fire() {
		if (GameState.menuState == 3 && selected < 4) {
			if (!confirmVisible) {
				itemPanel.moveSelectionUp(selected);
			}
		} else if (GameState.menuState == 4 && !confirmVisible) {
			itemPanel.movePreviousPage(hovered);
		}
	}

	public final void release() {
		if (GameState.menuState == 3 && selected < 4) {
			if (!confirmVisible) {
				itemPanel.moveSelectionDown(selected);
			}
		} else if (GameState.menuState == 4 && !confirmVisible) {
			itemPanel.moveNextPage(hovered);
		}
	}

	/**
	 * Acts only on a fully opened menu; advance switches to the closing animation and sets state
	 * 1, which is then overridden to 3 so the entry's panel opens while drawMenu plays the close
	 * behind it.
	 */
	public final void select() {
		if (GameState.menuState == 2 && started && !exiting
				&& animation.frameIndex == 6) {
			advance();
			GameState.menuState = 3;
			if (noMoneySprite == null) {
				noMoneySprite = SpriteLoader
						.createSprite("/images/menu/nomoney.png");
				noMoneySprite.setPosition(
						menuBack.getX()
								+ (menuBack.getWidth() - noMoneySprite
										.getWidth()) / 2,
						menuBack.getY()
								+ (menuBack.getHeight() - noMoneySprite
										.getHeight()) / 2);
			}
			if (menuNames[selected] == null) {
				menuNames[selected] = SpriteLoader
						.createSprite("/images/menu/menuname" + selected
								+ ".png");
				menuNames[selected].setPosition(menuBack.getX() + 10,
						menuBack.getY() + 30);
			}
			System.gc();
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
			}
			if (selected == 4) {
				if (subView == null) {
					subView = new MenuView(canvas);
				}
				MenuView.animTick = 0;
				return;
			}
			if (itemPanel == null) {
				itemPanel = new BuildPanel(canvas);
			}
			itemPanel.openBuildSlot(selected);
			BuildPanel.frameCount = 0;
			if (selected == 3 && BuildPanel.needsRefresh) {
				BuildPanel.needsRefresh = false;
			}
		}
	}

	/**
	 * Opens a build-slot panel from outside the menu list in state 4, loading menuBack, the
	 * no-money overlay and the matching title sprite where they are still null.
	 */
	public final void showItemPanel(short slotIndex) {
		GameState.menuState = 4;
		System.gc();
		try {
			Thread.sleep(100L);
		} catch (InterruptedException ex) {
		}
		// menuBack is static and may already exist from init of this or another instance, so it is
		// only created when null.
		if (menuBack == null) {
			menuBack = SpriteLoader.createSprite("/images/menu/menubk.png");
			menuBack.setPosition(
					(canvas.getWidth() - menuBack.getWidth()) / 2,
					(canvas.getHeight() - GameMidlet2.viewHeight) / 2
							+ (GameMidlet2.viewHeight - menuBack.getHeight()) / 2);
		}
		if (noMoneySprite == null) {
			noMoneySprite = SpriteLoader
					.createSprite("/images/menu/nomoney.png");
			noMoneySprite.setPosition(menuBack.getX()
					+ (menuBack.getWidth() - noMoneySprite.getWidth()) / 2,
					menuBack.getY()
							+ (menuBack.getHeight() - noMoneySprite.getHeight())
							/ 2);
		}
		if (slotIndex <= 1) {
			if (menuNames[0] == null) {
				menuNames[0] = SpriteLoader
						.createSprite("/images/menu/menuname0.png");
				menuNames[0].setPosition(menuBack.getX() + 10,
						menuBack.getY() + 30);
			}
		} else if (menuNames[1] == null) {
			menuNames[1] = SpriteLoader
					.createSprite("/images/menu/menuname1.png");
			menuNames[1].setPosition(menuBack.getX() + 10,
					menuBack.getY() + 30);
		}
		if (itemPanel == null) {
			itemPanel = new BuildPanel(canvas);
		}
		itemPanel.prepareBuildSlot(slotIndex);
		BuildPanel.frameCount = 0;
	}

	/**
	 * Same preparation as showItemPanel but leaves GameState.menuState unchanged, so the caller
	 * decides which state shows the panel.
	 */
	public final void showItemPanelDirect(short slotIndex) {
		System.gc();
		try {
			Thread.sleep(100L);
		} catch (InterruptedException ex) {
		}
		if (menuBack == null) {
			menuBack = SpriteLoader.createSprite("/images/menu/menubk.png");
			menuBack.setPosition(
					(canvas.getWidth() - menuBack.getWidth()) / 2,
					(canvas.getHeight() - GameMidlet2.viewHeight) / 2
							+ (GameMidlet2.viewHeight - menuBack.getHeight()) / 2);
		}
		if (noMoneySprite == null) {
			noMoneySprite = SpriteLoader
					.createSprite("/images/menu/nomoney.png");
			noMoneySprite.setPosition(menuBack.getX()
					+ (menuBack.getWidth() - noMoneySprite.getWidth()) / 2,
					menuBack.getY()
							+ (menuBack.getHeight() - noMoneySprite.getHeight())
							/ 2);
		}
		if (slotIndex <= 1) {
			if (menuNames[0] == null) {
				menuNames[0] = SpriteLoader
						.createSprite("/images/menu/menuname0.png");
				menuNames[0].setPosition(menuBack.getX() + 10,
						menuBack.getY() + 30);
			}
		} else if (menuNames[1] == null) {
			menuNames[1] = SpriteLoader
					.createSprite("/images/menu/menuname1.png");
			menuNames[1].setPosition(menuBack.getX() + 10,
					menuBack.getY() + 30);
		}
		if (itemPanel == null) {
			itemPanel = new BuildPanel(canvas);
		}
		itemPanel.prepareBuildSlot(slotIndex);
		BuildPanel.frameCount = 0;
	}
}
