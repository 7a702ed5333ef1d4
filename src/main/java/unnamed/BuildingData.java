package unnamed;

/**
 * The live map and the game tables. The arrays GameState reads back from the record store (tiles,
 * workerAssigned and the id/cost/research tables) are replaced whole on load, so they are not
 * final; GameState.resetState fills them from InitialLevels for a new game.
 *
 * Per-stage tables have one row per stage 0 to 4 (GameState.stage).
 */
public final class BuildingData
{
	/**
	 * The object layer, [row][column], 32 x 48; see InitialLevels.tiles for the values. Building
	 * adds 53, 63 or 73 (under construction) over a plot's footprint, 51, 61 or 71 when it stands,
	 * and 500, 600 or 700 + id in the footprint's bottom-left cell; 52, 62 or 72 in the cell under
	 * the footprint's left column marks damage.
	 */
	public static short[][] tiles = new short[InitialLevels.tiles.length][InitialLevels.tiles[0].length];

	/**
	 * The ground, the 48 x 32 TiledLayer over images/layer1/map1001.png (10 x 10 px tiles), row by
	 * row, 48 cells a row. GameState.initGame sets each cell to value + 1. Values: 0 grass, 1 road,
	 * 2 road crossing, 3 pavement, 4 plaza, 5 water, 6 sand, 7 bare earth under the plots.
	 */
	public static final short[] baseTiles = {
		0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,3,1,1,3,0,0,0,0,0,0,0,0,0,0,3,1,1,3,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0, // 0
		0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,3,1,1,3,0,0,0,0,0,0,0,0,0,0,3,1,1,3,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0, // 1
		0,0,0,0,0,7,7,0,0,0,7,7,0,0,0,3,1,1,3,0,7,7,0,0,0,0,7,7,0,3,1,1,3,0,0,0,7,7,0,0,0,7,7,0,0,0,0,0, // 2
		0,0,0,0,0,7,7,0,0,0,7,7,0,0,0,3,1,1,3,0,7,7,0,0,0,0,7,7,0,3,1,1,3,0,0,0,7,7,0,0,0,7,7,0,0,0,0,0, // 3
		0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,3,1,1,3,0,0,0,0,0,0,0,0,0,0,3,1,1,3,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0, // 4
		3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,1,1,3,3,3,3,3,3,3,3,3,3,3,3,1,1,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3, // 5
		1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,2,2,1,1,1,1,1,1,1,1,1,1,1,1,2,2,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1, // 6
		1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,2,2,1,1,1,1,1,1,1,1,1,1,1,1,2,2,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1, // 7
		3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,1,1,3,3,3,3,3,3,3,3,3,3,3,3,1,1,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3, // 8
		0,0,0,7,7,7,7,7,7,7,7,7,7,7,7,3,1,1,3,7,7,7,4,4,4,4,7,7,7,3,1,1,3,0,7,7,7,7,7,7,7,7,7,7,7,7,0,0, // 9
		0,0,0,7,7,7,7,7,7,7,7,7,7,7,7,3,1,1,3,7,7,7,4,4,4,4,7,7,7,3,1,1,3,0,7,7,7,7,7,7,7,7,7,7,7,7,0,0, // 10
		0,0,0,7,7,7,7,7,7,7,7,7,7,7,7,3,1,1,3,7,7,7,4,4,4,4,7,7,7,3,1,1,3,0,7,7,7,7,7,7,7,7,7,7,7,7,0,0, // 11
		0,0,0,7,7,7,7,7,7,7,7,7,7,7,7,3,1,1,3,4,4,4,4,4,4,4,4,4,4,3,1,1,3,0,7,7,7,7,7,7,7,7,7,7,7,7,0,0, // 12
		0,0,0,7,7,7,7,7,7,7,7,7,7,7,7,3,1,1,3,4,4,4,4,4,4,4,4,4,4,3,1,1,3,0,7,7,7,7,7,7,7,7,7,7,7,7,0,0, // 13
		3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,1,1,3,3,3,3,3,3,3,3,3,3,3,3,1,1,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3, // 14
		1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,2,2,1,1,1,1,1,1,1,1,1,1,1,1,2,2,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1, // 15
		1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,2,2,1,1,1,1,1,1,1,1,1,1,1,1,2,2,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1, // 16
		3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,1,1,3,3,3,3,3,3,3,3,3,3,3,3,1,1,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3, // 17
		0,0,0,0,7,7,7,0,0,0,0,7,7,0,0,3,1,1,3,7,7,7,0,0,0,0,7,7,7,3,1,1,3,0,0,7,7,0,0,0,0,7,7,7,0,0,0,0, // 18
		0,0,0,0,7,7,7,0,0,0,0,7,7,0,0,3,1,1,3,7,7,7,0,0,0,0,7,7,7,3,1,1,3,0,0,7,7,0,0,0,0,7,7,7,0,0,0,0, // 19
		0,0,0,0,7,7,7,0,0,0,0,0,0,0,0,3,1,1,3,7,7,7,0,0,0,0,7,7,7,3,1,1,3,0,0,0,0,0,0,0,0,7,7,7,0,0,0,0, // 20
		0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,3,1,1,3,0,0,0,0,0,0,0,0,0,0,3,1,1,3,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0, // 21
		0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,3,1,1,3,0,0,0,0,0,0,0,0,0,0,3,1,1,3,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0, // 22
		3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,1,1,3,3,3,3,3,3,3,3,3,3,3,3,1,1,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3, // 23
		1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,2,2,1,1,1,1,1,1,1,1,1,1,1,1,2,2,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1, // 24
		1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,2,2,1,1,1,1,1,1,1,1,1,1,1,1,2,2,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1, // 25
		3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,1,1,3,3,3,3,3,3,3,3,3,3,3,3,1,1,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3, // 26
		0,0,0,0,0,0,7,7,0,0,0,0,0,0,0,3,1,1,3,0,0,0,0,0,0,0,0,0,0,3,1,1,3,0,0,0,0,0,0,0,7,7,0,0,0,0,0,0, // 27
		0,0,0,0,0,0,7,7,0,0,0,0,0,0,0,3,1,1,3,0,0,0,0,0,0,0,0,0,0,3,1,1,3,0,0,0,0,0,0,0,7,7,0,0,0,0,0,0, // 28
		6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,3,1,1,3,6,6,6,6,6,6,6,6,6,6,3,1,1,3,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6, // 29
		5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,1,1,5,5,5,5,5,5,5,5,5,5,5,5,1,1,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5, // 30
		5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,1,1,5,5,5,5,5,5,5,5,5,5,5,5,1,1,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5, // 31
	};

