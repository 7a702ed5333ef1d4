package com.fenvinix.title;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.ArrayCodec;
import unnamed.BuildCursor;
import unnamed.BuildingData;
import unnamed.GameState;
import unnamed.InitialLevels;
import unnamed.KeyMapCanvas;
import unnamed.MenuScreen;

/**
 * Runs the game in MicroEmulator's headless device inside the test JVM (one start per JVM, see
 * the surefire settings) and plays it with key codes, reading back what the screen shows. The
 * placeholder art is flat-coloured, one colour per frame, so a pixel tells which frame is drawn.
 */
public final class Emu {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -6, BACK = -7;
    /** Title colour; the info panel under the start menu; the odd (highlighted) rows of select.png and devise.png. */
    static final int TITLE = 0x284682, INFO = 0x141e3c;
    static final int[] SELECT_ON = {0x82703d, 0xa28b4c, 0xc1a65b, 0xe0c169, 0xffdc78};
    static final int[] DEVISE_ON = {0x4f7a87, 0x679eaf, 0x7ec2d7, 0x96e6ff};
    /** Digits 0 to 9 of peoplenum.png and totalmoney.png. */
    static final int[] PEOPLE = {0x737373, 0x818181, 0x8f8f8f, 0x9d9d9d, 0xababab, 0xb9b9b9, 0xc7c7c7, 0xd5d5d5, 0xe3e3e3, 0xf1f1f1};
    static final int[] MONEY = {0x736824, 0x817428, 0x8f812d, 0x9d8d31, 0xab9a36, 0xb9a73a, 0xc7b33e, 0xd5c043, 0xe3cd47, 0xf1d94c};

    public static GameScreen canvas;

