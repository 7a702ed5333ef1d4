/*
 * Draws and drives the build and purchase menus of a MIDP game, keeping their sprites and
 * selection state mostly in static fields that other classes read and write. Two menu families
 * share the same sprites. openBuildSlot, paintPanel and moveSelectionUp/Down walk selectionIndex
 * over slots 0 to 3 and get prices through refreshPrice. prepareBuildSlot, paintBuildSlot and
 * movePreviousPage/moveNextPage walk pageIndex over slots 0 to 2 through refreshCost. Prices pass
 * through splitDigits and paintPriceDigits, and slot 2's counts pass through setCountDigits and
 * paintCountDigits; tryPurchase pays for an unlock and unlockBuilding records it once barLength
 * reaches 52.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

/**
 * Instance fields hold the arrow, font, bar, dialog and content sprites; the static fields are
 * shared with other classes and persist across instances, except the arrays that initialize
 * reallocates.
 */
public final class BuildPanel {
	/**
	 * Three stacked panel images: index 2 is the frame every item sprite is centred in and most
	 * offsets are measured from, and 1 and 0 lie below it. The static initializer allocates this
	 * array once, so initialize never replaces it.
	 */
	private static Sprite[] panelSprites = new Sprite[3];
	private Sprite arrowButtons;
	private Sprite buttonYesNo;
	private Sprite nameYesNo;
	/**
	 * Per-slot item sheets, filled on first use by openBuildSlot or prepareBuildSlot; the
	 * page-browsing menus use only entries 0 and 1.
	 */
	private static Sprite[] buildSprites;
	private Sprite noBuildSprite;
	private Sprite barBackground;
	private Sprite bar;
	private Sprite emptySprite;
	/**
	 * Number of one-pixel bar steps that paintPanel draws; unlockBuilding acts only when it equals
	 * 52, and while it is nonzero the selection of slot 3 cannot move.
	 */
	public static short barLength;
	/**
	 * Set to 8 or 10 by tryPurchase when an unlock is paid and back to 0 by unlockBuilding; a
	 * nonzero value blocks another tryPurchase and makes paintPanel keep savedFrame.
	 */
	public static short buildProgress;
	private Sprite[] contentSprites;
	private static Sprite[] nameSprites;
	/**
	 * Frame index shared by the build, name and content sheets for the item on screen; each paint
	 * method recomputes it before drawing.
	 */
	public static short selectedFrame;
	/**
	 * Copy of selectedFrame that paintPanel takes while an unlock is in progress; paintConfirm
	 * draws it later.
	 */
	private static short savedFrame;
	private static Sprite openSprite;
	private static Sprite openBackground;
	private static Sprite okSprite;
	public static boolean needsRefresh;
	/**
	 * Selection per slot 0 to 3 for the openBuildSlot family; it wraps at both ends.
	 */
	public static short[] selectionIndex;
	/**
	 * Position per slot 0 to 2 for the prepareBuildSlot family; it wraps at both ends.
	 */
	public static short[] pageIndex;
	/**
	 * Sheet layout values passed to the sprite loader; cellHeight is also the parameter for the
	 * content and name sheets.
	 */
	private short cellCols;
	private short cellHeight;
	private short cellRows;
	/**
	 * Six decimal digits of the last split price, most significant first.
	 */
	private int[] digitBuf;
	private Sprite moneyFont;
	/**
	 * Last price looked up by refreshPrice, refreshCost or paintPurchase; tryPurchase charges
	 * exactly this value.
	 */
	public static int price;
	/**
	 * Counts paint calls; commitPurchase and the already-owned branch of tryPurchase set it back
	 * to 0.
	 */
	public static short frameCount;
	/**
	 * paintPurchase looks up its price only while this is 0 and increments it after every draw.
	 */
	public static short drawCount;
	/**
	 * Tens and units for the maximum count (row 0), current plus buy count (row 1) and buy count
	 * (row 2).
	 */
	private static int[][] countDigits;
	/**
	 * Units chosen in slot 2, kept between 0 and maxCount minus currentCount and within what money
	 * covers.
	 */
	private static int buyCount;
	/**
	 * Cost of one slot 2 unit for the level; every buy-count check multiplies or divides by it.
	 */
	private static int unitPrice;
	public static boolean alreadyOwned;
	private static Sprite exitSprite;

	/**
	 * Construction reloads the per-instance sprites and replaces the static item-sheet arrays, so
	 * sheets loaded through an earlier instance load again on first use.
	 */
	public BuildPanel(final GameMidlet2 midlet2) {
		this.initialize();
	}

	// Allocates the arrays, loads the sprites and resets the panel state
	private void initialize() {
		// Reallocating these static arrays on each construction drops the cached sheets and resets
		// every selection and page to 0.
		BuildPanel.buildSprites = new Sprite[4];
		this.contentSprites = new Sprite[4];
		BuildPanel.nameSprites = new Sprite[4];
		BuildPanel.selectionIndex = new short[4];
		this.digitBuf = new int[6];
		BuildPanel.countDigits = new int[3][2];
		BuildPanel.pageIndex = new short[3];

		// Shared panel sprites are loaded only once
		BuildPanel.loadPanelSprites();

		// The font's frames 0 to 9 are selected directly by digit value from digitBuf and
		// countDigits; paintPriceDigits also uses frames 10 and 11.
		this.arrowButtons = SpriteLoader.loadFramedSprite("/images/menu/content.png", 2, 1);
		this.moneyFont = SpriteLoader.loadFramedSprite("/images/menu/money.png", 12, 1);
		this.noBuildSprite = SpriteLoader.loadSprite("/images/menu/nobuild.png");
		this.barBackground = SpriteLoader.loadSprite("/images/menu/barbk.png");
		// Only the current frame of the bar is ever painted; nothing here calls setFrame on it.
		this.bar = SpriteLoader.loadFramedSprite("/images/menu/bar.png", 52, 1);
		this.emptySprite = SpriteLoader.loadSprite("/images/nothing.png");
		// Centres the no-build image inside panel 2, which needs loadPanelSprites to have
		// positioned the panels first.
		this.noBuildSprite.setPosition(
		            BuildPanel.panelSprites[2].getX() + (BuildPanel.panelSprites[2].getWidth() - this.noBuildSprite.getWidth()) / 2,
		            BuildPanel.panelSprites[2].getY() + (BuildPanel.panelSprites[2].getHeight() - this.noBuildSprite.getHeight()) / 2);
		// The bar background starts 12 pixels right of panel 2 and 27 below its top; paintPanel
		// draws the bar from its x.
		this.barBackground.setPosition(BuildPanel.panelSprites[2].getX() + BuildPanel.panelSprites[2].getWidth() + 12,
		        BuildPanel.panelSprites[2].getY() + 27);
		// Centred horizontally on the backdrop, 55 pixels below its top; shown when a list has
		// nothing to display.
		this.emptySprite.setPosition(
		            GameScreen.backdrop.getX() + (GameScreen.backdrop.getWidth() - this.emptySprite.getWidth()) / 2,
		            GameScreen.backdrop.getY() + 55);
		BuildPanel.frameCount = 0;
		BuildPanel.drawCount = 0;
		BuildPanel.price = 0;
		BuildPanel.selectedFrame = 0;
		BuildPanel.buyCount = 0;
		BuildPanel.barLength = 0;
		BuildPanel.buildProgress = 0;
		BuildPanel.needsRefresh = false;
		BuildPanel.savedFrame = 0;
		// unitPrice is set per level here and again by refreshPrice for slot 2, so it follows a
		// level change only after one of those runs.
		BuildPanel.unitPrice = LevelData.unitPrices[GameState.level];
		System.gc();
	}

	public static void loadPanelSprites() {
		// The null check on panel 0 makes the load run once. Positions are computed from the
		// backdrop on that first call only and do not follow the backdrop if it moves later.
		if (BuildPanel.panelSprites[0] == null) {
			for (int i = 0; i < 3; ++i)
				BuildPanel.panelSprites[i] = SpriteLoader.loadSprite("/images/menu/content" + i + ".png");

			// Panels stack upward from the backdrop bottom. Panel 0 sits twice its own height
			// above the bottom, panel 1 twice its own height above panel 0, and panel 2 its own
			// height plus 30 above panel 1. Example: a bottom of 300 and heights 10, 20 and 60
			// give tops 280, 240 and 150.
			BuildPanel.panelSprites[0].setPosition(GameScreen.backdrop.getX() + 8,
			                                       GameScreen.backdrop.getY() + GameScreen.backdrop.getHeight() - BuildPanel.panelSprites[0].getHeight() * 2);
			BuildPanel.panelSprites[1].setPosition(GameScreen.backdrop.getX() + 10,
			                                       BuildPanel.panelSprites[0].getY() - BuildPanel.panelSprites[1].getHeight() * 2);
			BuildPanel.panelSprites[2].setPosition(GameScreen.backdrop.getX() + 16,
			                                       BuildPanel.panelSprites[1].getY() - BuildPanel.panelSprites[2].getHeight() - 30);
			BuildPanel.exitSprite = SpriteLoader.loadSprite("/images/menu/contentexit.png");
			// The exit image uses panel 0's formula, so it takes panel 0's place when paintPanel
			// draws slot 3.
			BuildPanel.exitSprite.setPosition(GameScreen.backdrop.getX() + 8,
			                                  GameScreen.backdrop.getY() + GameScreen.backdrop.getHeight() - BuildPanel.exitSprite.getHeight() * 2);
		}
	}

