/*
 * Destroys level one's boss from the bottom row, waits through the explosions into state 17, then
 * goes through the next briefing into level two. The saved reached level stays 0 at state 17 and
 * becomes 1 only once level two play has begun.
 */
package lorlario;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LevelCompleteTest {

    @Test
    public void destroyingTheBossEndsTheLevelAndLeadsToTheNextMission() {
        Emulator.start();
        Emulator.awaitState(GameCanvas.STATE_MENU);
        Emulator.enterLevel();
        Emulator.destroyBoss();
        assertEquals(GameCanvas.STATE_GAME, Emulator.state());
        assertEquals(-1, Emulator.find(30, 39));
        // Explosions go on around the boss for 4 s, then the level ends.
        Emulator.await(() -> Emulator.effect(GameCanvas.EFFECT_EXPLOSION), "no explosions");
        Emulator.awaitState(17);
        // Finishing level one alone leaves the saved reached level at 0.
        assertEquals(0, SettingsStore.loadLevelReached());

        // The clock is moved 1100 ms before SELECT is pressed on the end screen.
        Emulator.advance(1100);
        Emulator.press(Emulator.SELECT);
        assertEquals(GameCanvas.STATE_BRIEFING, Emulator.state());
        assertEquals(1, Emulator.number("levelIndex"));
        assertEquals(50, Emulator.number("playerEnergy"));
        Emulator.advance(600);
        Emulator.press(Emulator.SELECT);
        Emulator.awaitState(GameCanvas.STATE_GAME);
        // From level 2 on the reached level is saved in record 11.
        assertEquals(1, SettingsStore.loadLevelReached());
        assertTrue(Emulator.number("scrollPosition") > 1000);
    }
}
