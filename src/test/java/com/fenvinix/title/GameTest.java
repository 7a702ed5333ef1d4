/*
 * Plays one game through in fixed name order, with each test starting from the screen and map the
 * previous one left, so the tests cannot run alone or reordered. The class fields hold the game's
 * tile array and the text of emulator messages. The map is re-read after a new game and after
 * continue. Building, hiring and demolishing in t04 to t07 leave the workers and capacity that the
 * save in t10 writes and that continue in t11 reads back, and t12 ends the MIDlet.
 */
package com.fenvinix.title;

import static com.fenvinix.title.Emu.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

import unnamed.ArrayCodec;
import unnamed.BuildCursor;
import unnamed.BuildMenu;
import unnamed.BuildingData;
import unnamed.GameLoop;
import unnamed.GameState;
import unnamed.InitialLevels;
import unnamed.MenuScreen;
import unnamed.MenuView;

/**
 * One game from a new start, its menus and its rules in the order a player meets them. The trial
 * purchase is recorded as paid, so the town may pass 1000 people (PurchaseTest plays the purchase).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    /**
     * Re-read once the map appears and again after continue, so the checks look at the array the
     * game uses at that point.
     */
    static short[][] tiles = BuildingData.tiles;
    static final StringBuffer messages = new StringBuffer();

    @BeforeClass
    public static void startGame() {
        // Collects the text of every emulator message, so t12 can search it for the address the
        // website entry asks for.
        Message.addListener((level, title, text, error) -> messages.append(text));
        // Starts with no save in store, so the title menu gains its fifth entry only after t10
        // saves.
        start(null);
        paid();
    }

    @Test
    public void t01_newGameStepsThroughTheIntroToAnEmptyMap() {
        openTitleMenu();
        until("new game picked", () -> menuRow() == 0, 1000);
        press(FIRE);
        until("the intro", () -> rgb(120, 160) == 0x1e3228, 5000);
        // Eight presses each step the intro on while gameState stays 0; only the ninth, after a
        // pause, reaches the map in state 1.
        for (int i = 1; i <= 8; i++) {
            press('1');
            assertEquals("sequence " + i + " of the intro", 0, GameState.gameState);
        }
        sleep(1000);
        press('1');
        until("the map", () -> GameState.gameState == 1 && rgb(45, 302) == 0x32281e, 5000);
        tiles = BuildingData.tiles;
        // A new town starts with 10000 money, the same amount shown(130) reads from the screen,
        // and with no people, workers or capacity.
        assertEquals(10000, GameState.money);
        assertEquals(10000, shown(130));
        assertEquals(0, people());
        assertEquals(0, GameState.workers);
        assertEquals(0, GameState.workCapacity);
        // The new map matches the initial level tile for tile.
        assertTrue(Arrays.deepEquals(InitialLevels.tiles, tiles));
    }

    @Test
    public void t02_cursorSpeedsUpScrollsTheMapToItsEdgesAndFramesPlots() {
        Sprite face = cursor();
        int x = face.getX();
        // Records the cursor's offsets from its start over 400 ms of one held press, adding each
        // offset only when it differs from the last.
        StringBuffer path = new StringBuffer();
        press(RIGHT);
        // Sampling every 3 ms catches each frame's step, and steps of 1, 2, 3, 4 and 5 px add up
        // to 1, 3, 6, 10 and 15.
        for (long end = System.currentTimeMillis() + 400; System.currentTimeMillis() < end; sleep(3)) {
            String at = " " + (face.getX() - x);
            if (!path.toString().endsWith(at)) {
                path.append(at);
            }
        }
        assertEquals("one press moves 1, 2, 3, 4 then 5 px a frame", " 1 3 6 10 15", path.toString());
        // At the right edge the cursor stops at x 230 and the map has scrolled by 240; at the left
        // edge both return to 0.
        pressUntil(RIGHT, "the right edge", () -> face.getX() == 230, 30);
        assertEquals("the map's right end", -240, BuildCursor.scrollX);
        pressUntil(LEFT, "the left edge", () -> face.getX() == 0, 40);
        assertEquals("the map's left end", 0, BuildCursor.scrollX);
        moveTo(5);
        // Plot 5 sits on a tile of value 60.
        assertEquals(60, BuildCursor.hoveredTile);
        until("its frame", () -> rgb(BuildCursor.scrollX + 255, BuildCursor.scrollY + 175) == 0x737373, 1000);
    }

    @Test
    public void t03_menuBarOpensPicksWithWrapAndCloses() {
        pressUntil(SOFT, "the menu bar", () -> GameState.gameState == 2, 20);
        until("its cancel button", () -> rgb(220, 310) == 0xa03ca0, 1000);
        assertEquals(0, MenuScreen.selectedIndex);
        // The bar has five entries: UP from 0 wraps to 4, and DOWN from 4 wraps back to 0.
        press(UP);
        assertEquals(4, MenuScreen.selectedIndex);
        press(DOWN);
        assertEquals(0, MenuScreen.selectedIndex);
        press(DOWN);
        // The bar is closed with selection 1, and reopening it shows that MenuScreen.selectedIndex
        // is kept across closing.
        pressUntil(BACK, "the bar closed", () -> GameState.gameState == 1, 20);
        until("the closed bar", () -> rgb(220, 310) == 0xc83c3c, 2000);
        pressUntil(SOFT, "the menu bar", () -> GameState.gameState == 2, 20);
        assertEquals(1, MenuScreen.selectedIndex);
        pressUntil(FIRE, "the entry's panel", () -> GameState.gameState == 3, 20);
        until("the panel", () -> rgb(30, 60) == 0xebd7aa, 1000);
        // BACK from an entry's panel goes straight to the map in state 1, not back to the bar.
        press(BACK);
        assertEquals(1, GameState.gameState);
        until("the map", () -> gone(30, 60, 0xebd7aa), 1000);
    }

    @Test
    public void t04_levelOneBuildingCostsStandsAfter160FramesAndAddsACapacity() {
        panel(1);
        // RIGHT moves from frame 0 to frame 1 of the level-1 list, the building priced 400.
        press(RIGHT);
        until("the second level-1 building", () -> BuildMenu.frame == 1 && BuildMenu.cost == 400, 1000);
        press(FIRE);
        // That building asks for a plot whose tile is 50.
        until("plot choice", () -> GameState.gameState == 1 && BuildCursor.selectedTile == 50, 1000);
        moveTo(11);
        until("highlighted frame", () -> BuildCursor.frameSet == 1, 1000);
        quiet();
        int money = GameState.money;
        // The first FIRE shows the price and the second confirms it. The building then covers 2 by
        // 2 tiles from row 2, column 26: three of value 53 and one of 501.
        pressUntil(FIRE, "the price panel", () -> MenuScreen.showItem, 3);
        pressUntil(FIRE, "the construction", () -> tiles[2][26] == 53, 3);
        long start = System.currentTimeMillis();
        until("the price paid", () -> GameState.moneyDelta == -400, 1000);
        assertEquals(money - 400, GameState.money);
        assertEquals(53, tiles[2][27]);
        assertEquals(501, tiles[3][26]);
        assertEquals(53, tiles[3][27]);
        until("work.png playing", () -> indexOf(new int[] {0x735112, 0xa27219, 0xd09321, 0xffb428},
                rgb(BuildCursor.scrollX + 261, BuildCursor.scrollY + 35)) >= 0, 1000);
        // Construction lasts at least 160 frames, so at 33 ms a frame the wait must be 5280 ms or
        // more. When it is done the top-left tile turns 51 and capacity rises from 0 to 1.
        until("the finished building and capacity 1", () -> tiles[2][26] == 51 && GameState.workCapacity == 1, 15000);
        assertTrue("160 frames of 33 ms or more", System.currentTimeMillis() - start >= 160 * 33);
        until("its image", () -> rgb(BuildCursor.scrollX + 261, BuildCursor.scrollY + 35) == 0xe58067, 1000);
    }

    @Test
    public void t05_levelTwoAndThreeBuildingsStandAfter400And720Frames() {
        // Money is raised so that both 1500 and 12000 can be paid.
        GameState.money = 30000;
        panel(0);
        until("the first type-0 building, level 2", () -> BuildMenu.frame == 0 && BuildMenu.cost == 1500, 1000);
        press(FIRE);
        // Level 2 asks for a plot of tile 60, and plot 4 is used here.
        until("a 60 plot wanted", () -> BuildCursor.selectedTile == 60, 1000);
        moveTo(4);
        quiet();
        int money = GameState.money;
        pressUntil(FIRE, "the price panel", () -> MenuScreen.showItem, 3);
        pressUntil(FIRE, "level-2 construction", () -> tiles[18][19] == 63, 3);
        long start2 = System.currentTimeMillis();
        assertEquals(600, tiles[20][19]);
        until("the price paid", () -> GameState.moneyDelta == -1500, 1000);
        assertEquals(money - 1500, GameState.money);
        moveTo(1);
        // FIRE on plot 1 opens that plot's own list in state 4 instead of staying on the map, and
        // the next FIRE shows its price.
        press(FIRE);
        until("the 70 plot's list", () -> GameState.gameState == 4, 2000);
        pressUntil(FIRE, "the price panel", () -> GameState.gameState == 1 && MenuScreen.showItem, 3);
        quiet();
        int money2 = GameState.money;
        pressUntil(FIRE, "level-3 construction", () -> tiles[9][34] == 73, 3);
        long start3 = System.currentTimeMillis();
        assertEquals(710, tiles[13][34]);
        until("the price paid", () -> GameState.moneyDelta == -12000, 1000);
        assertEquals(money2 - 12000, GameState.money);
        // Capacity adds 1, 3 and 5 for a level-1, level-2 and level-3 building, giving 1 + 3 = 4
        // and then 9. The time bounds are 400 × 33 = 13200 ms and 720 × 33 = 23760 ms.
        until("the level-2 building and capacity 1 + 3", () -> tiles[18][19] == 61 && GameState.workCapacity == 4, 30000);
        assertTrue("400 frames", System.currentTimeMillis() - start2 >= 400 * 33);
        until("the level-3 building and capacity 1 + 3 + 5", () -> tiles[9][34] == 71 && GameState.workCapacity == 9, 40000);
        assertTrue("720 frames", System.currentTimeMillis() - start3 >= 720 * 33);
        // The sprite indexes are the plot numbers 4 and 1 plus one, and each frame index must
        // change within a second.
        int f2 = BuildCursor.unitSprites[4 + 1].frameIndex, f3 = BuildCursor.unitSprites[1 + 1].frameIndex;
        until("both animate", () -> BuildCursor.unitSprites[5].frameIndex != f2
                && BuildCursor.unitSprites[2].frameIndex != f3, 1000);
    }

    @Test
    public void t06_hiringChargesTheUnitCostPerWorker() {
        panel(2);
        // Nine RIGHT presses set nine workers, and at 100 each the charge is 900.
        press(RIGHT, 9);
        quiet();
        int money = GameState.money;
        press(FIRE);
        until("the map", () -> GameState.gameState == 1, 1000);
        assertEquals(9, GameState.workers);
        assertEquals(money - 9 * 100, GameState.money);
    }

    @Test
    public void t07_demolishingRefundsHalfAndFreesItsWorker() {
        // Plot 11 holds the level-1 building from t04.
        moveTo(11);
        quiet();
        int money = GameState.money;
        pressUntil(FIRE, "the refund panel", () -> MenuScreen.showItem, 3);
        pressUntil(FIRE, "the empty plot", () -> tiles[2][26] == 50, 3);
        assertEquals(50, tiles[3][26]);
        assertEquals(50, tiles[3][27]);
        // The refund is half the price paid, 400 / 2 = 200, and one worker is freed, leaving 8 of
        // 9.
        assertEquals(money + 400 / 2, GameState.money);
        assertEquals(9 - 1, GameState.workers);
    }

    @Test
    public void t08_incomeTicksWalkPeopleOutAndRaiseMoneyThenPeople() {
        quiet();
        int m0 = GameState.money;
        quiet();
        // While the cap of 10 people are out, a tick lets no one out: the next one does.
        for (int i = 0; i < 10 && GameState.moneyDelta == 0; i++) {
            m0 = GameState.money;
            quiet();
        }
        // Each person walking out brings 120, so a delta of 360 gives k = 3.
        int k = GameState.moneyDelta / 120;
        assertEquals("(30 + 80 + 10) per person walking out", m0 + 120 * k, GameState.money);
        assertTrue(k > 0 && GameState.objectCount > 0);
        until("the money popup", () -> rgb(182, 283) == 0x50ff50, 1000);
        sleep(100);
        int p1 = people();
        quiet();
        sleep(100);
        // The next tick adds 28 people for each one who walked out, so k = 3 gives 84.
        assertEquals("(3 + 20 + 5) per person of the tick before", p1 + 28 * k, people());
        until("the people popup", () -> rgb(22, 283) == 0x50ff50, 1000);
    }

    @Test
    public void t09_backShowsTheStagePasswordAndASecondBackClosesIt() {
        // BACK opens the password panel only when no panel is shown and no plot is chosen.
        until("nothing selected", () -> !MenuScreen.showItem && BuildCursor.selectedTile == -1, 1000);
        press(BACK);
        until("pass panel with the stage-0 password", () -> rgb(100, 90) == 0x5a3c96 && rgb(150, 88) == 0x735a73, 1000);
        press(BACK);
        until("closed", () -> gone(100, 90, 0x5a3c96), 1000);
    }

    @Test
    public void t10_systemMenuResumesSavesOpensSettingsAndExits() {
        panel(1);
        // A building is started on plot 10 just before saving, so the test can see the save finish
        // it.
        press(FIRE);
        moveTo(10);
        pressUntil(FIRE, "the price panel", () -> MenuScreen.showItem, 3);
        pressUntil(FIRE, "a construction", () -> tiles[2][20] == 53, 3);
        panel(4);
        assertEquals(0, MenuView.selected);
        // The system menu has four entries: UP wraps from 0 to 3, and DOWN returns to 0, which is
        // resume.
        press(UP);
        assertEquals(3, MenuView.selected);
        press(DOWN);
        press(FIRE);
        until("resume", () -> GameState.gameState == 1, 1000);
        panel(4);
        // DOWN to entry 1 saves, and GameState.ending stays true while the bar fills.
        press(DOWN);
        press(FIRE);
        until("saving", () -> GameState.ending, 1000);
        assertEquals("the save finishes constructions", 51, tiles[2][20]);
        // Capacity is 8 after one of the 9 was demolished, plus 1 for the building the save just
        // finished.
        assertEquals(8 + 1, GameState.workCapacity);
        until("the save bar", () -> rgb(80, 105) == 0x285028, 1000);
        until("the bar full", () -> !GameState.ending, 3000);
        // Records 4 and 5 hold the worker count 8 and the capacity 9 as text, and record 6 holds
        // the 32 × 48 map. No record 20 is written.
        assertEquals("1", new String(record("RMS", 19)));
        assertNull(record("RMS", 20));
        assertEquals("0", new String(record("RMS", 1)));
        assertEquals("8", new String(record("RMS", 4)));
        assertEquals("9", new String(record("RMS", 5)));
        assertTrue(Arrays.deepEquals(tiles, ArrayCodec.bytesToShorts(record("RMS", 6), 32, 48)));
        // DOWN to entry 2 opens settings, where one LEFT sets the volume to 40. After FIRE the
        // menu keeps entry 2, so one DOWN reaches 3, exit, which leads to the second title.
        press(DOWN);
        press(FIRE);
        until("the volume screen", () -> rgb(80, 160) == 0x3c3c5a, 1000);
        press(LEFT);
        assertEquals(40, GameScreen.getVolume());
        press(FIRE);
        press(DOWN);
        assertEquals(3, MenuView.selected);
        press(FIRE);
        until("the second title", () -> GameLoop.screenType == 2 && titleShown(), 5000);
    }

    @Test
    public void t11_continueOnTheSecondTitleOpensTheSavedMapDirectly() {
        // Money and map are read from the save before continuing, so continue is checked against
        // what t10 stored.
        int money = Integer.parseInt(new String(record("RMS", 2)));
        short[][] saved = ArrayCodec.bytesToShorts(record("RMS", 6), 32, 48);
        openTitleMenu();
        // With a save in store, the title menu has a fifth entry.
        until("a fifth entry", () -> rgb(120, 305) == 0xefcf71, 1000);
        pickContinue();
        tiles = BuildingData.tiles;
        assertEquals(money, GameState.money);
        assertTrue(Arrays.deepEquals(saved, tiles));
        // Workers and capacity come back as 8 and 9, the values records 4 and 5 held.
        assertEquals(8, GameState.workers);
        assertEquals(9, GameState.workCapacity);
    }

    /** The MIDlet ends here. */
    @Test
    public void t12_websiteAsksTheEmulatorForTheAddressThenExits() {
        panel(4);
        // UP from 0 wraps to entry 3, exit.
        press(UP);
        press(FIRE);
        until("the second title", () -> GameLoop.screenType == 2 && titleShown(), 5000);
        openTitleMenu();
        // Two DOWN presses reach row 3, the website.
        press(DOWN, 2);
        until("website picked", () -> menuRow() == 3, 1000);
        press(FIRE);
        // The counter is 1 here, so the earlier exits to the title never called destroyApp.
        until("destroyApp", () -> TestMidlet.destroyed == 1, 2000);
        until("the request", () -> messages.indexOf("http://game.example/") >= 0, 2000);
    }
}