	// Opens a build slot menu, loading its sprites on first use
	// k = slot index (0-3)
	public final void openBuildSlot(final short k) {
		// Slot 2 uses a single-cell layout; every other slot uses 3 by 10 cells with 30 as the
		// content and name parameter.
		if (k == 2) {
			this.cellRows = this.cellCols = this.cellHeight = 1;
		} else {
			this.cellCols = 3;
			this.cellHeight = 30;
			this.cellRows = 10;
		}

		// Reset selection index unless this is slot 3
		if (k != 3)
			BuildPanel.selectionIndex[k] = 0;

		// Load slot-specific sprites on first access
		if (BuildPanel.buildSprites[k] == null) {
			// Only buildSprites is checked, so a slot's content and name sheets load together with
			// it; slot 3's content sheet uses 24 instead of cellHeight.
			BuildPanel.buildSprites[k] = SpriteLoader.loadFramedSprite("/images/menu/build" + k + ".png", this.cellCols, this.cellRows);
			this.contentSprites[k] = SpriteLoader.loadFramedSprite("/images/menu/buildcontent" + k + ".png", 1, (k == 3) ? 24 : this.cellHeight);
			BuildPanel.nameSprites[k] = SpriteLoader.loadFramedSprite("/images/menu/buildname" + k + ".png", 1, this.cellHeight);
		}

		// The open, open background and ok images load only in this method, so paintConfirm
		// depends on an earlier call here; prepareBuildSlot also loads the two yes/no sheets.
		if (this.buttonYesNo == null)
			this.buttonYesNo = SpriteLoader.loadFramedSprite("/images/menu/buildyesno.png", 1, 2);

		if (this.nameYesNo == null) {
			this.nameYesNo = SpriteLoader.loadFramedSprite("/images/menu/buildnameyesno.png", 1, 2);
			// The yes/no title sits 10 pixels right of and 30 below the backdrop's top-left
			// corner.
			this.nameYesNo.setPosition(GameScreen.backdrop.getX() + 10, GameScreen.backdrop.getY() + 30);
		}

		if (BuildPanel.openSprite == null)
			BuildPanel.openSprite = SpriteLoader.loadSprite("/images/menu/open.png");

		if (BuildPanel.openBackground == null)
			BuildPanel.openBackground = SpriteLoader.loadSprite("/images/menu/openbk.png");

		if (BuildPanel.okSprite == null)
			BuildPanel.okSprite = SpriteLoader.loadSprite("/images/menu/ok.png");

		// The price is set first and buyCount is then cleared, so a reopened slot 2 starts at zero
		// units while showing the unit price.
		this.refreshPrice(k);
		BuildPanel.buyCount = 0;

		// Counts are clamped to 0 to 99 and written back to GameState because countDigits holds
		// only two digits; a maxCount of 120 becomes 99.
		if (GameState.maxCount >= 99)
			GameState.maxCount = 99;

		if (GameState.maxCount < 0)
			GameState.maxCount = 0;

		if (GameState.currentCount >= 99)
			GameState.currentCount = 99;

		if (GameState.currentCount < 0)
			GameState.currentCount = 0;

		// Row 1 starts at currentCount because buyCount is 0 here; the move methods later write
		// currentCount plus buyCount into it.
		BuildPanel.setCountDigits(0, GameState.maxCount); // max total
		BuildPanel.setCountDigits(1, GameState.currentCount); // current
		// count
		BuildPanel.setCountDigits(2, BuildPanel.buyCount); // buy
		// count
	}

	// Prepare the sprites of a page-browsing build panel
	// slot = panel index (0-2)
	public final void prepareBuildSlot(final short slot) {
		// This method sets the 3 by 10 layout on every call and restarts the slot's page at 0.
		this.cellCols = 3;
		this.cellHeight = 30;
		this.cellRows = 10;
		BuildPanel.pageIndex[slot] = 0;

		// Load sub-slot sprites on first access
		if (slot <= 1) {
			// Slots 0 and 1 share sheet 0 and slot 2 uses sheet 1, which matches how
			// paintBuildSlot and paintPurchase choose sheets.
			if (BuildPanel.buildSprites[0] == null) {
				BuildPanel.buildSprites[0] = SpriteLoader.loadFramedSprite("/images/menu/build0.png", this.cellCols, this.cellRows);
				this.contentSprites[0] = SpriteLoader.loadFramedSprite("/images/menu/buildcontent0.png", 1, this.cellHeight);
				BuildPanel.nameSprites[0] = SpriteLoader.loadFramedSprite("/images/menu/buildname0.png", 1, this.cellHeight);
			}
		} else if (BuildPanel.buildSprites[1] == null) {
			BuildPanel.buildSprites[1] = SpriteLoader.loadFramedSprite("/images/menu/build1.png", this.cellCols, this.cellRows);
			this.contentSprites[1] = SpriteLoader.loadFramedSprite("/images/menu/buildcontent1.png", 1, this.cellHeight);
			BuildPanel.nameSprites[1] = SpriteLoader.loadFramedSprite("/images/menu/buildname1.png", 1, this.cellHeight);
		}

		if (this.buttonYesNo == null)
			this.buttonYesNo = SpriteLoader.loadFramedSprite("/images/menu/buildyesno.png", 1, 2);

		if (this.nameYesNo == null) {
			this.nameYesNo = SpriteLoader.loadFramedSprite("/images/menu/buildnameyesno.png", 1, 2);
			this.nameYesNo.setPosition(GameScreen.backdrop.getX() + 10, GameScreen.backdrop.getY() + 30);
		}

		// Looks up the first page's cost so the digits are ready before the first paint.
		this.refreshCost(slot);
	}

	/**
	 * Picks the table by slot: per-level build prices for slot 0, unlock prices for slot 1, the
	 * level's unit price for slot 2 and item prices for slot 3 after level 0, each indexed by the
	 * selection. Any other case, including slot 3 at level 0, returns before splitDigits, so price
	 * and digitBuf keep their old values.
	 */
	private void refreshPrice(final short slot) {
		if (slot == 0)
			BuildPanel.price = LevelData.buildPrices[GameState.level][BuildPanel.selectionIndex[slot]];
		else if (slot == 1)
			BuildPanel.price = LevelData.unlockPrices[BuildPanel.selectionIndex[slot]];
		else if (slot == 2) {
			// Also caches unitPrice, which the buy-count arithmetic in the move methods and
			// commitPurchase uses.
			BuildPanel.unitPrice = LevelData.unitPrices[GameState.level];
			BuildPanel.price = BuildPanel.unitPrice;
		} else if (slot == 3 && GameState.level > 0)
			BuildPanel.price = LevelData.itemPrices[GameState.level][BuildPanel.selectionIndex[slot]];
		else
			return;

		this.splitDigits(BuildPanel.price);
	}

	/**
	 * Like refreshPrice but indexed by pageIndex: per-level values0 and values1 for slots 0 and 1
	 * and unlock prices for slot 2; other slots leave price and digits unchanged.
	 */
	private void refreshCost(final short slot) {
		if (slot == 0)
			BuildPanel.price = LevelData.values0[GameState.level][BuildPanel.pageIndex[slot]];
		else if (slot == 1)
			BuildPanel.price = LevelData.values1[GameState.level][BuildPanel.pageIndex[slot]];
		else if (slot == 2)
			BuildPanel.price = LevelData.unlockPrices[BuildPanel.pageIndex[slot]];
		else
			return;

		this.splitDigits(BuildPanel.price);
	}

