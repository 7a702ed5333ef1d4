/*
 * Runs a tile-based building game on a full-screen canvas: it sets up the game, runs the frame
 * loop, applies the rules and saves progress. The constructor copies the starting map from
 * InitialLevels into the shared BuildingData arrays, can restore them from a record store, and
 * then either shows the title animation or starts play at once. runLoop repeats every 33 ms until
 * finished is set: it reads one key value, sends it to the menu, cursor and updateGame, walks and
 * draws the people, draws buildings and the HUD, and runs the timed income, breakdown and
 * construction rules. Most state is shared through public statics here and in BuildingData,
 * BuildCursor, MenuScreen, BuildMenu and MenuView, so the order of steps in each frame matters.
 * State 5, or a false dialog result in collectIncome, sets GameLoop.screenType to 2 and ends the
 * loop.
 */
package unnamed;

import com.fenvinix.title.GameMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.rms.RecordStore;

// 游戏运行和逻辑的核心。
public final class GameState {

  /**
   * Milliseconds runLoop sleeps after each pass, set to 33 in the constructor, so the loop runs at
   * most about 30 times a second, and less when a frame takes longer to draw.
   */
  private long frameDelay;
  private boolean finished;
  private com.fenvinix.title.GameScreen gameCanvas;
  private Graphics graphics;
  /**
   * A static 48 by 32 grid of 10 by 10 pixel cells, built in initGame from baseTiles. Each frame
   * it is moved by the cursor's scroll offset, and every sprite on the map is placed relative to
   * its getX and getY. State 5 sets it to null.
   */
  public static TiledLayer mapLayer;
  private AnimSprite startAnim;
  /**
   * Counts title frames only. The title animation steps forward when this is a multiple of 4, so
   * it runs at a quarter of the loop rate.
   */
  private short frameCounter;
  /**
   * Counts key reads on the title screen. Values 1 to 8 choose the animation sequence, and above 8
   * the game may start.
   */
  private short keyPressCount;
  private AnimSprite tokenSprite;
  /**
   * Stage-advance animation created in collectIncome. While it is set, the normal key handling is
   * skipped; after frame 20 any key clears it, and it clears itself at frame 71.
   */
  private AnimSprite overlayAnim;
  private ZoneSprite zoneLayer0;
  private ZoneSprite zoneLayer1;
  private ZoneSprite zoneLayer2;
  private BuildMenu hud;
  private WipeTransition wipe;
  /**
   * Holds the walking people in one Vector per map row, plus their sprites and path map. It also
   * supplies the random draws used for timing, spawning and breakdowns.
   */
  private PersonSprites objectBuckets;
  /**
   * Per row bucket, the people moved onto its end this frame, who have had their step. Kept
   * between frames so the people walk allocates nothing.
   */
  private int[] arrived;
  private BuildCursor inputHandler;
  private MenuScreen menu;
  private Sprite[] thingSprites;
  private short thingCount;
  private Music bgMusic;
  /**
   * Game frames since the last reset. Code that switches back to state 1 sets it to 0, and
   * updateGame needs it above 0, so a key in the frame of the switch does nothing on the map.
   */
  public static int frameCount = 0;
  /**
   * Current stage, starting at 0. It indexes thresholds, the layer rows and the password frame,
   * and collectIncome raises it to at most 4.
   */
  public static int stage = 0;
  private Sprite barBackground;
  /**
   * Wall-clock seconds of the last income tick. The income check compares nowSeconds against it
   * for an exact number of seconds.
   */
  private long lastIncomeTime;
  /**
   * Wall-clock seconds of the last building breakdown, used to space breakdowns 80 to 110 seconds
   * apart.
   */
  private long lastSpawnTime;
  private long nowSeconds;
  /**
   * People count, clamped to 0 to 999999. It rises in collectIncome, falls every 50 frames while
   * workers are short, and is compared with thresholds[stage] to advance the stage.
   */
  private int population;
  /**
   * spawnCount from the previous income tick. collectIncome multiplies it into the population
   * gain, so each batch of people is counted one tick after it appears.
   */
  private int pendingPeople;
  private int level3Count;
  private int level2Count;
  private int level1Count;
  /**
   * Reset to 0 by collectIncome and countBuildings. Only the first matching tier in an income tick
   * draws a new spawnCount; later matches in the same tick reuse it.
   */
  private int matchCount;
  /**
   * People to add in the current income tick. It is drawn randomly, capped so objectCount stays
   * within the tier's limit, and also scales the money gain.
   */
  private int spawnCount;
  /**
   * Total people ever spawned. It is saved as record 16 and read back on load.
   */
  private int spawnedTotal;
  private Sprite passSprite;
  private Sprite passwordSprite;
  private Sprite allPassSprite;
  /**
   * Each on-screen overlay has a shown flag and a frame timer. The runLoop steps after the frame's
   * drawing paint it and hide it once its timer passes 15, about 16 frames.
   */
  private boolean passShown;
  private int passTimer;
  private boolean addDigitsShown;
  private int addAmount;
  private int addTimer;
  private boolean subtractShown;
  private int subtractTimer;
  private boolean deltaShown;
  /**
   * Signed change in money. Its sign alone chooses between the plus sprites right of the bar and
   * the minus sprites, and deltaDigits holds the magnitude.
   */
  public static int moneyDelta = 0;
  private int deltaTimer;
  private Sprite addSprite;
  private Sprite subtractSprite;
  /**
   * People currently walking. Spawning only happens while it is under 100, it is capped again per
   * tier, and it drops by one when a person finishes their path.
   */
  public static int objectCount = 0;
  /**
   * Each digit array holds six decimal digits, most significant first, written by the set*Digits
   * methods or inline with the same arithmetic.
   */
  private int[] moneyDigits;
  private int[] deltaDigits;
  private Sprite moneySprite;
  private int[] populationDigits;
  private int[] addDigits;
  private int[] subtractDigits;
  private Sprite peopleSprite;
  /**
   * Money starts at 10000. Most writes clamp it to 0 to 999999 so it fits the six-digit display.
   */
  public static int money = 10000;
  public static int workers = 0;
  /**
   * Repair capacity: 5 per built 71 anchor, 3 per 61 and 1 per 51, capped at 99. It also divides
   * the breakdown interval and the population loss.
   */
  public static int workCapacity = 0;
  /**
   * Row of BuildingData.tiers chosen by the last first tier match; column 3 of that row scales the
   * periodic population loss.
   */
  private int levelIndex;
  private Sprite fixSprite;
  private Sprite[] workerSprites;
  /**
   * Frames each slot has spent being repaired; updateWorkTimers ends a repair at 40.
   */
  private short[] workerTimers;
  private ArrayCodec codec;
  /**
   * Result of GameScreen.hasRecordStore at startup. Without it no load or save is tried.
   */
  private boolean recordsAvailable;
  /**
   * Last saved record. The constructor skips the title only when it reads 1, and saveRecords
   * writes 1, so a finished save resumes play next time.
   */
  private int saveFlag;
  /**
   * Set when the player picks option 1 under menu item 4. It blocks the -7, up and down keys and
   * the stage-advance dialog, and triggers the save when MenuView.animTick reaches 15.
   */
  public static boolean ending = false;
  /**
   * Screen mode shared with other classes. Here 0 is the title, 6 loads the game, 1 is play on the
   * map, 2 to 4 are menu modes handled in updateGame and runLoop, and 5 tears down and exits the
   * loop.
   */
  public static int gameState = 0;
  /**
   * Strings handed unchanged to KeyMapCanvas.runDialog on every qualifying income tick.
   */
  private String[] texts;

  /**
   * startMode 0 always shows the title. With 1, a save is loaded if one exists, and play resumes
   * directly only if the loaded saveFlag is 1. The first lines set the instance fields again, and
   * resetState sets them later as well.
   */
  public GameState(com.fenvinix.title.GameScreen gameCanvas, Graphics graphics, short startMode) {
    this.population = 0;
    this.pendingPeople = 0;
    this.level3Count = 0;
    this.level2Count = 0;
    this.level1Count = 0;
    this.matchCount = 0;
    this.spawnCount = 0;
    this.spawnedTotal = 0;
    this.passShown = false;
    this.passTimer = 0;
    this.addDigitsShown = false;
    this.addAmount = 0;
    this.addTimer = 0;
    this.subtractShown = false;
    this.subtractTimer = 0;
    this.deltaShown = false;
    this.deltaTimer = 0;
    this.levelIndex = 0;
    this.recordsAvailable = false;
    this.texts = new String[]{"584", "002", "00", "000", "1", "4", "目前游戏为试玩版。本次收费4元,请选择你要的付费方式,完成后即可激活正式版"};
    this.thingCount = 35;
    this.gameCanvas = gameCanvas;
    this.graphics = graphics;
    gameCanvas.setFullScreenMode(true);
    this.frameDelay = 33L;
    this.codec = new ArrayCodec();
    this.thingSprites = new Sprite[this.thingCount];
    this.populationDigits = new int[6];
    this.moneyDigits = new int[6];
    this.addDigits = new int[6];
    this.subtractDigits = new int[6];
    this.deltaDigits = new int[6];
    // One entry per building slot, so these match slotState, workerAssigned and repairing by slot
    // index.
    this.workerSprites = new Sprite[BuildingData.slots.length];
    this.workerTimers = new short[BuildingData.slots.length];
    System.gc();
    this.recordsAvailable = com.fenvinix.title.GameScreen.hasRecordStore();
    this.saveFlag = 0;
    // Runs after the digit arrays exist, since it clears them. It gives BuildingData its starting
    // contents, and the loader below also uses the array sizes it leaves.
    resetState();
    if(startMode == 1) {
      if(this.recordsAvailable) {
        RecordStore store = null;
        System.gc();

        try {
          // Passing false does not create the store. If none exists the call throws, store stays
          // null and nothing is read.
          store = RecordStore.openRecordStore("RMS", false);
        } catch (Exception ignored) {
          ;
        }

        if(store != null) {
          try {
            // Record ids 1 to 19 follow the order of the addRecord calls in saveRecords, which
            // recreates the store first so ids start at 1. Adding, removing or reordering a field
            // must change both places together. Scalars are decimal text. Arrays take the
            // dimensions resetState already gave BuildingData. An exception partway through closes
            // the store and resets what was read so far. saveFlag is the last record, so it then
            // stays 0 and the title is shown instead of resuming.
            byte[] stageBytes = store.getRecord(1);
            stage = Integer.parseInt(new String(stageBytes));
            byte[] moneyBytes = store.getRecord(2);
            money = Integer.parseInt(new String(moneyBytes));
            byte[] populationBytes = store.getRecord(3);
            this.population = Integer.parseInt(new String(populationBytes));
            byte[] workersBytes = store.getRecord(4);
            workers = Integer.parseInt(new String(workersBytes));
            byte[] capacityBytes = store.getRecord(5);
            workCapacity = Integer.parseInt(new String(capacityBytes));
            BuildingData.tiles = ArrayCodec.bytesToShorts(store.getRecord(6), BuildingData.tiles.length, BuildingData.tiles[0].length);
            BuildingData.workerAssigned = ArrayCodec.bytesToBooleans(store.getRecord(7), BuildingData.workerAssigned.length);
            BuildingData.zones = ArrayCodec.bytesToInts(store.getRecord(8), BuildingData.zones.length, BuildingData.zones[0].length);
            BuildingData.zoneFlags = ArrayCodec.bytesToInts(store.getRecord(9), BuildingData.zoneFlags.length, BuildingData.zoneFlags[0].length);
            BuildingData.layerA = ArrayCodec.bytesToInts(store.getRecord(10), BuildingData.layerA.length, BuildingData.layerA[0].length);
            BuildingData.layerAFlags = ArrayCodec.bytesToInts(store.getRecord(11), BuildingData.layerAFlags.length, BuildingData.layerAFlags[0].length);
            BuildingData.layerB = ArrayCodec.bytesToInts(store.getRecord(12), BuildingData.layerB.length, BuildingData.layerB[0].length);
            BuildingData.layerBFlags = ArrayCodec.bytesToInts(store.getRecord(13), BuildingData.layerBFlags.length, BuildingData.layerBFlags[0].length);
            BuildingData.layerC = ArrayCodec.bytesToInts(store.getRecord(14), BuildingData.layerC.length, BuildingData.layerC[0].length);
            BuildingData.layerCFlags = ArrayCodec.bytesToInts(store.getRecord(15), BuildingData.layerCFlags.length, BuildingData.layerCFlags[0].length);
            byte[] spawnedBytes = store.getRecord(16);
            this.spawnedTotal = Integer.parseInt(new String(spawnedBytes));
            BuildingData.layerD = ArrayCodec.bytesToInts(store.getRecord(17), BuildingData.layerD.length, BuildingData.layerD[0].length);
            BuildingData.layerDFlags = ArrayCodec.bytesToInts(store.getRecord(18), BuildingData.layerDFlags.length, BuildingData.layerDFlags[0].length);
            byte[] saveFlagBytes = store.getRecord(19);
            this.saveFlag = Integer.parseInt(new String(saveFlagBytes));
            store.closeRecordStore();
            System.gc();
          } catch (Exception ex) {
            System.err.println("Failed reading record!");
            StorageUtil.closeStore(store);
            resetState();
          }
        }
      }

      System.gc();
    }

    try {
      Thread.sleep(100L);
    } catch (InterruptedException ignored) {
      ;
    }

    // startMode 0 always shows the title. Mode 1 shows it too unless a loaded save carried
    // saveFlag 1, in which case initGame starts play at once.
    if(startMode == 0) {
      showTitle();
      gameState = 0;
    } else if(startMode == 1) {
      if(this.saveFlag != 1) {
        showTitle();
        gameState = 0;
      } else {
        initGame();
      }
    }

    // Starts the looping music in every case, so callers that change tracks close bgMusic before
    // calling loadMusic again.
    loadMusic("game1.mid");
  }

