/*
 * Checks the purchase screen that stops the game at 1000 people, continuing each test from a save
 * in store "RMS". The first test starts at 999 people, and later ones continue from TOWN_OF_2000,
 * which is stored once in t2. The tests rely on Connection.network, Connection.sent and store
 * "cigb" keeping what earlier tests left, so their order must stay. Each confirmed message adds 19
 * characters to Connection.sent and one unit to record 1 of "cigb". Four units reach the price,
 * after which stage 1 follows.
 */
package com.fenvinix.title;

import static com.fenvinix.title.Emu.*;
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

import unnamed.BuildMenu;
import unnamed.GameLoop;
import unnamed.GameState;
import unnamed.KeyMapCanvas;

/**
 * The trial purchase that opens once a town reaches 1000 people, unpaid, cancelled and paid
 * through the tests' "sms:" connection; then the rule that a purchase keeps what was paid across
 * dialogs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {
    /**
     * This town has 2000 people, enough for the purchase and, once it is paid, for stage 1.
     */
    static final byte[][] TOWN_OF_2000 = save(0, 10000, 2000, 0, 0, map(), new boolean[18]);

    @BeforeClass
    public static void startGame() {
        // The town starts with 999 people, just under the 1000 that opens the purchase.
        start(save(0, 10000, 999, 0, 0, map(), new boolean[18]));
    }

    @Test
    public void t1_at1000PeopleTheUnpaidPurchaseEndsTheTrial() {
        continueGame();
        quiet();
        assertSame("no purchase at 999 people", canvas, current());
        until("the purchase screen once the people of that tick arrive", () -> current() instanceof KeyMapCanvas, 8000);
        until("its lines and its two buttons", Emu::purchaseShown, 2000);
        // FIRE here ends the trial with nothing paid and no "cigb" record.
        press(FIRE);
        until("the second title", () -> current() == canvas && GameLoop.screenType == 2 && titleShown(), 5000);
        assertNull("nothing paid", record("cigb", 1));
    }

    @Test
    public void t2_cancellingThePurchaseEndsTheTrial() {
        // With the network on, a confirmed purchase can send a message.
        Connection.network = true;
        store("RMS", TOWN_OF_2000);
        continueGame();
        until("the purchase screen", Emu::purchaseShown, 8000);
        press(BACK);
        until("the second title", () -> current() == canvas && GameLoop.screenType == 2 && titleShown(), 5000);
        // Cancelling sends no message and writes no "cigb" record.
        assertEquals("nothing sent", "", Connection.sent.toString());
        assertNull(record("cigb", 1));
    }

    @Test
    public void t3_messagesPaidStayCountedWhenAPurchaseIsLeftOrFails() throws IOException {
        continueGame();
        until("the purchase screen", Emu::purchaseShown, 8000);
        press(FIRE);
        until("the first message sent", () -> Connection.sent.length() > 0, 3000);
        // The first message is a fixed text of 19 characters, the unit t4 counts by.
        assertEquals("sms://584002 00000\n", Connection.sent.toString());
        until("confirm again", Emu::purchaseShown, 3000);
        press(BACK);
        until("the second title", () -> current() == canvas && titleShown(), 5000);
        assertEquals("one unit of the price of 4 paid", 1, unitsPaid());
        // With the network off the send fails, and the one unit already paid stays counted.
        Connection.network = false;
        continueGame();
        until("the purchase screen", Emu::purchaseShown, 8000);
        press(FIRE);
        until("the second title", () -> current() == canvas && titleShown(), 5000);
        assertEquals(1, unitsPaid());
    }

    @Test
    public void t4_paidPurchaseRaisesTheStageAndOffersResearch() throws IOException {
        Connection.network = true;
        continueGame();
        for (int i = 1; i <= 3; i++) {
            until("the purchase screen", Emu::purchaseShown, 8000);
            press(FIRE);
            int sent = i;
            // After message 1 from t3, pass i sends message i + 1, so sent holds 19 × (1 + i)
            // characters: 38, 57 and then 76.
            until("message " + (1 + i), () -> Connection.sent.length() == 19 * (1 + sent), 3000);
        }
        until("the game again", () -> current() == canvas, 3000);
        assertEquals("the price reached", 4, unitsPaid());
        // With four units paid, the 2000 people lift the town to stage 1.
        until("stage 1 at 2000 people", () -> GameState.stage == 1, 1000);
        until("the stage-up animation", () -> rgb(120, 160) == 0x3c145a, 1000);
        quiet();
        quiet();
        // Two more ticks pass with no purchase screen and no message, so the 4 × 19 = 76
        // characters stay.
        assertSame("later ticks pass without the purchase", canvas, current());
        assertEquals(4 * 19, Connection.sent.length());
        panel(3);
        // Stage 1 research lists items 6 and 16, and RIGHT wraps from 16 back to 6.
        until("research of stage 1: item 6", () -> BuildMenu.frame == 6, 1000);
        press(RIGHT);
        until("then item 16", () -> BuildMenu.frame == 16, 1000);
        press(RIGHT);
        until("and round again", () -> BuildMenu.frame == 6, 1000);
    }

    /** The count of units paid that the purchase keeps in store "cigb". */
    private static int unitsPaid() throws IOException {
        // readInt reads the record's first four bytes as a big-endian int.
        return new DataInputStream(new ByteArrayInputStream(record("cigb", 1))).readInt();
    }
}