	/**
	 * Only levels 2 to 4 carry entries over from the previous level; every other level returns at
	 * once.
	 */
	public static void compactBuildTable() {
		if (GameState.level < 2 || GameState.level > 4)
			return;

		// For each entry of the previous level, unlock state -1 (still purchasable, as tryPurchase
		// treats it) copies code, price and value into the same index of this level. State 0,
		// which unlockBuilding sets, marks the entry -1 so the pass below drops it. The loop bound
		// comes from unlockState, so this level's item rows must be at least that long.
		for (int j = 0; j < LevelData.unlockState[GameState.level - 1].length; ++j) {
			if (LevelData.unlockState[GameState.level - 1][j] == -1) {
				LevelData.itemCodes[GameState.level][j] = LevelData.itemCodes[GameState.level - 1][j];
				LevelData.itemPrices[GameState.level][j] = LevelData.itemPrices[GameState.level - 1][j];
				LevelData.itemValues[GameState.level][j] = LevelData.itemValues[GameState.level - 1][j];
			}

			if (LevelData.unlockState[GameState.level - 1][j] == 0) {
				LevelData.itemCodes[GameState.level][j] = -1;
				LevelData.itemPrices[GameState.level][j] = -1;
				LevelData.itemValues[GameState.level][j] = -1;
			}
		}

		// Compaction pass: entries other than -1 and -2 move to the front in their order, and k is
		// the write position.
		int k = 0;

		for (int l = 0; l < LevelData.itemCodes[GameState.level].length; ++l) {
			if (LevelData.itemCodes[GameState.level][l] == -1 || LevelData.itemCodes[GameState.level][l] == -2)
				continue;

			LevelData.itemCodes[GameState.level][k] = LevelData.itemCodes[GameState.level][l];
			LevelData.itemPrices[GameState.level][k] = LevelData.itemPrices[GameState.level][l];
			LevelData.itemValues[GameState.level][k] = LevelData.itemValues[GameState.level][l];
			++k;
		}

		// Clears the tail to -1 but leaves -2 entries in place. Example: codes 5, -1, 7, -2, 9
		// become 5, 7, 9, -2, 9 after the pass above and 5, 7, 9, -2, -1 after this one.
		for (int l2 = k; l2 < LevelData.itemCodes[GameState.level].length; ++l2) {
			if (LevelData.itemCodes[GameState.level][l2] == -2)
				continue;

			LevelData.itemCodes[GameState.level][l2] = -1;
			LevelData.itemPrices[GameState.level][l2] = -1;
			LevelData.itemValues[GameState.level][l2] = -1;
		}
	}

	// Paint full build panel with items
	// slot = build type index
	public final void paintPanel(final Graphics g, final short slot) {
		// Slot 3 shows the exit image in place of panel 0 and omits panel 2 at level 0; the other
		// slots show all three panels.
		if (slot != 3) {
			for (int i = 0; i < 3; ++i)
				BuildPanel.panelSprites[i].paint(g);
		} else {
			BuildPanel.exitSprite.paint(g);
			BuildPanel.panelSprites[1].paint(g);

			if (GameState.level != 0)
				BuildPanel.panelSprites[2].paint(g);
		}

		// Item graphics are drawn only in screen mode 3; in other modes only the panels appear,
		// and frameCount still advances.
		if (GameState.screenMode == 3) {
			// Slots 0 and 3 take the stored code at the selection as the frame (owned buildings
			// and item codes); slots 1 and 2 use the selection index itself.
			if (slot == 0) {
				BuildPanel.selectedFrame = (short) LevelData.ownedBuildings[GameState.level][BuildPanel.selectionIndex[slot]];
			} else if (slot == 3) {
				if (GameState.level >= 1) {
					BuildPanel.selectedFrame = (short) LevelData.itemCodes[GameState.level][BuildPanel.selectionIndex[slot]];
				} else {
					BuildPanel.selectedFrame = 0;
				}
			} else {
				BuildPanel.selectedFrame = (short) BuildPanel.selectionIndex[slot];
			}

			if (slot != 3) {
				BuildPanel.buildSprites[slot].setFrame(BuildPanel.selectedFrame);
				BuildPanel.buildSprites[slot].setPosition(
				            BuildPanel.panelSprites[2].getX() + (BuildPanel.panelSprites[2].getWidth() - BuildPanel.buildSprites[slot].getWidth()) / 2,
				            BuildPanel.panelSprites[2].getY() + (BuildPanel.panelSprites[2].getHeight() - BuildPanel.buildSprites[slot].getHeight()) / 2);
				BuildPanel.buildSprites[slot].paint(g);
			} else if (GameState.level >= 1 && GameState.level < 5) {
				// For slot 3 at levels 1 to 4, unlock state -1 shows the locked view with bar,
				// price and description; any other state shows the item with the open overlay and
				// the ok image.
				if (LevelData.unlockState[GameState.level][BuildPanel.selectionIndex[slot]] == -1) {
					this.noBuildSprite.paint(g);
					this.barBackground.paint(g);

					// The bar grows by one pixel per unit of barLength, each copy painted at the
					// background's x plus l.
					for (int l = 0; l < BuildPanel.barLength; ++l) {
						this.bar.setPosition(this.barBackground.getX() + l, this.barBackground.getY());
						this.bar.paint(g);
					}

					// The frame is saved while an unlock runs because paintConfirm never computes
					// a frame of its own.
					if (BuildPanel.buildProgress > 0)
						BuildPanel.savedFrame = BuildPanel.selectedFrame;

					this.paintPriceDigits(g);
					// The content frame for slot 3 is the item code minus 6.
					this.contentSprites[slot].setFrame(BuildPanel.selectedFrame - 6);
					this.contentSprites[slot].setPosition(BuildPanel.panelSprites[2].getX() - 6,
					                                      BuildPanel.panelSprites[2].getY() + BuildPanel.panelSprites[2].getHeight() + 5);
					this.contentSprites[slot].paint(g);
				} else {
					BuildPanel.openBackground.setPosition(BuildPanel.panelSprites[2].getX(), BuildPanel.panelSprites[2].getY());
					BuildPanel.openBackground.paint(g);
					BuildPanel.buildSprites[slot].setFrame(BuildPanel.selectedFrame);
					BuildPanel.buildSprites[slot].setPosition(
					            BuildPanel.panelSprites[2].getX() + (BuildPanel.panelSprites[2].getWidth() - BuildPanel.buildSprites[slot].getWidth()) / 2,
					            BuildPanel.panelSprites[2].getY() + (BuildPanel.panelSprites[2].getHeight() - BuildPanel.buildSprites[slot].getHeight()) / 2);
					BuildPanel.buildSprites[slot].paint(g);
					BuildPanel.openSprite.setPosition(BuildPanel.openBackground.getX() - 5, BuildPanel.openBackground.getY() - 5);
					BuildPanel.openSprite.paint(g);
					BuildPanel.okSprite.setPosition(BuildPanel.panelSprites[2].getX(),
					                                BuildPanel.panelSprites[2].getY() + BuildPanel.panelSprites[2].getHeight() + 5);
					BuildPanel.okSprite.paint(g);
				}

				// For slot 3 at levels 1 to 4, both arrows flank panel 2 at the same height,
				// whichever view was drawn.
				this.arrowButtons.setFrame(0);
				this.arrowButtons.setPosition(GameScreen.backdrop.getX() + 8, BuildPanel.panelSprites[2].getY() + 18);
				this.arrowButtons.paint(g);
				this.arrowButtons.setFrame(1);
				this.arrowButtons.setPosition(BuildPanel.panelSprites[2].getX() + BuildPanel.panelSprites[2].getWidth() + 3,
				                              BuildPanel.panelSprites[2].getY() + 18);
				this.arrowButtons.paint(g);
			}

			// Slot 3 at level 0 has no items, so the empty notice replaces the name; every other
			// case draws the name sheet to the right of panel 2.
			if (slot == 3 && GameState.level == 0) {
				this.emptySprite.paint(g);
			} else {
				BuildPanel.nameSprites[slot].setFrame(BuildPanel.selectedFrame);
				BuildPanel.nameSprites[slot].setPosition(BuildPanel.panelSprites[2].getX() + BuildPanel.panelSprites[2].getWidth() + 2,
				        BuildPanel.panelSprites[2].getY() + 2);
				BuildPanel.nameSprites[slot].paint(g);
			}

			// Slot 2's content sits 12 pixels higher than in the other slots, and its arrows sit
			// beside it because they change the buy count. Its content frame is never set here.
			if (slot == 2 || slot == 3) {
				if (slot == 2) {
					this.contentSprites[slot].setPosition(BuildPanel.panelSprites[2].getX() - 6,
					                                      BuildPanel.panelSprites[2].getY() + BuildPanel.panelSprites[2].getHeight() - 7);
					this.arrowButtons.setFrame(0);
					this.arrowButtons.setPosition(this.contentSprites[slot].getX() + this.contentSprites[slot].getWidth() + 4,
					                              this.contentSprites[slot].getY());
					this.arrowButtons.paint(g);
					this.arrowButtons.setFrame(1);
					this.arrowButtons.setPosition(this.contentSprites[slot].getX() + this.contentSprites[slot].getWidth() + 30,
					                              this.contentSprites[slot].getY());
					this.arrowButtons.paint(g);
					// The count digits are positioned from the content sprite, so its position
					// must be set before this call.
					this.paintCountDigits(g, slot);
				}
			} else {
				// Slots 0 and 1 show the description frame for the item and arrows flanking panel
				// 2 for changing the selection.
				this.contentSprites[slot].setFrame(BuildPanel.selectedFrame);
				this.contentSprites[slot].setPosition(BuildPanel.panelSprites[2].getX() - 6,
				                                      BuildPanel.panelSprites[2].getY() + BuildPanel.panelSprites[2].getHeight() + 5);
				this.arrowButtons.setFrame(0);
				this.arrowButtons.setPosition(GameScreen.backdrop.getX() + 8, BuildPanel.panelSprites[2].getY() + 18);
				this.arrowButtons.paint(g);
				this.arrowButtons.setFrame(1);
				this.arrowButtons.setPosition(BuildPanel.panelSprites[2].getX() + BuildPanel.panelSprites[2].getWidth() + 3,
				                              BuildPanel.panelSprites[2].getY() + 18);
				this.arrowButtons.paint(g);
			}

			// Slot 3 paints its content and price inside the locked branch, so only slots 0 to 2
			// paint them here.
			if (slot != 3) {
				this.contentSprites[slot].paint(g);
				this.paintPriceDigits(g);
			}
		}

		++BuildPanel.frameCount;
	}

