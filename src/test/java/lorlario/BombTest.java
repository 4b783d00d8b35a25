/*
 * Plays level one until an enemy shot is in the air, then fires the super bomb with key 9 and
 * compares copies of the shot and entity arrays taken before it with their state after the flash.
 * It then checks that a second bomb within 2 s is refused and that pressing with no bombs left
 * starts no new flash. The clock runs at speed 3 only while waiting for targets and goes back to
 * real time before the copies are taken.
 */
package lorlario;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BombTest {

    /**
     * Counts shot records whose first int is nonzero; each record is 15 ints long, so base steps
     * 15 at a time.
     */
    private static int liveShots() {
        int[] shots = (int[]) Emulator.get("enemyBullets");
        int live = 0;
        for (int base = 0; base < shots.length; base += 15) {
            if (shots[base] != 0) {
                live++;
            }
        }
        return live;
    }

    @Test
    public void superBombClearsShotsAndHurtsEveryEnemyOnceEveryTwoSeconds() {
        Emulator.start();
        Emulator.awaitState(GameCanvas.STATE_MENU);
        Emulator.enterLevel();
        Emulator.speed(3);
        // Waits for both a shot in the air and an entity of types 10 to 23, so the bomb has
        // something of each kind to act on.
        Emulator.await(() -> liveShots() > 0 && Emulator.find(10, 23) >= 0, "no enemy shot at the ship");
        Emulator.speed(0);
        // Both arrays are cloned because the game keeps writing into the same arrays, and without
        // a copy before and after would be one array.
        int[] shots = ((int[]) Emulator.get("enemyBullets")).clone();
        int[] health = ((int[]) Emulator.get("entityData")).clone();
        Emulator.press(Emulator.KEY_9);
        assertEquals(1, Emulator.number("superBombs"));
        // The bomb goes off on the next paint.
        Emulator.await(() -> (Boolean) Emulator.get("flashDone"), "the bomb never went off");
        int[] shotsAfter = (int[]) Emulator.get("enemyBullets");
        for (int base = 0; base < shots.length; base += 15) {
            // A shot passes if its slot was empty before, is empty now, or its int at offset 5
            // differs from before.
            assertTrue(shots[base] == 0 || shotsAfter[base] == 0 || shotsAfter[base + 5] != shots[base + 5]);
        }
        int[] after = (int[]) Emulator.get("entityData");
        for (int base = 0; base < health.length; base += 19) {
            // Only records with the same type and the same int at offset 3 before and after are
            // compared, so a slot taken by another entity is skipped; the int at offset 11 must
            // have dropped by at least 300.
            if (health[base] >= 10 && health[base] <= 23 && after[base] == health[base] && health[base + 3] == after[base + 3]) {
                assertTrue(after[base + 11] <= health[base + 11] - 300);
            }
        }

        // A second bomb within 2 s does nothing; after that the last one goes, then none.
        Emulator.press(Emulator.KEY_9);
        assertEquals(1, Emulator.number("superBombs"));
        // Moving the clock 2100 ms puts the next press past the 2 s lock, so this press spends the
        // last bomb.
        Emulator.advance(2100);
        Emulator.press(Emulator.KEY_9);
        assertEquals(0, Emulator.number("superBombs"));
        Emulator.advance(2100);
        // The flash start is kept so the final press can be shown to leave it unchanged.
        long flash = ((Number) Emulator.get("flashStart")).longValue();
        Emulator.press(Emulator.KEY_9);
        assertEquals(0, Emulator.number("superBombs"));
        assertEquals(flash, ((Number) Emulator.get("flashStart")).longValue());
    }
}
