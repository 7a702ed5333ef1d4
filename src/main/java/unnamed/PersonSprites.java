/*
 * Loads ten person sprite sheets that share one frame sequence, and keeps Movers in 48 buckets
 * keyed by vertical position. spawn picks a random level, places a new Mover at that level's first
 * point, and files it under posY / 10.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

public final class PersonSprites {
	public Sprite[] sprites;
	public Vector[] rowBuckets;
	public LevelMap map;
	private Random random;
	private String imageDir = "/images/person/";
	/**
	 * Four groups of four frame indices, each cycling around the middle of one triple of frames,
	 * e.g. 1, 0, 1, 2.
	 */
	private int[] frameOrder = { 1, 0, 1, 2, 4, 3, 4, 5, 10, 9, 10, 11, 7, 6, 7,
			8 };

	public PersonSprites() {
		random = new Random();
		sprites = new Sprite[] {
				SpriteFactory.createAnimatedSprite(
						imageDir + "person1.png", 3, 4,
						frameOrder),
				SpriteFactory.createAnimatedSprite(
						imageDir + "person2.png", 3, 4,
						frameOrder),
				SpriteFactory.createAnimatedSprite(
						imageDir + "person3.png", 3, 4,
						frameOrder),
				SpriteFactory.createAnimatedSprite(
						imageDir + "person4.png", 3, 4,
						frameOrder),
				SpriteFactory.createAnimatedSprite(
						imageDir + "person5.png", 3, 4,
						frameOrder),
				SpriteFactory.createAnimatedSprite(
						imageDir + "person6.png", 3, 4,
						frameOrder),
				SpriteFactory.createAnimatedSprite(
						imageDir + "person7.png", 3, 4,
						frameOrder),
				SpriteFactory.createAnimatedSprite(
						imageDir + "person8.png", 3, 4,
						frameOrder),
				SpriteFactory.createAnimatedSprite(
						imageDir + "person9.png", 3, 4,
						frameOrder),
				SpriteFactory.createAnimatedSprite(
						imageDir + "person10.png", 3, 4,
						frameOrder) };
		rowBuckets = new Vector[48];
		for (int i = 0; i < rowBuckets.length; i++) {
			rowBuckets[i] = new Vector();
		}
		map = new LevelMap();
		System.gc();
	}

	public final int nextRandom(int n) {
		// The remainder keeps the sign of nextInt, so abs maps it into 0..n-1; for example, -7 %
		// 10 gives 7. An n of 0 throws ArithmeticException.
		return Math.abs(random.nextInt() % n);
	}

	public final void spawn() {
		Mover mover = new Mover(nextRandom(10), nextRandom(2) + 1, 0);
		int level = nextRandom(map.levels.length);
		// The level is kept as a byte and read back as an index, so the table must hold at most
		// 128 levels.
		mover.indexA = (byte) level;
		mover.posX = map.levels[mover.indexA][0][0];
		mover.posY = map.levels[mover.indexA][0][1];
		// posY must be below 480 to fit the 48 buckets; a posY of 235 lands in bucket 23.
		rowBuckets[mover.posY / 10].addElement(mover);
	}
}
