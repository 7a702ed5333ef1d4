/*
 * All tests share one game, loaded from SAVE, and run in name order, so each starts where the last
 * one stopped. For example, t3's demolitions set the capacity that t5 works with, and t6 replaces
 * the stored save. Money checks first wait for an income tick, so that no tick falls between an
 * action and its check.
 */
package com.fenvinix.title;

import static com.fenvinix.title.Emu.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.BuildMenu;
import unnamed.BuildingData;
import unnamed.GameState;
import unnamed.MenuScreen;

/**
 * The rules under the game, on a saved town of every kind of building: the 19 records, income and
 * people, capacity, the build lists' bounds and the worker count's bounds.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EconomyRulesTest {
    static final short[][] MAP = map();
    static final byte[][] SAVE;

    static {
        build(MAP, 0, 10, false); // level 3
        build(MAP, 2, 0, false); // level 2, price 1500
        build(MAP, 3, 1, false);
        build(MAP, 10, 0, false); // level 1
        build(MAP, 11, 1, false);
        build(MAP, 9, 2, true); // level 1, price 500, damaged
        boolean[] damaged = new boolean[18];
        damaged[9] = true;
        // Capacity 14 is 5 for the level-3 building, 3 for each level-2 one and 1 for each level-1
        // one, all filled by 14 workers; t3 checks these shares as each demolition frees them.
        SAVE = save(0, 5000, 100, 14, 5 + 3 * 2 + 3, MAP, damaged);
    }

    @BeforeClass
    public static void startGame() {
        start(SAVE);
        paid();
    }

    @Test
    public void t1_loadingRestoresTheRecordsAndSavingWritesThemBack() {
        continueGame();
        assertEquals(5000, GameState.money);
        assertEquals(100, people());
        assertEquals(0, GameState.stage);
        assertEquals(14, GameState.workers);
        assertEquals(14, GameState.workCapacity);
        assertTrue(Arrays.deepEquals(MAP, BuildingData.tiles));
        assertTrue(BuildingData.workerAssigned[9]);
        panel(4);
        press(DOWN);
        press(FIRE);
        until("saving", () -> GameState.ending, 1000);
        until("saved", () -> !GameState.ending, 3000);
        // Records 2 and 3, money and people, change with every tick and are not compared; record
        // 16 is not compared either.
        for (int id : new int[] {1, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 17, 18, 19}) {
            assertArrayEquals("record " + id, SAVE[id], record("RMS", id));
        }
        press(UP);
        press(FIRE);
        until("resumed", () -> GameState.gameState == 1, 1000);
    }

    @Test
    public void t2_incomeLeavesDamagedBuildingsOutAndPeopleFollowATickLater() {
        quiet();
        int m0 = GameState.money;
        quiet();
        // Dividing by the summed rates gives k, so both checks hold whatever the people count. An
        // income of 1400 gives k = 10, and people must then rise by 37 x 10 = 370 on the next
        // tick.
        int income = GameState.moneyDelta, k = income / (30 + 80 + 10 * 2 + 5 * 2);
        assertEquals(m0 + income, GameState.money);
        assertEquals("(30 + 80 + 10 x 2 + 5 x 2, the damaged one left out) per person", 140 * k, income);
        sleep(100);
        int p1 = people();
        quiet();
        sleep(100);
        assertEquals("(3 + 20 + 5 x 2 + 2 x 2) per person of the tick before", p1 + 37 * k, people());
    }

    @Test
    public void t3_demolitionRecountsCapacityAndFreesOneThreeOrFiveWorkers() {
        // The damaged level-1 building refunds a tenth of its 500, while the standing ones refund
        // half their price. Workers and capacity drop by 1, 3 and then 5.
        demolish(9, 500 / 10, 13, 5 + 3 * 2 + 2);
        // Slot 9 is {10, 2, 2, 2}, so its marker sits at row 2 + 2, column 10.
        assertEquals("the damage marker cleared", 51, BuildingData.tiles[4][10]);
        assertFalse(BuildingData.workerAssigned[9]);
        demolish(2, 1500 / 2, 10, 5 + 3 + 2);
        demolish(0, 12000 / 2, 5, 3 + 2);
    }

    @Test
    public void t4_buildListsWrapAtTheirLength() {
        panel(1);
        until("the first level-1 building", () -> BuildMenu.frame == 0 && BuildMenu.cost == 300, 1000);
        press(LEFT);
        // Stage 0 offers four level-1 frames, so stepping left from frame 0 wraps to frame 3,
        // priced 600.
        until("the fourth and last of stage 0", () -> BuildMenu.frame == 3 && BuildMenu.cost == 600, 1000);
        press(RIGHT);
        until("the first again", () -> BuildMenu.frame == 0 && BuildMenu.cost == 300, 1000);
        press(BACK);
        panel(0);
        press(LEFT);
        until("the fifth type-0 building", () -> BuildMenu.frame == 10 && BuildMenu.cost == 12000, 1000);
        press(RIGHT);
        until("the first again", () -> BuildMenu.frame == 0 && BuildMenu.cost == 1500, 1000);
        press(BACK);
    }

    @Test
    public void t5_workerCountIsBoundedByFreeCapacityAndMoney() {
        // After t3 the capacity is 5 (one level-2 and two level-1 buildings), so one worker leaves
        // 4 free. A worker costs 100 at stage 0.
        GameState.workers = 1;
        panel(2);
        quiet();
        GameState.money = 250;
        press(LEFT);
        press(FIRE);
        until("the map", () -> GameState.gameState == 1, 1000);
        assertEquals("below 0 the count turns to the free 4, cut to the 2 that 250 pays", 3, GameState.workers);
        assertEquals(50, GameState.money);
        GameState.money = 10000;
        panel(2);
        // With 3 workers only 2 are free. Three steps right go to 1, 2 and then back to 0, so fire
        // hires nobody.
        press(RIGHT, 3);
        quiet();
        int money = GameState.money;
        press(FIRE);
        until("the map", () -> GameState.gameState == 1, 1000);
        assertEquals("past the free 2 the count turns to 0", 3, GameState.workers);
        assertEquals(money, GameState.money);
    }

    @Test
    public void t6_aSaveWithoutItsLastRecordSetShowsTheIntroInstead() {
        panel(4);
        press(UP);
        press(FIRE);
        until("the second title", () -> GameState.gameState == 5 && titleShown(), 5000);
        // clone copies only the outer array, so SAVE's own records stay untouched when record 19
        // is swapped.
        byte[][] unfinished = SAVE.clone();
        unfinished[19] = "0".getBytes();
        store("RMS", unfinished);
        openTitleMenu();
        press(FIRE);
        until("the intro", () -> GameState.gameState == 0 && rgb(120, 160) == 0x1e3228, 5000);
    }

    private static void demolish(int slot, int refund, int workers, int capacity) {
        short[] s = BuildingData.slots[slot];
        moveTo(slot);
        // Aligning to a tick leaves the refund as the only change to money. The first fire opens
        // the refund panel and the second clears the plot back to its bare 50, 60 or 70 value.
        quiet();
        int money = GameState.money;
        pressUntil(FIRE, "the refund panel", () -> MenuScreen.showItem, 3);
        pressUntil(FIRE, "the empty plot", () -> BuildingData.tiles[s[1]][s[0]] % 10 == 0, 3);
        until("the refund", () -> GameState.money != money, 1000);
        assertEquals(money + refund, GameState.money);
        assertEquals(workers, GameState.workers);
        assertEquals(capacity, GameState.workCapacity);
    }
}