  /**
   * Restores every counter and the shared statics except gameState, then copies InitialLevels cell
   * by cell into the existing BuildingData arrays. The arrays are not replaced, so their sizes
   * stay as allocated.
   */
  private void resetState() {
    objectCount = 0;
    frameCounter = 0;
    keyPressCount = 0;
    frameCount = 0;
    stage = 0;
    money = 10000;
    this.population = 0;
    this.pendingPeople = 0;
    this.level3Count = 0;
    this.level2Count = 0;
    this.level1Count = 0;
    this.matchCount = 0;
    this.spawnCount = 0;
    this.spawnedTotal = 0;
    this.passShown = false;
    this.passTimer = 0;
    this.addDigitsShown = false;
    this.addAmount = 0;
    this.addTimer = 0;
    this.subtractShown = false;
    moneyDelta = 0;
    this.subtractTimer = 0;
    this.deltaShown = false;
    this.deltaTimer = 0;
    workers = 0;
    workCapacity = 0;
    this.levelIndex = 0;
    ending = false;
    this.lastIncomeTime = 0L;
    this.lastSpawnTime = 0L;
    this.nowSeconds = 0L;

    int i;
    for(i = 0; i < 6; ++i) {
      this.populationDigits[i] = 0;
      this.moneyDigits[i] = 0;
      this.addDigits[i] = 0;
      this.subtractDigits[i] = 0;
      this.deltaDigits[i] = 0;
    }

    // Bounds come from InitialLevels, so each BuildingData array must be at least that large, or
    // the copy throws.
    for(i = 0; i < InitialLevels.tiles.length; ++i) {
      for(int j = 0; j < InitialLevels.tiles[0].length; ++j) {
        BuildingData.tiles[i][j] = InitialLevels.tiles[i][j];
      }
    }

    for(i = 0; i < BuildingData.workerAssigned.length; ++i) {
      BuildingData.workerAssigned[i] = false;
      BuildingData.repairing[i] = false;
    }

    for(i = 0; i < InitialLevels.zones.length; ++i) {
      for(int j = 0; j < InitialLevels.zones[0].length; ++j) {
        BuildingData.zones[i][j] = InitialLevels.zones[i][j];
        BuildingData.zoneFlags[i][j] = InitialLevels.zoneFlags[i][j];
      }
    }

    for(i = 0; i < InitialLevels.layerA.length; ++i) {
      for(int j = 0; j < InitialLevels.layerA[0].length; ++j) {
        BuildingData.layerA[i][j] = InitialLevels.layerA[i][j];
        BuildingData.layerAFlags[i][j] = InitialLevels.layerAFlags[i][j];
      }
    }

    for(i = 0; i < InitialLevels.layerBFlags.length; ++i) {
      for(int j = 0; j < InitialLevels.layerBFlags[0].length; ++j) {
        BuildingData.layerBFlags[i][j] = InitialLevels.layerBFlags[i][j];
        BuildingData.layerB[i][j] = InitialLevels.layerB[i][j];
      }
    }

    // One loop fills layers C and D and their flags, so all four must share layerC's dimensions.
    for(i = 0; i < InitialLevels.layerC.length; ++i) {
      for(int j = 0; j < InitialLevels.layerC[0].length; ++j) {
        BuildingData.layerC[i][j] = InitialLevels.layerC[i][j];
        BuildingData.layerD[i][j] = InitialLevels.layerD[i][j];
        BuildingData.layerDFlags[i][j] = InitialLevels.layerDFlags[i][j];
        BuildingData.layerCFlags[i][j] = InitialLevels.layerCFlags[i][j];
      }
    }

  }

  /**
   * Loads the title animation, centres it on the canvas and picks sequence 0. runLoop state 0 then
   * switches sequences as keys are pressed.
   */
  private void showTitle() {
    this.startAnim = AnimSprite.loadFromPath("4004", "/file/newsprite/");
    this.startAnim.setPosition((this.gameCanvas.getWidth() - this.startAnim.getWidth()) / 2, (this.gameCanvas.getHeight() - this.startAnim.getHeight()) / 2);
    this.startAnim.selectSequence(0);
    System.gc();
  }

  /**
   * Each call makes a new Music for "/sounds/" + path, at the volume GameScreen reports, looping.
   * It does not close any previous bgMusic.
   */
  private void loadMusic(String path) {
    this.bgMusic = new Music("/sounds/" + path, "audio/midi");
    this.bgMusic.setVolume(com.fenvinix.title.GameScreen.getVolume());
    this.bgMusic.setLooping(true);
    this.bgMusic.play(1);
  }

  /**
   * Loads map and HUD images, fills the map from baseTiles, builds the helper objects and sets
   * gameState to 1. An IOException only prints a message, so images not yet loaded stay null and
   * later drawing depends on them.
   */
  private void initGame() {
    try {
      // 48 columns by 32 rows of 10 by 10 pixel cells, matching the 10 pixel cell size used in all
      // the map drawing below.
      mapLayer = new TiledLayer(48, 32, Image.createImage("/images/layer1/map1001.png"), 10, 10);
      this.tokenSprite = AnimSprite.loadFromPath("0001", "/file/newsprite/");
      this.peopleSprite = SpriteFactory.createGridSprite("/images/peoplenum.png", 11, 1);
      this.moneySprite = SpriteFactory.createGridSprite("/images/totalmoney.png", 11, 1);
      this.addSprite = SpriteFactory.createGridSprite("/images/add.png", 11, 1);
      this.subtractSprite = SpriteFactory.createGridSprite("/images/subtract.png", 11, 1);

      for(int i = 0; i < this.thingCount; ++i) {
        this.thingSprites[i] = new Sprite(Image.createImage("/images/layer2/thing" + i + ".png"));
      }

      this.zoneLayer0 = new ZoneSprite(new Sprite(Image.createImage("/images/layer3/zone0.png")));
      this.zoneLayer1 = new ZoneSprite(new Sprite(Image.createImage("/images/layer3/zone1.png")));
      this.zoneLayer2 = new ZoneSprite(new Sprite(Image.createImage("/images/layer3/zone2.png")));
      this.barBackground = SpriteFactory.createSprite("/images/barbk.png");
      System.gc();
    } catch (IOException ex) {
      System.err.println("Failed loading images!aa");
    }

    // baseTiles is flat, row by row, 48 to a row. Index 100 gives mx = 4 and my = 2. The +1 is
    // needed because TiledLayer treats 0 as an empty cell, so stored tile 0 draws image tile 1.
    for(int idx = 0; idx < BuildingData.baseTiles.length; ++idx) {
      int mx = idx % 48;
      int my = (idx - mx) / 48;
      mapLayer.setCell(mx, my, BuildingData.baseTiles[idx] + 1);
    }

    frameCount = 0;
    // Centres the bar horizontally and puts its bottom edge on the bottom of the visible strip,
    // stripTop + stripHeight.
    this.barBackground.setPosition((this.gameCanvas.getWidth() - this.barBackground.getWidth()) / 2, com.fenvinix.title.GameScreen.stripTop + com.fenvinix.title.GameScreen.stripHeight - this.barBackground.getHeight());

    int k;
    // A restored save can already hold broken markers 52, 62 or 72. fixSprite is loaded here once
    // if any exist, because the map drawing uses it without a null check.
    for(k = 0; k < BuildingData.tiles.length; ++k) {
      for(int j = 0; j < BuildingData.tiles[0].length; ++j) {
        if(BuildingData.tiles[k][j] == 52 && this.fixSprite == null) {
          this.fixSprite = SpriteFactory.createGridSprite("/images/fix.png", 2, 1);
        }

        if(BuildingData.tiles[k][j] == 62 && this.fixSprite == null) {
          this.fixSprite = SpriteFactory.createGridSprite("/images/fix.png", 2, 1);
        }

        if(BuildingData.tiles[k][j] == 72 && this.fixSprite == null) {
          this.fixSprite = SpriteFactory.createGridSprite("/images/fix.png", 2, 1);
        }
      }
    }

    moneyDelta = 0;
    ending = false;

    try {
      Thread.sleep(100L);
    } catch (InterruptedException ignored) {
      ;
    }

    // The first array sets one per-row counter for each people bucket, for the walk in runLoop.
    this.wipe = new WipeTransition(this.gameCanvas.getWidth(), this.gameCanvas.getHeight(), 20);
    this.wipe.reset(true);
    this.objectBuckets = new PersonSprites();
    this.arrived = new int[this.objectBuckets.rowBuckets.length];
    this.inputHandler = new BuildCursor(this.gameCanvas);
    BuildCursor.preloadSprites();
    this.menu = new MenuScreen(this.gameCanvas);
    this.hud = new BuildMenu(this.gameCanvas);
    // Both timed rules count from now, in whole seconds, so a resumed game does not start with an
    // overdue income tick or breakdown.
    this.lastIncomeTime = System.currentTimeMillis() / 1000L;
    this.lastSpawnTime = System.currentTimeMillis() / 1000L;
    if(this.population >= 1000000) {
      this.population = 999999;
    }

    this.setPopulationDigits(this.population);
    if(money >= 1000000) {
      money = 999999;
    }

    this.setMoneyDigits(money);
    gameState = 1;
  }