	// Paint a page-browsing build panel
	// slot = panel index (0-2)
	public final void paintBuildSlot(final Graphics g, final short slot) {
		// Draw background depending on type
		if (slot == 0) {
			// Slot 0 treats -1 in the first values0 entry as an empty list and shows the empty
			// notice in place of panel 2 and the price. Panels 0 and 1 are painted after that, and
			// slot 0 gets no arrows.
			if (LevelData.values0[GameState.level][0] != -1) {
				BuildPanel.panelSprites[2].paint(g);
				this.paintPriceDigits(g);
			} else {
				this.emptySprite.paint(g);
			}

			for (int p2 = 0; p2 < 2; ++p2)
				BuildPanel.panelSprites[p2].paint(g);
		} else {
			// Slots 1 and 2 show all panels, the page arrows and the price set by refreshCost.
			for (int p2 = 0; p2 < 3; ++p2)
				BuildPanel.panelSprites[p2].paint(g);

			this.arrowButtons.setFrame(0);
			this.arrowButtons.setPosition(GameScreen.backdrop.getX() + 8, BuildPanel.panelSprites[2].getY() + 18);
			this.arrowButtons.paint(g);
			this.arrowButtons.setFrame(1);
			this.arrowButtons.setPosition(BuildPanel.panelSprites[2].getX() + BuildPanel.panelSprites[2].getWidth() + 3,
			                              BuildPanel.panelSprites[2].getY() + 18);
			this.arrowButtons.paint(g);
			this.paintPriceDigits(g);
		}

		if (slot == 0) {
			if (LevelData.values0[GameState.level][0] != -1) {
				// The frame is the code stored at the current page in codes0, so the build, name
				// and content sheets all show that code.
				BuildPanel.selectedFrame = (short) LevelData.codes0[GameState.level][BuildPanel.pageIndex[slot]];
				BuildPanel.buildSprites[0].setFrame(BuildPanel.selectedFrame);
				BuildPanel.buildSprites[0].setPosition(
				            BuildPanel.panelSprites[2].getX() + (BuildPanel.panelSprites[2].getWidth() - BuildPanel.buildSprites[0].getWidth()) / 2,
				            BuildPanel.panelSprites[2].getY() + (BuildPanel.panelSprites[2].getHeight() - BuildPanel.buildSprites[0].getHeight()) / 2);
				BuildPanel.buildSprites[0].paint(g);
				BuildPanel.nameSprites[0].setFrame(BuildPanel.selectedFrame);
				BuildPanel.nameSprites[0].setPosition(BuildPanel.panelSprites[2].getX() + BuildPanel.panelSprites[2].getWidth() + 2,
				                                      BuildPanel.panelSprites[2].getY() + 2);
				BuildPanel.nameSprites[0].paint(g);
				this.contentSprites[0].setFrame(BuildPanel.selectedFrame);
				this.contentSprites[0].setPosition(BuildPanel.panelSprites[2].getX() - 6,
				                                   BuildPanel.panelSprites[2].getY() + BuildPanel.panelSprites[2].getHeight() + 5);
				this.contentSprites[0].paint(g);
			}
		} else if (slot == 1) {
			// Slot 1 also draws from sheet 0, but takes its frames from codes1.
			BuildPanel.selectedFrame = (short) LevelData.codes1[GameState.level][BuildPanel.pageIndex[slot]];
			BuildPanel.buildSprites[0].setFrame(BuildPanel.selectedFrame);
			BuildPanel.buildSprites[0].setPosition(
			            BuildPanel.panelSprites[2].getX() + (BuildPanel.panelSprites[2].getWidth() - BuildPanel.buildSprites[0].getWidth()) / 2,
			            BuildPanel.panelSprites[2].getY() + (BuildPanel.panelSprites[2].getHeight() - BuildPanel.buildSprites[0].getHeight()) / 2);
			BuildPanel.buildSprites[0].paint(g);
			BuildPanel.nameSprites[0].setFrame(BuildPanel.selectedFrame);
			BuildPanel.nameSprites[0].setPosition(BuildPanel.panelSprites[2].getX() + BuildPanel.panelSprites[2].getWidth() + 2,
			                                      BuildPanel.panelSprites[2].getY() + 2);
			BuildPanel.nameSprites[0].paint(g);
			this.contentSprites[0].setFrame(BuildPanel.selectedFrame);
			this.contentSprites[0].setPosition(BuildPanel.panelSprites[2].getX() - 6,
			                                   BuildPanel.panelSprites[2].getY() + BuildPanel.panelSprites[2].getHeight() + 5);
			this.contentSprites[0].paint(g);
		} else if (slot == 2) {
			// Slot 2 uses the page index itself as the frame on sheet 1, as paintPanel does for
			// slot 1.
			BuildPanel.selectedFrame = (short) BuildPanel.pageIndex[slot];
			BuildPanel.buildSprites[1].setFrame(BuildPanel.selectedFrame);
			BuildPanel.buildSprites[1].setPosition(
			            BuildPanel.panelSprites[2].getX() + (BuildPanel.panelSprites[2].getWidth() - BuildPanel.buildSprites[1].getWidth()) / 2,
			            BuildPanel.panelSprites[2].getY() + (BuildPanel.panelSprites[2].getHeight() - BuildPanel.buildSprites[1].getHeight()) / 2);
			BuildPanel.buildSprites[1].paint(g);
			BuildPanel.nameSprites[1].setFrame(BuildPanel.selectedFrame);
			BuildPanel.nameSprites[1].setPosition(BuildPanel.panelSprites[2].getX() + BuildPanel.panelSprites[2].getWidth() + 2,
			                                      BuildPanel.panelSprites[2].getY() + 2);
			BuildPanel.nameSprites[1].paint(g);
			this.contentSprites[1].setFrame(BuildPanel.selectedFrame);
			this.contentSprites[1].setPosition(BuildPanel.panelSprites[2].getX() - 6,
			                                   BuildPanel.panelSprites[2].getY() + BuildPanel.panelSprites[2].getHeight() + 5);
			this.contentSprites[1].paint(g);
		}

		// Counted on every call, whichever slot was painted.
		++BuildPanel.frameCount;
	}

	// Paint empty panel background
	public static void paintBackground(final Graphics g) {
		// Draws the backdrop and panels 0 and 1 only, with no panel 2 and no item sprites.
		GameScreen.backdrop.paint(g);

		for (int i = 0; i < 2; ++i)
			BuildPanel.panelSprites[i].paint(g);
	}

