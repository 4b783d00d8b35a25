package lorlario;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NewGameTest {

    @Test
    public void newGameBriefsThenPlaysLevelOne() {
        Emulator.start();
        Emulator.awaitState(GameCanvas.STATE_MENU);
        Emulator.press(Emulator.SELECT);
        Emulator.awaitState(GameCanvas.STATE_BRIEFING);
        // For its first 500 ms the briefing ignores keys.
        Emulator.press(Emulator.SELECT);
        Emulator.press(Emulator.DOWN);
        assertEquals(GameCanvas.STATE_BRIEFING, Emulator.state());
        assertEquals(0, Emulator.number("storyScroll"));
        Emulator.advance(600);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.UP);
        assertEquals(1, Emulator.number("storyScroll"));
        for (int line = 0; line != 30; line++) {
            Emulator.press(Emulator.DOWN);
        }
        // Mission 1's briefing has 20 pieces, shown 11 at a time.
        assertEquals(9, Emulator.number("storyScroll"));

        new Thread(() -> Emulator.press(Emulator.KEY_5)).start();
        Emulator.awaitState(GameCanvas.STATE_LOADING);
        Emulator.awaitState(GameCanvas.STATE_GAME);
        assertEquals(0, Emulator.number("levelIndex"));
        assertEquals(-1, Emulator.find(0, 99));

        // The ship moves with the pad and stops at the screen's edges.
        Emulator.hold(Emulator.RIGHT);
        Emulator.await(() -> Emulator.number("playerX") == GameCanvas.worldWidth, "the ship did not reach the right edge");
        Emulator.hold(Emulator.UP);
        Emulator.await(() -> Emulator.number("playerY") == 0, "the ship did not reach the top");
        Emulator.release(Emulator.UP);
        int x = Emulator.number("playerX");
        Emulator.advance(500);
        Emulator.sleep(50);
        assertEquals(x, Emulator.number("playerX"));
        Emulator.toBottom();
        Emulator.hold(Emulator.LEFT);
        Emulator.await(() -> Emulator.number("playerX") <= 88 << 6, "the ship did not come back");
        Emulator.release(Emulator.LEFT);

        // It fires on its own.
        Emulator.await(() -> ((int[]) Emulator.get("playerBullets"))[0] == 1, "the ship does not fire");

        // The script spawns its first wave once the scroll passes it.
        Emulator.speed(3);
        Emulator.await(() -> Emulator.find(0, 99) >= 0, "no wave was spawned");
        assertTrue(Emulator.number("scrollPosition") <= 1020);

        // Shots destroy enemies: +5 score and an explosion each.
        Emulator.await(() -> Emulator.number("score") > 0, "no enemy was destroyed");
        assertTrue(Emulator.effect(GameCanvas.EFFECT_EXPLOSION));

        // Following the enemies takes their shots and rams; below 0 energy a life is lost.
        Emulator.speed(7);
        Emulator.await(() -> {
            int enemy = Emulator.find(10, 23);
            if (enemy >= 0) {
                Emulator.steerX(Emulator.entity(enemy, 5) >> 6);
            }
            return Emulator.number("lives") < 3;
        }, "no life was lost");
        Emulator.speed(0);
        assertEquals(50, Emulator.number("playerEnergy"));
    }
}
