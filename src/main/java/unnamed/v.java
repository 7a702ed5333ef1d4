/*
 * Reads a binary sprite description from a class-path resource and plays it back frame by frame:
 * loadSprite opens the resource, the private constructor parses it through readData and picks a
 * playback order from the first stored sequence or else stored frame order, nextFrame steps
 * through that order, and draw renders the current frame either directly or through an offscreen
 * image whose pixels are recoloured before being blitted.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frame-based animated sprite loaded from a resource file.
 */
public final class v {

	/**
	 * Placeholder size until readData replaces it; the offscreen image and pixel buffer are sized
	 * from these values.
	 */
	public short width = 100;
	public short height = 100;
	public int x;
	public int y;
	public int frameIndex;
	public Vector sequences; // Vector of short[][] sequence data
	public boolean looping;
	public boolean visible;
	public boolean tinted;
	public int tintColor;
	public byte blendMode; // 0=OR, 1=AND
	public Image offscreen;
	public Graphics offscreenGraphics;
	public boolean alwaysRedraw;
	public boolean useOffscreen;
	public short[] sequence;
	public SceneData[] frames;
	public FramePart[] parts;
	public ImageBank[] images;
	public int frameFlags;
	public int[] pixels;
	/**
	 * Resolved on first load and reused as the class whose getResourceAsStream finds the
	 * resources.
	 */
	public static Class loaderClass;

	/**
	 * Load sprite from resources by numeric ID.
	 */
	public static v load(int spriteId, String basePath) {
		return loadSprite(String.valueOf(spriteId), basePath);
	}

