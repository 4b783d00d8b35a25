/*
 * Starts the MIDlet once for the class and drives the title menu with the pad: cycling the cursor,
 * opening help and about, and showing a score table written just before. The cursor is read back
 * by reflection after each press. pick and backToMenu move it only with RIGHT and rely on
 * wraparound, so each test leaves it at 0 whatever order the tests run in.
 */
package lorlario;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Each test starts and ends on the title menu with New game under the cursor. */
public class MenuTest {

    /**
     * One emulator serves all three tests, so they share the canvas and the record store.
     */
    @BeforeClass
    public static void start() {
        Emulator.start();
        Emulator.awaitState(GameCanvas.STATE_MENU);
    }

    private static int cursor() {
        return Emulator.number("menuCursor");
    }

    /**
     * The target must be a valid option index, since this loop has no limit and ends only when the
     * cursor reaches it.
     */
    private static void pick(int cursor, int key) {
        while (cursor() != cursor) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.press(key);
    }

    private static void backToMenu(int key) {
        Emulator.sleep(50);
        // backToMenu(0) passes key code 0, so in the score test only the wait for the menu and the
        // cursor reset do anything.
        Emulator.press(key);
        Emulator.awaitState(GameCanvas.STATE_MENU);
        while (cursor() != 0) {
            Emulator.press(Emulator.RIGHT);
        }
    }

    @Test
    public void leftAndRightCycleTheOptionsAndWrapAround() {
        int count = ((byte[]) Emulator.get("menuOptions")).length;
        Emulator.press(Emulator.LEFT);
        // LEFT from 0 wraps to the last option, count - 1.
        assertEquals(count - 1, cursor());
        Emulator.press(Emulator.RIGHT);
        assertEquals(0, cursor());
        // count - 1 presses from 0 reach the last option; with five options, four presses give 4
        // and the next RIGHT wraps to 0.
        for (int step = 1; step != count; step++) {
            Emulator.press(Emulator.RIGHT);
        }
        assertEquals(count - 1, cursor());
        Emulator.press(Emulator.RIGHT);
        assertEquals(0, cursor());
    }

    @Test
    public void helpAndAboutOpenFromTheMenuAndSelectReturns() {
        // Options: new game, high scores, help, about, exit. Key 5 and SELECT both pick.
        pick(2, Emulator.KEY_5);
        Emulator.awaitState(GameCanvas.STATE_HELP);
        backToMenu(Emulator.SELECT);
        pick(3, Emulator.SELECT);
        Emulator.awaitState(GameCanvas.STATE_ABOUT);
        backToMenu(Emulator.KEY_5);
    }

    @Test
    public void highScoresShowTheStoredTableAndFadeBack() {
        // The first pair of the stored table is overwritten and saved before the screen is opened.
        Vector table = SettingsStore.loadScores();
        table.setElementAt("ACE", 0);
        table.setElementAt(new Integer(750), 1);
        SettingsStore.saveScores(table);
        pick(1, Emulator.SELECT);
        Emulator.awaitState(GameCanvas.STATE_HIGHSCORE);
        assertEquals("ACE", SettingsStore.loadScores().elementAt(0));
        Emulator.sleep(50);
        Emulator.press(Emulator.SELECT);
        assertEquals(GameCanvas.STATE_HIGHSCORE_CLOSING, Emulator.state());
        long closing = GameCanvas.elapsedTime;
        Emulator.awaitState(GameCanvas.STATE_MENU);
        // The table fades out for about a second before the menu returns.
        assertEquals(true, GameCanvas.elapsedTime - closing >= 900);
        backToMenu(0);
    }
}
