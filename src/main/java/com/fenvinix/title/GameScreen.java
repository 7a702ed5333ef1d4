package com.fenvinix.title;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

import unnamed.GameLoop;

/**
 * The one canvas every screen draws on. It goes full screen, becomes the current displayable and
 * starts GameLoop, which builds the screens in turn. Keys are kept as one raw code per press.
 */
public final class GameScreen extends GameCanvas {

    public static int screenWidth;
    public static int screenHeight;
    /** Height of the play strip: 32 map rows of 10 px. */
    public static int stripHeight = 320;
    /** Top of the play strip, which is centred on the screen. */
    public static int stripTop;
    /** Where the map's top-left corner rests on the screen. */
    public static short originX;
    public static short originY;
    /** Bottom of the play strip. */
    public static int mapBottom;
    /** The screen GameLoop runs, as set when the loop starts. */
    public static int screenMode;
    private static int volume = 60;

    /** When set, GameLoop's first pass goes straight to the game screen. */
    public boolean startInGame = false;
    /** KeyMapCanvas key layout; 0 takes -6 and -7 as the soft keys. */
    public int dialogStyle = 0;

    /** Gradient behind the help text, from the top colour to the bottom colour. */
    public int topRed = 40, topGreen = 90, topBlue = 160;
    public int bottomRed = 200, bottomGreen = 230, bottomBlue = 255;

    public String[] infoLines = {
        "城市建设",
        "游戏说明",
        "方向键移动光标",
        "确定键在空地上建造",
        "左软键打开菜单",
        "右软键返回",
        "雇佣工人维修建筑",
        "人口越多收入越多"
    };
    public String[] creditLines = {
        "制作",
        "Fenvinix",
        "谢谢游玩"
    };

    private int key;

    public GameScreen(Display display) {
        super(false);
        setFullScreenMode(true);
        display.setCurrent(this);
        screenWidth = getWidth();
        screenHeight = getHeight();
        stripTop = (screenHeight - stripHeight) / 2;
        originX = 0;
        originY = (short) stripTop;
        mapBottom = stripTop + stripHeight;
        new GameLoop(this, getGraphics()).start();
    }

    protected void keyPressed(int keyCode) {
        key = keyCode;
    }

    protected void keyRepeated(int keyCode) {
        key = keyCode;
    }

    /**
     * Returns the last key code and clears it, so each press is read once.
     */
    public int getKeyStates() {
        int pressed = key;
        key = 0;
        return pressed;
    }

    /** True once the saved game's store "RMS" exists. */
    public static boolean hasSave() {
        String[] stores = RecordStore.listRecordStores();
        if (stores != null) {
            for (int i = 0; i < stores.length; i++) {
                if ("RMS".equals(stores[i])) return true;
            }
        }
        return false;
    }

    /** True when record stores can be opened on this device; the probe store is removed again. */
    public static boolean hasRecordStore() {
        try {
            RecordStore.openRecordStore("probe", true).closeRecordStore();
            RecordStore.deleteRecordStore("probe");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int getVolume() {
        return volume;
    }

    public static void setVolume(int level) {
        volume = level;
    }
}