	/**
	 * Load sprite from named resource path.
	 */
	public static v loadSprite(String name, String basePath) {
		Class clazz;
		InputStream stream;
		if (loaderClass == null) {
			clazz = loaderClass = v.classForName("unnamed.v");
		} else {
			clazz = loaderClass;
		}
		// The name is appended straight to basePath, so basePath needs its trailing slash, as in
		// "/file/newsprite/".
		stream = clazz.getResourceAsStream(basePath + name);
		if (stream != null) {
			DataInputStream inputStream = new DataInputStream(stream);
			v result = new v(inputStream, basePath);
			try {
				inputStream.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}
		System.out.println("newsprite error " + name);
		return null;
	}

	private v(DataInputStream inputStream, String basePath) {
		visible = true;
		tintColor = -1;
		useOffscreen = true;
		frameFlags = 0;
		this.readData(inputStream, basePath);

		// With no sequences, or an empty first one, playback falls back to stored order; e.g. 7
		// frames give {0,1,...,6}.
		if (this.sequences.size() > 0) {
			this.setSequence(0);

			if (this.sequence.length == 0) {
				this.sequence = new short[this.frames.length];
				for (int i = 0; i < this.sequence.length; ++i) {
					this.sequence[i] = (short) i;
				}
			}
		} else {
			this.sequence = new short[this.frames.length];
			for (int i = 0; i < this.sequence.length; ++i) {
				this.sequence[i] = (short) i;
			}
		}
	}

	/**
	 * Stream layout: width and height shorts, an image count byte with one int id per image, a
	 * part count short with its parts, a frame count short with its frames, a looping boolean,
	 * then a sequence count byte and per sequence a discarded UTF name, a row count short and
	 * three shorts per row. An IOException stops reading and is only printed.
	 */
	private void readData(DataInputStream inputStream, String basePath) {
		try {
			this.width = inputStream.readShort();
			this.height = inputStream.readShort();
			this.images = new ImageBank[inputStream.readByte()];
			int i = 0;
			for (i = 0; i < this.images.length; ++i) {
				this.images[i] = ImageBank.load(inputStream.readInt(), basePath + "imagecontent/");
			}
			this.parts = new FramePart[inputStream.readShort()];
			for (i = 0; i < this.parts.length; ++i) {
				this.parts[i] = new FramePart(inputStream);
			}
			this.frames = new SceneData[inputStream.readShort()];
			for (i = 0; i < this.frames.length; ++i) {
				this.frames[i] = new SceneData(inputStream);
			}
			this.looping = inputStream.readBoolean();
			this.sequences = new Vector();
			byte sequenceCount = inputStream.readByte();
			for (int j = 0; j < sequenceCount; j++) {
				inputStream.readUTF();
				short[][] seqData = new short[inputStream.readShort()][0];
				for (i = 0; i < seqData.length; i++) {
					seqData[i] = new short[3];
					seqData[i][0] = inputStream.readShort();
					seqData[i][1] = inputStream.readShort();
					seqData[i][2] = inputStream.readShort();
				}
				this.sequences.addElement(seqData);
			}
		} catch (IOException ioEx) {
			ioEx.printStackTrace();
		}
	}

	/**
	 * Copies column 0 of each stored row as the frame order and restarts at position 0.
	 */
	public final void setSequence(int seqIndex) {
		short[][] seqData = (short[][]) this.sequences.elementAt(seqIndex);
		this.sequence = new short[seqData.length];
		for (int i = 0; i < this.sequence.length; ++i) {
			this.sequence[i] = seqData[i][0];
		}
		this.frameIndex = 0;
	}

	/**
	 * Returns true on the step that wraps back to 0: with 7 entries, moving from 6 gives 7 % 7 = 0
	 * and true.
	 */
	public final boolean nextFrame() {
		int originalFrame = this.frameIndex++;
		this.frameIndex %= this.sequence.length;
		if (originalFrame + 1 >= this.sequence.length) {
			return true;
		}
		return false;
	}

	private SceneData currentFrame() {
		return this.frames[this.sequence[this.frameIndex]];
	}

	public final void setPosition(int newX, int newY) {
		this.x = newX;
		this.y = newY;
	}

	private void drawSprite(Graphics g) {
		if (this.visible) {
			Graphics destGraphics = null;
			int destX = 0;
			int destY = 0;
			int origClipX = g.getClipX();
			int origClipY = g.getClipY();
			int origClipW = g.getClipWidth();
			int origClipWH = g.getClipHeight();
			if (this.looping) {
				g.setClip(this.x, this.y, this.width, this.height);
			}
			SceneData frame = this.currentFrame();
			// The offscreen path runs when useOffscreen is set and the frame is enabled or
			// alwaysRedraw is set; the frame is then drawn at 0,0 into the buffer instead of at
			// x,y on the target.
			if (this.useOffscreen && (frame.enabled || this.alwaysRedraw)) {
				this.ensureOffscreen();
				// The clear uses the buffer Graphics' current colour, black on a fresh MIDP
				// Graphics, which the pixel pass below turns transparent.
				this.offscreenGraphics.fillRect(0, 0, this.offscreen.getWidth(), this.offscreen.getHeight());
			}
			if (this.useOffscreen && (frame.enabled || this.alwaysRedraw)) {
				destGraphics = this.offscreenGraphics;
			} else {
				destGraphics = g;
				destX = this.x;
				destY = this.y;
			}
			frame.draw(destGraphics, this, destX, destY, this.frameFlags);
			if (this.useOffscreen && (frame.enabled || this.alwaysRedraw)) {
				// recolour the offscreen pixels; opaque black becomes transparent
				this.offscreen.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);
				for (int pixelIdx = 0; pixelIdx < this.pixels.length; ++pixelIdx) {
					if (this.pixels[pixelIdx] == -16777216) {
						this.pixels[pixelIdx] = 0;
					} else if (this.tinted) {
						if (this.blendMode == 0) {
							this.pixels[pixelIdx] = this.tintColor | this.pixels[pixelIdx];
						} else if (this.blendMode == 1) {
							this.pixels[pixelIdx] = this.tintColor & this.pixels[pixelIdx];
						}
					} else {
						this.pixels[pixelIdx] = this.tintColor;
					}
				}
				// processAlpha is true so the zeroed pixels stay see-through.
				g.drawRGB(this.pixels, 0, this.offscreen.getWidth(), this.x, this.y, this.offscreen.getWidth(),
						this.offscreen.getHeight(), true);
			}
			g.setClip(origClipX, origClipY, origClipW, origClipWH);
		}
	}

	public final void draw(Graphics g) {
		this.drawSprite(g);
	}

	/**
	 * Created once at the size current on first draw and not resized afterwards.
	 */
	private void ensureOffscreen() {
		if (this.offscreen == null) {
			this.offscreen = Image.createImage(this.width, this.height);
			this.offscreenGraphics = this.offscreen.getGraphics();
			this.pixels = new int[this.width * this.height];
		}
	}

	public final int getWidth() {
		if (this.isRotated()) {
			return this.height;
		}
		return this.width;
	}

	public final int getHeight() {
		if (this.isRotated()) {
			return this.width;
		}
		return this.height;
	}

	private boolean isRotated() {
		if (this.frameFlags != 4 && this.frameFlags != 7 && this.frameFlags != 6 && this.frameFlags != 5) {
			return false;
		}
		return true;
	}

	private static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException classNotFoundEx) {
			throw new NoClassDefFoundError(classNotFoundEx.getMessage());
		}
	}
}
