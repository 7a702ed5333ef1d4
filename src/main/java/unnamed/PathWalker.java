/*
 * Moves one sprite through the waypoint list map.levels[pathIndex], stepping along one axis per
 * call and always closing the vertical gap before the horizontal one. Each waypoint holds x at
 * index 0 and y at index 1. The walker sits in the row of spritesGrid given by posY / 10, and
 * advance keeps it in the right row as it moves. paint then draws it from that position.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 *
 * Sprite object attached to a path.
 */
public final class PathWalker 
 {
public byte spriteIndex;
public byte speed;
public short posX;
public short posY;
public byte step;
public byte frame;
public byte pathIndex;

public PathWalker(int spriteIndex, int speed, int pathIndex) 
 {
    this.speed = (byte) speed;
    this.spriteIndex = (byte) spriteIndex;
    this.pathIndex = (byte) pathIndex;
    step = 0;
}

/**
 * line and pos give this walker's current slot in spritesGrid. Reaching the last waypoint deletes
 * the walker and decrements GameState.objectCount, which shifts any later elements in that row.
 */
public final void advance(LevelMap map, Vector[] spritesGrid, int line, int pos) 
 {
    boolean removed = false;
    if (moveTowardTarget(map)) {
        step++;
        if (step >= map.levels[pathIndex].length) {
            spritesGrid[line].removeElementAt(pos);
            GameState.objectCount--;
            removed = true;
            System.gc();
        }
    }
    if (!removed) {
        if (posY % 10 == 0) {
            if (line * 10 != posY) {
                // The walker moves to a new row only when posY lands on a multiple of ten. For
                // example, posY 30 in row 2 moves to row 3, and a negative y goes to row 0.
                spritesGrid[(posY < 0 ? 0 : posY / 10)].addElement(spritesGrid[line].elementAt(pos));
                spritesGrid[line].removeElementAt(pos);
            }
        }
    }
}

public final void paint(Graphics g, Sprite[] sprites, int offsetX, int offsetY) 
 {
    sprites[spriteIndex].setPosition(offsetX + posX, offsetY + posY - 10);
    sprites[spriteIndex].setFrame(frame);
    sprites[spriteIndex].paint(g);
}

private boolean moveTowardTarget(LevelMap map) 
 {
    short targetX = map.levels[pathIndex][step][0];
    short targetY = map.levels[pathIndex][step][1];

    if (posY > targetY) {
        cycleFrame(4);
        posY -= speed;
    } else if (posY < targetY) {
        cycleFrame(0);
        posY += speed;
    } else if (posX > targetX) {
        cycleFrame(12);
        posX -= speed;
    } else if (posX < targetX) {
        cycleFrame(8);
        posX += speed;
    } else {
        return true;
    }
    return false;
}

private void cycleFrame(int startFrame) 
 {
    // Loops over four frames starting at startFrame. With start 4: 5 becomes 6, 7 wraps to 4, and
    // an out-of-block frame such as 0 jumps to 4.
    frame = (byte) ((frame < startFrame
            || frame > startFrame + 3) ? startFrame
            : (frame > (startFrame + 2) ? startFrame : frame + 1));
}
    
}