	/**
	 * The plots, {left column, top row, width, height} in cells. Level-3 plots (70) are 12 wide,
	 * level-2 (60) 3 wide and level-1 (50) 2 wide; all are at least 2 rows tall, lie a cell inside
	 * the map edge (the cursor draws its frame one cell outside), and have a free row under them
	 * for the damage marker. The two level-3 plots start at [9][3] and [9][34], as
	 * GameState.updateBuildings expects. Level-2 and level-3 plots must stay among the first 18,
	 * the slots whose unit sprites GameState and BuildCursor draw (BuildCursor.unitSprites has
	 * 19 entries, indexed by slot + 1).
	 */
	public static final short[][] slots = {
		{ 3,  9, 12, 5}, // 0: level 3, left of the centre
		{34,  9, 12, 5}, // 1: level 3, right of the centre
		{19,  9,  3, 3}, // 2: level 2, centre plaza
		{26,  9,  3, 3}, // 3: level 2, centre plaza
		{19, 18,  3, 3}, // 4: level 2, lower centre
		{26, 18,  3, 3}, // 5: level 2, lower centre
		{ 4, 18,  3, 3}, // 6: level 2, lower left
		{41, 18,  3, 3}, // 7: level 2, lower right
		{ 5,  2,  2, 2}, // 8: level 1, top left
		{10,  2,  2, 2}, // 9: level 1, top left
		{20,  2,  2, 2}, // 10: level 1, top centre
		{26,  2,  2, 2}, // 11: level 1, top centre
		{36,  2,  2, 2}, // 12: level 1, top right
		{41,  2,  2, 2}, // 13: level 1, top right
		{11, 18,  2, 2}, // 14: level 1, lower left
		{35, 18,  2, 2}, // 15: level 1, lower right
		{ 6, 27,  2, 2}, // 16: level 1, river bank
		{40, 27,  2, 2}, // 17: level 1, river bank
	};

