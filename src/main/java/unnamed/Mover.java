/*
 * Walks a position toward map.levels[indexA][indexB], one step per call. It moves along y until
 * that coordinate matches and then along x. animFrame cycles within a block of four frames for the
 * current direction: 0 while y grows, 4 while y shrinks, 8 while x grows and 12 while x shrinks.
 */
package unnamed;

public final class Mover {
    public short posX;
    public short posY;
    public byte animBase;
    private byte step;
    public byte animFrame;
    public byte indexA;
    public byte indexB;

    public Mover(int animBase, int step, int ignored) {
        this.step = (byte) step;
        this.animBase = (byte) animBase;
        this.indexA = 0;
        this.indexB = 0;

    }

    /**
     * Returns true only when both coordinates equal the target. Each difference must be a multiple
     * of step: with step 3, going from y 0 toward 7 gives 3, 6, 9, 6, and so on, never matching.
     */
    public final boolean moveToward(LevelMap map) {
        short targetX = map.levels[this.indexA][this.indexB][0];
        short targetY = map.levels[this.indexA][this.indexB][1];
        if (this.posY > targetY) {
            setAnim(4);
            this.posY -= this.step;
            return false;
        } else if (this.posY < targetY) {
            setAnim(0);
            this.posY += this.step;
            return false;
        } else if (this.posX > targetX) {
            setAnim(12);
            this.posX -= this.step;
            return false;
        } else if (this.posX < targetX) {
            setAnim(8);
            this.posX += this.step;
            return false;
        } else {
            return true;
        }
    }

    // Cycles through the four frames starting at base, restarting when the direction changes.
    private void setAnim(int base) {
        // Example with base 8: a frame of 10 becomes 11, 11 wraps to 8, and a frame of 3 from
        // another direction jumps to 8.
        if (this.animFrame >= base && this.animFrame <= base + 3) {
            if (this.animFrame > base + 2) {
                this.animFrame = (byte) base;
            } else {
                this.animFrame++;
            }
        } else {
            this.animFrame = (byte) base;
        }
    }
}