	// Paint the "open" confirmation with the saved frame
	// slot = build slot index
	public static void paintConfirm(final Graphics g, final short slot) {
		// Static, so it uses only static sprites. openBuildSlot must already have loaded the open,
		// open background and ok images and this slot's sheets.
		GameScreen.backdrop.paint(g);

		// Draw the slot's backdrop overlay
		GameScreen.backdropNames[slot].paint(g);

		for (int i = 0; i < 2; ++i)
			BuildPanel.panelSprites[i].paint(g);

		BuildPanel.openBackground.setPosition(BuildPanel.panelSprites[2].getX(), BuildPanel.panelSprites[2].getY());
		BuildPanel.openBackground.paint(g);
		// Uses savedFrame rather than selectedFrame, so it shows the item whose unlock paintPanel
		// last saw in progress.
		BuildPanel.buildSprites[slot].setFrame(BuildPanel.savedFrame);
		BuildPanel.buildSprites[slot].setPosition(
		            BuildPanel.panelSprites[2].getX() + (BuildPanel.panelSprites[2].getWidth() - BuildPanel.buildSprites[slot].getWidth()) / 2,
		            BuildPanel.panelSprites[2].getY() + (BuildPanel.panelSprites[2].getHeight() - BuildPanel.buildSprites[slot].getHeight()) / 2);
		BuildPanel.buildSprites[slot].paint(g);
		BuildPanel.openSprite.setPosition(BuildPanel.openBackground.getX() - 5, BuildPanel.openBackground.getY() - 5);
		BuildPanel.openSprite.paint(g);
		BuildPanel.nameSprites[slot].setFrame(BuildPanel.savedFrame);
		BuildPanel.nameSprites[slot].setPosition(BuildPanel.panelSprites[2].getX() + BuildPanel.panelSprites[2].getWidth() + 2,
		        BuildPanel.panelSprites[2].getY() + 2);
		BuildPanel.nameSprites[slot].paint(g);
		BuildPanel.okSprite.setPosition(BuildPanel.panelSprites[2].getX(),
		                                BuildPanel.panelSprites[2].getY() + BuildPanel.panelSprites[2].getHeight() + 5);
		BuildPanel.okSprite.paint(g);
	}

	// Paint Yes/No dialog (first draw: look up the price and split its digits)
	// slot = selected Yes/No option
	// type = build panel index
	public final void paintPurchase(final Graphics g, final short slot, final short type) {
		// The price lookup and digit split happen only on the first draw after drawCount is set to
		// 0; later draws reuse digitBuf and selectedFrame.
		if (BuildPanel.drawCount == 0) {
			// With option 0 the item comes from the map tile at row cursorRects[i][1] +
			// cursorRects[i][3] - 1 and column cursorRects[i][0]. The hundreds range picks the
			// table, and the remainder is the frame. Example: tile 612 gives frame 12 and the
			// price of the codes1 entry equal to 12.
			if (slot == 0) {
				// Tile codes 500-599
				if (LevelData.tileMap[LevelData.cursorRects[Cursor.cursorIndex][1] + LevelData.cursorRects[Cursor.cursorIndex][3] - 1][LevelData.cursorRects[Cursor.cursorIndex][0]] >= 500
				        && LevelData.tileMap[LevelData.cursorRects[Cursor.cursorIndex][1] + LevelData.cursorRects[Cursor.cursorIndex][3] - 1][LevelData.cursorRects[Cursor.cursorIndex][0]] < 600) {
					BuildPanel.selectedFrame = (short) (LevelData.tileMap[LevelData.cursorRects[Cursor.cursorIndex][1]
					                                    + LevelData.cursorRects[Cursor.cursorIndex][3]
					                                    - 1][LevelData.cursorRects[Cursor.cursorIndex][0]]
					                                    - 500);
					// In the 500 range, unlockPrices is indexed directly by the frame.
					BuildPanel.price = LevelData.unlockPrices[BuildPanel.selectedFrame];
				}

				// Tile codes 600-699
				else if (LevelData.tileMap[LevelData.cursorRects[Cursor.cursorIndex][1] + LevelData.cursorRects[Cursor.cursorIndex][3] - 1][LevelData.cursorRects[Cursor.cursorIndex][0]] >= 600
				         && LevelData.tileMap[LevelData.cursorRects[Cursor.cursorIndex][1]
				                                  + LevelData.cursorRects[Cursor.cursorIndex][3]
				                                  - 1][LevelData.cursorRects[Cursor.cursorIndex][0]] < 700) {
					BuildPanel.selectedFrame = (short) (LevelData.tileMap[LevelData.cursorRects[Cursor.cursorIndex][1]
					                                    + LevelData.cursorRects[Cursor.cursorIndex][3]
					                                    - 1][LevelData.cursorRects[Cursor.cursorIndex][0]]
					                                    - 600);

					// Scans the whole row: if several entries match, the last one sets the price,
					// and if none matches, the price keeps its old value.
					for (int n2 = 0; n2 < LevelData.codes1[GameState.level].length; ++n2) {
						if (LevelData.codes1[GameState.level][n2] == BuildPanel.selectedFrame)
							BuildPanel.price = LevelData.values1[GameState.level][n2];
					}
				}

				// Tile codes 700 and above
				else if (LevelData.tileMap[LevelData.cursorRects[Cursor.cursorIndex][1] + LevelData.cursorRects[Cursor.cursorIndex][3] - 1][LevelData.cursorRects[Cursor.cursorIndex][0]] >= 700) {
					// Tiles of 700 and up use the same scan over codes0 and values0, and tiles
					// below 500 change neither frame nor price. The digits then show a tenth of
					// the price when discounted and half otherwise, so 1200 shows 120 or 600.
					BuildPanel.selectedFrame = (short) (LevelData.tileMap[LevelData.cursorRects[Cursor.cursorIndex][1]
					                                    + LevelData.cursorRects[Cursor.cursorIndex][3]
					                                    - 1][LevelData.cursorRects[Cursor.cursorIndex][0]]
					                                    - 700);

					for (int n2 = 0; n2 < LevelData.codes0[GameState.level].length; ++n2) {
						if (LevelData.codes0[GameState.level][n2] == BuildPanel.selectedFrame)
							BuildPanel.price = LevelData.values0[GameState.level][n2];
					}
				}

				// Only the shown amount is reduced, the price itself stays
				this.splitDigits((GameScreen.discounted) ? BuildPanel.price / 10 : BuildPanel.price / 2);
			} else {
				// Option 1 shows the full price that refreshPrice or refreshCost set earlier.
				this.splitDigits(BuildPanel.price);
			}
		}

		// The title and button sheets both take the option index as their frame.
		this.nameYesNo.setFrame(slot);
		this.nameYesNo.paint(g);

		for (int i = 0; i < 3; ++i)
			BuildPanel.panelSprites[i].paint(g);

		// Option 0 draws the tile's item from sheet 0 for types 0 and 1 and from sheet 1
		// otherwise.
		if (slot != 1) {
			if (type <= 1) {
				BuildPanel.buildSprites[0].setFrame(BuildPanel.selectedFrame);
				BuildPanel.buildSprites[0].setPosition(
				            BuildPanel.panelSprites[2].getX() + (BuildPanel.panelSprites[2].getWidth() - BuildPanel.buildSprites[0].getWidth()) / 2,
				            BuildPanel.panelSprites[2].getY() + (BuildPanel.panelSprites[2].getHeight() - BuildPanel.buildSprites[0].getHeight()) / 2);
				BuildPanel.buildSprites[0].paint(g);
				BuildPanel.nameSprites[0].setFrame(BuildPanel.selectedFrame);
				BuildPanel.nameSprites[0].setPosition(BuildPanel.panelSprites[2].getX() + BuildPanel.panelSprites[2].getWidth() + 2,
				                                      BuildPanel.panelSprites[2].getY() + 2);
				BuildPanel.nameSprites[0].paint(g);
			} else {
				BuildPanel.buildSprites[1].setFrame(BuildPanel.selectedFrame);
				BuildPanel.buildSprites[1].setPosition(
				            BuildPanel.panelSprites[2].getX() + (BuildPanel.panelSprites[2].getWidth() - BuildPanel.buildSprites[1].getWidth()) / 2,
				            BuildPanel.panelSprites[2].getY() + (BuildPanel.panelSprites[2].getHeight() - BuildPanel.buildSprites[1].getHeight()) / 2);
				BuildPanel.buildSprites[1].paint(g);
				BuildPanel.nameSprites[1].setFrame(BuildPanel.selectedFrame);
				BuildPanel.nameSprites[1].setPosition(BuildPanel.panelSprites[2].getX() + BuildPanel.panelSprites[2].getWidth() + 2,
				                                      BuildPanel.panelSprites[2].getY() + 2);
				BuildPanel.nameSprites[1].paint(g);
			}
		} else if (GameScreen.selectedBuilding == -1) {
			// With option 1 and selectedBuilding equal to -1, the frame left by the last paint is
			// drawn from the type's own sheets, which must already be loaded.
			BuildPanel.buildSprites[type].setFrame(BuildPanel.selectedFrame);
			BuildPanel.buildSprites[type].setPosition(
			            BuildPanel.panelSprites[2].getX() + (BuildPanel.panelSprites[2].getWidth() - BuildPanel.buildSprites[type].getWidth()) / 2,
			            BuildPanel.panelSprites[2].getY() + (BuildPanel.panelSprites[2].getHeight() - BuildPanel.buildSprites[type].getHeight()) / 2);
			BuildPanel.buildSprites[type].paint(g);
			BuildPanel.nameSprites[type].setFrame(BuildPanel.selectedFrame);
			BuildPanel.nameSprites[type].setPosition(BuildPanel.panelSprites[2].getX() + BuildPanel.panelSprites[2].getWidth() + 2,
			        BuildPanel.panelSprites[2].getY() + 2);
			BuildPanel.nameSprites[type].paint(g);
		} else if (type <= 1) {
			// Otherwise the frame comes from the page position: codes0 or codes1 on sheet 0 for
			// types 0 and 1, or the page index itself on sheet 1.
			BuildPanel.selectedFrame = (short) ((type == 0) ? LevelData.codes0 : LevelData.codes1)[GameState.level][BuildPanel.pageIndex[type]];
			BuildPanel.buildSprites[0].setFrame(BuildPanel.selectedFrame);
			BuildPanel.buildSprites[0].setPosition(
			            BuildPanel.panelSprites[2].getX() + (BuildPanel.panelSprites[2].getWidth() - BuildPanel.buildSprites[0].getWidth()) / 2,
			            BuildPanel.panelSprites[2].getY() + (BuildPanel.panelSprites[2].getHeight() - BuildPanel.buildSprites[0].getHeight()) / 2);
			BuildPanel.buildSprites[0].paint(g);
			BuildPanel.nameSprites[0].setFrame(BuildPanel.selectedFrame);
			BuildPanel.nameSprites[0].setPosition(BuildPanel.panelSprites[2].getX() + BuildPanel.panelSprites[2].getWidth() + 2,
			                                      BuildPanel.panelSprites[2].getY() + 2);
			BuildPanel.nameSprites[0].paint(g);
		} else {
			BuildPanel.selectedFrame = (short) BuildPanel.pageIndex[type];
			BuildPanel.buildSprites[1].setFrame(BuildPanel.selectedFrame);
			BuildPanel.buildSprites[1].setPosition(
			            BuildPanel.panelSprites[2].getX() + (BuildPanel.panelSprites[2].getWidth() - BuildPanel.buildSprites[1].getWidth()) / 2,
			            BuildPanel.panelSprites[2].getY() + (BuildPanel.panelSprites[2].getHeight() - BuildPanel.buildSprites[1].getHeight()) / 2);
			BuildPanel.buildSprites[1].paint(g);
			BuildPanel.nameSprites[1].setFrame(BuildPanel.selectedFrame);
			BuildPanel.nameSprites[1].setPosition(BuildPanel.panelSprites[2].getX() + BuildPanel.panelSprites[2].getWidth() + 2,
			                                      BuildPanel.panelSprites[2].getY() + 2);
			BuildPanel.nameSprites[1].paint(g);
		}

		this.paintPriceDigits(g);
		this.buttonYesNo.setFrame(slot);
		// Centred on the backdrop, 10 pixels above panel 1.
		this.buttonYesNo.setPosition(GameScreen.backdrop.getX() + (GameScreen.backdrop.getWidth() - this.buttonYesNo.getWidth()) / 2,
		                             BuildPanel.panelSprites[1].getY() - this.buttonYesNo.getHeight() - 10);
		this.buttonYesNo.paint(g);
		++BuildPanel.drawCount;
	}

