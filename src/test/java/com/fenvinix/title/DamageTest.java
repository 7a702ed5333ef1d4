/*
 * The three tests share one game, started once in startGame, and must run in name order, each
 * leaving the game where the next expects it. They read the people count and icons from screen
 * pixels, and check BuildingData's per-slot flags and markers directly.
 */
package com.fenvinix.title;

import static com.fenvinix.title.Emu.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.BuildCursor;
import unnamed.BuildingData;
import unnamed.GameLoop;
import unnamed.GameState;

/**
 * Damage and repair (and the repairer) on a saved town of three standing level-1 buildings and no
 * workers for their capacity of 3; then the exit entry of the second title.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DamageTest {
    /**
     * Level-1 plots 10, 11 and 14; damaged() looks only at these.
     */
    static final int[] SLOTS = {10, 11, 14};

    @BeforeClass
    public static void startGame() {
        short[][] m = map();
        for (int slot : SLOTS) {
            build(m, slot, 0, false);
        }
        // Stage 0, 10000 money, 100 people, 0 workers and a capacity of 3, one for each building,
        // with nothing damaged.
        start(save(0, 10000, 100, 0, 3, m, new boolean[18]));
        paid();
        continueGame();
    }

    @Test
    public void t1_peopleLeaveEvery50FramesWhileWorkersAreShort() {
        long end = System.currentTimeMillis() + 8000;
        int before = people(), now;
        // Reads until the count falls. A rise or no change only moves the baseline, so the loss is
        // measured between two consecutive readings.
        while ((now = people()) >= before) {
            assertTrue("no loss seen", System.currentTimeMillis() < end);
            before = now;
        }
        assertEquals("capacity 3 / (0 workers + 1) x factor 1 of the lowest band", before - 3, now);
        until("the loss popup", () -> rgb(2, 300) == 0xff5050, 1000);
    }

    @Test
    public void t2_aBuildingIsDamagedAfter80SecondsAndAHiredWorkerRepairsIt() {
        until("damage", () -> damaged() >= 0, 100000);
        int slot = damaged();
        short[] s = BuildingData.slots[slot];
        // The marker cell lies one row under the footprint, in its left column. For slot 10, {20,
        // 2, 2, 2}, that is row 4, column 20, drawn at scrollX + 200, scrollY + 40.
        int row = s[1] + s[3], col = s[0], x = BuildCursor.scrollX + col * 10, y = BuildCursor.scrollY + row * 10;
        until("fix.png", () -> indexOf(new int[] {0x731b1b, 0xff3c3c}, rgb(x + 7, y - 5)) >= 0, 1000);
        panel(2);
        press(RIGHT);
        press(FIRE);
        until("a repairer", () -> BuildingData.repairing[slot], 1000);
        // Timing starts once the repairer is seen, so the bound below covers the repair alone.
        long start = System.currentTimeMillis();
        until("fixman.png", () -> indexOf(new int[] {0x1b3673, 0x3c78ff}, rgb(x + 7, y - 12)) >= 0, 1000);
        until("the repair done, the marker back to 51", () -> !BuildingData.workerAssigned[slot]
                && BuildingData.tiles[row][col] == 51 && !BuildingData.repairing[slot], 5000);
        assertTrue("40 frames of 33 ms or more", System.currentTimeMillis() - start >= 40 * 33);
    }

    /** The MIDlet ends here. */
    @Test
    public void t3_exitEntryOfTheSecondTitleEndsTheMidlet() {
        panel(4);
        press(UP);
        press(FIRE);
        until("the second title", () -> GameLoop.screenType == 2 && titleShown(), 5000);
        openTitleMenu();
        // The cursor starts on Continue, row 1; two steps up wrap past row 0 to row 4 of the five
        // rows.
        press(UP, 2);
        until("exit picked", () -> menuRow() == 4, 1000);
        press(FIRE);
        until("destroyApp", () -> TestMidlet.destroyed == 1, 2000);
    }

    /** A slot waiting for repair, with marker 52 in the row under it. */
    private static int damaged() {
        for (int slot : SLOTS) {
            short[] s = BuildingData.slots[slot];
            if (BuildingData.workerAssigned[slot] && BuildingData.tiles[s[1] + s[3]][s[0]] == 52) {
                return slot;
            }
        }
        return -1;
    }
}
