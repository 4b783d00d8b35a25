/*
 * Starts the game with level index 9 saved, enters that level, destroys the boss and checks the
 * victory credits. DOWN and UP scroll one line, scrolling stops five lines before the end, and
 * SELECT returns to the menu, after which a TextBox must become current.
 */
package lorlario;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class VictoryTest {

    @Test
    public void completingMissionTenShowsTheVictoryText() {
        // Saving before start makes enterLevel land on index 9.
        Emulator.start(() -> SettingsStore.saveLevelReached((byte) 9));
        Emulator.awaitState(GameCanvas.STATE_MENU);
        Emulator.enterLevel();
        assertEquals(9, Emulator.number("levelIndex"));
        Emulator.destroyBoss();
        Emulator.awaitState(GameCanvas.STATE_VICTORY);

        Emulator.advance(1600);
        Emulator.press(Emulator.DOWN);
        assertEquals(1, Emulator.number("creditsScroll"));
        // With the first press, 21 presses exceed the text, so scrolling clamps at lines minus 5:
        // a 30-line text stops at 25.
        for (int line = 0; line != 20; line++) {
            Emulator.press(Emulator.DOWN);
        }
        int lines = ((String[]) Emulator.get("victoryLines")).length;
        assertEquals(lines - 5, Emulator.number("creditsScroll"));
        Emulator.press(Emulator.UP);
        assertEquals(lines - 6, Emulator.number("creditsScroll"));

        Emulator.press(Emulator.SELECT);
        assertEquals(GameCanvas.STATE_MENU, Emulator.state());
        Emulator.await(() -> Display.getDisplay(LorlaRio.getInstance()).getCurrent() instanceof TextBox,
                "the winning score was not offered a name box");
    }
}
