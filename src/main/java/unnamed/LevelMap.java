/*
 * Holds the level table taken from a new LevelData, fixed when the map is built.
 */
package unnamed;

public final class LevelMap {
	public final short levels[][][] = new LevelData().levels;

	LevelMap() {
	}
}