  /**
   * Acts on a confirm key. The only callers are the -5 and 5 key cases in runLoop. Tile codes:
   * empty lots are 50, 60 and 70, and every cell of a slot under construction is the lot code + 3.
   * A finished building is + 1, and a broken one has + 2 written just below the slot. The slot's
   * bottom-left cell holds BuildMenu.frame + 500, 600 or 700. slots[i] holds column, row, width
   * and height in cells.
   */
  private void updateGame() {
    if(gameState == 1 && frameCount > 0) {
      // Only while the cursor is over a slot and the password screen is hidden. Each press moves
      // the selection one step further: pick a lot, show the item, then buy.
      if(!this.passShown && BuildCursor.hovering) {
        // With nothing selected, an empty lot of type 70, 60 or 50 becomes the selection and opens
        // sub-menu 0, 1 or 2.
        if(BuildCursor.selectedTile == -1) {
          if(BuildCursor.hoveredTile == 70) {
            BuildCursor.selectedTile = BuildCursor.hoveredTile;
            MenuScreen.pendingIndex = 0;
            this.menu.openSubMenu(MenuScreen.pendingIndex);
          } else if(BuildCursor.hoveredTile == 60) {
            BuildCursor.selectedTile = BuildCursor.hoveredTile;
            MenuScreen.pendingIndex = 1;
            this.menu.openSubMenu(MenuScreen.pendingIndex);
          } else if(BuildCursor.hoveredTile == 50) {
            BuildCursor.selectedTile = BuildCursor.hoveredTile;
            MenuScreen.pendingIndex = 2;
            this.menu.openSubMenu(MenuScreen.pendingIndex);
          }
        } else if(!MenuScreen.showItem && BuildCursor.frameSet == 1 && BuildMenu.paintedOnce == 0) {
          MenuScreen.showItem = true;
        } else if(BuildCursor.frameSet == 1 && BuildMenu.paintedOnce > 0) {
          if(money >= BuildMenu.cost) {
            // Marks every cell of the slot as under construction. A slot at column 3, row 5, 2
            // wide and 3 high gets 53 (or 63, 73) at rows 5 to 7, columns 3 and 4.
            for(int col = 0; col < BuildingData.slots[BuildCursor.hoveredIndex][2]; ++col) {
              for(int row = 0; row < BuildingData.slots[BuildCursor.hoveredIndex][3]; ++row) {
                BuildingData.tiles[BuildingData.slots[BuildCursor.hoveredIndex][1] + row][BuildingData.slots[BuildCursor.hoveredIndex][0] + col] = (short)(BuildCursor.selectedTile + 3);
              }
            }

            if(BuildCursor.selectedTile == 50) {
              // Overwrites the bottom-left cell, row 7 column 3 in that example, with the chosen
              // frame + 500. The drawing code finds that anchor and reads the cell above it to
              // decide between the construction site and the finished image.
              BuildingData.tiles[BuildingData.slots[BuildCursor.hoveredIndex][1] + (BuildingData.slots[BuildCursor.hoveredIndex][3] - 1)][BuildingData.slots[BuildCursor.hoveredIndex][0]] = (short)(BuildMenu.frame + 500);
              if(BuildCursor.buildSprites[BuildMenu.frame] == null) {
                BuildCursor.buildSprites[BuildMenu.frame] = SpriteFactory.createSprite("/images/builds/" + BuildMenu.frame + ".png");
              }

              if(BuildCursor.pointSprite == null) {
                BuildCursor.pointSprite = SpriteFactory.createSprite("/images/builds/land0.png");
              }

              if(BuildCursor.slotSprites[BuildCursor.hoveredIndex] == null) {
                BuildCursor.slotSprites[BuildCursor.hoveredIndex] = SpriteFactory.createGridSprite("/images/builds/work.png", 4, 1);
              }

              // Setting 0 starts the construction counter that updateBuildings advances each
              // frame, and then runs until it turns the 53 cells into 51.
              BuildCursor.slotState[BuildCursor.hoveredIndex] = 0;
              System.gc();

              try {
                Thread.sleep(100L);
              } catch (InterruptedException ignored) {
                ;
              }
            } else if(BuildCursor.selectedTile == 60) {
              BuildingData.tiles[BuildingData.slots[BuildCursor.hoveredIndex][1] + (BuildingData.slots[BuildCursor.hoveredIndex][3] - 1)][BuildingData.slots[BuildCursor.hoveredIndex][0]] = (short)(BuildMenu.frame + 600);
              if(BuildCursor.unitSprites[BuildCursor.hoveredIndex + 1] == null) {
                BuildCursor.unitSprites[BuildCursor.hoveredIndex + 1] = AnimSprite.load(BuildMenu.frame + 1, "/file/newsprite/");
                BuildCursor.unitSprites[BuildCursor.hoveredIndex + 1].selectSequence(1);
              }

              if(BuildCursor.iconSprite == null) {
                BuildCursor.iconSprite = SpriteFactory.createSprite("/images/builds/land1.png");
              }

              if(BuildCursor.slotSprites[BuildCursor.hoveredIndex] == null) {
                BuildCursor.slotSprites[BuildCursor.hoveredIndex] = SpriteFactory.createGridSprite("/images/builds/work.png", 4, 1);
              }

              BuildCursor.slotState[BuildCursor.hoveredIndex] = 0;
              System.gc();

              try {
                Thread.sleep(100L);
              } catch (InterruptedException ignored) {
                ;
              }
            } else if(BuildCursor.selectedTile == 70) {
              BuildingData.tiles[BuildingData.slots[BuildCursor.hoveredIndex][1] + (BuildingData.slots[BuildCursor.hoveredIndex][3] - 1)][BuildingData.slots[BuildCursor.hoveredIndex][0]] = (short)(BuildMenu.frame + 700);
              if(BuildCursor.unitSprites[BuildCursor.hoveredIndex + 1] == null) {
                BuildCursor.unitSprites[BuildCursor.hoveredIndex + 1] = AnimSprite.load(BuildMenu.frame + 1, "/file/newsprite/");
                BuildCursor.unitSprites[BuildCursor.hoveredIndex + 1].selectSequence(1);
              }

              if(BuildCursor.highlightSprite == null) {
                BuildCursor.highlightSprite = SpriteFactory.createSprite("/images/builds/land2.png");
              }

              if(BuildCursor.slotSprites[BuildCursor.hoveredIndex] == null) {
                BuildCursor.slotSprites[BuildCursor.hoveredIndex] = SpriteFactory.createGridSprite("/images/builds/work.png", 4, 1);
              }

              BuildCursor.slotState[BuildCursor.hoveredIndex] = 0;
              System.gc();

              try {
                Thread.sleep(100L);
              } catch (InterruptedException ignored) {
                ;
              }
            }

            MenuScreen.showItem = false;
            BuildMenu.paintedOnce = 0;
            // The cost is taken after the tiles change. The negative moneyDelta makes
            // drawDeltaDigits use the minus sprites, while deltaDigits holds the cost as a
            // positive number.
            if((money -= BuildMenu.cost) < 0) {
              money = 0;
            }

            if(money >= 999999) {
              money = 999999;
            }

            this.setDeltaDigits(BuildMenu.cost);
            moneyDelta = -BuildMenu.cost;
            this.setMoneyDigits(money);
            this.deltaTimer = 0;
            this.deltaShown = true;
            BuildCursor.frameSet = 0;
            BuildCursor.selectedTile = -1;
            MenuScreen.pendingIndex = -1;
          } else {
            MenuScreen.showNoMoney = true;
          }
        }

        // With nothing confirmed, hovering anything other than an empty lot, a broken marker or a
        // construction cell reopens the menu that fits the tile's range: 70 and up, 60 to 69 or 50
        // to 59. Tiles below 50 keep the previous pendingIndex.
        if(BuildCursor.frameSet == 0 && BuildMenu.paintedOnce == 0) {
          if(BuildCursor.hoveredTile != 50 && BuildCursor.hoveredTile != 60 && BuildCursor.hoveredTile != 70 && BuildCursor.hoveredTile != 52 && BuildCursor.hoveredTile != 62 && BuildCursor.hoveredTile != 72 && BuildCursor.hoveredTile != 53 && BuildCursor.hoveredTile != 63 && BuildCursor.hoveredTile != 73) {
            if(BuildCursor.hoveredTile >= 70) {
              MenuScreen.pendingIndex = 0;
            } else if(BuildCursor.hoveredTile >= 60 && BuildCursor.hoveredTile < 70) {
              MenuScreen.pendingIndex = 1;
            } else if(BuildCursor.hoveredTile >= 50 && BuildCursor.hoveredTile < 60) {
              MenuScreen.pendingIndex = 2;
            }

            this.menu.reopenSubMenu(MenuScreen.pendingIndex);
            // Shows the item only for a slot whose anchor holds a building code (500 or more),
            // whose construction has finished (slotState -1) and that is not being repaired. A
            // slot waiting for a worker also sets MenuScreen.dirty.
            if(BuildingData.tiles[BuildingData.slots[BuildCursor.hoveredIndex][1] + (BuildingData.slots[BuildCursor.hoveredIndex][3] - 1)][BuildingData.slots[BuildCursor.hoveredIndex][0]] >= 500 && BuildCursor.slotState[BuildCursor.hoveredIndex] == -1 && !BuildingData.repairing[BuildCursor.hoveredIndex]) {
              MenuScreen.showItem = true;
              if(BuildingData.workerAssigned[BuildCursor.hoveredIndex]) {
                MenuScreen.dirty = true;
              }

              if(BuildCursor.hoveredTile == 71) {
                MenuScreen.pendingIndex = 0;
              } else if(BuildCursor.hoveredTile == 61) {
                MenuScreen.pendingIndex = 1;
              } else if(BuildCursor.hoveredTile == 51) {
                MenuScreen.pendingIndex = 2;
              }
            }
          }
        } else if(BuildCursor.frameSet == 0 && BuildMenu.paintedOnce > 0) {
          BuildCursor.removeBuilding();
          MenuScreen.showItem = false;
          MenuScreen.dirty = false;
          BuildMenu.paintedOnce = 0;
          MenuScreen.pendingIndex = -1;
          if(money < 0) {
            money = 0;
          }

          if(money >= 999999) {
            money = 999999;
          }

          this.setDeltaDigits(moneyDelta);
          this.setMoneyDigits(money);
          this.deltaTimer = 0;
          this.deltaShown = true;
          this.countBuildings();
          // Example: two 71 anchors, one 61 and four 51 give 2*5 + 1*3 + 4*1 = 17.
          workCapacity = this.level3Count * 5 + this.level2Count * 3 + this.level1Count * 1;
          if(workCapacity >= 99) {
            workCapacity = 99;
          }

          BuildMenu.setCountDigits(0, workCapacity);
          System.gc();
        }
      }

      // Closes the password screen on a confirm once it has been drawn at least once (passTimer
      // above 0), and returns so nothing else runs in this call.
      if(!MenuScreen.showItem && BuildCursor.selectedTile == -1 && this.passShown && this.passTimer > 0) {
        this.passShown = false;
        this.passTimer = 0;
        return;
      }
    } else if(gameState == 3) {
      // State 3: the item chosen by MenuScreen.selectedIndex acts once BuildMenu.tick is positive.
      // Items 0 and 1 switch to placing on the map, and frameCount = 0 stops that same key from
      // acting there.
      if(MenuScreen.selectedIndex == 0 && BuildMenu.tick > 0) {
        if(money >= BuildMenu.cost) {
          gameState = 1;
          // These six frames place on 70 lots and every other frame places on 60 lots. The chosen
          // code then acts as a selection already made when the map is shown.
          if(BuildMenu.frame == 10 || BuildMenu.frame == 16 || BuildMenu.frame == 22 || BuildMenu.frame == 23 || BuildMenu.frame == 28 || BuildMenu.frame == 29) {
            BuildCursor.selectedTile = 70;
          } else {
            BuildCursor.selectedTile = 60;
          }

          BuildMenu.tick = 0;
          frameCount = 0;
        } else {
          MenuScreen.showNoMoney = true;
        }
      } else {
        if(MenuScreen.selectedIndex == 1 && BuildMenu.tick > 0) {
          if(money >= BuildMenu.cost) {
            gameState = 1;
            BuildMenu.tick = 0;
            BuildCursor.selectedTile = 50;
            frameCount = 0;
          } else {
            MenuScreen.showNoMoney = true;
          }
        } else if(MenuScreen.selectedIndex == 2 && BuildMenu.tick > 0) {
          BuildMenu.commitBuild();
          this.updateWorkers();
          if(money < 0) {
            money = 0;
          }

          if(money >= 999999) {
            money = 999999;
          }

          if(moneyDelta >= 999999) {
            moneyDelta = 999999;
          }

          this.setDeltaDigits(moneyDelta);
          this.setMoneyDigits(money);
          this.deltaTimer = 0;
          this.deltaShown = true;
          // After the digits take the magnitude, the sign is flipped. A positive amount is
          // therefore shown with the minus sprites by drawDeltaDigits.
          moneyDelta = -moneyDelta;
        } else if(MenuScreen.selectedIndex == 3 && BuildMenu.tick > 0) {
          // The delta is shown only when tryBuy raised no shortage message and did not set
          // BuildMenu.purchased.
          BuildMenu.tryBuy(MenuScreen.selectedIndex);
          if(!MenuScreen.showNoMoney && !BuildMenu.purchased) {
            if(money < 0) {
              money = 0;
            }

            if(money >= 999999) {
              money = 999999;
            }

            if(moneyDelta >= 999999) {
              moneyDelta = 999999;
            }

            this.setDeltaDigits(moneyDelta);
            this.setMoneyDigits(money);
            this.deltaTimer = 0;
            this.deltaShown = true;
            moneyDelta = -moneyDelta;
          }
        } else if(MenuScreen.selectedIndex == 4 && MenuView.animTick > 0) {
          if(MenuView.selected == 0) {
            System.gc();

            try {
              Thread.sleep(100L);
            } catch (InterruptedException ignored) {
              ;
            }

            gameState = 1;
            MenuView.animTick = 0;
            return;
          }

          if(MenuView.selected == 1) {
            // Before the save, open repairs are cancelled and unfinished construction is completed
            // at once. The sprites only the construction sites use are then dropped. Runs only
            // while ending is false.
            if(!ending) {
              this.clearPendingBuilds();
              this.checkBuildCompletion();
              if(BuildCursor.iconSprite != null) {
                BuildCursor.iconSprite = null;
              }

              if(BuildCursor.pointSprite != null) {
                BuildCursor.pointSprite = null;
              }

              if(BuildCursor.highlightSprite != null) {
                BuildCursor.highlightSprite = null;
              }

              System.gc();
              // A build bar in progress is pushed to 52 and finished now with completeBuild(3). If
              // completeBuild left it at 0, dirty is set; otherwise it is forced to 0.
              if(BuildMenu.barProgress != 0) {
                BuildMenu.barProgress = 52;
                BuildMenu.completeBuild((short)3);
                if(BuildMenu.barProgress == 0) {
                  BuildMenu.dirty = true;
                } else {
                  BuildMenu.barProgress = 0;
                }
              }

              ending = true;
              MenuView.animTick = 0;
            }
          } else if(MenuView.selected == 2) {
            // finished is true only during VolumeScreen.run, so the loop continues once that
            // call returns.
            this.finished = true;
            new VolumeScreen(this.gameCanvas, this.graphics, this.bgMusic).run();
            this.finished = false;
          } else if(MenuView.selected == 3) {
            // State 5 is handled after the frame is drawn in runLoop, which frees resources and
            // ends the loop.
            gameState = 5;
          }
        }
      }
    } else if(gameState == 4) {
      // State 4 accepts when there is enough money. For pendingIndex 0 it first needs
      // layerAFlags[stage][0] other than -1; otherwise this press does nothing.
      if(MenuScreen.pendingIndex == 0) {
        if(BuildingData.layerAFlags[stage][0] != -1) {
          if(money >= BuildMenu.cost) {
            gameState = 1;
            BuildMenu.tick = 0;
            frameCount = 0;
            MenuScreen.showItem = true;
          } else {
            MenuScreen.showNoMoney = true;
          }
        }
      } else if(money >= BuildMenu.cost) {
        gameState = 1;
        BuildMenu.tick = 0;
        frameCount = 0;
        MenuScreen.showItem = true;
      } else {
        MenuScreen.showNoMoney = true;
      }
    }

  }

  /**
   * For every slot under repair, the assignment is dropped and the broken marker below the slot is
   * set back to 51, 61 or 71. The sprite, flag and timer are cleared the same way as in
   * updateWorkTimers.
   */
  private void clearPendingBuilds() {
    for(int i = 0; i < BuildingData.slots.length; ++i) {
      if(BuildingData.repairing[i]) {
        BuildingData.workerAssigned[i] = false;
        if(BuildingData.tiles[BuildingData.slots[i][1] + BuildingData.slots[i][3]][BuildingData.slots[i][0]] == 52) {
          BuildingData.tiles[BuildingData.slots[i][1] + BuildingData.slots[i][3]][BuildingData.slots[i][0]] = 51;
        } else if(BuildingData.tiles[BuildingData.slots[i][1] + BuildingData.slots[i][3]][BuildingData.slots[i][0]] == 62) {
          BuildingData.tiles[BuildingData.slots[i][1] + BuildingData.slots[i][3]][BuildingData.slots[i][0]] = 61;
        } else if(BuildingData.tiles[BuildingData.slots[i][1] + BuildingData.slots[i][3]][BuildingData.slots[i][0]] == 72) {
          BuildingData.tiles[BuildingData.slots[i][1] + BuildingData.slots[i][3]][BuildingData.slots[i][0]] = 71;
        }

        if(this.workerSprites[i] != null) {
          this.workerSprites[i] = null;
          System.gc();
          BuildingData.repairing[i] = false;
          this.workerTimers[i] = 0;
        }
      }
    }

  }

  /**
   * Finishes every construction still running, whatever its counter shows: the anchor row's 53, 63
   * or 73 cells become 51, 61 or 71, the work sprite is dropped and capacity is recounted. It
   * matches the end branch of updateBuildings without the timer.
   */
  private void checkBuildCompletion() {
    for(int i = 0; i < BuildingData.slots.length; ++i) {
      if(BuildCursor.slotState[i] >= 0) {
        if(BuildingData.tiles[BuildingData.slots[i][1]][BuildingData.slots[i][0]] == 53) {
          BuildCursor.slotState[i] = -1;
          BuildCursor.slotSprites[i] = null;
          System.gc();

          for(int j = 0; j < BuildingData.slots[i][2]; ++j) {
            for(int k = 0; k < BuildingData.slots[i][3]; ++k) {
              if(BuildingData.tiles[BuildingData.slots[i][1] + k][BuildingData.slots[i][0] + j] == 53) {
                BuildingData.tiles[BuildingData.slots[i][1] + k][BuildingData.slots[i][0] + j] = 51;
              }
            }
          }

          this.countBuildings();
          workCapacity = this.level3Count * 5 + this.level2Count * 3 + this.level1Count * 1;
          if(workCapacity >= 99) {
            workCapacity = 99;
          }

          BuildMenu.setCountDigits(0, workCapacity);
        }

        if(BuildingData.tiles[BuildingData.slots[i][1]][BuildingData.slots[i][0]] == 63) {
          BuildCursor.slotState[i] = -1;
          BuildCursor.slotSprites[i] = null;
          System.gc();

          for(int j = 0; j < BuildingData.slots[i][2]; ++j) {
            for(int k = 0; k < BuildingData.slots[i][3]; ++k) {
              if(BuildingData.tiles[BuildingData.slots[i][1] + k][BuildingData.slots[i][0] + j] == 63) {
                BuildingData.tiles[BuildingData.slots[i][1] + k][BuildingData.slots[i][0] + j] = 61;
              }
            }
          }

          this.countBuildings();
          workCapacity = this.level3Count * 5 + this.level2Count * 3 + this.level1Count * 1;
          if(workCapacity >= 99) {
            workCapacity = 99;
          }

          BuildMenu.setCountDigits(0, workCapacity);
        }

        if(BuildingData.tiles[BuildingData.slots[i][1]][BuildingData.slots[i][0]] == 73) {
          BuildCursor.slotState[i] = -1;
          BuildCursor.slotSprites[i] = null;
          System.gc();

          for(int j = 0; j < BuildingData.slots[i][2]; ++j) {
            for(int k = 0; k < BuildingData.slots[i][3]; ++k) {
              if(BuildingData.tiles[BuildingData.slots[i][1] + k][BuildingData.slots[i][0] + j] == 73) {
                BuildingData.tiles[BuildingData.slots[i][1] + k][BuildingData.slots[i][0] + j] = 71;
              }
            }
          }

          this.countBuildings();
          workCapacity = this.level3Count * 5 + this.level2Count * 3 + this.level1Count * 1;
          if(workCapacity >= 99) {
            workCapacity = 99;
          }

          BuildMenu.setCountDigits(0, workCapacity);
        }
      }
    }

  }

