/*
 * Runs a build menu drawn with MIDP sprites. It loads the menu's sprite sheets and places them
 * around MenuScreen.backdrop, keeps a selection index per category, and turns each selection into
 * a sprite frame and a price read from BuildingData tables indexed by GameState.stage. The
 * constructor, then setupSlot or setupUpgradeSlot, must run for a category before its paint and
 * step methods, because they allocate the arrays, load that category's sheets and compute the
 * first cost. previous and next, and their upgrade forms, move the selection and refresh cost and
 * its six cached digits, which the paint methods read. tryBuy charges for a purchase and starts a
 * cooldown; completeBuild appends the chosen id to zones and to layerA or layerB once barProgress
 * reaches 52; commitBuild charges for queued workers. Most of the state is static, so all
 * instances and the static methods share it.
 */
package unnamed;

import com.fenvinix.title.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class BuildMenu
{
	/**
	 * Three panels shared by every instance. loadFrames fills them once, and frames[2] is the
	 * anchor that most other sprites are placed against.
	 */
	private static Sprite[] frames = new Sprite[3];
	private Sprite arrows;
	private Sprite confirmButtons;
	private Sprite nameConfirmButtons;
	private static Sprite[] buildIcons;
	private Sprite[] buildContents;
	private static Sprite[] buildNames;
	private Sprite noBuildSprite;
	private Sprite barSprite;
	private Sprite barBackground;
	private Sprite emptySprite;
	/**
	 * Number of one-pixel bar steps painted in the category 3 locked view. completeBuild acts only
	 * when it equals 52, the number of columns the bar sheet is cut into.
	 */
	public static short barProgress;
	/**
	 * Set to 10 or 8 by tryBuy and cleared by completeBuild. While it is nonzero, tryBuy charges
	 * nothing new and paintSlot copies the shown frame into pendingFrame.
	 */
	public static short cooldown;
	/**
	 * Sprite frame of the current item. The paint methods and paintSelection write it, and
	 * paintSelection reads it back in the branches that do not recompute it.
	 */
	public static short frame;
	/**
	 * Frame captured by paintSlot while a cooldown runs, and drawn by paintSpecial.
	 */
	private static short pendingFrame;
	/**
	 * Six decimal digits of the last value passed to setDigits, most significant first;
	 * paintDigits draws from them.
	 */
	private int[] digits;
	private Sprite digitSprite;
	/**
	 * Price of the current selection, set by updateCost, updateUpgradeCost or paintSelection.
	 * tryBuy charges it, and paintDigits tests it for the frame 11 mark.
	 */
	public static int cost;
	/**
	 * Counts calls of paintSlot and paintUpgradeSlot; commitBuild and tryBuy set it back to 0.
	 */
	public static short tick;
	/**
	 * While this is 0, paintSelection recomputes frame, cost and digits. Each call increments it,
	 * so later calls reuse those values until it is set back to 0, as the constructor does.
	 */
	public static short paintedOnce;
	/**
	 * Selection index for each category 0 to 3. setupSlot zeroes it for categories 0 to 2 but
	 * leaves category 3 as it was.
	 */
	private static short[] selectedSlot;
	/**
	 * Tens and ones digits of three counters: row 0 is capacity, row 1 is workers plus buildCount,
	 * row 2 is buildCount.
	 */
	private static int[][] countDigits;
	/**
	 * Placed where frames[0] sits, and painted instead of it in the category 3 view.
	 */
	private static Sprite exitButton;
	private static Sprite openButton;
	private static Sprite openBackground;
	private static Sprite okButton;
	/**
	 * Set by completeBuild when a build finishes while gameState is not 3. Apart from the
	 * constructor, nothing in this class clears it.
	 */
	public static boolean dirty;
	/**
	 * Selection index for upgrade lists 0 to 2: list 0 walks layerA, list 1 walks layerB, and list
	 * 2 indexes costs directly.
	 */
	private static short[] selectedUpgrade;
	/**
	 * Result of the last tryBuy: true only when the selected slot's layerDFlags entry was 0 or
	 * more.
	 */
	public static boolean purchased;
	/**
	 * Price of one worker for the current stage. It is read from unitCostsByLevel in the
	 * constructor and again by updateCost for category 2.
	 */
	private static int unitCost;
	/**
	 * Workers queued in the category 2 view. next and previous move it, commitBuild pays for it,
	 * and setupSlot clears it.
	 */
	private static int buildCount;
	
	/**
	 * Grid sizes handed to SpriteFactory for the sheets loaded next; setupSlot and
	 * setupUpgradeSlot set them just before use.
	 */
	private short listRows;
	private short iconCols;
	private short iconRows;
	
	/**
	 * Replaces the static icon, name, selection and count arrays, so each new instance drops what
	 * an earlier one loaded, and it resets the shared counters and flags to 0 or false. loadFrames
	 * has to run before the positioning below, which reads frames[2], and MenuScreen.backdrop must
	 * already be placed.
	 */
	public BuildMenu(GameScreen gs)
	{
		buildIcons = new Sprite[4];
		buildContents = new Sprite[4];
		buildNames = new Sprite[4];
		selectedSlot = new short[4];
		digits = new int[6];
		countDigits = new int[3][2];
		selectedUpgrade = new short[3];
		loadFrames();
		arrows = SpriteFactory.createGridSprite("/images/menu/content.png", 2, 1);
		digitSprite = SpriteFactory.createGridSprite("/images/menu/money.png", 12, 1);
		noBuildSprite = SpriteFactory.createSprite("/images/menu/nobuild.png");
		barBackground = SpriteFactory.createSprite("/images/menu/barbk.png");
		barSprite = SpriteFactory.createGridSprite("/images/menu/bar.png", 52, 1);
		emptySprite = SpriteFactory.createSprite("/images/nothing.png");
		// Centers the placeholder inside frames[2]. Example: with frames[2] at x 16 and width 60
		// and a sprite 20 wide, x is 16 + (60 - 20) / 2 = 36.
		noBuildSprite.setPosition(
				frames[2].getX() + ((frames[2].getWidth() - noBuildSprite.getWidth()) / 2),
				frames[2].getY() + ((frames[2].getHeight() - noBuildSprite.getHeight()) / 2));
		// The bar background sits 12 pixels right of frames[2] and 27 below its top; paintSlot
		// lays the bar steps from its x.
		barBackground.setPosition(frames[2].getX() + frames[2].getWidth() + 12, frames[2].getY() + 27);
		emptySprite.setPosition(MenuScreen.backdrop.getX() + ((MenuScreen.backdrop.getWidth() - emptySprite.getWidth()) / 2), MenuScreen.backdrop.getY() + 55);
		
		tick = 0;
		paintedOnce = 0;
		cost = 0;
		frame = 0;
		buildCount = 0;
		barProgress = 0;
		cooldown = 0;
		dirty = false;
		pendingFrame = 0;
		// GameState.stage must be a valid row of the level tables, here and in every lookup below.
		unitCost = BuildingData.unitCostsByLevel[GameState.stage];
		// Asks the VM to reclaim the arrays replaced above; the call is only a hint.
		System.gc();
	}
	
	/**
	 * Loads the three panels and the exit button only on the first call, since a null frames[0] is
	 * the only check, so their positions are fixed from the backdrop at that moment. The panels
	 * stack upward from the backdrop's bottom. Example: backdrop y 0 and height 200 with panel
	 * heights 20, 15 and 50 put frames[0] at 160, frames[1] at 130 and frames[2] at 50.
	 */
	public static void loadFrames()
	{
		if(frames[0] == null)
		{
			for(int i = 0; i < 3; i++)
				frames[i] = SpriteFactory.createSprite(("/images/menu/content" + i +".png"));
			
			frames[0].setPosition(
					MenuScreen.backdrop.getX() + 8, 
					MenuScreen.backdrop.getY() + MenuScreen.backdrop.getHeight() - (frames[0].getHeight()<<1));
			frames[1].setPosition(
					MenuScreen.backdrop.getX() + 10,
					frames[0].getY() - (frames[1].getHeight()<<1));
			frames[2].setPosition(
					MenuScreen.backdrop.getX() + 16, 
					frames[1].getY() - frames[2].getHeight() - 30);
			
			exitButton = SpriteFactory.createSprite("/images/menu/contentexit.png");
			exitButton.setPosition(
					MenuScreen.backdrop.getX() + 8, 
					MenuScreen.backdrop.getY() + MenuScreen.backdrop.getHeight() - (exitButton.getHeight()<<1));
		}
	}
	
	/**
	 * Prepares category type (0 to 3) for paintSlot and the step methods. It loads the category's
	 * sheets and the shared buttons once, computes the starting cost, clears buildCount and fills
	 * the count digits.
	 */
	public final void setupSlot(short type)
	{
		// Type 2 sheets use the grid 1, 1, 1; all other types use 3, 30, 10 when passed to
		// SpriteFactory.
		if(type == 2)
		{
			iconCols = 1;
			listRows = 1;
			iconRows = 1;
		} else
		{
			iconCols = 3;
			listRows = 30;
			iconRows = 10;
		}
		// Category 3 keeps its earlier selection across setups; the other categories restart at
		// the first entry.
		if(type != 3)
			selectedSlot[type] = 0;
		
		// Only buildIcons is tested, so a type's content and name sheets are loaded together with
		// its icons or not at all.
		if(buildIcons[type] == null)
		{
			buildIcons[type] = SpriteFactory.createGridSprite(("/images/menu/build" + type +".png"), iconCols, iconRows);
			// The category 3 content sheet has 24 rows, and paintSlot offsets its frame by 6 to
			// index it.
			if(type == 3)
			{
				buildContents[type] = SpriteFactory.createGridSprite(
						("/images/menu/buildcontent" + type +".png"), 1, 24);
			} else
			{
				buildContents[type] = SpriteFactory.createGridSprite(
						("/images/menu/buildcontent" + type +".png"), 1, listRows);
			}
			buildNames[type] = SpriteFactory.createGridSprite(
					("/images/menu/buildname" + type +".png"), 1, listRows);
		}
		// Buttons shared by every category load on the first setup, and nameConfirmButtons is
		// placed once at backdrop plus (10, 30).
		if(confirmButtons == null)
		{
			confirmButtons = SpriteFactory.createGridSprite("/images/menu/buildyesno.png", 1, 2);
		}
		if(nameConfirmButtons == null)
		{
			nameConfirmButtons = SpriteFactory.createGridSprite("/images/menu/buildnameyesno.png", 1, 2);
			nameConfirmButtons.setPosition(MenuScreen.backdrop.getX() + 10, MenuScreen.backdrop.getY() + 30);
		}
		if(openButton == null)
			openButton = SpriteFactory.createSprite("/images/menu/open.png");
		if(openBackground == null)
			openBackground = SpriteFactory.createSprite("/images/menu/openbk.png");
		if(okButton == null)
			okButton = SpriteFactory.createSprite("/images/menu/ok.png");
		
		// Runs after selectedSlot is reset, so for types 0 to 2 the cost is that of the first
		// entry.
		updateCost(type);
		
		// Starts the category 2 queue empty before the count digits are filled.
		buildCount = 0;
		
		// Count digits hold two places (see setCountDigits), so capacity and workers are held to
		// the range 0 to 99.
		if(GameState.workCapacity >= 99)
			GameState.workCapacity = 99;
		if(GameState.workCapacity < 0)
			GameState.workCapacity = 0;
		
		if(GameState.workers >= 99)
			GameState.workers = 99;
		if(GameState.workers < 0)
			GameState.workers = 0;
		
		setCountDigits(0, GameState.workCapacity);
		setCountDigits(1, GameState.workers);
		setCountDigits(2, buildCount);
	}
	
	/**
	 * Upgrade counterpart of setupSlot. Lists 0 and 1 share sheet 0 and list 2 uses sheet 1, each
	 * cut 3 by 10 for icons and 1 by 30 for names and contents. The selection restarts at 0 and
	 * the cost is recomputed. The open, ok and open-background sprites are not loaded here.
	 */
	public final void setupUpgradeSlot(short type)
	{
		iconCols = 3;
		listRows = 30;
		iconRows = 10;
		
		selectedUpgrade[type] = 0;
		if(type <= 1)
		{
			if(buildIcons[0] == null)
			{
				buildIcons[0] = SpriteFactory.createGridSprite("/images/menu/build0.png", iconCols, iconRows);
				buildContents[0] = SpriteFactory.createGridSprite(
						"/images/menu/buildcontent0.png", 1, listRows);
				buildNames[0] = SpriteFactory.createGridSprite(
						"/images/menu/buildname0.png", 1, listRows);
			}
		} else
		{
			if(buildIcons[1] == null)
			{
				buildIcons[1] = SpriteFactory.createGridSprite("/images/menu/build1.png", iconCols, iconRows);
				buildContents[1] = SpriteFactory.createGridSprite(
						"/images/menu/buildcontent1.png", 1, listRows);
				buildNames[1] = SpriteFactory.createGridSprite(
						"/images/menu/buildname1.png", 1, listRows);
			}
		}
		if(confirmButtons == null)
		{
			confirmButtons = SpriteFactory.createGridSprite("/images/menu/buildyesno.png", 1, 2);
		}
		if(nameConfirmButtons == null)
		{
			nameConfirmButtons = SpriteFactory.createGridSprite("/images/menu/buildnameyesno.png", 1, 2);
			nameConfirmButtons.setPosition(MenuScreen.backdrop.getX() + 10, MenuScreen.backdrop.getY() + 30);
		}
		
		updateUpgradeCost(type);
	}
	
	/**
	 * Reads the price of selectedSlot[type] for the stage: zoneFlags for 0, costs for 1,
	 * unitCostsByLevel for 2 and layerCFlags for 3. At stage 0, category 3 leaves cost and digits
	 * as they were, and any other type changes nothing.
	 */
	private void updateCost(short type)
	{
		if(type == 0)
		{
			cost = BuildingData.zoneFlags[GameState.stage][selectedSlot[type]];
			setDigits(cost);
		}	else if(type == 1)
		{
			cost = BuildingData.costs[selectedSlot[type]];
			setDigits(cost);
		}	else if(type == 2)
		{
			// Refreshes unitCost so that a stage change since construction is seen before next and
			// previous divide by it.
			unitCost = BuildingData.unitCostsByLevel[GameState.stage];
			cost = unitCost;
			setDigits(cost);
		} else if(type == 3)
		{
			if(GameState.stage > 0)
			{
				cost = BuildingData.layerCFlags[GameState.stage][selectedSlot[type]];
				setDigits(cost);
			} 
		}
	}
	
	/**
	 * Upgrade prices: list 0 reads layerAFlags, list 1 reads layerBFlags and list 2 reads costs;
	 * any other type leaves cost untouched.
	 */
	private void updateUpgradeCost(short type)
	{
		if(type == 0)
		{
			cost = BuildingData.layerAFlags[GameState.stage][selectedUpgrade[type]];
			setDigits(cost);
		}	else if(type == 1)
		{
			cost = BuildingData.layerBFlags[GameState.stage][selectedUpgrade[type]];
			setDigits(cost);
		}	else if(type == 2)
		{
			cost = BuildingData.costs[selectedUpgrade[type]];
			setDigits(cost);
		}
	}
	
	/**
	 * For stages 2 to 4 only, rebuilds the stage's layerC, layerCFlags and layerD rows from the
	 * previous stage and then packs them. A previous-stage layerDFlags value of -1 copies the
	 * entry forward, 0 blanks it to -1, and any other value leaves this stage's entry alone. The
	 * three rows are always moved together, so one index names the same item in each.
	 */
	public static void compactBuildings()
	{
		int pos;
		if(GameState.stage >= 2 && GameState.stage <= 4)
		{
			// The loop runs over the previous stage's row length, so this stage's rows must be at
			// least that long.
			for(int i = 0; i < BuildingData.layerDFlags[GameState.stage - 1].length; i++)
			{
				// carry the item over from the previous level
				if(BuildingData.layerDFlags[GameState.stage - 1][i] == -1)
				{
					BuildingData.layerC[GameState.stage][i] = BuildingData.layerC[GameState.stage - 1][i];
					BuildingData.layerCFlags[GameState.stage][i] = BuildingData.layerCFlags[GameState.stage - 1][i];
					BuildingData.layerD[GameState.stage][i] = BuildingData.layerD[GameState.stage - 1][i];
				}
				// clear the item
				if(BuildingData.layerDFlags[GameState.stage - 1][i] == 0)
				{
					BuildingData.layerC[GameState.stage][i] = -1;
					BuildingData.layerCFlags[GameState.stage][i] = -1;
					BuildingData.layerD[GameState.stage][i] = -1;
				}
			}
			// move the remaining items to the front
			pos = 0;
			// Example: layerC [5, -1, -2, 7] becomes [5, 7, -2, 7] after this loop and [5, 7, -2,
			// -1] after the tail loop.
			for(int i = 0; i < BuildingData.layerC[GameState.stage].length; i++)
			{
				if(BuildingData.layerC[GameState.stage][i] != -1 && BuildingData.layerC[GameState.stage][i] != -2)
				{
					BuildingData.layerC[GameState.stage][pos] = BuildingData.layerC[GameState.stage][i];
					BuildingData.layerCFlags[GameState.stage][pos] = BuildingData.layerCFlags[GameState.stage][i];
					BuildingData.layerD[GameState.stage][pos] = BuildingData.layerD[GameState.stage][i];
					pos++;
				}
			}
			// Clears the tail left behind by the shift, but a -2 cell keeps its value wherever it
			// stands.
			for(int i = pos; i < BuildingData.layerC[GameState.stage].length; i++)
			{
				if(BuildingData.layerC[GameState.stage][i] != -2)
				{
					BuildingData.layerC[GameState.stage][i] = -1;
					BuildingData.layerCFlags[GameState.stage][i] = -1;
					BuildingData.layerD[GameState.stage][i] = -1;
				}
			}
		}
	}
	
	/**
	 * Draws category type and advances tick on every call; the item, name, contents, arrows and
	 * digits appear only while gameState is 3. It needs setupSlot(type) first for the sheets and,
	 * for type 3, for the open and ok sprites.
	 */
	public final void paintSlot(Graphics g, short type)
	{
		if(type != 3)
		{
			for(int i = 0; i < 3; i++)
				frames[i].paint(g); 
		} else
		{
			// Category 3 shows the exit button where frames[0] would be, and shows frames[2] only
			// after stage 0.
			exitButton.paint(g);
			frames[1].paint(g);
			if(GameState.stage != 0)
			{
				frames[2].paint(g);
			}
		}
		// Outside gameState 3, only the panels are drawn.
		if(GameState.gameState == 3)
		{
			// Type 0 maps the selection through zones, and type 3 through layerC from level 1
			// on; types 1 and 2 use the selection itself as the frame.
			if(type == 0)
			{
				frame = (short)BuildingData.zones[GameState.stage][selectedSlot[type]];
			} else
			{
				if(type == 3)
				{
					if(GameState.stage >= 1)
					{
						frame = (short)BuildingData.layerC[GameState.stage][selectedSlot[type]];
					} else
					{
						frame = 0;
					}
				} else
					frame = selectedSlot[type];
			}
			if(type != 3)
			{
				buildIcons[type].setFrame(frame);
				buildIcons[type].setPosition(
						frames[2].getX() + ((frames[2].getWidth() - buildIcons[type].getWidth()) / 2),
						frames[2].getY() + ((frames[2].getHeight() - buildIcons[type].getHeight()) / 2));
				buildIcons[type].paint(g);
			} else
			{
				// At stages outside 1 to 4, no icon is drawn for category 3.
				if(GameState.stage >= 1 && GameState.stage < 5)
				{
					// A layerDFlags value of -1 draws the locked view with progress bar, price and
					// contents; any other value draws the open view with the item icon and ok
					// button.
					if(BuildingData.layerDFlags[GameState.stage][selectedSlot[type]] == -1)
					{
						noBuildSprite.paint(g);
						barBackground.paint(g);
						// One bar frame per pixel of progress. Example: barProgress 52 paints 52
						// copies from the background's x to x + 51.
						for(int i = 0; i < barProgress; i++)
						{
							barSprite.setPosition(barBackground.getX() + i, barBackground.getY());
							barSprite.paint(g);
						}
						// While a purchase cools down, the frame is kept so paintSpecial can draw
						// the same item.
						if(cooldown > 0)
						{
							pendingFrame = frame;
						}
						paintDigits(g);
						// Category 3 content rows start at item id 6. Example: frame 10 shows row
						// 4.
						buildContents[type].setFrame(frame - 6);
						buildContents[type].setPosition(frames[2].getX() - 6, frames[2].getY() + frames[2].getHeight() + 5);
						buildContents[type].paint(g);
						arrows.setFrame(0);
						arrows.setPosition(MenuScreen.backdrop.getX() + 8, frames[2].getY() + 18);
						arrows.paint(g);
						arrows.setFrame(1);
						arrows.setPosition(frames[2].getX() + frames[2].getWidth() + 3, frames[2].getY() + 18);
						arrows.paint(g);
					} else
					{
						openBackground.setPosition(frames[2].getX(), frames[2].getY());
						openBackground.paint(g);
						buildIcons[type].setFrame(frame);
						buildIcons[type].setPosition(
								frames[2].getX() + ((frames[2].getWidth() - buildIcons[type].getWidth()) / 2),
								frames[2].getY() + ((frames[2].getHeight() - buildIcons[type].getHeight()) / 2));
						buildIcons[type].paint(g);
						openButton.setPosition(openBackground.getX() - 5, openBackground.getY() - 5);
						openButton.paint(g);
						okButton.setPosition(frames[2].getX(), frames[2].getY() + frames[2].getHeight() + 5);
						okButton.paint(g);
						
						arrows.setFrame(0);
						arrows.setPosition(MenuScreen.backdrop.getX() + 8, frames[2].getY() + 18);
						arrows.paint(g);
						arrows.setFrame(1);
						arrows.setPosition(frames[2].getX() + frames[2].getWidth() + 3, frames[2].getY() + 18);
						arrows.paint(g);
					}
				}
			}
			
			// At stage 0 category 3 has no items, so a blank sprite stands in for the name.
			if(type == 3 && GameState.stage == 0)
			{
				emptySprite.paint(g);
			} else
			{
				buildNames[type].setFrame(frame);
				buildNames[type].setPosition(frames[2].getX() + frames[2].getWidth() + 2, frames[2].getY() + 2);
				buildNames[type].paint(g);
			}
			
			if(type != 2 && type != 3)
			{
				// For categories 0 and 1 the contents are only framed and placed here; they are
				// painted below together with the digits.
				buildContents[type].setFrame(frame);
				buildContents[type].setPosition(frames[2].getX() - 6, frames[2].getY() + frames[2].getHeight() + 5);
				arrows.setFrame(0);
				arrows.setPosition(MenuScreen.backdrop.getX() + 8, frames[2].getY() + 18);
				arrows.paint(g);
				arrows.setFrame(1);
				arrows.setPosition(frames[2].getX() + frames[2].getWidth() + 3, frames[2].getY() + 18);
				arrows.paint(g);
			} else
			{
				if(type == 2)
				{
					// Category 2 raises the contents to overlap the lower edge of frames[2]
					// (height - 7) and lays the arrows and three counters beside them.
					buildContents[type].setPosition(frames[2].getX() - 6, frames[2].getY() + frames[2].getHeight() - 7 );
					arrows.setFrame(0);
					arrows.setPosition(buildContents[type].getX() + buildContents[type].getWidth() + 4, buildContents[type].getY());
					arrows.paint(g);
					arrows.setFrame(1);
					arrows.setPosition(buildContents[type].getX() + buildContents[type].getWidth() + 30, buildContents[type].getY());
					arrows.paint(g);
					// Each counter draws its tens digit only above 9 and draws nothing above 99.
					// Example: a capacity of 7 shows just 7, and a sum of 23 shows 2 and 3.
					if(GameState.workCapacity <= 99)
					{
						if(GameState.workCapacity > 9)
						{
							digitSprite.setFrame(countDigits[0][0]);
							digitSprite.setPosition(buildContents[type].getX() + buildContents[type].getWidth() + 5, buildContents[type].getY() + 28);
							digitSprite.paint(g);
						}
						digitSprite.setFrame(countDigits[0][1]);
						digitSprite.setPosition(buildContents[type].getX() + buildContents[type].getWidth() + 5 + 7, buildContents[type].getY() + 28);
						digitSprite.paint(g);
					}
					// The workers-plus-queue counter is at y + 16 and capacity at y + 28, both
					// starting at x + 5; buildCount sits at y + 2, shifted 7 pixels further right.
					if((GameState.workers + buildCount) <= 99)
					{
						if((GameState.workers + buildCount) > 9)
						{
							digitSprite.setFrame(countDigits[1][0]);
							digitSprite.setPosition(buildContents[type].getX() + buildContents[type].getWidth() + 5, buildContents[type].getY() + 16);
							digitSprite.paint(g);
						}
						digitSprite.setFrame(countDigits[1][1]);
						digitSprite.setPosition(buildContents[type].getX() + buildContents[type].getWidth() + 5 + 7, buildContents[type].getY() + 16);
						digitSprite.paint(g);
					}
					if(buildCount <= 99)
					{
						if(buildCount > 9)
						{
							digitSprite.setFrame(countDigits[2][0]);
							digitSprite.setPosition(buildContents[type].getX() + buildContents[type].getWidth() + 12, buildContents[type].getY() + 2);
							digitSprite.paint(g);
						}
						digitSprite.setFrame(countDigits[2][1]);
						digitSprite.setPosition(buildContents[type].getX() + buildContents[type].getWidth() + 12 + 7, buildContents[type].getY() + 2);
						digitSprite.paint(g);
					}
				}
			}

			// Category 3 draws its contents and price inside the locked view above, so it skips
			// this step.
			if(type != 3)
			{
				buildContents[type].paint(g);
				paintDigits(g);
			}
		}
		tick++;
	}
	
	/**
	 * Draws upgrade list type. List 0 shows a blank sprite and no item when the stage's first
	 * layerAFlags entry is -1, and only lists 1 and 2 get arrows. Lists 0 and 1 map the selection
	 * through layerA or layerB onto sheet 0, while list 2 uses the selection itself on sheet 1.
	 */
	public final void paintUpgradeSlot(Graphics g, short type)
	{
		if(type == 0)
		{
			// A first layerAFlags entry of -1 marks list 0 as empty for this stage.
			if(BuildingData.layerAFlags[GameState.stage][0] != -1)
			{
				frames[2].paint(g);
				paintDigits(g);
			} else
			{
				emptySprite.paint(g);
			}
			for(int i = 0; i < 2; i++)
				frames[i].paint(g); 
		} else
		{
			for(int i = 0; i < 3; i++)
				frames[i].paint(g); 
			
			arrows.setFrame(0);
			arrows.setPosition(MenuScreen.backdrop.getX() + 8, frames[2].getY() + 18);
			arrows.paint(g);
			arrows.setFrame(1);
			arrows.setPosition(frames[2].getX() + frames[2].getWidth() + 3, frames[2].getY() + 18);
			arrows.paint(g);
			paintDigits(g);
		}

		if(type == 0)
		{
			if(BuildingData.layerAFlags[GameState.stage][0] != -1)
			{
				frame = (short)BuildingData.layerA[GameState.stage][selectedUpgrade[type]];
				buildIcons[0].setFrame(frame);
				buildIcons[0].setPosition(
						frames[2].getX() + ((frames[2].getWidth() - buildIcons[0].getWidth()) / 2),
						frames[2].getY() + ((frames[2].getHeight() - buildIcons[0].getHeight()) / 2));
				buildIcons[0].paint(g);
				buildNames[0].setFrame(frame);
				buildNames[0].setPosition(frames[2].getX() + frames[2].getWidth() + 2, frames[2].getY() + 2);
				buildNames[0].paint(g);
				buildContents[0].setFrame(frame);
				buildContents[0].setPosition(frames[2].getX() - 6, frames[2].getY() + frames[2].getHeight() + 5);
				buildContents[0].paint(g);
			}
		} else
		{
			if(type == 1)
			{
				frame = (short)BuildingData.layerB[GameState.stage][selectedUpgrade[type]];
				buildIcons[0].setFrame(frame);
				buildIcons[0].setPosition(
						frames[2].getX() + ((frames[2].getWidth() - buildIcons[0].getWidth()) / 2),
						frames[2].getY() + ((frames[2].getHeight() - buildIcons[0].getHeight()) / 2));
				buildIcons[0].paint(g);
				buildNames[0].setFrame(frame);
				buildNames[0].setPosition(frames[2].getX() + frames[2].getWidth() + 2, frames[2].getY() + 2);
				buildNames[0].paint(g);
				buildContents[0].setFrame(frame);
				buildContents[0].setPosition(frames[2].getX() - 6, frames[2].getY() + frames[2].getHeight() + 5);
				buildContents[0].paint(g);
			} else
			{
				if(type == 2)
				{
					frame = selectedUpgrade[type];
					buildIcons[1].setFrame(frame);
					buildIcons[1].setPosition(
							frames[2].getX() + ((frames[2].getWidth() - buildIcons[1].getWidth()) / 2),
							frames[2].getY() + ((frames[2].getHeight() - buildIcons[1].getHeight()) / 2));
					buildIcons[1].paint(g);
					buildNames[1].setFrame(frame);
					buildNames[1].setPosition(frames[2].getX() + frames[2].getWidth() + 2, frames[2].getY() + 2);
					buildNames[1].paint(g);
					buildContents[1].setFrame(frame);
					buildContents[1].setPosition(frames[2].getX() - 6, frames[2].getY() + frames[2].getHeight() + 5);
					buildContents[1].paint(g);
				}
			}
		}

		tick++;
	}
	
	/**
	 * Draws only the backdrop and the two lower panels. Being static, it needs just loadFrames to
	 * have run.
	 */
	public static void paintBackground(Graphics g)
	{
		MenuScreen.backdrop.paint(g);
		for(int i = 0; i < 2; i++)
		{
			frames[i].paint(g); 
		}
	}
	
	/**
	 * Static view of the item held in pendingFrame, drawn with sheet 3 and the open and ok
	 * sprites, so setupSlot(3) must have loaded them. It redraws the backdrop itself and paints
	 * nameBanners[3] over it.
	 */
	public static void paintSpecial(Graphics g, short type)
	{
		MenuScreen.backdrop.paint(g);
		MenuScreen.nameBanners[3].paint(g);
		for(int i = 0; i < 2; i++)
		{
			frames[i].paint(g); 
		}
		openBackground.setPosition(frames[2].getX(), frames[2].getY());
		openBackground.paint(g);
		buildIcons[3].setFrame(pendingFrame);
		buildIcons[3].setPosition(
				frames[2].getX() + ((frames[2].getWidth() - buildIcons[3].getWidth()) / 2),
				frames[2].getY() + ((frames[2].getHeight() - buildIcons[3].getHeight()) / 2));
		buildIcons[3].paint(g);
		openButton.setPosition(openBackground.getX() - 5, openBackground.getY() - 5);
		openButton.paint(g);
		buildNames[3].setFrame(pendingFrame);
		buildNames[3].setPosition(frames[2].getX() + frames[2].getWidth() + 2, frames[2].getY() + 2);
		buildNames[3].paint(g);
		okButton.setPosition(frames[2].getX(), frames[2].getY() + frames[2].getHeight() + 5);
		okButton.paint(g);
	}
	
	/**
	 * Confirmation view. type picks one of two frames on the two yes/no sheets, so it must be 0 or
	 * 1. For type 0 it reads the hovered tile to derive frame and price. Type 1 uses frame as the
	 * last paint left it, unless MenuScreen.pendingIndex selects an upgrade.
	 */
	public final void paintSelection(Graphics g, short type, short menuIndex)
	{
		// The tile lookup and digit split run only on the first call after paintedOnce is zeroed.
		if(paintedOnce == 0)
		{
			if(type == 0)
			{
				// value of the building on the selected tile
				if(BuildingData.tiles[BuildingData.slots[BuildCursor.hoveredIndex][1] + BuildingData.slots[BuildCursor.hoveredIndex][3] - 1][
                        BuildingData.slots[BuildCursor.hoveredIndex][0]] >= 500 && BuildingData.tiles[BuildingData.slots[BuildCursor.hoveredIndex][1] +
                        (BuildingData.slots[BuildCursor.hoveredIndex][3] - 1)][BuildingData.slots[BuildCursor.hoveredIndex][0]] < 600)
                {
                    // The tile is read in the slot's bottom row (y + height - 1) at its left
                    // column. Codes 500 to 599 are priced from costs. Example: tile 512 gives
                    // frame 12 and cost costs[12].
                    frame = (short)(BuildingData.tiles[BuildingData.slots[BuildCursor.hoveredIndex][1] + BuildingData.slots[BuildCursor.hoveredIndex][3] - 1][
                        BuildingData.slots[BuildCursor.hoveredIndex][0]] - 500);
                    cost = BuildingData.costs[frame];
                } else if(BuildingData.tiles[BuildingData.slots[BuildCursor.hoveredIndex][1] + BuildingData.slots[BuildCursor.hoveredIndex][3] - 1][
                        BuildingData.slots[BuildCursor.hoveredIndex][0]] >= 600 && BuildingData.tiles[BuildingData.slots[BuildCursor.hoveredIndex][1]
                        + (BuildingData.slots[BuildCursor.hoveredIndex][3] - 1)][BuildingData.slots[BuildCursor.hoveredIndex][0]] < 700)
                {
                    // Codes 600 to 699 find the frame in layerB and take the matching layerBFlags
                    // value. With several matches the last one wins, and with none, cost keeps its
                    // old value.
                    frame = (short)(BuildingData.tiles[BuildingData.slots[BuildCursor.hoveredIndex][1] + BuildingData.slots[BuildCursor.hoveredIndex][3] - 1][
                        BuildingData.slots[BuildCursor.hoveredIndex][0]] - 600);
                    for(int i = 0; i < BuildingData.layerB[GameState.stage].length; i++)
                    {
                        if(BuildingData.layerB[GameState.stage][i] == frame)
                        {
                            cost = BuildingData.layerBFlags[GameState.stage][i];
                        }
                    }
                } else if(BuildingData.tiles[BuildingData.slots[BuildCursor.hoveredIndex][1] + BuildingData.slots[BuildCursor.hoveredIndex][3] - 1][
                        BuildingData.slots[BuildCursor.hoveredIndex][0]] >= 700)
                {
                    // Codes 700 and up do the same through layerA and layerAFlags. Codes under 500
                    // change neither frame nor cost.
                    frame = (short)(BuildingData.tiles[BuildingData.slots[BuildCursor.hoveredIndex][1] + BuildingData.slots[BuildCursor.hoveredIndex][3] - 1][
                        BuildingData.slots[BuildCursor.hoveredIndex][0]] - 700);
                    for(int i = 0; i < BuildingData.layerA[GameState.stage].length; i++)
                    {
                        if(BuildingData.layerA[GameState.stage][i] == frame)
                        {
                            cost = BuildingData.layerAFlags[GameState.stage][i];
                        }
                    }
                }

				// Shows half the price, or a tenth when MenuScreen.dirty is set, with integer
				// division. Example: a cost of 250 shows 125 or 25. cost itself is unchanged, and
				// paintDigits still tests it for frame 11.
				if(!MenuScreen.dirty)
					setDigits(cost/2);
				else
					setDigits(cost/10);
			} else
				setDigits(cost);
		}
		
		nameConfirmButtons.setFrame(type);
		nameConfirmButtons.paint(g);
		for(int i = 0; i < 3; i++)
			frames[i].paint(g);
		
		// menuIndex picks the sheet set and, when an index is pending, the upgrade list. 0 means
		// list A and 1 means list B, both drawn from sheet 0; other values use sheet 1 with the
		// raw selection.
		if(type == 1)
		{
			// With no pending index, menuIndex chooses the sheet directly, and frame is whatever
			// the last paint left.
			if(MenuScreen.pendingIndex == -1)
			{
				buildIcons[menuIndex].setFrame(frame);
				buildIcons[menuIndex].setPosition(
						frames[2].getX() + ((frames[2].getWidth() - buildIcons[menuIndex].getWidth()) / 2),
						frames[2].getY() + ((frames[2].getHeight() - buildIcons[menuIndex].getHeight()) / 2));
				buildIcons[menuIndex].paint(g);
				buildNames[menuIndex].setFrame(frame);
				buildNames[menuIndex].setPosition(frames[2].getX() + frames[2].getWidth() + 2, frames[2].getY() + 2);
				buildNames[menuIndex].paint(g);
			} else
			{
				if(menuIndex <= 1)
				{
					if(menuIndex == 0)
						frame = (short)BuildingData.layerA[GameState.stage][selectedUpgrade[menuIndex]];
					else
						frame = (short)BuildingData.layerB[GameState.stage][selectedUpgrade[menuIndex]];
					buildIcons[0].setFrame(frame);
					buildIcons[0].setPosition(
							frames[2].getX() + ((frames[2].getWidth() - buildIcons[0].getWidth()) / 2),
							frames[2].getY() + ((frames[2].getHeight() - buildIcons[0].getHeight()) / 2));
					buildIcons[0].paint(g);
					buildNames[0].setFrame(frame);
					buildNames[0].setPosition(frames[2].getX() + frames[2].getWidth() + 2, frames[2].getY() + 2);
					buildNames[0].paint(g);
				} else
				{
					frame = selectedUpgrade[menuIndex];
					buildIcons[1].setFrame(frame);
					buildIcons[1].setPosition(
							frames[2].getX() + ((frames[2].getWidth() - buildIcons[1].getWidth()) / 2),
							frames[2].getY() + ((frames[2].getHeight() - buildIcons[1].getHeight()) / 2));
					buildIcons[1].paint(g);
					buildNames[1].setFrame(frame);
					buildNames[1].setPosition(frames[2].getX() + frames[2].getWidth() + 2, frames[2].getY() + 2);
					buildNames[1].paint(g);
				}
			}
		} else
		{
			if(menuIndex <= 1)
			{
				buildIcons[0].setFrame(frame);
				buildIcons[0].setPosition(
						frames[2].getX() + ((frames[2].getWidth() - buildIcons[0].getWidth()) / 2),
						frames[2].getY() + ((frames[2].getHeight() - buildIcons[0].getHeight()) / 2));
				buildIcons[0].paint(g);
				buildNames[0].setFrame(frame);
				buildNames[0].setPosition(frames[2].getX() + frames[2].getWidth() + 2, frames[2].getY() + 2);
				buildNames[0].paint(g);
			} else
			{
				buildIcons[1].setFrame(frame);
				buildIcons[1].setPosition(
						frames[2].getX() + ((frames[2].getWidth() - buildIcons[1].getWidth()) / 2),
						frames[2].getY() + ((frames[2].getHeight() - buildIcons[1].getHeight()) / 2));
				buildIcons[1].paint(g);
				buildNames[1].setFrame(frame);
				buildNames[1].setPosition(frames[2].getX() + frames[2].getWidth() + 2, frames[2].getY() + 2);
				buildNames[1].paint(g);
			}
		}
		
		paintDigits(g);
		confirmButtons.setFrame(type);
		// The yes/no buttons are centered across the backdrop, 10 pixels above frames[1].
		confirmButtons.setPosition(
				MenuScreen.backdrop.getX() + ((MenuScreen.backdrop.getWidth()
						- confirmButtons.getWidth()) / 2),
				frames[1].getY() - confirmButtons.getHeight() - 10);
		confirmButtons.paint(g);
		paintedOnce++;
	}

	/**
	 * Steps the selection of category type back one, wrapping to the last entry. max is the entry
	 * count: non-negative zones entries for 0, slotCounts for 1, non-negative layerC entries for
	 * 3, and 1 for 2, where the step moves buildCount instead. With max 0 nothing moves and cost
	 * is not refreshed.
	 */
	public final void previous(short type)
	{
		int max = 0;
		if(type == 0)
		{
			for(int i = 0; i < BuildingData.zones[GameState.stage].length; i++)
				if(BuildingData.zones[GameState.stage][i] >= 0)
					max++;
		} else
		{
			if(type == 1)
				max = BuildingData.slotCounts[GameState.stage];
			else
			{
				if(type == 2)
				{
					max = 1;
					// Stepping below 0 wraps to the largest count that fits and can be paid for.
					// Example: capacity 20, workers 15, money 300 and unitCost 100 give 5, which is
					// then cut to 3.
					buildCount--;
					if(buildCount < 0)
					{
						buildCount = GameState.workCapacity - GameState.workers;
						// unitCost must be nonzero for this division, here and in next.
						if(buildCount*unitCost > GameState.money)
							buildCount = GameState.money/unitCost;
					}
					
					// The clamp runs before the count digits are filled, so they use the clamped
					// workers.
					if(GameState.workers >= 99)
						GameState.workers = 99;
					if(GameState.workers < 0)
						GameState.workers = 0;
					
					setCountDigits(1, GameState.workers + buildCount);
					setCountDigits(2, buildCount);
				} else
				{
					if(type == 3)
					{
						for(int i = 0; i < BuildingData.layerC[GameState.stage].length; i++)
							if(BuildingData.layerC[GameState.stage][i] >= 0)
								max++;
					}
				}
			}
		}

		if(max - 1 >= 0)
		{
			// Category 3 holds its selection while barProgress is above 0, so the item being built
			// cannot change; cost is still refreshed.
			if(type == 3 && barProgress == 0)
			{
				selectedSlot[type]--;
				// Example: with 4 entries, stepping back from 0 gives 3.
				if(selectedSlot[type] < 0)
					selectedSlot[type] = (short)(max - 1);
				
			} else
			{
				// For category 2, max is 1, so the slot stays at 0 and only the cost refresh
				// matters.
				if(type != 3)
				{
					selectedSlot[type]--;
					if(selectedSlot[type] < 0)
						selectedSlot[type] = (short)(max - 1);
				}
			}
			updateCost(type);
		}
	}
	
	/**
	 * Same wrap over the upgrade lists: the counts of non-negative layerA or layerB entries for 0
	 * and 1, and slotCounts for 2. Other types get max 0 and do nothing.
	 */
	public final void previousUpgrade(short type)
	{
		int max = 0;
		if(type == 0)
		{
			for(int i = 0; i < BuildingData.layerA[GameState.stage].length; i++)
				if(BuildingData.layerA[GameState.stage][i] >= 0)
					max++;
		} else
		{
			if(type == 1)
			{
				for(int i = 0; i < BuildingData.layerB[GameState.stage].length; i++)
					if(BuildingData.layerB[GameState.stage][i] >= 0)
						max++;
			} else
			{
				if(type == 2)
					max = BuildingData.slotCounts[GameState.stage];
			}
		}

		if(max - 1 >= 0)
		{
			selectedUpgrade[type]--;
			if(selectedUpgrade[type] < 0)
				selectedUpgrade[type] = (short)(max - 1);
			updateUpgradeCost(type);
		}
	}

	/**
	 * Mirror of previous. It wraps past the last entry to 0, and category 2 raises buildCount
	 * under the money and capacity limits.
	 */
	public final void next(short type)
	{
		int max = 0;
		if(type == 0)
		{
			for(int i = 0; i < BuildingData.zones[GameState.stage].length; i++)
				if(BuildingData.zones[GameState.stage][i] >= 0)
					max++;
		} else
		{
			if(type == 1)
				max = BuildingData.slotCounts[GameState.stage];
			else
			{
				if(type == 2)
				{
					max = 1;
					// When workers already equals capacity the count is not raised.
					if(GameState.workers != GameState.workCapacity)
						buildCount++;
					// The money limit is checked first. A count costing at least all the money is
					// cut to money / unitCost and stays there; otherwise a count past the free
					// space wraps to 0. Example with capacity 20, workers 15 and unitCost 100: with
					// money 1000, a count of 5 steps to 6 and then to 0; with money 300, a count
					// of 3 steps to 4 and then back to 3.
					if(buildCount*unitCost >= GameState.money)
						buildCount = GameState.money/unitCost;
					else
						if(buildCount > (GameState.workCapacity - GameState.workers))
							buildCount = 0;
					// Keeps workers + buildCount within capacity whichever branch ran above.
					if(GameState.workers + buildCount > GameState.workCapacity)
						buildCount = GameState.workCapacity - GameState.workers;
					
					if(GameState.workers >= 99)
						GameState.workers = 99;
					if(GameState.workers < 0)
						GameState.workers = 0;
					
					setCountDigits(1, GameState.workers + buildCount);
					setCountDigits(2, buildCount);
				} else
				{
					if(type == 3)
					{
						for(int i = 0; i < BuildingData.layerC[GameState.stage].length; i++)
							if(BuildingData.layerC[GameState.stage][i] >= 0)
								max++;
					}
				}
			}
		}

		if(max - 1 >= 0)
		{
			// As in previous, category 3 moves only while there is no bar progress.
			if(type == 3 && barProgress == 0)
			{
				selectedSlot[type]++;
				if(selectedSlot[type] > (max - 1))
					selectedSlot[type] = 0;
				
			} else
			{
				if(type != 3)
				{
					selectedSlot[type]++;
					if(selectedSlot[type] > (max - 1))
						selectedSlot[type] = 0;
				}
			}
			updateCost(type);
		}
	}
	
	/**
	 * Steps the upgrade selection forward, with the same counts as previousUpgrade and a wrap from
	 * the last entry back to 0.
	 */
	public final void nextUpgrade(short type)
	{
		int max = 0;
		if(type == 0)
		{
			for(int i = 0; i < BuildingData.layerA[GameState.stage].length; i++)
				if(BuildingData.layerA[GameState.stage][i] >= 0)
					max++;
		} else
		{
			if(type == 1)
			{
				for(int i = 0; i < BuildingData.layerB[GameState.stage].length; i++)
					if(BuildingData.layerB[GameState.stage][i] >= 0)
						max++;
			} else
			{
				if(type == 2)
					max = BuildingData.slotCounts[GameState.stage];
			}
		}

		if(max - 1 >= 0)
		{
			selectedUpgrade[type]++;
			if(selectedUpgrade[type] > (max - 1))
				selectedUpgrade[type] = 0;
			updateUpgradeCost(type);
		}
	}

	/**
	 * Example: buildCount 3 at unitCost 100 lowers money by 300, sets moneyDelta to 300 and adds 3
	 * workers. gameState then becomes 1 and tick and frameCount restart at 0.
	 */
	public static void commitBuild()
	{
		// Charges for buildCount workers at the current unitCost. buildCount is not cleared here;
		// setupSlot resets it.
		GameState.money -= buildCount * unitCost;
		GameState.moneyDelta = buildCount * unitCost;
		GameState.workers += buildCount;
		GameState.gameState = 1;
		tick = 0;
		GameState.frameCount = 0;
	}
	
	/**
	 * Purchase step for a category 3 slot. A layerDFlags value of 0 or more needs no payment:
	 * purchased is set and gameState goes to 1. A value of -1 starts a purchase only if no
	 * cooldown runs; if money covers cost it is charged at once, otherwise showNoMoney is raised.
	 * While a cooldown runs nothing happens, and values below -1 do nothing.
	 */
	public static void tryBuy(short type)
	{
		purchased = false;
		if(BuildingData.layerDFlags[GameState.stage][selectedSlot[type]] >= 0)
		{
			purchased = true;
			GameState.gameState = 1;
			tick = 0;
			GameState.frameCount = 0;
		}
		
		if(!purchased && BuildingData.layerDFlags[GameState.stage][selectedSlot[type]] == -1 && cooldown == 0)
		{
			if(GameState.money >= cost)
			{
				// Six layerC ids get the longer cooldown of 10; completeBuild sends these same six
				// ids to layerA and all others to layerB.
				if(BuildingData.layerC[GameState.stage][selectedSlot[type]] == 10 ||
						BuildingData.layerC[GameState.stage][selectedSlot[type]] == 16 ||
						BuildingData.layerC[GameState.stage][selectedSlot[type]] == 22 ||
						BuildingData.layerC[GameState.stage][selectedSlot[type]] == 23 ||
						BuildingData.layerC[GameState.stage][selectedSlot[type]] == 28 ||
						BuildingData.layerC[GameState.stage][selectedSlot[type]] == 29)
				{
					cooldown = 10;
				} else
				{
					cooldown = 8;
				}
				// cost is whatever updateCost last set, so it must match this selection.
				GameState.money -= cost;
				GameState.moneyDelta = cost;
			} else
				MenuScreen.showNoMoney = true;
		}
	}

	/**
	 * Finishes the category 3 build once barProgress has reached 52 while the slot is still -1 in
	 * layerDFlags; otherwise it does nothing. It always reads selectedSlot[3].
	 */
	public static void completeBuild (short type)
	{
		int pos;
		if(BuildingData.layerDFlags[GameState.stage][selectedSlot[3]] == -1 && barProgress == 52)
		{
			pos = 0;
			for(int i = 0; i < BuildingData.zones[GameState.stage].length; i++)
				if(BuildingData.zones[GameState.stage][i] >= 0)
					pos++;
			// The new id goes right after the non-negative zones entries, so those entries must
			// stay packed at the front and the row needs a spare cell.
			BuildingData.zones[GameState.stage][pos] = BuildingData.layerC[GameState.stage][selectedSlot[3]];
			BuildingData.zoneFlags[GameState.stage][pos] = BuildingData.layerD[GameState.stage][selectedSlot[3]];
			// Setting the flag to 0 makes paintSlot show the open view for this slot and keeps
			// tryBuy from charging for it again; compactBuildings blanks it on the next stage.
			BuildingData.layerDFlags[GameState.stage][selectedSlot[3]] = 0;
			
			if(BuildingData.layerC[GameState.stage][selectedSlot[3]] == 10 ||
					BuildingData.layerC[GameState.stage][selectedSlot[3]] == 16 ||
					BuildingData.layerC[GameState.stage][selectedSlot[3]] == 22 ||
					BuildingData.layerC[GameState.stage][selectedSlot[3]] == 23 ||
					BuildingData.layerC[GameState.stage][selectedSlot[3]] == 28 ||
					BuildingData.layerC[GameState.stage][selectedSlot[3]] == 29)
			{
				// Same append rule as for zones. Example: layerA [3, 8, -1, -1] receives the id at
				// index 2.
				pos = 0;
				for(int i = 0; i < BuildingData.layerA[GameState.stage].length; i++)
					if(BuildingData.layerA[GameState.stage][i] >= 0)
						pos++;
				BuildingData.layerA[GameState.stage][pos] = BuildingData.layerC[GameState.stage][selectedSlot[3]];
				BuildingData.layerAFlags[GameState.stage][pos] = BuildingData.layerD[GameState.stage][selectedSlot[3]];
			} else
			{
				pos = 0;
				for(int i = 0; i < BuildingData.layerB[GameState.stage].length; i++)
					if(BuildingData.layerB[GameState.stage][i] >= 0)
						pos++;
				BuildingData.layerB[GameState.stage][pos] = BuildingData.layerC[GameState.stage][selectedSlot[3]];
				BuildingData.layerBFlags[GameState.stage][pos] = BuildingData.layerD[GameState.stage][selectedSlot[3]];
			}
			
			// Resetting both lets a new purchase start and lets the category 3 selection move
			// again.
			cooldown = 0;
			barProgress = 0;
			
			if(GameState.gameState != 3)
				dirty = true;
		}
	}
	
	// splits the value into six decimal digits
	private void setDigits(int num)
	{
		// Only the value modulo 1,000,000 is kept. Example: 1234567 gives 2, 3, 4, 5, 6, 7, and
		// 450 gives 0, 0, 0, 4, 5, 0.
		digits[0] = (num % 1000000) / 100000;
		digits[1] = ((num % 1000000) % 100000) / 10000;
		digits[2] = (((num % 1000000) % 100000) % 10000) / 1000;
		digits[3] = ((((num % 1000000) % 100000) % 10000) % 1000) / 100;
		digits[4] = (((((num % 1000000) % 100000) % 10000) % 1000) % 100) / 10;
		digits[5] = ((((((num % 1000000) % 100000) % 10000) % 1000) % 100) % 10);
	}
	
	/**
	 * Splits a two-place count into row type (0 to 2) of countDigits. Example: 47 gives 4 and 7.
	 */
	public static void setCountDigits(int type, int count)
	{
		countDigits[type][0] = count / 10;
		countDigits[type][1] = count % 10;
	}

	/**
	 * Draws the cached digits right-aligned: digit i always sits at the right edge of frames[2] +
	 * 20 + 7i, and drawing starts at the first nonzero digit, so leading zeros are skipped. Frame
	 * 10 is drawn just left of the first digit shown. Example: 450 paints 4, 5 and 0 at +41, +48
	 * and +55, with frame 10 at +35.
	 */
	private void paintDigits(Graphics g)
	{
		if(digits[0] > 0)
		{
			for(int i = 0; i < 6; i++)
			{
				digitSprite.setFrame(digits[i]);
				digitSprite.setPosition(
						frames[2].getX() + frames[2].getWidth() + 20 + (i*7),
						frames[2].getY() + 15);
				digitSprite.paint(g);
			}
			// With all six digits shown the mark goes at +13, one pixel further left than the 20 +
			// 7i - 6 rule used in the shorter cases.
			digitSprite.setFrame(10);
			digitSprite.setPosition(
					frames[2].getX() + frames[2].getWidth() + 13,
					frames[2].getY() + 15);
			digitSprite.paint(g);
		} else
		{
			if(digits[1] > 0)
			{
				for(int i = 1; i < 6; i++)
				{
					digitSprite.setFrame(digits[i]);
					digitSprite.setPosition(
							frames[2].getX() + frames[2].getWidth() + 20 + (i*7),
							frames[2].getY() + 15);
					digitSprite.paint(g);
				}
				digitSprite.setFrame(10);
				digitSprite.setPosition(
						frames[2].getX() + frames[2].getWidth() + 20 + 7 - 6,
						frames[2].getY() + 15);
				digitSprite.paint(g);
			} else
			{
				if(digits[2] > 0)
				{
					for(int i = 2; i < 6; i++)
					{
						digitSprite.setFrame(digits[i]);
						digitSprite.setPosition(
								frames[2].getX() + frames[2].getWidth() + 20 + (i*7),
								frames[2].getY() + 15);
						digitSprite.paint(g);
					}
					digitSprite.setFrame(10);
					digitSprite.setPosition(
							frames[2].getX() + frames[2].getWidth() + 20 + 14 - 6,
							frames[2].getY() + 15);
					digitSprite.paint(g);
				} else
				{
					if(digits[3] > 0)
					{
						for(int i = 3; i < 6; i++)
						{
							digitSprite.setFrame(digits[i]);
							digitSprite.setPosition(
									frames[2].getX() + frames[2].getWidth() + 20 + (i*7),
									frames[2].getY() + 15);
							digitSprite.paint(g);
						}
						digitSprite.setFrame(10);
						digitSprite.setPosition(
								frames[2].getX() + frames[2].getWidth() + 20 + 21 - 6,
								frames[2].getY() + 15);
						digitSprite.paint(g);
					} else
					{
						if(digits[4] > 0)
						{
							for(int i = 4; i < 6; i++)
							{
								digitSprite.setFrame(digits[i]);
								digitSprite.setPosition(
										frames[2].getX() + frames[2].getWidth() + 20 + (i*7),
										frames[2].getY() + 15);
								digitSprite.paint(g);
							}
							digitSprite.setFrame(10);
							digitSprite.setPosition(
									frames[2].getX() + frames[2].getWidth() + 20 + 28 - 6,
									frames[2].getY() + 15);
							digitSprite.paint(g);
						} else
						{
							// Reached for values under 10, including 0, which still shows a single
							// 0 at +55.
							if(digits[5] >= 0)
							{
								digitSprite.setFrame(digits[5]);
								digitSprite.setPosition(
										frames[2].getX() + frames[2].getWidth() + 20 + 35,
										frames[2].getY() + 15);
								digitSprite.paint(g);
								digitSprite.setFrame(10);
								digitSprite.setPosition(
										frames[2].getX() + frames[2].getWidth() + 20 + 35 - 6,
										frames[2].getY() + 15);
								digitSprite.paint(g);
							}
						}
					}
				}
			}
		}
		
		// Frame 11 follows cost rather than the digits, so it appears whenever cost is 1000 or
		// more, even if a smaller derived value was split.
		if(cost >= 1000)
		{
			digitSprite.setFrame(11);
			digitSprite.setPosition(
					frames[2].getX() + frames[2].getWidth() + 37,
					frames[2].getY() + 15 + 2);
			digitSprite.paint(g);
		}
	}
}