    /** Starts the game; save, if given, holds records 1 to 19 of store "RMS" when it starts. */
    public static void start(byte[][] save) {
        TestMidlet.save = save;
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
                "--propertiesjad", "game.jad", TestMidlet.class.getName()});
        until("the game canvas", () -> current() instanceof GameScreen, 10000);
        canvas = (GameScreen) current();
    }

    /** The shown displayable; once the MIDlet has ended, the game canvas it leaves behind. */
    public static Displayable current() {
        try {
            return Display.getDisplay(GameMidlet.instance).getCurrent();
        } catch (RuntimeException e) {
            return GameMidlet.instance == null ? null : canvas;
        }
    }

    /**
     * Presses a key and waits until the running screen has read it. The game canvas takes it
     * directly; another canvas (the purchase screen) gets it through the emulator's display.
     */
    public static void press(int code) {
        Displayable d = current();
        if (d == canvas) {
            canvas.keyPressed(code);
        } else {
            MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess().keyPressed(code);
        }
        Field held = field(d.getClass(), d == canvas ? "key" : "lastKey");
        until("key " + code + " read", () -> {
            try {
                return held.getInt(d) == 0;
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }, 10000);
        sleep(20); // the key's handler runs on after reading it
    }

    /** Presses a key, giving each press 300 ms to take effect, until the condition holds. */
    public static void pressUntil(int code, String what, BooleanSupplier condition, int max) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == max) {
                throw new AssertionError("no " + what + " after " + max + " presses");
            }
            press(code);
            for (long end = System.currentTimeMillis() + 300; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
                sleep(15);
            }
        }
    }

    public static void press(int code, int times) {
        for (int i = 0; i < times; i++) {
            press(code);
        }
    }

    public static void until(String what, BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(15);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The colour at (x, y) of what the shown canvas draws. */
    public static int rgb(int x, int y) {
        return screen(x, y, 1, 1)[0];
    }

    /** The colours of a w x h area of what the shown canvas draws, row by row. */
    static int[] screen(int x, int y, int w, int h) {
        try {
            Image image = (Image) field(GameCanvas.class, "offscreenBuffer").get(current());
            int[] pixels = new int[w * h];
            image.getRGB(pixels, 0, w, x, y, w, h);
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] &= 0xffffff;
            }
            return pixels;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** True when three reads, 40 ms apart, all miss the colour (a frame starts cleared to black). */
    static boolean gone(int x, int y, int colour) {
        for (int i = 0; i < 3; i++, sleep(40)) {
            if (rgb(x, y) == colour) {
                return false;
            }
        }
        return true;
    }

    static int indexOf(int[] colours, int c) {
        for (int i = 0; i < colours.length; i++) {
            if (colours[i] == c) {
                return i;
            }
        }
        return -1;
    }

    /** The highlighted row of the start menu, or -1. */
    static int menuRow() {
        int[] column = screen(120, 257, 1, 49);
        for (int i = 0; i < 5; i++) {
            if (indexOf(SELECT_ON, column[12 * i]) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /** The highlighted row of the sub menu (demo, settings, help, back), or -1. */
    static int subRow() {
        int[] column = screen(120, 263, 1, 37);
        for (int i = 0; i < 4; i++) {
            if (indexOf(DEVISE_ON, column[12 * i]) >= 0) {
                return i;
            }
        }
        return -1;
    }

    static boolean titleShown() {
        return current() == canvas && rgb(120, 100) == TITLE && rgb(120, 246) == TITLE;
    }

    /** Leaves the title for the start menu. */
    static void openTitleMenu() {
        until("the title", Emu::titleShown, 5000);
        sleep(450);
        press('0');
        until("the start menu", () -> rgb(120, 246) == INFO && menuRow() >= 0, 3000);
        sleep(300); // confirm is locked while the menu's blinds open
    }

    /** The number drawn on the bottom bar: people at x0 52, money at x0 130 (six 5 px digits). */
    static int shown(int x0) {
        int[] digits = x0 < 100 ? PEOPLE : MONEY;
        for (;;) {
            int a = readNumber(x0, digits);
            sleep(20);
            if (a >= 0 && a == readNumber(x0, digits)) {
                return a;
            }
        }
    }

    static int people() {
        return shown(52);
    }

    private static int readNumber(int x0, int[] digits) {
        int value = -1;
        int[] row = screen(x0, 306, 30, 1);
        for (int i = 0; i < 6; i++) {
            int d = indexOf(digits, row[5 * i + 2]);
            if (d < 0 && value >= 0) {
                return -1;
            }
            value = d < 0 ? -1 : Math.max(value, 0) * 10 + d;
        }
        return value;
    }

    /**
     * Waits for an income tick (which sets moneyDelta to the income, 0 or more). The next comes a
     * second or more later, time enough to check what an action costs.
     */
    static void quiet() {
        GameState.moneyDelta = -1;
        until("an income tick", () -> GameState.moneyDelta >= 0, 10000);
    }

    /** The purchase screen waiting for a key: lines of text on white over confirm and cancel boxes. */
    static boolean purchaseShown() {
        if (!(current() instanceof KeyMapCanvas) || rgb(120, 290) != 0xffffff || rgb(10, 300) != 0x4b4b4b
                || rgb(230, 300) != 0x4b4b4b) {
            return false;
        }
        for (int x = 0; x < 240; x++) {
            if (rgb(x, 8) != 0xffffff) {
                return true; // the first line's (antialiased) glyphs
            }
        }
        return false;
    }

    /** From either title, with a save present: the cursor starts on Continue. */
    static void continueGame() {
        openTitleMenu();
        pickContinue();
    }

    static void pickContinue() {
        until("the cursor on Continue, where it starts", () -> menuRow() == 1, 1000);
        press(FIRE);
        until("the saved map", () -> GameState.gameState == 1 && GameState.mapLayer != null, 10000);
    }

    static Sprite cursor() {
        try {
            return (Sprite) field(BuildCursor.class, "face").get(null);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Moves the cursor onto a plot with the arrows, letting each move run out. */
    static void moveTo(int slot) {
        short[] s = BuildingData.slots[slot];
        for (int i = 0; i < 60; i++) {
            sleep(260);
            int dx = BuildCursor.scrollX + s[0] * 10 + s[2] * 5 - cursor().getX();
            int dy = BuildCursor.scrollY + s[1] * 10 + s[3] * 5 - cursor().getY();
            if (Math.abs(dx) > 7) {
                press(dx > 0 ? RIGHT : LEFT);
            } else if (Math.abs(dy) > 7) {
                press(dy > 0 ? DOWN : UP);
            } else {
                until("the plot's frame", () -> BuildCursor.hovering && BuildCursor.hoveredIndex == slot, 2000);
                return;
            }
        }
        throw new AssertionError("cursor did not reach plot " + slot);
    }

    /** Opens the menu bar on the map (closing an open panel first) and the panel of one of its entries. */
    static void panel(int entry) {
        pressUntil(BACK, "the map", () -> GameState.gameState == 1, 5);
        pressUntil(SOFT, "menu bar", () -> GameState.gameState == 2, 20);
        pressUntil(DOWN, "entry " + entry, () -> MenuScreen.selectedIndex == entry, 5);
        // fire takes effect once the bar has slid fully open
        pressUntil(FIRE, "panel", () -> GameState.gameState == 3, 20);
    }

    static Field field(Class c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }

    /** Records 1 to 19 as GameState.saveRecords writes them, for a map and the starting tables. */
    static byte[][] save(int stage, int money, int people, int workers, int capacity, short[][] map, boolean[] damaged) {
        byte[][] r = new byte[20][];
        int[] scalars = {0, stage, money, people, workers, capacity};
        for (int i = 1; i <= 5; i++) {
            r[i] = Integer.toString(scalars[i]).getBytes();
        }
        r[6] = ArrayCodec.shortsToBytes(map);
        r[7] = ArrayCodec.booleansToBytes(damaged);
        int[][][] tables = {InitialLevels.zones, InitialLevels.zoneFlags, InitialLevels.layerA, InitialLevels.layerAFlags,
            InitialLevels.layerB, InitialLevels.layerBFlags, InitialLevels.layerC, InitialLevels.layerCFlags};
        for (int i = 0; i < 8; i++) {
            r[8 + i] = ArrayCodec.intsToBytes(tables[i]);
        }
        r[16] = "0".getBytes();
        r[17] = ArrayCodec.intsToBytes(InitialLevels.layerD);
        r[18] = ArrayCodec.intsToBytes(InitialLevels.layerDFlags);
        r[19] = "1".getBytes();
        return r;
    }

    /** A copy of the starting map. */
    static short[][] map() {
        short[][] m = new short[32][];
        for (int i = 0; i < 32; i++) {
            m[i] = InitialLevels.tiles[i].clone();
        }
        return m;
    }

    /**
     * Puts a standing building on an empty plot of the map: 51, 61 or 71 over the footprint and
     * 500, 600 or 700 + id in its bottom-left cell; a damaged one has its marker under the plot.
     */
    static void build(short[][] m, int slot, int id, boolean damaged) {
        short[] s = BuildingData.slots[slot];
        int plot = m[s[1]][s[0]];
        for (int c = 0; c < s[2]; c++) {
            for (int r = 0; r < s[3]; r++) {
                m[s[1] + r][s[0] + c] = (short) (plot + 1);
            }
        }
        m[s[1] + s[3] - 1][s[0]] = (short) (plot * 10 + id);
        if (damaged) {
            m[s[1] + s[3]][s[0]] = (short) (plot + 2);
        }
    }

    /**
     * Records the trial purchase as paid, 4 units of its price of 4, as SmsProgressTask writes it
     * to store "cigb": the purchase check then passes without its screen, so a town may grow past
     * 1000 people while a test runs.
     */
    static void paid() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(4);
            out.writeInt(0);
            out.writeInt(1);
            for (String s : new String[] {"00000", "584002", "每条短信发送成功后计费一次", "null", "null"}) {
                out.writeUTF(s);
            }
            store("cigb", new byte[][] {null, bytes.toByteArray()});
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Writes records 1..n of a record store, replacing the store. */
    static void store(String name, byte[][] records) {
        try {
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Exception e) {
                // there was none
            }
            RecordStore rs = RecordStore.openRecordStore(name, true);
            for (int i = 1; i < records.length; i++) {
                rs.addRecord(records[i], 0, records[i].length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Record id of a store, or null when the store or the record does not exist. The emulator
     * shares one open flag per store, so this is read only while the game does not hold it open.
     */
    static byte[] record(String name, int id) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            try {
                return rs.getRecord(id);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