  /**
   * Runs on the caller's thread until finished is true. Each pass acts on one value from
   * getKeyStates, updates and draws according to gameState, flushes, then sleeps frameDelay.
   */
  public final void runLoop() {
    while(!this.finished) {
      if(gameState == 0) {
        // The value is matched against single codes, so when two keys give a combined value
        // nothing matches and only the default drawing runs.
        switch(this.gameCanvas.getKeyStates()) {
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
          // This counts presses and key repeats, so holding a key steps quickly through
          // sequences 1 to 8. After the eighth, the game starts once the animation reaches frame 4.
          ++this.keyPressCount;
          if(this.keyPressCount <= 8) {
            this.startAnim.selectSequence(this.keyPressCount);
            System.gc();
          }

          if(this.keyPressCount > 8 && this.startAnim.getFrameIndex() == 4) {
            gameState = 6;
          }
        // Reached both with no key and by falling through from the key cases above, which have no
        // break, so the title is drawn every frame.
        default:
          Graphics g = this.graphics;
          g.setColor(0, 0, 0);
          g.fillRect(0, 0, this.gameCanvas.getWidth(), this.gameCanvas.getHeight());
          this.startAnim.paint(g);
          // After eight presses the animation keeps advancing until it reaches frame 4, then stays
          // there, which is also the frame the start check needs.
          if(this.keyPressCount >= 8) {
            if(this.startAnim.getFrameIndex() == 4) {
              this.startAnim.setFrame(4);
            } else if(this.frameCounter % 4 == 0) {
              this.startAnim.nextFrame();
            }
          } else if(this.frameCounter % 4 == 0) {
            this.startAnim.nextFrame();
          }

          ++this.frameCounter;
          // Black bars cover the screen above and below a centred strip stripHeight tall. With
          // height 320 and strip 208, the top bar is 56 high and the bottom one starts at 264, 57
          // high, so odd sizes leave no gap.
          g.fillRect(0, 0, this.gameCanvas.getWidth(), (this.gameCanvas.getHeight() - com.fenvinix.title.GameScreen.stripHeight) / 2);
          g.fillRect(0, (this.gameCanvas.getHeight() - com.fenvinix.title.GameScreen.stripHeight) / 2 + com.fenvinix.title.GameScreen.stripHeight, this.gameCanvas.getWidth(), (this.gameCanvas.getHeight() - com.fenvinix.title.GameScreen.stripHeight) / 2 + 1);
          this.gameCanvas.flushGraphics();
        }
      } else if(gameState == 6) {
        // Clearing startAnim makes initGame run only once. initGame sets gameState to 1, so this
        // branch is left on the next pass.
        if(this.startAnim != null) {
          this.startAnim = null;
          System.gc();

          try {
            Thread.sleep(100L);
          } catch (InterruptedException ignored) {
            ;
          }

          this.initGame();
        }
      } else {
        // Keys are read only while no stage-advance animation is playing. Number keys share cases
        // with the codes for the same action.
        if(this.overlayAnim == null) {
          switch(this.gameCanvas.getKeyStates()) {
          case -7:
            // Back key. When BuildMenu is not dirty it lets the menu handle back first, then in
            // play either toggles the password screen or cancels a shown item. When dirty, it only
            // clears dirty outside item 4.
            if(!ending) {
              if(!BuildMenu.dirty) {
                this.menu.onBack();
                if(gameState == 1 && frameCount > 0) {
                  if(!MenuScreen.showItem) {
                    if(BuildCursor.selectedTile == -1) {
                      // Opens the password screen. passTimer is still 0 on this press, so the
                      // close check right after it cannot close it in the same press.
                      if(!this.passShown && this.passTimer == 0) {
                        BuildMenu.loadFrames();
                        if(this.passSprite == null) {
                          this.passSprite = SpriteFactory.createSprite("/images/pass.png");
                        }

                        if(this.passwordSprite == null) {
                          this.passwordSprite = SpriteFactory.createGridSprite("/images/password.png", 1, 4);
                        }

                        if(stage == 4) {
                          if(this.allPassSprite == null) {
                            this.allPassSprite = SpriteFactory.createSprite("/images/allpass.png");
                          }

                          if(this.passSprite != null) {
                            this.passSprite = null;
                          }

                          if(this.passwordSprite != null) {
                            this.passwordSprite = null;
                          }

                          System.gc();
                        }

                        this.passShown = true;
                      }

                      if(this.passShown && this.passTimer > 0) {
                        this.passShown = false;
                        this.passTimer = 0;
                      }
                    }
                  } else if(BuildMenu.paintedOnce > 0) {
                    MenuScreen.showItem = false;
                    MenuScreen.dirty = false;
                    BuildMenu.paintedOnce = 0;
                    if(MenuScreen.showNoMoney) {
                      MenuScreen.showNoMoney = false;
                    }

                    BuildCursor.frameSet = 0;
                    BuildCursor.selectedTile = -1;
                  }
                } else if(gameState == 4 && BuildMenu.paintedOnce > 0) {
                  MenuScreen.showItem = false;
                  MenuScreen.dirty = false;
                  BuildMenu.paintedOnce = 0;
                  if(MenuScreen.showNoMoney) {
                    MenuScreen.showNoMoney = false;
                  }

                  BuildCursor.frameSet = 0;
                  BuildCursor.selectedTile = -1;
                }
              } else if(MenuScreen.selectedIndex != 4) {
                BuildMenu.dirty = false;
              }
            }
            break;
          case -6:
            if(!BuildMenu.dirty && !this.passShown) {
              this.menu.update();
            }
            break;
          case -5:
          case Canvas.KEY_NUM5:
            // On item 4 in state 3, confirm works even while dirty. Elsewhere a dirty menu only
            // has its flag cleared, and a shortage message blocks confirming.
            if(BuildMenu.dirty && MenuScreen.selectedIndex == 4 && gameState == 3) {
              this.menu.openPanel();
              this.updateGame();
            }

            if(!BuildMenu.dirty) {
              if(!MenuScreen.showNoMoney) {
                this.menu.openPanel();
                this.updateGame();
              }
            } else if(MenuScreen.selectedIndex != 4) {
              BuildMenu.dirty = false;
            }
            break;
          case -4:
          case Canvas.KEY_NUM6:
            if(!BuildMenu.dirty) {
              this.inputHandler.scrollRight();
              // Besides scrolling the cursor, left and right step through the panel's entries for
              // items 0 to 3 in state 3, and through the upgrades in state 4.
              if(gameState == 3 && MenuScreen.selectedIndex < 4) {
                if(!MenuScreen.showNoMoney) {
                  this.menu.panel.next(MenuScreen.selectedIndex);
                }
              } else if(gameState == 4 && !MenuScreen.showNoMoney) {
                this.menu.panel.nextUpgrade(MenuScreen.pendingIndex);
              }
            }
            break;
          case -3:
          case Canvas.KEY_NUM4:
            if(!BuildMenu.dirty) {
              this.inputHandler.scrollLeft();
              if(gameState == 3 && MenuScreen.selectedIndex < 4) {
                if(!MenuScreen.showNoMoney) {
                  this.menu.panel.previous(MenuScreen.selectedIndex);
                }
              } else if(gameState == 4 && !MenuScreen.showNoMoney) {
                this.menu.panel.previousUpgrade(MenuScreen.pendingIndex);
              }
            }
            break;
          case -2:
          case Canvas.KEY_NUM8:
            if(!ending) {
              this.inputHandler.scrollDown();
              // The increment runs only in state 2 because && short-circuits. The index wraps from
              // 4 to 0, and the up key wraps from 0 to 4.
              if(gameState == 2 && ++MenuScreen.selectedIndex > 4) {
                MenuScreen.selectedIndex = 0;
              }

              // In state 3 on item 4, up and down cycle MenuView.selected through 0 to 3 instead.
              if(gameState == 3 && MenuScreen.selectedIndex == 4 && ++MenuView.selected > 3) {
                MenuView.selected = 0;
              }
            }
            break;
          case -1:
          case Canvas.KEY_NUM2:
            if(!ending) {
              this.inputHandler.scrollUp();
              if(gameState == 2 && --MenuScreen.selectedIndex < 0) {
                MenuScreen.selectedIndex = 4;
              }

              if(gameState == 3 && MenuScreen.selectedIndex == 4 && --MenuView.selected < 0) {
                MenuView.selected = 3;
              }
            }
            break;
          // Key 3 cancels. It leaves state 3 or 4 for play, or dismisses a shortage message,
          // closes a painted item or the password screen, and clears dirty when set.
          case Canvas.KEY_NUM3:
            if(!BuildMenu.dirty) {
              if(gameState == 3 && MenuScreen.selectedIndex < 4) {
                if(!MenuScreen.showNoMoney) {
                  gameState = 1;
                  frameCount = 0;
                  if(BuildMenu.barProgress == 0) {
                    BuildMenu.dirty = false;
                  }
                } else {
                  MenuScreen.showNoMoney = false;
                }
              }

              if(gameState == 1 && frameCount > 0 && BuildMenu.paintedOnce > 0) {
                MenuScreen.showItem = false;
                MenuScreen.dirty = false;
                BuildMenu.paintedOnce = 0;
                if(MenuScreen.showNoMoney) {
                  MenuScreen.showNoMoney = false;
                }

                BuildCursor.frameSet = 0;
                BuildCursor.selectedTile = -1;
              }

              if(gameState == 4) {
                if(!MenuScreen.showNoMoney) {
                  gameState = 1;
                  frameCount = 0;
                  BuildCursor.frameSet = 0;
                  BuildCursor.selectedTile = -1;
                } else {
                  MenuScreen.showNoMoney = false;
                }

                if(BuildMenu.paintedOnce > 0) {
                  MenuScreen.showItem = false;
                  MenuScreen.dirty = false;
                  BuildMenu.paintedOnce = 0;
                  if(MenuScreen.showNoMoney) {
                    MenuScreen.showNoMoney = false;
                  }

                  BuildCursor.frameSet = 0;
                  BuildCursor.selectedTile = -1;
                }
              }

              if(this.passShown && this.passTimer > 0) {
                this.passShown = false;
                this.passTimer = 0;
              }
            } else {
              BuildMenu.dirty = false;
            }
          }
        } else if(this.overlayAnim != null && this.overlayAnim.getFrameIndex() > 20) {
          switch(this.gameCanvas.getKeyStates()) {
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
            this.overlayAnim = null;
            if(this.bgMusic != null) {
              this.bgMusic.close();
              this.bgMusic = null;
            }

            System.gc();

            try {
              Thread.sleep(100L);
            } catch (InterruptedException ignored) {
              ;
            }

            this.loadMusic("game1.mid");
            this.lastIncomeTime = System.currentTimeMillis() / 1000L;
          }
        }

        Graphics g = this.graphics;
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.gameCanvas.getWidth(), this.gameCanvas.getHeight());
        // Scrolling moves only this layer. Everything else on the map takes its position from
        // mapLayer.getX and getY, or from the same scroll values.
        mapLayer.setPosition(BuildCursor.scrollX, BuildCursor.scrollY);
        mapLayer.paint(g);

        // 行人前进；动画播完的移除，走到别的行的换到该行
        for(int row = 0; row < arrived.length; ++row) {
          // Cleared each frame, so the bound below only leaves out people moved onto a row during
          // this frame.
          arrived[row] = 0;
        }

        for(int row = 0; row < BuildingData.tiles.length; ++row) {
          PersonSprites buckets = this.objectBuckets;
          Vector[] rows = buckets.rowBuckets;
          // People moved to a row go on its end, so leaving out the last arrived[row] entries
          // stops someone from stepping twice in one frame. If row 3 holds five people, one of
          // them just moved down from row 2, only the first four step.
          for(int index = 0; index < rows[row].size() - arrived[row]; ++index) {
            Mover person = (Mover) rows[row].elementAt(index);
            boolean removed = false;
            // moveToward returns true when a waypoint is reached. indexB then moves to the next
            // waypoint on path levels[indexA], and a person past the last one is removed and no
            // longer counted.
            if(person.moveToward(buckets.map)) {
              ++person.indexB;
              if(person.indexB >= buckets.map.levels[person.indexA].length) {
                rows[row].removeElementAt(index);
                --index;
                --objectCount;
                System.gc();
                removed = true;
              }
            }

            // On a row boundary, a person whose posY no longer matches the bucket moves to bucket
            // posY / 10, or bucket 0 above the map. posY 40 in bucket 3 moves to bucket 4, so
            // drawing row by row keeps people correctly layered with buildings.
            if(!removed && person.posY % 10 == 0 && row * 10 != person.posY) {
              if(person.posY < 0) {
                rows[0].addElement(rows[row].elementAt(index));
                ++arrived[0];
              } else {
                rows[person.posY / 10].addElement(rows[row].elementAt(index));
                ++arrived[person.posY / 10];
              }

              rows[row].removeElementAt(index);
              --index;
            }
          }
        }

        // For each row, people are drawn first and then the row's tiles, so objects in lower rows
        // cover those above them.
        for(int i = 0; i < BuildingData.tiles.length; ++i) {
          PersonSprites buckets = this.objectBuckets;
          short scrollX = BuildCursor.scrollX;
          short scrollY = BuildCursor.scrollY;
          for(int index = 0; index < buckets.rowBuckets[i].size(); ++index) {
            Mover person = (Mover) buckets.rowBuckets[i].elementAt(index);
            Sprite[] sprites = buckets.sprites;
            // Sprite top-left is the person's map position plus scroll, raised by 12 pixels on
            // screen.
            sprites[person.animBase].setPosition(scrollX + person.posX, scrollY - 2 + person.posY - 10);
            sprites[person.animBase].setFrame(person.animFrame);
            sprites[person.animBase].paint(g);
          }

          for(int col = 0; col < BuildingData.tiles[0].length; ++col) {
            // Decorations 2 to thingCount + 1 are bottom-aligned to the lower edge of their cell,
            // (i + 1) * 10, so tall images rise into the rows above.
            if(BuildingData.tiles[i][col] >= 2 && BuildingData.tiles[i][col] <= this.thingCount + 1) {
              this.thingSprites[BuildingData.tiles[i][col] - 2].setPosition(mapLayer.getX() + col * 10, mapLayer.getY() + (i + 1) * 10 - this.thingSprites[BuildingData.tiles[i][col] - 2].getHeight());
              this.thingSprites[BuildingData.tiles[i][col] - 2].paint(g);
            }

            if(BuildingData.tiles[i][col] == 37) {
              this.tokenSprite.setPosition(mapLayer.getX() + col * 10, mapLayer.getY() + (i + 1) * 10 - this.tokenSprite.getHeight());
              this.tokenSprite.paint(g);
            }

            if(BuildingData.tiles[i][col] == 50) {
              this.zoneLayer0.paintAt(g, mapLayer.getX() + col * 10, mapLayer.getY() + i * 10);
            }

            // Anchors of 50-lot buildings: with 53 above, the construction site and the slot's
            // work sprite are drawn centred on a 20 pixel width; with 51 above, the finished image
            // for that frame. It reads row i - 1, so an anchor needs a row above it.
            if(BuildingData.tiles[i][col] >= 500 && BuildingData.tiles[i][col] < 530) {
              if(BuildingData.tiles[i - 1][col] == 53) {
                BuildCursor.pointSprite.setPosition(mapLayer.getX() + col * 10 + (20 - BuildCursor.pointSprite.getWidth()) / 2, mapLayer.getY() + (i + 1) * 10 - BuildCursor.pointSprite.getHeight());
                BuildCursor.pointSprite.paint(g);

                for(int slot = 0; slot < BuildingData.slots.length; ++slot) {
                  if(BuildingData.slots[slot][1] + (BuildingData.slots[slot][3] - 1) == i && BuildingData.slots[slot][0] == col && BuildCursor.slotSprites[slot] != null) {
                    BuildCursor.slotSprites[slot].setPosition(mapLayer.getX() + col * 10 + (20 - BuildCursor.slotSprites[slot].getWidth()) / 2, mapLayer.getY() + (i + 1) * 10 - BuildCursor.slotSprites[slot].getHeight());
                    BuildCursor.slotSprites[slot].paint(g);
                  }
                }
              } else if(BuildingData.tiles[i - 1][col] == 51) {
                BuildCursor.buildSprites[BuildingData.tiles[i][col] - 500].setPosition(mapLayer.getX() + col * 10 + (20 - BuildCursor.buildSprites[BuildingData.tiles[i][col] - 500].getWidth()) / 2, mapLayer.getY() + (i + 1) * 10 - BuildCursor.buildSprites[BuildingData.tiles[i][col] - 500].getHeight());
                BuildCursor.buildSprites[BuildingData.tiles[i][col] - 500].paint(g);
              }
            }

            // A 52 marker sits in the cell below a slot. The repair worker and the fixSprite
            // animation are drawn standing on the top edge of that cell, centred on 20 pixels.
            if(BuildingData.tiles[i][col] == 52) {
              for(int slot = 0; slot < BuildingData.slots.length; ++slot) {
                if(BuildingData.slots[slot][1] + BuildingData.slots[slot][3] == i && BuildingData.slots[slot][0] == col && BuildingData.repairing[slot]) {
                  this.workerSprites[slot].setPosition(mapLayer.getX() + col * 10 + (20 - this.workerSprites[slot].getWidth()) / 2, mapLayer.getY() + i * 10 - this.workerSprites[slot].getHeight());
                  this.workerSprites[slot].paint(g);
                }
              }

              this.fixSprite.setPosition(mapLayer.getX() + col * 10 + (20 - this.fixSprite.getWidth()) / 2, mapLayer.getY() + i * 10 - this.fixSprite.getHeight());
              this.fixSprite.paint(g);
            }

            if(BuildingData.tiles[i][col] == 60) {
              this.zoneLayer1.paintAt(g, mapLayer.getX() + col * 10, mapLayer.getY() + i * 10);
            }

            // 60-lot anchors work the same way on a 30 pixel width. Finished ones draw the
            // animated unit sprite at unitSprites[slot + 1], checked for the first 18 slots.
            if(BuildingData.tiles[i][col] >= 600 && BuildingData.tiles[i][col] < 700) {
              if(BuildingData.tiles[i - 1][col] == 63) {
                BuildCursor.iconSprite.setPosition(mapLayer.getX() + col * 10 + (30 - BuildCursor.iconSprite.getWidth()) / 2, mapLayer.getY() + (i + 1) * 10 - BuildCursor.iconSprite.getHeight());
                BuildCursor.iconSprite.paint(g);

                for(int slot = 0; slot < BuildingData.slots.length; ++slot) {
                  if(BuildingData.slots[slot][1] + (BuildingData.slots[slot][3] - 1) == i && BuildingData.slots[slot][0] == col && BuildCursor.slotSprites[slot] != null) {
                    BuildCursor.slotSprites[slot].setPosition(mapLayer.getX() + col * 10 + (30 - BuildCursor.slotSprites[slot].getWidth()) / 2, mapLayer.getY() + (i + 1) * 10 - BuildCursor.slotSprites[slot].getHeight());
                    BuildCursor.slotSprites[slot].paint(g);
                  }
                }
              } else if(BuildingData.tiles[i - 1][col] == 61) {
                for(int slot = 0; slot < 18; ++slot) {
                  if(BuildingData.slots[slot][1] + (BuildingData.slots[slot][3] - 1) == i && BuildingData.slots[slot][0] == col && BuildCursor.unitSprites[slot + 1] != null) {
                    BuildCursor.unitSprites[slot + 1].setPosition(mapLayer.getX() + col * 10 + (30 - BuildCursor.unitSprites[slot + 1].getWidth()) / 2, mapLayer.getY() + (i + 1) * 10 - BuildCursor.unitSprites[slot + 1].getHeight());
                    BuildCursor.unitSprites[slot + 1].paint(g);
                  }
                }
              }
            }

            if(BuildingData.tiles[i][col] == 62) {
              for(int slot = 0; slot < BuildingData.slots.length; ++slot) {
                if(BuildingData.slots[slot][1] + BuildingData.slots[slot][3] == i && BuildingData.slots[slot][0] == col && BuildingData.repairing[slot]) {
                  this.workerSprites[slot].setPosition(mapLayer.getX() + col * 10, mapLayer.getY() + i * 10 - this.workerSprites[slot].getHeight());
                  this.workerSprites[slot].paint(g);
                }
              }

              this.fixSprite.setPosition(mapLayer.getX() + col * 10, mapLayer.getY() + i * 10 - this.fixSprite.getHeight());
              this.fixSprite.paint(g);
            }

            if(BuildingData.tiles[i][col] == 70) {
              this.zoneLayer2.paintAt(g, mapLayer.getX() + col * 10, mapLayer.getY() + i * 10);
            }

            // 70-lot anchors span 120 pixels. A construction site draws the work sprite three
            // times along the ground, spaced its width plus 10, and twice more one sprite height
            // higher, spaced its width plus 20.
            if(BuildingData.tiles[i][col] >= 700) {
              if(BuildingData.tiles[i - 1][col] == 73) {
                BuildCursor.highlightSprite.setPosition(mapLayer.getX() + col * 10 + (120 - BuildCursor.highlightSprite.getWidth()) / 2, mapLayer.getY() + (i + 1) * 10 - BuildCursor.highlightSprite.getHeight());
                BuildCursor.highlightSprite.paint(g);

                for(int slot = 0; slot < BuildingData.slots.length; ++slot) {
                  if(BuildingData.slots[slot][1] + (BuildingData.slots[slot][3] - 1) == i && BuildingData.slots[slot][0] == col && BuildCursor.slotSprites[slot] != null) {
                    for(int k = 0; k < 3; ++k) {
                      BuildCursor.slotSprites[slot].setPosition(mapLayer.getX() + 5 + col * 10 + (BuildCursor.slotSprites[slot].getWidth() + 10) * k, mapLayer.getY() + (i + 1) * 10 - BuildCursor.slotSprites[slot].getHeight());
                      BuildCursor.slotSprites[slot].paint(g);
                    }

                    for(int k = 0; k < 2; ++k) {
                      BuildCursor.slotSprites[slot].setPosition(mapLayer.getX() + 20 + col * 10 + (BuildCursor.slotSprites[slot].getWidth() + 20) * k, mapLayer.getY() + (i + 1) * 10 - (BuildCursor.slotSprites[slot].getHeight() << 1));
                      BuildCursor.slotSprites[slot].paint(g);
                    }
                  }
                }
              } else if(BuildingData.tiles[i - 1][col] == 71) {
                for(int slot = 0; slot < 18; ++slot) {
                  if(BuildingData.slots[slot][1] + (BuildingData.slots[slot][3] - 1) == i && BuildingData.slots[slot][0] == col && BuildCursor.unitSprites[slot + 1] != null) {
                    BuildCursor.unitSprites[slot + 1].setPosition(mapLayer.getX() + col * 10 + (120 - BuildCursor.unitSprites[slot + 1].getWidth()) / 2, mapLayer.getY() + (i + 1) * 10 - BuildCursor.unitSprites[slot + 1].getHeight());
                    BuildCursor.unitSprites[slot + 1].paint(g);
                  }
                }
              }
            }

            // A broken 70 building gets four workers and four fixSprite copies, 30 pixels apart
            // across its width.
            if(BuildingData.tiles[i][col] == 72) {
              for(int slot = 0; slot < BuildingData.slots.length; ++slot) {
                if(BuildingData.slots[slot][1] + BuildingData.slots[slot][3] == i && BuildingData.slots[slot][0] == col && BuildingData.repairing[slot]) {
                  for(int k = 0; k < 4; ++k) {
                    this.workerSprites[slot].setPosition(mapLayer.getX() + col * 10 + k * 30, mapLayer.getY() + i * 10 - this.workerSprites[slot].getHeight());
                    this.workerSprites[slot].paint(g);
                  }
                }
              }

              for(int k = 0; k < 4; ++k) {
                this.fixSprite.setPosition(mapLayer.getX() + col * 10 + k * 30, mapLayer.getY() + i * 10 - this.fixSprite.getHeight());
                this.fixSprite.paint(g);
              }
            }
          }
        }

        this.inputHandler.paint(g);
        this.menu.paint(g);
        this.barBackground.paint(g);
        int i;
        // Skips leading zeros but keeps each digit at its own slot, 5 pixels apart, so the number
        // stays right-aligned. 4321 gives [0,0,4,3,2,1] and draws 4 to 1 at offsets 22 to 37; 0
        // draws a single 0 at 37.
        if(this.populationDigits[0] > 0) {
          for(i = 0; i < 6; ++i) {
            this.peopleSprite.setFrame(this.populationDigits[i]);
            this.peopleSprite.setPosition(this.barBackground.getX() + 12 + i * 5, this.barBackground.getY() + 6);
            this.peopleSprite.paint(g);
          }
        } else if(this.populationDigits[1] > 0) {
          for(i = 1; i < 6; ++i) {
            this.peopleSprite.setFrame(this.populationDigits[i]);
            this.peopleSprite.setPosition(this.barBackground.getX() + 12 + i * 5, this.barBackground.getY() + 6);
            this.peopleSprite.paint(g);
          }
        } else if(this.populationDigits[2] > 0) {
          for(i = 2; i < 6; ++i) {
            this.peopleSprite.setFrame(this.populationDigits[i]);
            this.peopleSprite.setPosition(this.barBackground.getX() + 12 + i * 5, this.barBackground.getY() + 6);
            this.peopleSprite.paint(g);
          }
        } else if(this.populationDigits[3] > 0) {
          for(i = 3; i < 6; ++i) {
            this.peopleSprite.setFrame(this.populationDigits[i]);
            this.peopleSprite.setPosition(this.barBackground.getX() + 12 + i * 5, this.barBackground.getY() + 6);
            this.peopleSprite.paint(g);
          }
        } else if(this.populationDigits[4] > 0) {
          for(i = 4; i < 6; ++i) {
            this.peopleSprite.setFrame(this.populationDigits[i]);
            this.peopleSprite.setPosition(this.barBackground.getX() + 12 + i * 5, this.barBackground.getY() + 6);
            this.peopleSprite.paint(g);
          }
        } else if(this.populationDigits[5] >= 0) {
          this.peopleSprite.setFrame(this.populationDigits[5]);
          this.peopleSprite.setPosition(this.barBackground.getX() + 12 + 25, this.barBackground.getY() + 6);
          this.peopleSprite.paint(g);
        }

        // Frame 10 of the digit strip is drawn at offset 24, between the thousands and hundreds
        // slots at 22 and 27, and 2 pixels lower. The money display uses the same offsets.
        if(this.population >= 1000) {
          this.peopleSprite.setFrame(10);
          this.peopleSprite.setPosition(this.barBackground.getX() + 12 + 12, this.barBackground.getY() + 6 + 2);
          this.peopleSprite.paint(g);
        }

        // Money uses the same right-aligned layout, starting 10 pixels right of the bar's centre.
        int moneyX = this.barBackground.getWidth() / 2 + 10;
        int digit;
        if(this.moneyDigits[0] > 0) {
          for(digit = 0; digit < 6; ++digit) {
            this.moneySprite.setFrame(this.moneyDigits[digit]);
            this.moneySprite.setPosition(this.barBackground.getX() + moneyX + digit * 5, this.barBackground.getY() + 6);
            this.moneySprite.paint(g);
          }
        } else if(this.moneyDigits[1] > 0) {
          for(digit = 1; digit < 6; ++digit) {
            this.moneySprite.setFrame(this.moneyDigits[digit]);
            this.moneySprite.setPosition(this.barBackground.getX() + moneyX + digit * 5, this.barBackground.getY() + 6);
            this.moneySprite.paint(g);
          }
        } else if(this.moneyDigits[2] > 0) {
          for(digit = 2; digit < 6; ++digit) {
            this.moneySprite.setFrame(this.moneyDigits[digit]);
            this.moneySprite.setPosition(this.barBackground.getX() + moneyX + digit * 5, this.barBackground.getY() + 6);
            this.moneySprite.paint(g);
          }
        } else if(this.moneyDigits[3] > 0) {
          for(digit = 3; digit < 6; ++digit) {
            this.moneySprite.setFrame(this.moneyDigits[digit]);
            this.moneySprite.setPosition(this.barBackground.getX() + moneyX + digit * 5, this.barBackground.getY() + 6);
            this.moneySprite.paint(g);
          }
        } else if(this.moneyDigits[4] > 0) {
          for(digit = 4; digit < 6; ++digit) {
            this.moneySprite.setFrame(this.moneyDigits[digit]);
            this.moneySprite.setPosition(this.barBackground.getX() + moneyX + digit * 5, this.barBackground.getY() + 6);
            this.moneySprite.paint(g);
          }
        } else if(this.moneyDigits[5] >= 0) {
          this.moneySprite.setFrame(this.moneyDigits[5]);
          this.moneySprite.setPosition(this.barBackground.getX() + moneyX + 25, this.barBackground.getY() + 6);
          this.moneySprite.paint(g);
        }

        if(money >= 1000) {
          this.peopleSprite.setFrame(10);
          this.peopleSprite.setPosition(this.barBackground.getX() + moneyX + 12, this.barBackground.getY() + 6 + 2);
          this.peopleSprite.paint(g);
        }

        // The black bars are repainted after the map and HUD, so anything drawn outside the strip
        // is covered.
        g.fillRect(0, 0, this.gameCanvas.getWidth(), (this.gameCanvas.getHeight() - com.fenvinix.title.GameScreen.stripHeight) / 2);
        g.fillRect(0, (this.gameCanvas.getHeight() - com.fenvinix.title.GameScreen.stripHeight) / 2 + com.fenvinix.title.GameScreen.stripHeight, this.gameCanvas.getWidth(), (this.gameCanvas.getHeight() - com.fenvinix.title.GameScreen.stripHeight) / 2 + 1);
        ++frameCount;
        this.tokenSprite.nextFrame();
        // fixSprite animates at half the frame rate, and only once it has been loaded.
        if(this.fixSprite != null && frameCount % 2 == 0) {
          this.fixSprite.nextFrame();
        }

        // Idle units among the first 18 slots animate; repairing or broken ones stop. Slots 0 and
        // 1 animate every frame, and slot i above 1 skips frames that are multiples of i + 1, so
        // slot 3 advances on three frames in four.
        for(i = 0; i < 18; ++i) {
          if(!BuildingData.repairing[i] && !BuildingData.workerAssigned[i] && BuildCursor.unitSprites[i + 1] != null) {
            if(i > 1) {
              if(frameCount % (i + 1) > 0) {
                BuildCursor.unitSprites[i + 1].nextFrame();
              }
            } else {
              BuildCursor.unitSprites[i + 1].nextFrame();
            }
          }
        }

        for(i = 0; i < BuildingData.slots.length; ++i) {
          if(BuildCursor.slotSprites[i] != null) {
            BuildCursor.slotSprites[i].nextFrame();
          }

          if(this.workerSprites[i] != null) {
            this.workerSprites[i].nextFrame();
          }
        }

        // 每隔一段随机的秒数来一批行人，并结算收入
        if(this.nowSeconds - this.lastIncomeTime == this.objectBuckets.nextRandom(3) + 1 << 1 && objectCount < 100) {
          this.collectIncome();

          // Tier rows give a lower bound as a percent of thresholds[stage] in column 0, and the
          // people limit in column 2. With threshold 5000 and percents 20 and 50, population 1000
          // to 2499 matches tier i.
          for(i = 0; i < BuildingData.tiers.length - 1; ++i) {
            if(this.population >= BuildingData.thresholds[stage] * BuildingData.tiers[i][0] / 100 && this.population < BuildingData.thresholds[stage] * BuildingData.tiers[i + 1][0] / 100) {
              ++this.matchCount;
              if(this.matchCount == 1) {
                this.spawnCount = this.objectBuckets.nextRandom(5) + 1;
                if(objectCount + this.spawnCount > BuildingData.tiers[i][2]) {
                  this.spawnCount = BuildingData.tiers[i][2] - objectCount;
                }

                this.levelIndex = i;
              }

              if(this.spawnCount < 0) {
                this.spawnCount = 0;
              }

              for(int n = 0; n < this.spawnCount; ++n) {
                this.objectBuckets.spawn();
                ++this.spawnedTotal;
                ++objectCount;
              }
            }
          }

          // Below the first tier's bound, at most 10 people walk at once.
          if(this.population >= 0 && this.population < BuildingData.thresholds[stage] * BuildingData.tiers[0][0] / 100) {
            ++this.matchCount;
            if(this.matchCount == 1) {
              this.spawnCount = this.objectBuckets.nextRandom(5) + 1;
              if(objectCount + this.spawnCount > 10) {
                this.spawnCount = 10 - objectCount;
              }

              this.levelIndex = 0;
            }

            if(this.spawnCount < 0) {
              this.spawnCount = 0;
            }

            for(i = 0; i < this.spawnCount; ++i) {
              this.objectBuckets.spawn();
              ++this.spawnedTotal;
              ++objectCount;
            }
          }

          // At or above the last tier's bound, that tier's people limit applies.
          if(this.population >= BuildingData.thresholds[stage] * BuildingData.tiers[BuildingData.tiers.length - 1][0] / 100) {
            ++this.matchCount;
            if(this.matchCount == 1) {
              this.spawnCount = this.objectBuckets.nextRandom(5) + 1;
              if(objectCount + this.spawnCount > BuildingData.tiers[BuildingData.tiers.length - 1][2]) {
                this.spawnCount = BuildingData.tiers[BuildingData.tiers.length - 1][2] - objectCount;
              }

              this.levelIndex = BuildingData.tiers.length - 1;
            }

            if(this.spawnCount < 0) {
              this.spawnCount = 0;
            }

            for(i = 0; i < this.spawnCount; ++i) {
              this.objectBuckets.spawn();
              ++this.spawnedTotal;
              ++objectCount;
            }
          }

          this.lastIncomeTime = System.currentTimeMillis() / 1000L;
          // Money gain per person is 30 + 80 per 71, 10 per 61 and 5 per 51 building not waiting
          // for repair. One, two and three of these with four people give 145 * 4 = 580.
          if((money += (30 + this.level3Count * 80 + this.level2Count * 10 + this.level1Count * 5) * this.spawnCount) < 0) {
            money = 0;
          }

          if(money >= 999999) {
            money = 999999;
          }

          if((30 + this.level3Count * 80 + this.level2Count * 10 + this.level1Count * 5) * this.spawnCount >= 999999) {
            this.setDeltaDigits(999999);
          } else {
            this.setDeltaDigits((30 + this.level3Count * 80 + this.level2Count * 10 + this.level1Count * 5) * this.spawnCount);
          }

          this.setMoneyDigits(money);
          this.deltaShown = true;
          moneyDelta = (30 + this.level3Count * 80 + this.level2Count * 10 + this.level1Count * 5) * this.spawnCount;
          // Kept so that the next collectIncome counts these people into the population.
          this.pendingPeople = this.spawnCount;
        }

        this.nowSeconds = System.currentTimeMillis() / 1000L;
        // The exact-second check can miss when the draws keep changing. Once more than 5 seconds
        // pass, the baseline restarts so a window comes round again.
        if(this.nowSeconds - this.lastIncomeTime > 5L) {
          this.lastIncomeTime = System.currentTimeMillis() / 1000L;
        }

        // 随机让建筑损坏，需要维修工人
        if(gameState == 1 && !MenuScreen.showItem && workers < workCapacity) {
          // The gap grows with staffing: 3 workers and capacity 10 give 80 + 30*3/10 = 89 seconds,
          // in integer division.
          if(this.nowSeconds - this.lastSpawnTime >= 80 + 30 * workers / workCapacity) {
            for(i = 0; i < BuildingData.slots.length; ++i) {
              // Each finished slot not yet broken draws once and breaks if the draw equals its
              // index. Several can break in one pass, and each break resets lastSpawnTime.
              if(!BuildingData.workerAssigned[i] && (BuildingData.tiles[BuildingData.slots[i][1]][BuildingData.slots[i][0]] == 51 || BuildingData.tiles[BuildingData.slots[i][1]][BuildingData.slots[i][0]] == 61 || BuildingData.tiles[BuildingData.slots[i][1]][BuildingData.slots[i][0]] == 71)) {
                if(this.objectBuckets.nextRandom(BuildingData.slots.length) == i) {
                  BuildingData.workerAssigned[i] = true;
                  if(this.fixSprite == null) {
                    this.fixSprite = SpriteFactory.createGridSprite("/images/fix.png", 2, 1);
                  }

                  if(BuildingData.tiles[BuildingData.slots[i][1]][BuildingData.slots[i][0]] == 51) {
                    BuildingData.tiles[BuildingData.slots[i][1] + BuildingData.slots[i][3]][BuildingData.slots[i][0]] = 52;
                  } else if(BuildingData.tiles[BuildingData.slots[i][1]][BuildingData.slots[i][0]] == 61) {
                    BuildingData.tiles[BuildingData.slots[i][1] + BuildingData.slots[i][3]][BuildingData.slots[i][0]] = 62;
                  } else if(BuildingData.tiles[BuildingData.slots[i][1]][BuildingData.slots[i][0]] == 71) {
                    BuildingData.tiles[BuildingData.slots[i][1] + BuildingData.slots[i][3]][BuildingData.slots[i][0]] = 72;
                  }

                  this.lastSpawnTime = System.currentTimeMillis() / 1000L;
                } else {
                  this.objectBuckets.nextRandom(BuildingData.slots.length);
                }
              }
            }
          }

          // Every 50 frames, population loses capacity / (workers + 1) times the tier factor, but
          // only if it has at least that much. Capacity 17, 2 workers and factor 4 give 5 * 4 =
          // 20.
          if(frameCount % 50 == 0) {
            if(this.population >= workCapacity / (workers + 1) * BuildingData.tiers[this.levelIndex][3]) {
              this.population -= workCapacity / (workers + 1) * BuildingData.tiers[this.levelIndex][3];
              if(this.population < 0) {
                this.population = 0;
              }

              if(this.population >= 999999) {
                this.population = 999999;
              }

              int loss = workCapacity / (workers + 1) * BuildingData.tiers[this.levelIndex][3];
              this.subtractDigits[0] = loss % 1000000 / 100000;
              this.subtractDigits[1] = loss % 1000000 % 100000 / 10000;
              this.subtractDigits[2] = loss % 1000000 % 100000 % 10000 / 1000;
              this.subtractDigits[3] = loss % 1000000 % 100000 % 10000 % 1000 / 100;
              this.subtractDigits[4] = loss % 1000000 % 100000 % 10000 % 1000 % 100 / 10;
              this.subtractDigits[5] = loss % 1000000 % 100000 % 10000 % 1000 % 100 % 10;
              this.subtractShown = true;
            }

            this.setPopulationDigits(this.population);
          }
        }

        // Restarts the breakdown clock if more than 110 seconds pass without a breakdown, so the
        // interval check can come round again.
        if(this.nowSeconds - this.lastSpawnTime > 110L) {
          this.lastSpawnTime = System.currentTimeMillis() / 1000L;
        }

        this.updateBuildings();
        this.updateWorkTimers();
        // Each overlay stays for 16 frames after it is set. addTimer and deltaTimer are reset
        // where the overlays are raised; the subtract timer is reset here.
        if(this.addDigitsShown) {
          this.drawAddDigits(g);
          ++this.addTimer;
          if(this.addTimer > 15) {
            this.addDigitsShown = false;
          }
        }

        if(this.deltaShown) {
          this.drawDeltaDigits(g);
          ++this.deltaTimer;
          if(this.deltaTimer > 15) {
            this.deltaShown = false;
          }
        }

        if(this.subtractShown) {
          this.drawSubtractDigits(g);
          ++this.subtractTimer;
          if(this.subtractTimer > 15) {
            this.subtractShown = false;
            this.subtractTimer = 0;
          }
        }

        // passTimer counts frames shown. The close paths need it above 0, so the screen is drawn
        // at least once before it can close.
        if(this.passShown) {
          BuildMenu.paintBackground(g);
          if(stage <= 3) {
            this.passSprite.setPosition(MenuScreen.backdrop.getX() + (MenuScreen.backdrop.getWidth() - this.passSprite.getWidth()) / 2, MenuScreen.backdrop.getY() + 40);
            this.passSprite.paint(g);
            this.passwordSprite.setFrame(stage);
            this.passwordSprite.setPosition(this.passSprite.getX() + 65, this.passSprite.getY());
            this.passwordSprite.paint(g);
          } else {
            this.allPassSprite.setPosition(MenuScreen.backdrop.getX() + (MenuScreen.backdrop.getWidth() - this.allPassSprite.getWidth()) / 2, MenuScreen.backdrop.getY() + 50);
            this.allPassSprite.paint(g);
          }

          ++this.passTimer;
        }

        // The save runs on the frame where MenuView.animTick equals 15 after ending was set.
        if(ending && MenuView.animTick == 15 && this.recordsAvailable) {
          System.gc();

          try {
            Thread.sleep(100L);
          } catch (InterruptedException ignored) {
            ;
          }

          this.saveRecords();
        }

        // The build bar fills one step every cooldown frames up to 52. cooldown > 0 also avoids a
        // modulo by zero. At 52, completeBuild finishes it.
        if(BuildMenu.barProgress < 52 && BuildMenu.cooldown > 0 && frameCount % BuildMenu.cooldown == 0) {
          ++BuildMenu.barProgress;
        }

        if(BuildMenu.barProgress == 52) {
          BuildMenu.completeBuild((short)3);
        }

        if((gameState == 1 || gameState == 4) && BuildMenu.dirty && !MenuScreen.showItem) {
          BuildMenu.paintSpecial(g, (short)3);
        }

        // Drawn over everything but the wipe. At frame 71 it ends by itself and the game1 music
        // replaces the track that collectIncome started.
        if(this.overlayAnim != null) {
          this.overlayAnim.paint(g);
          this.overlayAnim.nextFrame();
          if(this.overlayAnim.getFrameIndex() == 71) {
            this.overlayAnim = null;
            if(this.bgMusic != null) {
              this.bgMusic.close();
              this.bgMusic = null;
            }

            System.gc();
            this.loadMusic("game1.mid");
          }
        }

        this.wipe.draw(g);
        this.gameCanvas.flushGraphics();
        // Leaving the game: music, digit arrays and large images are released, finished ends the
        // loop after this pass's sleep, and GameLoop.screenType is set to 2.
        if(gameState == 5) {
          if(this.bgMusic != null) {
            this.bgMusic.close();
            this.bgMusic = null;
            this.populationDigits = null;
            this.moneyDigits = null;
            this.addDigits = null;
            this.subtractDigits = null;
            this.deltaDigits = null;
            this.workerTimers = null;
          }

          for(int n = 0; n < this.thingSprites.length; ++n) {
            this.thingSprites[n] = null;
          }

          mapLayer = null;
          this.tokenSprite = null;
          System.gc();
          this.finished = true;
          GameLoop.screenType = 2;
        }
      }

      try {
        Thread.sleep(this.frameDelay);
      } catch (InterruptedException ignored) {
        ;
      }
    }

  }

  /**
   * Runs every frame. Each slot under construction counts frames until it finishes, then its
   * construction cells become built ones and capacity is recounted. Lengths are 160, 400 and 720
   * frames for 53, 63 and 73, about 5, 13 and 24 seconds at 33 ms each.
   */
  private void updateBuildings() {
    for(int i = 0; i < BuildingData.slots.length; ++i) {
      if(BuildCursor.slotState[i] >= 0) {
        int j;
        int k;
        if(BuildingData.tiles[BuildingData.slots[i][1]][BuildingData.slots[i][0]] == 53) {
          if(BuildCursor.slotState[i] < 160) {
            ++BuildCursor.slotState[i];
          } else {
            BuildCursor.slotState[i] = -1;
            BuildCursor.slotSprites[i] = null;
            System.gc();

            for(j = 0; j < BuildingData.slots[i][2]; ++j) {
              for(k = 0; k < BuildingData.slots[i][3]; ++k) {
                if(BuildingData.tiles[BuildingData.slots[i][1] + k][BuildingData.slots[i][0] + j] == 53) {
                  BuildingData.tiles[BuildingData.slots[i][1] + k][BuildingData.slots[i][0] + j] = 51;
                }
              }
            }

            this.countBuildings();
            workCapacity = this.level3Count * 5 + this.level2Count * 3 + this.level1Count * 1;
            if(workCapacity < 0) {
              workCapacity = 0;
            }

            if(workCapacity >= 99) {
              workCapacity = 99;
            }

            BuildMenu.setCountDigits(0, workCapacity);
          }
        }

        if(BuildingData.tiles[BuildingData.slots[i][1]][BuildingData.slots[i][0]] == 63) {
          if(BuildCursor.slotState[i] < 400) {
            ++BuildCursor.slotState[i];
          } else {
            BuildCursor.slotState[i] = -1;
            BuildCursor.slotSprites[i] = null;
            System.gc();

            for(j = 0; j < BuildingData.slots[i][2]; ++j) {
              for(k = 0; k < BuildingData.slots[i][3]; ++k) {
                if(BuildingData.tiles[BuildingData.slots[i][1] + k][BuildingData.slots[i][0] + j] == 63) {
                  BuildingData.tiles[BuildingData.slots[i][1] + k][BuildingData.slots[i][0] + j] = 61;
                }
              }
            }

            this.countBuildings();
            workCapacity = this.level3Count * 5 + this.level2Count * 3 + this.level1Count * 1;
            if(workCapacity < 0) {
              workCapacity = 0;
            }

            if(workCapacity >= 99) {
              workCapacity = 99;
            }

            BuildMenu.setCountDigits(0, workCapacity);
          }
        }

        if(BuildingData.tiles[BuildingData.slots[i][1]][BuildingData.slots[i][0]] == 73) {
          if(BuildCursor.slotState[i] < 720) {
            ++BuildCursor.slotState[i];
          } else {
            BuildCursor.slotState[i] = -1;
            BuildCursor.slotSprites[i] = null;
            System.gc();

            for(j = 0; j < BuildingData.slots[i][2]; ++j) {
              for(k = 0; k < BuildingData.slots[i][3]; ++k) {
                if(BuildingData.tiles[BuildingData.slots[i][1] + k][BuildingData.slots[i][0] + j] == 73) {
                  BuildingData.tiles[BuildingData.slots[i][1] + k][BuildingData.slots[i][0] + j] = 71;
                }
              }
            }

            // The shared 70-lot site sprite is released only when neither cell [9][3] nor [9][34]
            // still holds 73.
            if(BuildingData.tiles[9][3] != 73 && BuildingData.tiles[9][34] != 73) {
              BuildCursor.highlightSprite = null;
              System.gc();
            }

            this.countBuildings();
            workCapacity = this.level3Count * 5 + this.level2Count * 3 + this.level1Count * 1;
            if(workCapacity < 0) {
              workCapacity = 0;
            }

            if(workCapacity >= 99) {
              workCapacity = 99;
            }

            BuildMenu.setCountDigits(0, workCapacity);
          }
        }
      }
    }

  }

  /**
   * Counts finished building types by the top-left cell of each slot, broken slots included, and
   * resets matchCount so the next income tick draws a new spawnCount.
   */
  private void countBuildings() {
    this.level3Count = 0;
    this.level2Count = 0;
    this.level1Count = 0;
    this.matchCount = 0;

    for(int i = 0; i < BuildingData.slots.length; ++i) {
      if(BuildingData.tiles[BuildingData.slots[i][1]][BuildingData.slots[i][0]] == 71) {
        ++this.level3Count;
      }

      if(BuildingData.tiles[BuildingData.slots[i][1]][BuildingData.slots[i][0]] == 61) {
        ++this.level2Count;
      }

      if(BuildingData.tiles[BuildingData.slots[i][1]][BuildingData.slots[i][0]] == 51) {
        ++this.level1Count;
      }
    }

  }

  /**
   * Runs after a state 3 item 2 commit with a positive moneyDelta. Slots waiting for repair are
   * started in slot order, up to workers * waiting / workCapacity of them, and at least one when
   * any wait.
   */
  private void updateWorkers() {
    if(moneyDelta > 0) {
      int i = 0;
      int j = 0;

      int k;
      for(k = 0; k < BuildingData.slots.length; ++k) {
        if(BuildingData.workerAssigned[k]) {
          ++i;
        }
      }

      for(k = 0; k < BuildingData.slots.length; ++k) {
        if(BuildingData.workerAssigned[k]) {
          BuildingData.repairing[k] = true;
          if(this.workerSprites[k] == null) {
            this.workerSprites[k] = SpriteFactory.createGridSprite("/images/fixman.png", 2, 1);
          }

          ++j;
          // Checked after counting, so 2 workers, 3 waiting and capacity 6 give a limit of 1 and
          // only the first waiting slot is repaired.
          if(j >= workers * i / workCapacity) {
            break;
          }
        }
      }

    }
  }

  /**
   * A repair ends after 40 frames, about 1.3 seconds. The marker below the slot goes back to 51,
   * 61 or 71, and the slot can break again.
   */
  private void updateWorkTimers() {
    for(int i = 0; i < BuildingData.slots.length; ++i) {
      if(BuildingData.repairing[i]) {
        ++this.workerTimers[i];
        if(this.workerTimers[i] >= 40) {
          BuildingData.workerAssigned[i] = false;
          if(BuildingData.tiles[BuildingData.slots[i][1] + BuildingData.slots[i][3]][BuildingData.slots[i][0]] == 52) {
            BuildingData.tiles[BuildingData.slots[i][1] + BuildingData.slots[i][3]][BuildingData.slots[i][0]] = 51;
          } else if(BuildingData.tiles[BuildingData.slots[i][1] + BuildingData.slots[i][3]][BuildingData.slots[i][0]] == 62) {
            BuildingData.tiles[BuildingData.slots[i][1] + BuildingData.slots[i][3]][BuildingData.slots[i][0]] = 61;
          } else if(BuildingData.tiles[BuildingData.slots[i][1] + BuildingData.slots[i][3]][BuildingData.slots[i][0]] == 72) {
            BuildingData.tiles[BuildingData.slots[i][1] + BuildingData.slots[i][3]][BuildingData.slots[i][0]] = 71;
          }

          if(this.workerSprites[i] != null) {
            this.workerSprites[i] = null;
            System.gc();
            BuildingData.repairing[i] = false;
            this.workerTimers[i] = 0;
          }
        }
      }
    }

  }

  /**
   * Income tick: counts working buildings (those not waiting for repair), adds population for the
   * previous batch of people, then shows the stage dialog once population reaches 1000.
   */
  private void collectIncome() {
    this.level3Count = 0;
    this.level2Count = 0;
    this.level1Count = 0;
    this.matchCount = 0;

    for(int i = 0; i < BuildingData.slots.length; ++i) {
      if(!BuildingData.workerAssigned[i]) {
        if(BuildingData.tiles[BuildingData.slots[i][1]][BuildingData.slots[i][0]] == 71) {
          ++this.level3Count;
        }

        if(BuildingData.tiles[BuildingData.slots[i][1]][BuildingData.slots[i][0]] == 61) {
          ++this.level2Count;
        }

        if(BuildingData.tiles[BuildingData.slots[i][1]][BuildingData.slots[i][0]] == 51) {
          ++this.level1Count;
        }
      }
    }

    this.addTimer = 0;
    this.addDigitsShown = false;
    this.deltaTimer = 0;
    this.deltaShown = false;
    if(this.pendingPeople > 0) {
      // Gain per person is 3 + 20 per 71, 5 per 61 and 2 per 51. One 71 and two 51 with 3 people
      // give 27 * 3 = 81. The shown amount stops at 915, but the population gets the full value.
      this.addAmount = (3 + this.level3Count * 20 + this.level2Count * 5 + (this.level1Count << 1)) * this.pendingPeople;
      if(this.addAmount >= 915) {
        this.addAmount = 915;
      }

      int amount = this.addAmount;
      this.addDigits[0] = amount % 1000000 / 100000;
      this.addDigits[1] = amount % 1000000 % 100000 / 10000;
      this.addDigits[2] = amount % 1000000 % 100000 % 10000 / 1000;
      this.addDigits[3] = amount % 1000000 % 100000 % 10000 % 1000 / 100;
      this.addDigits[4] = amount % 1000000 % 100000 % 10000 % 1000 % 100 / 10;
      this.addDigits[5] = amount % 1000000 % 100000 % 10000 % 1000 % 100 % 10;
      this.addDigitsShown = true;
      this.population += (3 + this.level3Count * 20 + this.level2Count * 5 + (this.level1Count << 1)) * this.pendingPeople;
      if(this.population < 0) {
        this.population = 0;
      }

      if(this.population >= 999999) {
        this.population = 999999;
      }

      this.setPopulationDigits(this.population);
    }

    if(!ending && this.population >= 1000) {
      // Once population reaches 1000 and the game is not ending, KeyMapCanvas.runDialog is called
      // on every income tick. A true result lets the stage advance if population has reached
      // thresholds[stage], up to stage 4. A false result closes the music, sets
      // GameLoop.screenType to 2 and ends the loop.
      if(KeyMapCanvas.runDialog(GameMidlet.instance, this.gameCanvas, this.texts, this.gameCanvas.dialogStyle)) {
        // The stage only advances if population has reached the current threshold and stage is at
        // most 3, so stage never goes past 4.
        if(this.population >= BuildingData.thresholds[stage] && stage <= 3) {
          ++stage;
          if(this.bgMusic != null) {
            this.bgMusic.close();
            this.bgMusic = null;
            System.gc();
          }

          try {
            Thread.sleep(100L);
          } catch (InterruptedException ignored) {
            ;
          }

          if(this.overlayAnim == null) {
            this.overlayAnim = AnimSprite.loadFromPath("4003", "/file/newsprite/");
            this.overlayAnim.frameIndex = 0;
            this.overlayAnim.setPosition((((Displayable) this.gameCanvas).getWidth() - this.overlayAnim.getWidth()) / 2, (((Displayable) this.gameCanvas).getHeight() - this.overlayAnim.getHeight()) / 2);
          }

          System.gc();

          int i;
          // Non-negative entries of the previous stage's zones, layerB and layerA rows are copied
          // into the new stage's rows. Entries that are -1 leave the new row's values as they are;
          // layers C and D are not copied.
          for(i = 0; i < BuildingData.zones[stage - 1].length; ++i) {
            if(BuildingData.zones[stage - 1][i] >= 0) {
              BuildingData.zones[stage][i] = BuildingData.zones[stage - 1][i];
            }

            if(BuildingData.zoneFlags[stage - 1][i] >= 0) {
              BuildingData.zoneFlags[stage][i] = BuildingData.zoneFlags[stage - 1][i];
            }
          }

          for(i = 0; i < BuildingData.layerBFlags[stage - 1].length; ++i) {
            if(BuildingData.layerBFlags[stage - 1][i] >= 0) {
              BuildingData.layerBFlags[stage][i] = BuildingData.layerBFlags[stage - 1][i];
            }

            if(BuildingData.layerB[stage - 1][i] >= 0) {
              BuildingData.layerB[stage][i] = BuildingData.layerB[stage - 1][i];
            }
          }

          for(i = 0; i < BuildingData.layerA[stage - 1].length; ++i) {
            if(BuildingData.layerA[stage - 1][i] >= 0) {
              BuildingData.layerA[stage][i] = BuildingData.layerA[stage - 1][i];
            }

            if(BuildingData.layerAFlags[stage - 1][i] >= 0) {
              BuildingData.layerAFlags[stage][i] = BuildingData.layerAFlags[stage - 1][i];
            }
          }

          this.loadMusic("game2.mid");
          BuildMenu.compactBuildings();
        }
      } else {
        if(this.bgMusic != null) {
          this.bgMusic.close();
          this.bgMusic = null;
        }

        this.finished = true;
        GameLoop.screenType = 2;
        System.gc();
      }
    }
  }

  /**
   * Six digits, most significant first, of value modulo 1000000. 12345 gives 0,1,2,3,4,5. The
   * callers clamp the value to 999999 first.
   */
  private void setPopulationDigits(int value) {
    this.populationDigits[0] = value % 1000000 / 100000;
    this.populationDigits[1] = value % 1000000 % 100000 / 10000;
    this.populationDigits[2] = value % 1000000 % 100000 % 10000 / 1000;
    this.populationDigits[3] = value % 1000000 % 100000 % 10000 % 1000 / 100;
    this.populationDigits[4] = value % 1000000 % 100000 % 10000 % 1000 % 100 / 10;
    this.populationDigits[5] = value % 1000000 % 100000 % 10000 % 1000 % 100 % 10;
  }

  private void setMoneyDigits(int value) {
    this.moneyDigits[0] = value % 1000000 / 100000;
    this.moneyDigits[1] = value % 1000000 % 100000 / 10000;
    this.moneyDigits[2] = value % 1000000 % 100000 % 10000 / 1000;
    this.moneyDigits[3] = value % 1000000 % 100000 % 10000 % 1000 / 100;
    this.moneyDigits[4] = value % 1000000 % 100000 % 10000 % 1000 % 100 / 10;
    this.moneyDigits[5] = value % 1000000 % 100000 % 10000 % 1000 % 100 % 10;
  }

  private void setDeltaDigits(int value) {
    this.deltaDigits[0] = value % 1000000 / 100000;
    this.deltaDigits[1] = value % 1000000 % 100000 / 10000;
    this.deltaDigits[2] = value % 1000000 % 100000 % 10000 / 1000;
    this.deltaDigits[3] = value % 1000000 % 100000 % 10000 % 1000 / 100;
    this.deltaDigits[4] = value % 1000000 % 100000 % 10000 % 1000 % 100 / 10;
    this.deltaDigits[5] = value % 1000000 % 100000 % 10000 % 1000 % 100 % 10;
  }

  /**
   * Plus sign at 20 pixels left of the bar, then the digits from 12 left of it, 8 pixels apart.
   * Leading zeros are dropped and the rest move left, so 81 draws 8 at x and 1 at x + 8.
   */
  private void drawAddDigits(Graphics graphics) {
    int x = this.barBackground.getX() - 12;
    this.addSprite.setFrame(10);
    this.addSprite.setPosition(this.barBackground.getX() - 20, this.barBackground.getY() - 18 - 2);
    this.addSprite.paint(graphics);
    int index;
    if(this.addDigits[0] > 0) {
      for(index = 0; index < 6; ++index) {
        this.addSprite.setFrame(this.addDigits[index]);
        this.addSprite.setPosition(x + (index << 3), this.barBackground.getY() - 18);
        this.addSprite.paint(graphics);
      }
    } else if(this.addDigits[1] > 0) {
      for(index = 1; index < 6; ++index) {
        this.addSprite.setFrame(this.addDigits[index]);
        this.addSprite.setPosition(x + (index - 1 << 3), this.barBackground.getY() - 18);
        this.addSprite.paint(graphics);
      }
    } else if(this.addDigits[2] > 0) {
      for(index = 2; index < 6; ++index) {
        this.addSprite.setFrame(this.addDigits[index]);
        this.addSprite.setPosition(x + (index - 2 << 3), this.barBackground.getY() - 18);
        this.addSprite.paint(graphics);
      }
    } else if(this.addDigits[3] > 0) {
      for(index = 3; index < 6; ++index) {
        this.addSprite.setFrame(this.addDigits[index]);
        this.addSprite.setPosition(x + (index - 3 << 3), this.barBackground.getY() - 18);
        this.addSprite.paint(graphics);
      }
    } else if(this.addDigits[4] > 0) {
      for(index = 4; index < 6; ++index) {
        this.addSprite.setFrame(this.addDigits[index]);
        this.addSprite.setPosition(x + (index - 4 << 3), this.barBackground.getY() - 18);
        this.addSprite.paint(graphics);
      }
    } else if(this.addDigits[5] >= 0) {
      this.addSprite.setFrame(this.addDigits[5]);
      this.addSprite.setPosition(x, this.barBackground.getY() - 18);
      this.addSprite.paint(graphics);
    }

  }

  /**
   * Population loss, drawn level with the bar and 32 pixels left of it, using the same
   * left-shifted layout as drawAddDigits.
   */
  private void drawSubtractDigits(Graphics graphics) {
    int x = this.barBackground.getX() - 32;
    this.subtractSprite.setFrame(10);
    this.subtractSprite.setPosition(this.barBackground.getX() - 40, this.barBackground.getY() - 2);
    this.subtractSprite.paint(graphics);
    int index;
    if(this.subtractDigits[0] > 0) {
      for(index = 0; index < 6; ++index) {
        this.subtractSprite.setFrame(this.subtractDigits[index]);
        this.subtractSprite.setPosition(x + (index << 3), this.barBackground.getY());
        this.subtractSprite.paint(graphics);
      }
    } else if(this.subtractDigits[1] > 0) {
      for(index = 1; index < 6; ++index) {
        this.subtractSprite.setFrame(this.subtractDigits[index]);
        this.subtractSprite.setPosition(x + (index - 1 << 3), this.barBackground.getY());
        this.subtractSprite.paint(graphics);
      }
    } else if(this.subtractDigits[2] > 0) {
      for(index = 2; index < 6; ++index) {
        this.subtractSprite.setFrame(this.subtractDigits[index]);
        this.subtractSprite.setPosition(x + (index - 2 << 3), this.barBackground.getY());
        this.subtractSprite.paint(graphics);
      }
    } else if(this.subtractDigits[3] > 0) {
      for(index = 3; index < 6; ++index) {
        this.subtractSprite.setFrame(this.subtractDigits[index]);
        this.subtractSprite.setPosition(x + (index - 3 << 3), this.barBackground.getY());
        this.subtractSprite.paint(graphics);
      }
    } else if(this.subtractDigits[4] > 0) {
      for(index = 4; index < 6; ++index) {
        this.subtractSprite.setFrame(this.subtractDigits[index]);
        this.subtractSprite.setPosition(x + (index - 4 << 3), this.barBackground.getY());
        this.subtractSprite.paint(graphics);
      }
    } else if(this.subtractDigits[5] >= 0) {
      this.subtractSprite.setFrame(this.subtractDigits[5]);
      this.subtractSprite.setPosition(x, this.barBackground.getY());
      this.subtractSprite.paint(graphics);
    }

  }

  /**
   * Money change to the right of the bar: plus sprites above it when moneyDelta is positive, minus
   * sprites level with it when negative, and nothing when it is 0.
   */
  private void drawDeltaDigits(Graphics graphics) {
    if(moneyDelta > 0) {
      int x = this.barBackground.getX() + this.barBackground.getWidth() - 12;
      this.addSprite.setFrame(10);
      this.addSprite.setPosition(this.barBackground.getX() + this.barBackground.getWidth() - 20, this.barBackground.getY() - 18 - 2);
      this.addSprite.paint(graphics);
      int index;
      if(this.deltaDigits[0] > 0) {
        for(index = 0; index < 6; ++index) {
          this.addSprite.setFrame(this.deltaDigits[index]);
          this.addSprite.setPosition(x + (index << 3), this.barBackground.getY() - 18);
          this.addSprite.paint(graphics);
        }
      } else if(this.deltaDigits[1] > 0) {
        for(index = 1; index < 6; ++index) {
          this.addSprite.setFrame(this.deltaDigits[index]);
          this.addSprite.setPosition(x + (index - 1 << 3), this.barBackground.getY() - 18);
          this.addSprite.paint(graphics);
        }
      } else if(this.deltaDigits[2] > 0) {
        for(index = 2; index < 6; ++index) {
          this.addSprite.setFrame(this.deltaDigits[index]);
          this.addSprite.setPosition(x + (index - 2 << 3), this.barBackground.getY() - 18);
          this.addSprite.paint(graphics);
        }
      } else if(this.deltaDigits[3] > 0) {
        for(index = 3; index < 6; ++index) {
          this.addSprite.setFrame(this.deltaDigits[index]);
          this.addSprite.setPosition(x + (index - 3 << 3), this.barBackground.getY() - 18);
          this.addSprite.paint(graphics);
        }
      } else if(this.deltaDigits[4] > 0) {
        for(index = 4; index < 6; ++index) {
          this.addSprite.setFrame(this.deltaDigits[index]);
          this.addSprite.setPosition(x + (index - 4 << 3), this.barBackground.getY() - 18);
          this.addSprite.paint(graphics);
        }
      } else if(this.deltaDigits[5] >= 0) {
        this.addSprite.setFrame(this.deltaDigits[5]);
        this.addSprite.setPosition(x, this.barBackground.getY() - 18);
        this.addSprite.paint(graphics);
      }
    } else if(moneyDelta < 0) {
      int x = this.barBackground.getX() + this.barBackground.getWidth() + 8;
      this.subtractSprite.setFrame(10);
      this.subtractSprite.setPosition(this.barBackground.getX() + this.barBackground.getWidth(), this.barBackground.getY() - 2);
      this.subtractSprite.paint(graphics);
      int index;
      if(this.deltaDigits[0] > 0) {
        for(index = 0; index < 6; ++index) {
          this.subtractSprite.setFrame(this.deltaDigits[index]);
          this.subtractSprite.setPosition(x + (index << 3), this.barBackground.getY());
          this.subtractSprite.paint(graphics);
        }
      } else if(this.deltaDigits[1] > 0) {
        for(index = 1; index < 6; ++index) {
          this.subtractSprite.setFrame(this.deltaDigits[index]);
          this.subtractSprite.setPosition(x + (index - 1 << 3), this.barBackground.getY());
          this.subtractSprite.paint(graphics);
        }
      } else if(this.deltaDigits[2] > 0) {
        for(index = 2; index < 6; ++index) {
          this.subtractSprite.setFrame(this.deltaDigits[index]);
          this.subtractSprite.setPosition(x + (index - 2 << 3), this.barBackground.getY());
          this.subtractSprite.paint(graphics);
        }
      } else if(this.deltaDigits[3] > 0) {
        for(index = 3; index < 6; ++index) {
          this.subtractSprite.setFrame(this.deltaDigits[index]);
          this.subtractSprite.setPosition(x + (index - 3 << 3), this.barBackground.getY());
          this.subtractSprite.paint(graphics);
        }
      } else if(this.deltaDigits[4] > 0) {
        for(index = 4; index < 6; ++index) {
          this.subtractSprite.setFrame(this.deltaDigits[index]);
          this.subtractSprite.setPosition(x + (index - 4 << 3), this.barBackground.getY());
          this.subtractSprite.paint(graphics);
        }
      } else if(this.deltaDigits[5] >= 0) {
        this.subtractSprite.setFrame(this.deltaDigits[5]);
        this.subtractSprite.setPosition(x, this.barBackground.getY());
        this.subtractSprite.paint(graphics);
      }
    }

  }

  /**
   * Writes the whole game as 19 records in the order the constructor reads them. saveFlag is set
   * to 1 first, so its record tells the next start to resume.
   */
  private void saveRecords() {
    if(this.recordsAvailable) {
      this.saveFlag = 1;

      try {
        // Deleting first means the new store gives ids 1 to 19 in addRecord order. A missing store
        // throws, which is ignored here.
        RecordStore.deleteRecordStore("RMS");
      } catch (Exception ignored) {
        ;
      }

      RecordStore store = null;
      System.gc();

      try {
        store = RecordStore.openRecordStore("RMS", true);
      } catch (Exception ex) {
        System.err.println("Failed creating writeRMS record store!");
      }

      // Scalars are saved as decimal text for Integer.parseInt on load, and arrays through
      // ArrayCodec.
      byte[] stageBytes = Integer.toString(stage).getBytes();
      byte[] moneyBytes = Integer.toString(money).getBytes();
      byte[] populationBytes = Integer.toString(this.population).getBytes();
      byte[] workersBytes = Integer.toString(workers).getBytes();
      byte[] capacityBytes = Integer.toString(workCapacity).getBytes();
      byte[] tilesBytes = ArrayCodec.shortsToBytes(BuildingData.tiles);
      byte[] workerBytes = ArrayCodec.booleansToBytes(BuildingData.workerAssigned);
      byte[] zonesBytes = ArrayCodec.intsToBytes(BuildingData.zones);
      byte[] zoneFlagsBytes = ArrayCodec.intsToBytes(BuildingData.zoneFlags);
      byte[] layerABytes = ArrayCodec.intsToBytes(BuildingData.layerA);
      byte[] layerAFlagsBytes = ArrayCodec.intsToBytes(BuildingData.layerAFlags);
      byte[] layerBBytes = ArrayCodec.intsToBytes(BuildingData.layerB);
      byte[] layerBFlagsBytes = ArrayCodec.intsToBytes(BuildingData.layerBFlags);
      byte[] layerCBytes = ArrayCodec.intsToBytes(BuildingData.layerC);
      byte[] layerCFlagsBytes = ArrayCodec.intsToBytes(BuildingData.layerCFlags);
      byte[] spawnedBytes = Integer.toString(this.spawnedTotal).getBytes();
      byte[] layerDBytes = ArrayCodec.intsToBytes(BuildingData.layerD);
      byte[] layerDFlagsBytes = ArrayCodec.intsToBytes(BuildingData.layerDFlags);
      byte[] saveFlagBytes = Integer.toString(this.saveFlag).getBytes();
      System.gc();

      // If opening failed, store is null and the first addRecord throws into the handler below, so
      // nothing is written. A save that fails partway is closed and deleted, leaving no store.
      try {
        store.addRecord(stageBytes, 0, stageBytes.length);
        store.addRecord(moneyBytes, 0, moneyBytes.length);
        store.addRecord(populationBytes, 0, populationBytes.length);
        store.addRecord(workersBytes, 0, workersBytes.length);
        store.addRecord(capacityBytes, 0, capacityBytes.length);
        store.addRecord(tilesBytes, 0, tilesBytes.length);
        store.addRecord(workerBytes, 0, workerBytes.length);
        store.addRecord(zonesBytes, 0, zonesBytes.length);
        store.addRecord(zoneFlagsBytes, 0, zoneFlagsBytes.length);
        store.addRecord(layerABytes, 0, layerABytes.length);
        store.addRecord(layerAFlagsBytes, 0, layerAFlagsBytes.length);
        store.addRecord(layerBBytes, 0, layerBBytes.length);
        store.addRecord(layerBFlagsBytes, 0, layerBFlagsBytes.length);
        store.addRecord(layerCBytes, 0, layerCBytes.length);
        store.addRecord(layerCFlagsBytes, 0, layerCFlagsBytes.length);
        store.addRecord(spawnedBytes, 0, spawnedBytes.length);
        store.addRecord(layerDBytes, 0, layerDBytes.length);
        store.addRecord(layerDFlagsBytes, 0, layerDFlagsBytes.length);
        store.addRecord(saveFlagBytes, 0, saveFlagBytes.length);
        store.closeRecordStore();
      } catch (Exception ex) {
        System.err.println("Failed closing record store!");
        try {
          store.closeRecordStore();
          RecordStore.deleteRecordStore("RMS");
        } catch (Exception ignored) {
          ;
        }
      }

      System.gc();

      try {
        // Blocks the loop for a second after writing, leaving the drawn screen as it is.
        Thread.sleep(1000L);
      } catch (InterruptedException ignored) {
        ;
      }

    }
  }
}
