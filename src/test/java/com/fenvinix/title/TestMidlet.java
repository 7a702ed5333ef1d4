package com.fenvinix.title;

/**
 * The game's MIDlet, started with a saved game already in store "RMS" (as a phone keeps one), and
 * counting the destroyApp calls that end it.
 */
public class TestMidlet extends GameMidlet {
    static byte[][] save;
    static int destroyed;

    public void startApp() {
        if (save != null) {
            Emu.store("RMS", save);
        }
        super.startApp();
    }

    public void destroyApp(boolean unconditional) {
        destroyed++;
        super.destroyApp(unconditional);
    }
}