	/** Per slot: the building is damaged and waits for a repairer (saved as record 7). */
	public static boolean[] workerAssigned = new boolean[slots.length];

	/** Per slot: a repairer is at work (not saved; a save finishes repairs first). */
	public static boolean[] repairing = new boolean[slots.length];

	/** Type-0 building ids per stage and their prices; see InitialLevels.zones. */
	public static int[][] zones = new int[InitialLevels.zones.length][InitialLevels.zones[0].length];
	public static int[][] zoneFlags = new int[InitialLevels.zoneFlags.length][InitialLevels.zoneFlags[0].length];

	/** Level-3 buildings for an empty 70 plot per stage, and their prices. */
	public static int[][] layerA = new int[InitialLevels.layerA.length][InitialLevels.layerA[0].length];
	public static int[][] layerAFlags = new int[InitialLevels.layerAFlags.length][InitialLevels.layerAFlags[0].length];

	/** Level-2 buildings for an empty 60 plot per stage, and their prices. */
	public static int[][] layerB = new int[InitialLevels.layerB.length][InitialLevels.layerB[0].length];
	public static int[][] layerBFlags = new int[InitialLevels.layerBFlags.length][InitialLevels.layerBFlags[0].length];

	/**
	 * Research per stage: item ids, research prices, prices of the unlocked buildings and states
	 * (-1 open, 0 done, -2 empty cell); see InitialLevels.layerC.
	 */
	public static int[][] layerC = new int[InitialLevels.layerC.length][InitialLevels.layerC[0].length];
	public static int[][] layerCFlags = new int[InitialLevels.layerCFlags.length][InitialLevels.layerCFlags[0].length];
	public static int[][] layerD = new int[InitialLevels.layerD.length][InitialLevels.layerD[0].length];
	public static int[][] layerDFlags = new int[InitialLevels.layerDFlags.length][InitialLevels.layerDFlags[0].length];

	/**
	 * Level-1 building prices, by frame (images/builds/(frame).png, frames of build1.png). Stage s
	 * offers frames 0 to slotCounts[s] - 1.
	 */
	public static final int[] costs = {300, 400, 500, 600, 800, 1000, 1200, 1400, 1700, 2000, 2400, 2800};

	/** How many level-1 buildings each stage offers; never more than costs.length. */
	public static final int[] slotCounts = {4, 6, 8, 10, 12};

	/** The price of one worker per stage. */
	public static final int[] unitCostsByLevel = {100, 150, 200, 300, 400};

	/**
	 * The population each stage must reach to rise (stages 0 to 3; the purchase check runs from
	 * 1000 people on), and the base of the people bands of tiers.
	 */
	public static final int[] thresholds = {2000, 5000, 12000, 30000, 80000};

	/**
	 * People bands, in rising order: {percent of the stage's threshold where the band starts,
	 * unused, cap of people out at once, population loss factor}. Below the first band the cap is
	 * 10; from the last band's start on, the last row applies.
	 */
	public static final int[][] tiers = {
		{ 10, 0, 12, 1},
		{ 30, 0, 18, 1},
		{ 50, 0, 24, 2},
		{ 75, 0, 30, 2},
		{100, 0, 40, 3},
	};

	private BuildingData()
	{
	}
}
