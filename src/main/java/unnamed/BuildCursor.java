/*
 * Moves an on-screen cursor sprite over a building map, scrolls the map when the cursor nears an
 * edge, and outlines the building slot under the cursor. The scroll methods arm a direction and a
 * step count. Each call to paint then moves the cursor or the scroll offsets by an accelerating
 * speed, hit-tests the cursor against every slot, and draws a frame around the hit slot. The
 * hovered slot index, tile and flags are static, so other classes can read them. removeBuilding
 * acts on the last hovered slot and rewrites the shared tile grid, worker count and money.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.fenvinix.title.GameScreen;

public final class BuildCursor
{
  /**
   * Held for its width, which bounds horizontal cursor motion and scrolling.
   */
  private GameScreen canvas;
  /**
   * Static and replaced by each constructor call, so every reader sees the cursor of the newest
   * instance.
   */
  private static Sprite face;
  /**
   * Direction of travel: 0 idle, 1 up, 2 down, 3 left, 4 right. It keeps the last direction, and
   * moveSteps decides whether paint still moves anything.
   */
  private byte state;
  /**
   * Frames of motion left; each scroll call sets it to 5 and each moving paint call takes one off.
   */
  private byte moveSteps;
  /**
   * Pixels moved per frame; it grows by one per moving frame up to 10 and drops back to 1 when
   * steps run out or the direction changes.
   */
  private byte speed;
  /**
   * Map scroll offsets that paint changes; they rise when scrolling up or left and fall when
   * scrolling down or right.
   */
  public static short scrollX;
  public static short scrollY;
  /**
   * Two 5x5 grid sprites for the slot outline; frameSet picks which one is drawn.
   */
  private Sprite[] frames;
  public static short frameSet;
  /**
   * -1 means nothing is selected; hoveredTile uses -1 the same way for no hover.
   */
  public static short selectedTile;
  public static short hoveredTile;
  /**
   * Not reset when hovering ends, so removeBuilding still acts on the last slot that was hit.
   */
  public static short hoveredIndex;
  public static Sprite[] buildSprites;
  /**
   * Indexed by slot index plus one, both in preloadSprites and in removeBuilding.
   */
  public static AnimSprite[] unitSprites;
  public static Sprite pointSprite;
  public static Sprite iconSprite;
  public static Sprite highlightSprite;
  public static Sprite[] slotSprites;
  /**
   * Every entry starts at -1, one per building slot.
   */
  public static short[] slotState;
  public static boolean hovering;
  
  public BuildCursor(GameScreen canvas)
  {
    this.canvas = canvas;
    face = SpriteFactory.createSprite("/images/face.png");
    face.setPosition(this.canvas.getWidth() / 2, this.canvas.getHeight() / 2);
    this.speed = 1;
    // Starts 110 pixels left of the map origin horizontally and at the origin vertically.
    scrollX = (short)(GameScreen.originX - 110);
    scrollY = GameScreen.originY;
    buildSprites = new Sprite[30];
    unitSprites = new AnimSprite[19];
    this.frames = new Sprite[2];
    slotState = new short[BuildingData.slots.length];
    slotSprites = new Sprite[BuildingData.slots.length];
    new Random();
    for (int i = 0; i < 2; i++) {
      // Each frame image is cut into 25 cells; paint uses cells 0, 4, 20 and 24 as corners and 1,
      // 21, 5 and 9 as edges.
      this.frames[i] = SpriteFactory.createGridSprite("/images/frame" + i + ".png", 5, 5);
    }
    for (int j = 0; j < BuildingData.slots.length; j++) {
      slotState[j] = -1;
    }
    frameSet = 0;
    selectedTile = -1;
    hoveredTile = -1;
    hoveredIndex = 0;
    hovering = false;
    System.gc();
  }
  
  /**
   * Walks the whole tile grid and loads each building image and unit animation it needs, once
   * each, calling System.gc after every load. It then pauses for a second and ignores any
   * interruption of the pause.
   */
  public static void preloadSprites()
  {
    for (int i = 0; i < BuildingData.tiles.length; i++) {
      for (int j = 0; j < BuildingData.tiles[0].length; j++)
      {
        // Codes 500 to 529 name building images; for example, tile 512 loads builds/12.png into
        // buildSprites[12]. A non-null entry is never loaded again.
        if ((BuildingData.tiles[i][j] >= 500) && (BuildingData.tiles[i][j] < 530) && (buildSprites[(BuildingData.tiles[i][j] - 500)] == null))
        {
          buildSprites[(BuildingData.tiles[i][j] - 500)] = SpriteFactory.createSprite("/images/builds/" + (BuildingData.tiles[i][j] - 500) + ".png");
          System.gc();
        }
        // A code from 600 to 699 with a 61 directly above it gets a unit animation. The slot among
        // the first 18 whose bottom row is i and whose left column is j receives it.
        if ((BuildingData.tiles[i][j] >= 600) && (BuildingData.tiles[i][j] < 700) && (BuildingData.tiles[(i - 1)][j] == 61)) {
          for (int k = 0; k < 18; k++) {
            if ((BuildingData.slots[k][1] + (BuildingData.slots[k][3] - 1) == i) && (BuildingData.slots[k][0] == j) && (unitSprites[(k + 1)] == null))
            {
              // For example, tile 603 loads animation 4 into the entry after its slot's index.
              unitSprites[(k + 1)] = AnimSprite.load(BuildingData.tiles[i][j] - 600 + 1, "/file/newsprite/");
              unitSprites[(k + 1)].selectSequence(1);
              System.gc();
            }
          }
        }
        // Same as the 600 range, but for codes of 700 and above with a 71 above them.
        if ((BuildingData.tiles[i][j] >= 700) && (BuildingData.tiles[(i - 1)][j] == 71)) {
          for (int m = 0; m < 18; m++) {
            if ((BuildingData.slots[m][1] + (BuildingData.slots[m][3] - 1) == i) && (BuildingData.slots[m][0] == j) && (unitSprites[(m + 1)] == null))
            {
              unitSprites[(m + 1)] = AnimSprite.load(BuildingData.tiles[i][j] - 700 + 1, "/file/newsprite/");
              unitSprites[(m + 1)].selectSequence(1);
              System.gc();
            }
          }
        }
      }
    }
    try
    {
      Thread.sleep(1000L);
    }
    catch (InterruptedException e) {}
  }
  
  /**
   * Advances any pending motion, then outlines the slot under the cursor and draws the cursor
   * last, so it sits on top of the frame.
   */
  public final void paint(Graphics g)
  {
    switch (this.state)
    {
    case 0: 
      break;
    // Moving up has three phases. The cursor moves freely until it is within 40 pixels of the top.
    // Then the map scrolls until scrollY reaches originY. Then the cursor may go the last 40
    // pixels, clamped at originY.
    case 1: 
      if (this.moveSteps <= 0)
      {
        this.speed = 1;
      }
      else if (face.getY() > GameScreen.originY + 40)
      {
        this.moveSteps = ((byte)(this.moveSteps - 1));
        face.move(0, -this.speed);
        // With five steps from rest, speed runs 1, 2, 3, 4, 5, so one key press moves 15 pixels. A
        // press before the steps run out keeps the current speed.
        accelerate();
      }
      else if (scrollY < GameScreen.originY)
      {
        this.moveSteps = ((byte)(this.moveSteps - 1));
        scrollY = ((short)(scrollY + this.speed));
        accelerate();
        // Clamps the overshoot, since a step at speed 10 can jump past the limit.
        if (scrollY > GameScreen.originY) {
          scrollY = GameScreen.originY;
        }
      }
      else if (face.getY() > GameScreen.originY)
      {
        this.moveSteps = ((byte)(this.moveSteps - 1));
        face.move(0, -this.speed);
        accelerate();
        if (face.getY() < GameScreen.originY) {
          face.setPosition(face.getX(), GameScreen.originY);
        }
      }
      frameSet = 0;
      break;
    // Moving down mirrors moving up. The scroll floor is mapBottom - 320, and the cursor's bottom
    // edge stops at mapBottom.
    case 2: 
      if (this.moveSteps <= 0)
      {
        this.speed = 1;
      }
      else if (face.getY() < GameScreen.screenHeight - face.getHeight() - 40)
      {
        this.moveSteps = ((byte)(this.moveSteps - 1));
        face.move(0, this.speed);
        accelerate();
      }
      else if (scrollY > GameScreen.mapBottom - 320)
      {
        this.moveSteps = ((byte)(this.moveSteps - 1));
        scrollY = ((short)(scrollY - this.speed));
        accelerate();
        if (scrollY < GameScreen.mapBottom - 320) {
          scrollY = ((short)(GameScreen.mapBottom - 320));
        }
      }
      else if (face.getY() < GameScreen.mapBottom - face.getHeight())
      {
        this.moveSteps = ((byte)(this.moveSteps - 1));
        face.move(0, this.speed);
        accelerate();
        if (face.getY() > GameScreen.mapBottom - face.getHeight()) {
          face.setPosition(face.getX(), GameScreen.mapBottom - face.getHeight());
        }
      }
      frameSet = 0;
      break;
    // Moving left mirrors moving up on the x axis, with scrollX capped at originX.
    case 3: 
      if (this.moveSteps <= 0)
      {
        this.speed = 1;
      }
      else if (face.getX() > GameScreen.originX + 40)
      {
        this.moveSteps = ((byte)(this.moveSteps - 1));
        face.move(-this.speed, 0);
        accelerate();
      }
      else if (scrollX < GameScreen.originX)
      {
        this.moveSteps = ((byte)(this.moveSteps - 1));
        scrollX = ((short)(scrollX + this.speed));
        accelerate();
        if (scrollX > GameScreen.originX) {
          scrollX = GameScreen.originX;
        }
      }
      else if (face.getX() > GameScreen.originX)
      {
        this.moveSteps = ((byte)(this.moveSteps - 1));
        face.move(-this.speed, 0);
        accelerate();
        if (face.getX() < GameScreen.originX) {
          face.setPosition(GameScreen.originX, face.getY());
        }
      }
      frameSet = 0;
      break;
    case 4: 
      if (this.moveSteps <= 0)
      {
        this.speed = 1;
      }
      else if (face.getX() < this.canvas.getWidth() - face.getWidth() - 40)
      {
        this.moveSteps = ((byte)(this.moveSteps - 1));
        face.move(this.speed, 0);
        accelerate();
      }
      else if (scrollX > this.canvas.getWidth() - 480)
      {
        // Scrolling right stops once scrollX falls to canvas width - 480, and is clamped there.
        this.moveSteps = ((byte)(this.moveSteps - 1));
        scrollX = ((short)(scrollX - this.speed));
        accelerate();
        if (scrollX < this.canvas.getWidth() - 480) {
          scrollX = ((short)(this.canvas.getWidth() - 480));
        }
      }
      else if (face.getX() < this.canvas.getWidth() - face.getWidth())
      {
        this.moveSteps = ((byte)(this.moveSteps - 1));
        face.move(this.speed, 0);
        accelerate();
        if (face.getX() > this.canvas.getWidth() - face.getWidth()) {
          face.setPosition(this.canvas.getWidth() - face.getWidth(), face.getY());
        }
      }
      frameSet = 0;
      break;
    }
    // Slot cells are 10 pixels square and offset by the map layer's position, so hit tests follow
    // scrolling.
    int mapX = GameState.mapLayer.getX();
    int mapY = GameState.mapLayer.getY();
    for (int k = 0; k < BuildingData.slots.length; k++)
    {
      // The test is inclusive on both edges. For a slot at column 3, row 2, width 4, height 2 with
      // the map at 0,0, it hits for x 30..70 and y 20..40. When slots overlap, the last hit one
      // wins.
      if ((face.getX() >= mapX + BuildingData.slots[k][0] * 10) && (face.getX() <= mapX + BuildingData.slots[k][0] * 10 + BuildingData.slots[k][2] * 10) && (face.getY() >= mapY + BuildingData.slots[k][1] * 10) && (face.getY() <= mapY + BuildingData.slots[k][1] * 10 + BuildingData.slots[k][3] * 10))
      {
        // The highlight frame is used when the slot's top-left tile equals the selected tile code.
        if ((selectedTile != -1) && (BuildingData.tiles[BuildingData.slots[k][1]][BuildingData.slots[k][0]] == selectedTile)) {
          frameSet = 1;
        } else {
          frameSet = 0;
        }
        hoveredIndex = ((short)k);
        hovering = true;
        hoveredTile = BuildingData.tiles[BuildingData.slots[k][1]][BuildingData.slots[k][0]];
        
        // frame corners around the hovered slot, then its edges
        this.frames[frameSet].setFrame(0);
        // The outline sits one cell outside the slot. For the example slot the corners land at
        // (20,10), (70,10), (20,40) and (70,40).
        this.frames[frameSet].setPosition(mapX + (BuildingData.slots[k][0] - 1) * 10, mapY + (BuildingData.slots[k][1] - 1) * 10);
        this.frames[frameSet].paint(g);
        this.frames[frameSet].setFrame(4);
        this.frames[frameSet].setPosition(mapX + (BuildingData.slots[k][0] + BuildingData.slots[k][2]) * 10, mapY + (BuildingData.slots[k][1] - 1) * 10);
        this.frames[frameSet].paint(g);
        this.frames[frameSet].setFrame(20);
        this.frames[frameSet].setPosition(mapX + (BuildingData.slots[k][0] - 1) * 10, mapY + (BuildingData.slots[k][1] + BuildingData.slots[k][3]) * 10);
        this.frames[frameSet].paint(g);
        this.frames[frameSet].setFrame(24);
        this.frames[frameSet].setPosition(mapX + (BuildingData.slots[k][0] + BuildingData.slots[k][2]) * 10, mapY + (BuildingData.slots[k][1] + BuildingData.slots[k][3]) * 10);
        this.frames[frameSet].paint(g);
        // Top and bottom edges take one cell per slot column, at y 10 and 40 in the example.
        for (int m = 0; m < BuildingData.slots[k][2]; m++)
        {
          this.frames[frameSet].setFrame(1);
          this.frames[frameSet].setPosition(mapX + (BuildingData.slots[k][0] + m) * 10, mapY + (BuildingData.slots[k][1] - 1) * 10);
          this.frames[frameSet].paint(g);
          this.frames[frameSet].setFrame(21);
          this.frames[frameSet].setPosition(mapX + (BuildingData.slots[k][0] + m) * 10, mapY + (BuildingData.slots[k][1] + BuildingData.slots[k][3]) * 10);
          this.frames[frameSet].paint(g);
        }
        // Left and right edges take one cell per slot row.
        for (int n = 0; n < BuildingData.slots[k][3]; n++)
        {
          this.frames[frameSet].setFrame(5);
          this.frames[frameSet].setPosition(mapX + (BuildingData.slots[k][0] - 1) * 10, mapY + (BuildingData.slots[k][1] + n) * 10);
          this.frames[frameSet].paint(g);
          this.frames[frameSet].setFrame(9);
          this.frames[frameSet].setPosition(mapX + (BuildingData.slots[k][0] + BuildingData.slots[k][2]) * 10, mapY + (BuildingData.slots[k][1] + n) * 10);
          this.frames[frameSet].paint(g);
        }
      }
      // Runs for every k, but always tests the stored hoveredIndex slot. Being inside its column
      // span but above or below it ends the hover.
      if ((face.getX() >= mapX + BuildingData.slots[hoveredIndex][0] * 10) && (face.getX() <= mapX + BuildingData.slots[hoveredIndex][0] * 10 + BuildingData.slots[hoveredIndex][2] * 10) && ((face.getY() < mapY + BuildingData.slots[hoveredIndex][1] * 10) || (face.getY() > mapY + BuildingData.slots[hoveredIndex][1] * 10 + BuildingData.slots[hoveredIndex][3] * 10)))
      {
        hovering = false;
        hoveredTile = -1;
      }
      // Likewise, being inside its row span but left or right of it ends the hover.
      if ((face.getY() >= mapY + BuildingData.slots[hoveredIndex][1] * 10) && (face.getY() <= mapY + BuildingData.slots[hoveredIndex][1] * 10 + BuildingData.slots[hoveredIndex][3] * 10) && ((face.getX() < mapX + BuildingData.slots[hoveredIndex][0] * 10) || (face.getX() > mapX + BuildingData.slots[hoveredIndex][0] * 10 + BuildingData.slots[hoveredIndex][2] * 10)))
      {
        hovering = false;
        hoveredTile = -1;
      }
    }
    face.paint(g);
  }
  
  /**
   * Ignored unless gameState is 1 and no item is shown. Speed restarts at 1 only when the
   * direction changes, so repeated presses keep accelerating.
   */
  public final void scrollUp()
  {
    if ((GameState.gameState == 1) && (!MenuScreen.showItem))
    {
      this.moveSteps = 5;
      if (this.state != 1) {
        this.speed = 1;
      }
      this.state = 1;
    }
  }
  
  public final void scrollDown()
  {
    if ((GameState.gameState == 1) && (!MenuScreen.showItem))
    {
      this.moveSteps = 5;
      if (this.state != 2) {
        this.speed = 1;
      }
      this.state = 2;
    }
  }
  
  public final void scrollLeft()
  {
    if ((GameState.gameState == 1) && (!MenuScreen.showItem))
    {
      this.moveSteps = 5;
      if (this.state != 3) {
        this.speed = 1;
      }
      this.state = 3;
    }
  }
  
  public final void scrollRight()
  {
    if ((GameState.gameState == 1) && (!MenuScreen.showItem))
    {
      this.moveSteps = 5;
      if (this.state != 4) {
        this.speed = 1;
      }
      this.state = 4;
    }
  }
  
  /**
   * The tile at the slot's bottom-left cell decides the building kind. The slot is refilled with
   * 50, 60 or 70, and workers drop by 1, 3 or 5, never below zero. The sale refund is then based
   * on BuildMenu.cost.
   */
  public static void removeBuilding()
  {
    if ((BuildingData.tiles[(BuildingData.slots[hoveredIndex][1] + (BuildingData.slots[hoveredIndex][3] - 1))][BuildingData.slots[hoveredIndex][0]] >= 500) && (BuildingData.tiles[(BuildingData.slots[hoveredIndex][1] + (BuildingData.slots[hoveredIndex][3] - 1))][BuildingData.slots[hoveredIndex][0]] < 530))
    {
      for (int i = 0; i < BuildingData.slots[hoveredIndex][2]; i++) {
        for (int j = 0; j < BuildingData.slots[hoveredIndex][3]; j++) {
          BuildingData.tiles[(BuildingData.slots[hoveredIndex][1] + j)][(BuildingData.slots[hoveredIndex][0] + i)] = 50;
        }
      }
      if (GameState.workers >= 1) {
        GameState.workers--;
      } else {
        GameState.workers = 0;
      }
    }
    else if ((BuildingData.tiles[(BuildingData.slots[hoveredIndex][1] + (BuildingData.slots[hoveredIndex][3] - 1))][BuildingData.slots[hoveredIndex][0]] >= 600) && (BuildingData.tiles[(BuildingData.slots[hoveredIndex][1] + (BuildingData.slots[hoveredIndex][3] - 1))][BuildingData.slots[hoveredIndex][0]] < 700))
    {
      for (int k = 0; k < BuildingData.slots[hoveredIndex][2]; k++) {
        for (int m = 0; m < BuildingData.slots[hoveredIndex][3]; m++) {
          BuildingData.tiles[(BuildingData.slots[hoveredIndex][1] + m)][(BuildingData.slots[hoveredIndex][0] + k)] = 60;
        }
      }
      // Frees the slot's unit animation so preloadSprites can load it again later.
      if (unitSprites[(hoveredIndex + 1)] != null)
      {
        unitSprites[(hoveredIndex + 1)] = null;
        System.gc();
      }
      if (GameState.workers >= 3) {
        GameState.workers -= 3;
      } else {
        GameState.workers = 0;
      }
    }
    else if (BuildingData.tiles[(BuildingData.slots[hoveredIndex][1] + (BuildingData.slots[hoveredIndex][3] - 1))][BuildingData.slots[hoveredIndex][0]] >= 700)
    {
      for (int n = 0; n < BuildingData.slots[hoveredIndex][2]; n++) {
        for (int i1 = 0; i1 < BuildingData.slots[hoveredIndex][3]; i1++) {
          BuildingData.tiles[(BuildingData.slots[hoveredIndex][1] + i1)][(BuildingData.slots[hoveredIndex][0] + n)] = 70;
        }
      }
      if (unitSprites[(hoveredIndex + 1)] != null)
      {
        unitSprites[(hoveredIndex + 1)] = null;
        System.gc();
      }
      if (GameState.workers >= 5) {
        GameState.workers -= 5;
      } else {
        GameState.workers = 0;
      }
    }
    // The tile just below the slot is turned from 52, 62 or 72 back to 51, 61 or 71.
    if (BuildingData.workerAssigned[hoveredIndex])
    {
      if (BuildingData.tiles[(BuildingData.slots[hoveredIndex][1] + BuildingData.slots[hoveredIndex][3])][BuildingData.slots[hoveredIndex][0]] == 52) {
        BuildingData.tiles[(BuildingData.slots[hoveredIndex][1] + BuildingData.slots[hoveredIndex][3])][BuildingData.slots[hoveredIndex][0]] = 51;
      } else if (BuildingData.tiles[(BuildingData.slots[hoveredIndex][1] + BuildingData.slots[hoveredIndex][3])][BuildingData.slots[hoveredIndex][0]] == 62) {
        BuildingData.tiles[(BuildingData.slots[hoveredIndex][1] + BuildingData.slots[hoveredIndex][3])][BuildingData.slots[hoveredIndex][0]] = 61;
      } else if (BuildingData.tiles[(BuildingData.slots[hoveredIndex][1] + BuildingData.slots[hoveredIndex][3])][BuildingData.slots[hoveredIndex][0]] == 72) {
        BuildingData.tiles[(BuildingData.slots[hoveredIndex][1] + BuildingData.slots[hoveredIndex][3])][BuildingData.slots[hoveredIndex][0]] = 71;
      }
      // A slot with an assigned worker refunds a tenth of the cost, otherwise half; for a cost of
      // 300 that is 30 or 150. moneyDelta records the amount.
      GameState.money += BuildMenu.cost / 10;
      GameState.moneyDelta = BuildMenu.cost / 10;
      BuildingData.workerAssigned[hoveredIndex] = false;
    }
    else
    {
      GameState.money += BuildMenu.cost / 2;
      GameState.moneyDelta = BuildMenu.cost / 2;
    }
  }
  
  /**
   * Caps speed at 10 pixels per frame.
   */
  private void accelerate()
  {
    if (this.speed < 10) {
      this.speed = ((byte)(this.speed + 1));
    }
  }
}
