/*
 * Drives the game's title screen through emulated key presses and checks each result by polling
 * menu rows, pixel colours and the volume. All tests share one game started once in startGame, and
 * each begins on the screen the previous one left, so the name-ascending order is required. t5
 * destroys the MIDlet, so it must stay last.
 */
package com.fenvinix.title;

import static com.fenvinix.title.Emu.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The first title screen and its menus, without a save. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {

    @BeforeClass
    public static void startGame() {
        start(null);
    }

    @Test
    public void t1_menuOpensWrapsAndGoesBack() {
        openTitleMenu();
        until("new game picked first", () -> menuRow() == 0, 1000);
        press(UP);
        until("wrap to the last of three entries", () -> menuRow() == 2, 2000);
        press(DOWN);
        until("wrap to the first entry", () -> menuRow() == 0, 2000);
        press(DOWN);
        until("second entry", () -> menuRow() == 1, 2000);
        press(BACK);
        until("the title again", Emu::titleShown, 2000);
    }

    @Test
    public void t2_demoStepsThroughItsSequencesAndReturns() {
        toSubMenu();
        press(FIRE);
        // A negative subRow means no sub-menu row is shown, and the centre pixel must differ from
        // the title colour.
        until("the demo animation", () -> subRow() < 0 && rgb(120, 100) != TITLE, 2000);
        for (int i = 1; i <= 8; i++) {
            press('1');
            sleep(100);
            assertTrue("sequence " + i + " plays", subRow() < 0 && rgb(120, 100) != TITLE);
        }
        sleep(1000); // the last sequence comes to rest on its fifth frame
        press('1');
        until("the sub menu again", () -> subRow() == 0, 2000);
    }

    @Test
    public void t3_settingsStepTheVolume() {
        press(DOWN);
        until("settings picked", () -> subRow() == 1, 2000);
        press(FIRE);
        until("the volume screen", () -> rgb(80, 160) == 0x3c3c5a, 2000);
        // The volume starts at 60, and three RIGHT presses reach 100, so each step adds 20. The
        // six LEFT presses then clamp at 0 instead of reaching -20.
        assertEquals(60, GameScreen.getVolume());
        press(RIGHT, 3);
        assertEquals("level 5 of 5", 100, GameScreen.getVolume());
        until("six bars", () -> rgb(157, 160) == 0x78ff78, 2000);
        press(LEFT, 6);
        assertEquals("level 0", 0, GameScreen.getVolume());
        press(FIRE);
        until("the sub menu again", () -> subRow() == 1, 2000);
    }

    @Test
    public void t4_helpScrollsItsTextAndReturns() {
        press(DOWN);
        until("help picked", () -> subRow() == 2, 2000);
        press(FIRE);
        until("the gradient", () -> rgb(5, 5) == 0x285aa0, 2000);
        // The smaller of two reads is the higher row, so the check below needs the text to rise
        // more than 5 rows above both reads.
        int top = Math.min(textTop(), textTop());
        until("the text scrolling up", () -> textTop() < top - 5, 2000);
        // Scrolling the whole text takes much longer than the other waits, hence the 20-second
        // limit.
        until("the end of the text", () -> subRow() == 2, 20000);
        press(FIRE);
        until("help again", () -> rgb(5, 5) == 0x285aa0, 2000);
        press(RIGHT);
        until("any key returns", () -> subRow() == 2, 2000);
    }

    /** After this the MIDlet is gone and its screen no longer repaints: the last test of the class. */
    @Test
    public void t5_backOnTheTitleExits() throws Exception {
        press(BACK);
        until("the start menu", () -> rgb(120, 246) == INFO, 2000);
        press(BACK);
        until("the title", Emu::titleShown, 2000);
        sleep(450);
        press(BACK);
        until("destroyApp", () -> TestMidlet.destroyed == 1, 2000);
        // Reads MIDlet's private destroyed flag by reflection to confirm notifyDestroyed ran, not
        // only destroyApp.
        assertTrue("notifyDestroyed", field(javax.microedition.midlet.MIDlet.class, "destroyed").getBoolean(GameMidlet.instance));
    }

    private static void toSubMenu() {
        openTitleMenu();
        pressUntil(DOWN, "sub menu entry", () -> menuRow() == 1, 3);
        press(FIRE);
        until("the sub menu", () -> subRow() == 0, 2000);
    }

    /** Topmost row of the help text, drawn in black over the gradient (read from one whole frame). */
    private static int textTop() {
        int[] s = screen(0, 0, 240, 320);
        // s[5] is pixel (5,0). Each re-read gives up to 50 more chances to catch a frame whose top
        // row already shows the gradient.
        for (int i = 0; i < 50 && s[5] != 0x285aa0; i++) { // half drawn: each frame starts black
            s = screen(0, 0, 240, 320);
        }
        // Only columns 40 to 199 count. For example, index 240*30+100 gives row 30 at x=100. If no
        // black pixel is found, the method returns 320, the screen height.
        for (int i = 40; i < s.length; i++) {
            if (s[i] == 0 && i % 240 >= 40 && i % 240 < 200) {
                return i / 240;
            }
        }
        return 320;
    }
}
