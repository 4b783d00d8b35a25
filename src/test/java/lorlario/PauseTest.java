/*
 * Pauses level one with KEY_7 while LEFT is held, checks that the clock and ship stand still,
 * resumes with UP and SELECT, then pauses again and leaves for the menu through the second pause
 * option.
 */
package lorlario;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PauseTest {

    @Test
    public void pauseResumesWhereItWasOrExitsToTheMenu() {
        GameCanvas canvas = Emulator.start();
        Emulator.awaitState(GameCanvas.STATE_MENU);
        Emulator.enterLevel();
        // LEFT stays held, so a ship still moving during the pause would change playerX.
        Emulator.hold(Emulator.LEFT);
        Emulator.sleep(200);
        Emulator.press(Emulator.KEY_7);
        assertEquals(GameCanvas.STATE_PAUSE, Emulator.state());
        int x = Emulator.number("playerX");
        long clock = GameCanvas.elapsedTime;
        Emulator.sleep(300);
        // Nothing moves and the game clock stands still while paused.
        assertEquals(clock, GameCanvas.elapsedTime);
        assertEquals(x, Emulator.number("playerX"));

        // UP puts the cursor on the first pause option, which resumes play.
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.SELECT);
        assertEquals(GameCanvas.STATE_GAME, Emulator.state());
        Emulator.await(() -> GameCanvas.elapsedTime > clock, "the clock did not run again");
        assertEquals(0, Emulator.number("levelIndex"));

        Emulator.press(Emulator.KEY_7);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        // Two DOWN presses still give index 1, so the cursor stops at the second option instead of
        // going past it.
        assertEquals(1, Emulator.number("pauseMenuIndex"));
        Emulator.press(Emulator.KEY_5);
        // A score of 0 beats no stored entry, so the high-score check goes straight to the menu.
        Emulator.awaitState(GameCanvas.STATE_MENU);
        assertEquals(canvas, javax.microedition.lcdui.Display.getDisplay(LorlaRio.getInstance()).getCurrent());
    }
}
