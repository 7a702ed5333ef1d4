/*
 * Starts a paid stage-1 save whose research tables are rewritten row by row, then checks the rise
 * to stage 2 and one full research. The save's records 8 to 13 and 18 carry encoded tables. stage1
 * copies an initial table and overwrites the front of its stage-1 row. t1 leaves the research list
 * on item 7, where t2 begins, so the tests must run in name order.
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
import unnamed.InitialLevels;

/**
 * The rules of stage and research, from a saved stage-1 town of 5000 people whose purchase is
 * paid and whose first research (item 6) is done: BuildMenu.compactBuildings at the rise to
 * stage 2 and BuildMenu.completeBuild at the end of a research.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResearchTest {

    @BeforeClass
    public static void startGame() {
        // The save holds stage 1, 20000 money and 5000 people, the count t1 expects to lift the
        // town to stage 2.
        byte[][] r = save(1, 20000, 5000, 0, 0, map(), new boolean[18]);
        // stage 1's rows as the rise from stage 0 and the research of item 6 leave them
        r[8] = stage1(InitialLevels.zones, 0, 1, 2, 3, 10, 6);
        r[9] = stage1(InitialLevels.zoneFlags, 1500, 2500, 3500, 5000, 12000, 6000);
        r[10] = stage1(InitialLevels.layerA, 10);
        r[11] = stage1(InitialLevels.layerAFlags, 12000);
        r[12] = stage1(InitialLevels.layerB, 0, 1, 2, 3, 6);
        r[13] = stage1(InitialLevels.layerBFlags, 1500, 2500, 3500, 5000, 6000);
        // The first entry's flag of 0 matches the value t2 waits for as research done, and the
        // second entry is -1.
        r[18] = stage1(InitialLevels.layerDFlags, 0, -1);
        start(r);
        paid();
    }

    @Test
    public void t1_risingToStage2CarriesTheUnresearchedItemAheadOfStage2s() {
        continueGame();
        until("stage 2 at 5000 people, without the paid purchase's screen", () -> GameState.stage == 2, 8000);
        until("the stage-up animation", () -> rgb(120, 160) == 0x3c145a, 2000);
        // Stage 2's list begins with 16, carried from stage 1 unresearched, followed by stage 2's
        // own 7 and 22. Item 6 is gone because its flag was 0.
        assertArrayEquals("16 carried, 6 dropped as done, stage 2's 7 and 22 packed after",
                new int[] {16, 7, 22, -1}, Arrays.copyOf(BuildingData.layerC[2], 4));
        assertArrayEquals(new int[] {8000, 5000, 12000, -1}, Arrays.copyOf(BuildingData.layerCFlags[2], 4));
        // Index 1 of these arrays belongs to item 7, with a research cost of 5000 and a building
        // price of 8000.
        assertArrayEquals(new int[] {18000, 8000, 25000, -1}, Arrays.copyOf(BuildingData.layerD[2], 4));
        panel(3);
        // After the last RIGHT the list wraps from 16 to 7, where t2 begins.
        for (int item : new int[] {16, 7, 22, 16}) {
            until("research item " + item, () -> BuildMenu.frame == item, 1000);
            press(RIGHT);
        }
    }

    @Test
    public void t2_researchFillsItsBarThenAddsItsBuildingToTheLists() {
        until("item 7", () -> BuildMenu.frame == 7, 1000);
        quiet();
        int money = GameState.money;
        press(FIRE);
        // Research of item 7 costs its layerCFlags value of 5000.
        until("the research paid", () -> GameState.moneyDelta == -5000, 1000);
        assertEquals(money - 5000, GameState.money);
        long start = System.currentTimeMillis();
        until("the research done", () -> BuildingData.layerDFlags[2][1] == 0, 30000);
        // The bound is 51 × 8 × 33 = 13464 ms.
        assertTrue("52 steps of 8 frames", System.currentTimeMillis() - start >= 51 * 8 * 33);
        // The finished item is appended at index 6 of zones and index 5 of layerB, with the price
        // 8000 taken from layerD.
        assertEquals("appended to the type-0 list", 7, BuildingData.zones[2][6]);
        assertEquals(8000, BuildingData.zoneFlags[2][6]);
        assertEquals("and to the level-2 list", 7, BuildingData.layerB[2][5]);
        assertEquals(8000, BuildingData.layerBFlags[2][5]);
        press(BACK);
        panel(0);
        // LEFT from the first entry wraps to the last, the newly appended item 7.
        press(LEFT);
        until("the seventh and last type-0 building", () -> BuildMenu.frame == 7 && BuildMenu.cost == 8000, 1000);
    }

    private static byte[] stage1(int[][] table, int... front) {
        // Each row is cloned, so the table in InitialLevels stays untouched.
        int[][] t = new int[table.length][];
        for (int i = 0; i < t.length; i++) {
            t[i] = table[i].clone();
        }
        // The front values overwrite the start of row 1, the stage-1 row; for example
        // stage1(layerA, 10) sets only layerA[1][0] to 10. A front longer than that row would
        // throw.
        System.arraycopy(front, 0, t[1], 0, front.length);
        return unnamed.ArrayCodec.intsToBytes(t);
    }
}