	// Move selection to the previous item (slot 2 lowers the buy count)
	// slot = build slot index
	public final void moveSelectionUp(final short slot) {
		// total is the number of entries to wrap over: non-negative owned codes for slot 0,
		// slotCounts for slot 1, non-negative item codes for slot 3. Slot 2 uses 1, so its
		// selection stays at 0 and only buyCount moves.
		int total = 0;

		if (slot == 0)
			for (int j = 0; j < LevelData.ownedBuildings[GameState.level].length; ++j) {
				if (LevelData.ownedBuildings[GameState.level][j] >= 0)
					++total;
			}
		else if (slot == 1)
			total = LevelData.slotCounts[GameState.level];
		else if (slot == 2) {
			total = 1;
			--BuildPanel.buyCount;

			// Going below zero wraps to the most units still allowed: maxCount minus currentCount,
			// cut to what money pays for. Example: max 20, current 15, money 300 and unit price
			// 100 give 5, cut to 3. unitPrice must be nonzero for the division.
			if (BuildPanel.buyCount < 0) {
				BuildPanel.buyCount = GameState.maxCount - GameState.currentCount;

				if (BuildPanel.buyCount * BuildPanel.unitPrice > GameState.money)
					BuildPanel.buyCount = GameState.money / BuildPanel.unitPrice;
			}

			if (GameState.currentCount >= 99)
				GameState.currentCount = 99;

			if (GameState.currentCount < 0)
				GameState.currentCount = 0;

			// Row 1 shows the count after purchase, current plus buy.
			BuildPanel.setCountDigits(1, GameState.currentCount + BuildPanel.buyCount);
			BuildPanel.setCountDigits(2, BuildPanel.buyCount);
		} else if (slot == 3) {
			for (int j = 0; j < LevelData.itemCodes[GameState.level].length; ++j) {
				if (LevelData.itemCodes[GameState.level][j] >= 0)
					++total;
			}
		}

		// Nothing moves when there are no entries. Slot 3 moves only while barLength is 0, which
		// locks the selection while a bar shows; the price is refreshed in either case.
		if (total - 1 >= 0) {
			if (slot == 3 && BuildPanel.barLength == 0) {
				--BuildPanel.selectionIndex[slot];

				if (BuildPanel.selectionIndex[slot] < 0)
					BuildPanel.selectionIndex[slot] = (short) (total - 1);
			} else if (slot != 3) {
				--BuildPanel.selectionIndex[slot];

				if (BuildPanel.selectionIndex[slot] < 0)
					BuildPanel.selectionIndex[slot] = (short) (total - 1);
			}

			this.refreshPrice(slot);
		}
	}

	// Navigate to previous page
	// slot = build panel type
	public final void movePreviousPage(final short slot) {
		// Slots 0 and 1 count non-negative codes and slot 2 uses slotCounts; the page wraps from 0
		// to total - 1, and refreshCost reloads the price. With no entries the page stays where it
		// is.
		int total = 0;

		if (slot == 0) {
			for (int j = 0; j < LevelData.codes0[GameState.level].length; ++j) {
				if (LevelData.codes0[GameState.level][j] >= 0)
					++total;
			}
		} else if (slot == 1) {
			for (int j = 0; j < LevelData.codes1[GameState.level].length; ++j) {
				if (LevelData.codes1[GameState.level][j] >= 0)
					++total;
			}
		} else if (slot == 2) {
			total = LevelData.slotCounts[GameState.level];
		}

		if (total - 1 >= 0) {
			--BuildPanel.pageIndex[slot];

			if (BuildPanel.pageIndex[slot] < 0)
				BuildPanel.pageIndex[slot] = (short) (total - 1);

			this.refreshCost(slot);
		}
	}

	// Move selection to the next item (slot 2 raises the buy count)
	// slot = build slot index
	public final void moveSelectionDown(final short slot) {
		// Same totals as moveSelectionUp: slot 2 uses 1, so its selection stays at 0 while
		// buyCount moves.
		int total = 0;

		if (slot == 0)
			for (int j = 0; j < LevelData.ownedBuildings[GameState.level].length; ++j) {
				if (LevelData.ownedBuildings[GameState.level][j] >= 0)
					++total;
			}
		else if (slot == 1)
			total = LevelData.slotCounts[GameState.level];
		else if (slot == 2) {
			total = 1;

			// The count grows only while currentCount differs from maxCount.
			if (GameState.currentCount != GameState.maxCount)
				++BuildPanel.buyCount;

			// Money is checked first, with >=, so an unaffordable step settles at the most money
			// covers instead of wrapping; only an affordable step past the remaining room wraps to
			// 0. Example: max 20, current 18, unit 100: with money 1000, going from 2 to 3 wraps
			// to 0; with money 250 it stays at 2.
			if (BuildPanel.buyCount * BuildPanel.unitPrice >= GameState.money) {
				BuildPanel.buyCount = GameState.money / BuildPanel.unitPrice;
			} else if (BuildPanel.buyCount > GameState.maxCount - GameState.currentCount) {
				BuildPanel.buyCount = 0;
			}

			// This final cap keeps current plus buy within maxCount when money allows more than
			// the room left.
			if (GameState.currentCount + BuildPanel.buyCount > GameState.maxCount)
				BuildPanel.buyCount = GameState.maxCount - GameState.currentCount;

			if (GameState.currentCount >= 99)
				GameState.currentCount = 99;

			if (GameState.currentCount < 0)
				GameState.currentCount = 0;

			BuildPanel.setCountDigits(1, GameState.currentCount + BuildPanel.buyCount);
			BuildPanel.setCountDigits(2, BuildPanel.buyCount);
		} else if (slot == 3) {
			for (int j = 0; j < LevelData.itemCodes[GameState.level].length; ++j) {
				if (LevelData.itemCodes[GameState.level][j] >= 0)
					++total;
			}
		}

		// Slot 3 moves only while barLength is 0; the selection wraps from total - 1 back to 0.
		if (total - 1 >= 0) {
			if (slot == 3 && BuildPanel.barLength == 0) {
				++BuildPanel.selectionIndex[slot];

				if (BuildPanel.selectionIndex[slot] > total - 1)
					BuildPanel.selectionIndex[slot] = 0;
			} else if (slot != 3) {
				++BuildPanel.selectionIndex[slot];

				if (BuildPanel.selectionIndex[slot] > total - 1)
					BuildPanel.selectionIndex[slot] = 0;
			}

			this.refreshPrice(slot);
		}
	}

