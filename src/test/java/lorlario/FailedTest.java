/*
 * Rams enemies until every life is gone, then uses the failure screen twice: UP then SELECT
 * restarts level one with score 0, 3 lives, 50 energy and 2 bombs, and two DOWN presses then
 * SELECT leave for the menu, where the earned score asks for a name.
 */
package lorlario;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FailedTest {

    @Test
    public void losingTheLastLifeOffersRestartOrExit() {
        Emulator.start();
        Emulator.awaitState(GameCanvas.STATE_MENU);
        Emulator.enterLevel();
        Emulator.crashUntilTheLevelEnds();
        Emulator.awaitState(GameCanvas.STATE_FAILED);
        // After the last ship is lost, lives reads -1, not 0.
        assertEquals(-1, Emulator.number("lives"));
        assertTrue(Emulator.number("score") > 0);

        // The clock is moved 1100 ms past the failure before any key is pressed.
        Emulator.advance(1100);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.SELECT);
        Emulator.awaitState(GameCanvas.STATE_GAME);
        assertEquals(0, Emulator.number("levelIndex"));
        assertEquals(0, Emulator.number("score"));
        assertEquals(3, Emulator.number("lives"));
        assertEquals(50, Emulator.number("playerEnergy"));
        assertEquals(2, Emulator.number("superBombs"));

        Emulator.crashUntilTheLevelEnds();
        Emulator.awaitState(GameCanvas.STATE_FAILED);
        assertTrue(Emulator.number("score") > 0);
        Emulator.advance(1100);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SELECT);
        // The rams scored, so the high-score check asks for a name over the menu.
        assertEquals(GameCanvas.STATE_MENU, Emulator.state());
        // The name box is awaited, not asserted at once, since it can be shown after the state has
        // already changed.
        Emulator.await(() -> Display.getDisplay(LorlaRio.getInstance()).getCurrent() instanceof TextBox,
                "no name box was shown");
    }
}
