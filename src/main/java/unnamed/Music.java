package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one sound resource through a MIDP Player. A device that cannot play it leaves the player
 * null; the error is printed and every call after that does nothing.
 */
public final class Music {
	private Player player;
	private boolean looping;

	public Music(String resource, String type) {
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(resource), type);
			player.realize();
		} catch (Exception e) {
			System.out.println(resource + " " + e);
			player = null;
		}
	}

	public final void setLooping(boolean looping) {
		this.looping = looping;
	}

	/**
	 * Sets the level, 0 to 100.
	 */
	public final void setVolume(int level) {
		if (player != null) {
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(level);
			}
		}
	}

	/**
	 * Starts playing count times, or without end while looping is set.
	 */
	public final void play(int count) {
		if (player != null) {
			try {
				player.setLoopCount(looping ? -1 : count);
				player.start();
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	public final void stop() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	public final void close() {
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