	// Navigate to next page
	// slot = build panel type
	public final void moveNextPage(final short slot) {
		// Same totals as movePreviousPage; the page wraps from total - 1 back to 0, and
		// refreshCost reloads the price.
		int total = 0;

		if (slot == 0) {
			for (int j = 0; j < LevelData.codes0[GameState.level].length; ++j) {
				if (LevelData.codes0[GameState.level][j] >= 0)
					++total;
			}
		} else if (slot == 1) {
			for (int j = 0; j < LevelData.codes1[GameState.level].length; ++j) {
				if (LevelData.codes1[GameState.level][j] >= 0)
					++total;
			}
		} else if (slot == 2) {
			total = LevelData.slotCounts[GameState.level];
		}

		if (total - 1 >= 0) {
			++BuildPanel.pageIndex[slot];

			if (BuildPanel.pageIndex[slot] > total - 1)
				BuildPanel.pageIndex[slot] = 0;

			this.refreshCost(slot);
		}
	}

	// Pays for the chosen buy count and leaves the menu
	public static void commitPurchase() {
		// Charges buyCount units at unitPrice, records the same amount as lastCost, adds the units
		// and returns to screen mode 1. buyCount is not cleared here; openBuildSlot clears it on
		// the next open.
		GameState.money -= BuildPanel.buyCount * BuildPanel.unitPrice;
		GameState.lastCost = BuildPanel.buyCount * BuildPanel.unitPrice;
		GameState.currentCount += BuildPanel.buyCount;
		GameState.screenMode = 1;
		BuildPanel.frameCount = 0;
		GameState.actionState = 0;
	}

	// Starts the unlock of the selected entry if enough money is available
	public static void tryPurchase(final short slot) {
		// The selection's unlock state decides the outcome: 0 or more means owned and the menu is
		// left, and -1 with no build running starts one if money covers price. price must already
		// hold this selection's value, as refreshPrice sets it.
		BuildPanel.alreadyOwned = false;

		// Check if the entry is already unlocked
		if (LevelData.unlockState[GameState.level][BuildPanel.selectionIndex[slot]] >= 0) {
			BuildPanel.alreadyOwned = true;
			GameState.screenMode = 1;
			BuildPanel.frameCount = 0;
			GameState.actionState = 0;
		}

		if (!BuildPanel.alreadyOwned && LevelData.unlockState[GameState.level][BuildPanel.selectionIndex[slot]] == -1 && BuildPanel.buildProgress == 0) {
			if (GameState.money >= BuildPanel.price) {
				// Six item codes get progress 10 and all others get 8; unlockBuilding sends the
				// same six codes to codes0 and the rest to codes1.
				BuildPanel.buildProgress = (short) ((LevelData.itemCodes[GameState.level][BuildPanel.selectionIndex[slot]] != 10 && LevelData.itemCodes[GameState.level][BuildPanel.selectionIndex[slot]] != 16 && LevelData.itemCodes[GameState.level][BuildPanel.selectionIndex[slot]] != 22 && LevelData.itemCodes[GameState.level][BuildPanel.selectionIndex[slot]] != 23 && LevelData.itemCodes[GameState.level][BuildPanel.selectionIndex[slot]] != 28
				                                && LevelData.itemCodes[GameState.level][BuildPanel.selectionIndex[slot]] != 29) ? 8 : 10);
				GameState.money -= BuildPanel.price;
				GameState.lastCost = BuildPanel.price;
			} else {
				// Not enough money: nothing is charged, and only the flag is set.
				GameScreen.insufficientFunds = true;
			}
		}
	}

	// Moves a fully built entry into the owned and code tables
	// slot = selected item slot
	public static void unlockBuilding(final short slot) {
		// Completes only for a selection still at unlock state -1 whose bar has reached exactly
		// 52.
		if (LevelData.unlockState[GameState.level][BuildPanel.selectionIndex[slot]] == -1 && BuildPanel.barLength == 52) {
			int n = 0;

			// Owned entries are taken to be packed at the front, so the count of non-negative
			// entries is the next free index, and the row needs a free entry there. buildPrices at
			// that index receives the item value, which refreshPrice later shows for slot 0.
			for (int n2 = 0; n2 < LevelData.ownedBuildings[GameState.level].length; ++n2) {
				if (LevelData.ownedBuildings[GameState.level][n2] >= 0)
					++n;
			}

			LevelData.ownedBuildings[GameState.level][n] = LevelData.itemCodes[GameState.level][BuildPanel.selectionIndex[slot]];
			LevelData.buildPrices[GameState.level][n] = LevelData.itemValues[GameState.level][BuildPanel.selectionIndex[slot]];
			// State 0 marks the entry owned: tryPurchase then treats it as already owned, and
			// compactBuildTable drops it from the next level's list.
			LevelData.unlockState[GameState.level][BuildPanel.selectionIndex[slot]] = 0;

			// Codes other than the six are appended to codes1 and values1, and the six to codes0
			// and values0, each at the count of that row's non-negative entries.
			if (LevelData.itemCodes[GameState.level][BuildPanel.selectionIndex[slot]] != 10 && LevelData.itemCodes[GameState.level][BuildPanel.selectionIndex[slot]] != 16 && LevelData.itemCodes[GameState.level][BuildPanel.selectionIndex[slot]] != 22 && LevelData.itemCodes[GameState.level][BuildPanel.selectionIndex[slot]] != 23 && LevelData.itemCodes[GameState.level][BuildPanel.selectionIndex[slot]] != 28 && LevelData.itemCodes[GameState.level][BuildPanel.selectionIndex[slot]] != 29) {
				int n3 = 0;

				for (int n2 = 0; n2 < LevelData.codes1[GameState.level].length; ++n2) {
					if (LevelData.codes1[GameState.level][n2] >= 0)
						++n3;
				}

				LevelData.codes1[GameState.level][n3] = LevelData.itemCodes[GameState.level][BuildPanel.selectionIndex[slot]];
				LevelData.values1[GameState.level][n3] = LevelData.itemValues[GameState.level][BuildPanel.selectionIndex[slot]];
			} else {
				int n3 = 0;

				for (int n2 = 0; n2 < LevelData.codes0[GameState.level].length; ++n2) {
					if (LevelData.codes0[GameState.level][n2] >= 0)
						++n3;
				}

				LevelData.codes0[GameState.level][n3] = LevelData.itemCodes[GameState.level][BuildPanel.selectionIndex[slot]];
				LevelData.values0[GameState.level][n3] = LevelData.itemValues[GameState.level][BuildPanel.selectionIndex[slot]];
			}

			// Clearing both lets tryPurchase start another unlock and frees the selection of slot
			// 3.
			BuildPanel.buildProgress = 0;
			BuildPanel.barLength = 0;

			// needsRefresh is raised only when the screen mode is not 3.
			if (GameState.screenMode != 3)
				BuildPanel.needsRefresh = true;
		}
	}

	// Splits integer into 6 digits (for price/money display)
	private void splitDigits(final int n) {
		// Takes n modulo 1,000,000 and splits it into six decimal digits with leading zeros.
		// Example: 12345 gives 0, 1, 2, 3, 4, 5; 1234567 keeps only 234567.
		this.digitBuf[0] = n % 1000000 / 100000;
		this.digitBuf[1] = n % 1000000 % 100000 / 10000;
		this.digitBuf[2] = n % 1000000 % 100000 % 10000 / 1000;
		this.digitBuf[3] = n % 1000000 % 100000 % 10000 % 1000 / 100;
		this.digitBuf[4] = n % 1000000 % 100000 % 10000 % 1000 % 100 / 10;
		this.digitBuf[5] = n % 1000000 % 100000 % 10000 % 1000 % 100 % 10;
	}

	// Sets 2 digits for count display (tens and units)
	// slot = index (0=MaxCount, 1=CurrentCount, 2=BuyingCount)
	public static void setCountDigits(final int slot, final int n) {
		// Example: 37 gives 3 and 7. A value above 99 gives a tens digit past 9; openBuildSlot
		// clamps the counts it passes to 0 to 99.
		BuildPanel.countDigits[slot][0] = n / 10;
		BuildPanel.countDigits[slot][1] = n % 10;
	}

	// Draws Max Count, Current Count and Buying Count next to the content sprite
	private void paintCountDigits(final Graphics g, final short slot) {
		// Draws three two-digit rows at 28, 16 and 2 pixels below the content sprite's top, with
		// units 7 pixels right of tens. A tens digit appears only above 9, and a row is skipped
		// entirely above 99.
		if (GameState.maxCount <= 99) {
			if (GameState.maxCount > 9) {
				this.moneyFont.setFrame(BuildPanel.countDigits[0][0]);
				this.moneyFont.setPosition(this.contentSprites[slot].getX() + this.contentSprites[slot].getWidth() + 5,
				                           this.contentSprites[slot].getY() + 28);
				this.moneyFont.paint(g);
			}

			this.moneyFont.setFrame(BuildPanel.countDigits[0][1]);
			this.moneyFont.setPosition(this.contentSprites[slot].getX() + this.contentSprites[slot].getWidth() + 5 + 7,
			                           this.contentSprites[slot].getY() + 28);
			this.moneyFont.paint(g);
		}

		if (GameState.currentCount + BuildPanel.buyCount <= 99) {
			if (GameState.currentCount + BuildPanel.buyCount > 9) {
				this.moneyFont.setFrame(BuildPanel.countDigits[1][0]);
				this.moneyFont.setPosition(this.contentSprites[slot].getX() + this.contentSprites[slot].getWidth() + 5,
				                           this.contentSprites[slot].getY() + 16);
				this.moneyFont.paint(g);
			}

			this.moneyFont.setFrame(BuildPanel.countDigits[1][1]);
			this.moneyFont.setPosition(this.contentSprites[slot].getX() + this.contentSprites[slot].getWidth() + 5 + 7,
			                           this.contentSprites[slot].getY() + 16);
			this.moneyFont.paint(g);
		}

		if (BuildPanel.buyCount <= 99) {
			if (BuildPanel.buyCount > 9) {
				this.moneyFont.setFrame(BuildPanel.countDigits[2][0]);
				this.moneyFont.setPosition(this.contentSprites[slot].getX() + this.contentSprites[slot].getWidth() + 12,
				                           this.contentSprites[slot].getY() + 2);
				this.moneyFont.paint(g);
			}

			this.moneyFont.setFrame(BuildPanel.countDigits[2][1]);
			this.moneyFont.setPosition(this.contentSprites[slot].getX() + this.contentSprites[slot].getWidth() + 12 + 7,
			                           this.contentSprites[slot].getY() + 2);
			this.moneyFont.paint(g);
		}
	}

	// Draws money amount in build panel
	private void paintPriceDigits(final Graphics g) {
		// Finds the first non-zero digit and draws from there to the last, each digit in a fixed
		// column 7 pixels apart, so amounts are right-aligned; frame 10 goes just left of the
		// leading digit. Example: 350 (digits 0, 0, 0, 3, 5, 0) draws 3, 5, 0 at offsets 41, 48,
		// 55 past panel 2 and frame 10 at 35.
		if (this.digitBuf[0] > 0) {
			for (int p2 = 0; p2 < 6; ++p2) {
				this.moneyFont.setFrame(this.digitBuf[p2]);
				this.moneyFont.setPosition(BuildPanel.panelSprites[2].getX() + BuildPanel.panelSprites[2].getWidth() + 20 + p2 * 7,
				                           BuildPanel.panelSprites[2].getY() + 15);
				this.moneyFont.paint(g);
			}

			this.moneyFont.setFrame(10);
			this.moneyFont.setPosition(BuildPanel.panelSprites[2].getX() + BuildPanel.panelSprites[2].getWidth() + 20 - 7, BuildPanel.panelSprites[2].getY() + 15);
			this.moneyFont.paint(g);
		} else if (this.digitBuf[1] > 0) {
			for (int p2 = 1; p2 < 6; ++p2) {
				this.moneyFont.setFrame(this.digitBuf[p2]);
				this.moneyFont.setPosition(BuildPanel.panelSprites[2].getX() + BuildPanel.panelSprites[2].getWidth() + 20 + p2 * 7,
				                           BuildPanel.panelSprites[2].getY() + 15);
				this.moneyFont.paint(g);
			}

			this.moneyFont.setFrame(10);
			this.moneyFont.setPosition(BuildPanel.panelSprites[2].getX() + BuildPanel.panelSprites[2].getWidth() + 20 + 7 - 6, BuildPanel.panelSprites[2].getY() + 15);
			this.moneyFont.paint(g);
		} else if (this.digitBuf[2] > 0) {
			for (int p2 = 2; p2 < 6; ++p2) {
				this.moneyFont.setFrame(this.digitBuf[p2]);
				this.moneyFont.setPosition(BuildPanel.panelSprites[2].getX() + BuildPanel.panelSprites[2].getWidth() + 20 + p2 * 7,
				                           BuildPanel.panelSprites[2].getY() + 15);
				this.moneyFont.paint(g);
			}

			this.moneyFont.setFrame(10);
			this.moneyFont.setPosition(BuildPanel.panelSprites[2].getX() + BuildPanel.panelSprites[2].getWidth() + 20 + 14 - 6, BuildPanel.panelSprites[2].getY() + 15);
			this.moneyFont.paint(g);
		} else if (this.digitBuf[3] > 0) {
			for (int p2 = 3; p2 < 6; ++p2) {
				this.moneyFont.setFrame(this.digitBuf[p2]);
				this.moneyFont.setPosition(BuildPanel.panelSprites[2].getX() + BuildPanel.panelSprites[2].getWidth() + 20 + p2 * 7, BuildPanel.panelSprites[2].getY() + 15);
				this.moneyFont.paint(g);
			}

			this.moneyFont.setFrame(10);
			this.moneyFont.setPosition(BuildPanel.panelSprites[2].getX() + BuildPanel.panelSprites[2].getWidth() + 20 + 21 - 6, BuildPanel.panelSprites[2].getY() + 15);
			this.moneyFont.paint(g);
		} else if (this.digitBuf[4] > 0) {
			for (int p2 = 4; p2 < 6; ++p2) {
				this.moneyFont.setFrame(this.digitBuf[p2]);
				this.moneyFont.setPosition(BuildPanel.panelSprites[2].getX() + BuildPanel.panelSprites[2].getWidth() + 20 + p2 * 7, BuildPanel.panelSprites[2].getY() + 15);
				this.moneyFont.paint(g);
			}

			this.moneyFont.setFrame(10);
			this.moneyFont.setPosition(BuildPanel.panelSprites[2].getX() + BuildPanel.panelSprites[2].getWidth() + 20 + 28 - 6, BuildPanel.panelSprites[2].getY() + 15);
			this.moneyFont.paint(g);
		} else if (this.digitBuf[5] >= 0) {
			this.moneyFont.setFrame(this.digitBuf[5]);
			this.moneyFont.setPosition(BuildPanel.panelSprites[2].getX() + BuildPanel.panelSprites[2].getWidth() + 20 + 35, BuildPanel.panelSprites[2].getY() + 15);
			this.moneyFont.paint(g);
			this.moneyFont.setFrame(10);
			this.moneyFont.setPosition(BuildPanel.panelSprites[2].getX() + BuildPanel.panelSprites[2].getWidth() + 20 + 35 - 6, BuildPanel.panelSprites[2].getY() + 15);
			this.moneyFont.paint(g);
		}

		// Frame 11 depends on price, not on the digits drawn, so after paintPurchase shows a half
		// or a tenth it still follows the full price.
		if (BuildPanel.price >= 1000) {
			this.moneyFont.setFrame(11);
			this.moneyFont.setPosition(BuildPanel.panelSprites[2].getX() + BuildPanel.panelSprites[2].getWidth() + 37, BuildPanel.panelSprites[2].getY() + 15 + 2);
			this.moneyFont.paint(g);
		}
	}
}
