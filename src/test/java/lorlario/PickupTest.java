package lorlario;

import java.util.Random;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PickupTest {

    /** Every roll of the game's random source gives the same value, so each kill drops one kind. */
    static class FixedRoll extends Random {
        volatile int roll;

        public int nextInt() {
            return roll;
        }
    }

    private static final FixedRoll dice = new FixedRoll();

    /**
     * Steers under falling pickups of the type, out of harm's way, and returns field's value just
     * before and after one is taken.
     */
    private static int[] collect(int type, int roll, String field, String label) {
        long[] taken = {((Number) Emulator.get("pickupTime")).longValue()};
        int[] values = {Emulator.number(field), 0};
        Emulator.await(() -> {
            if (((Number) Emulator.get("pickupTime")).longValue() != taken[0]) {
                // Another kind of pickup caught on the way is passed over.
                if (Emulator.get("pickupText") == Emulator.get(label)) {
                    return true;
                }
                taken[0] = ((Number) Emulator.get("pickupTime")).longValue();
            }
            values[0] = Emulator.number(field);
            int pickup = Emulator.find(type, type);
            // While one is falling, kills drop nothing, so that two are not taken between looks.
            dice.roll = pickup >= 0 ? 100 : roll;
            Emulator.dodgeToward((pickup >= 0 ? Emulator.entity(pickup, 5) : Emulator.number("playerX")) >> 6);
            return false;
        }, "no pickup of type " + type + " was taken");
        values[1] = Emulator.number(field);
        assertEquals(Emulator.get(label), Emulator.get("pickupText"));
        return values;
    }

    @Test
    public void touchingAPickupAppliesItWithinItsCapAndShowsItsLabel() {
        GameCanvas canvas = Emulator.start();
        Emulator.awaitState(GameCanvas.STATE_MENU);
        Emulator.enterLevel();
        canvas.random = dice;
        Emulator.toBottom();
        Emulator.speed(5);

        // Until one is taken at the cap of 3 (a lost life on the way sets bombs back to 1).
        int[] bombs;
        do {
            bombs = collect(GameCanvas.TYPE_PICKUP_BOMB, 7, "superBombs", "textSuperBomb");
            assertEquals(Math.min(bombs[0] + 1, 3), bombs[1]);
        } while (bombs[0] != 3);
        int[] lives = collect(GameCanvas.TYPE_PICKUP_LIFE, 4, "lives", "textLife");
        assertEquals(Math.min(lives[0] + 1, 9), lives[1]);
        int[] weapon = collect(GameCanvas.TYPE_PICKUP_WEAPON, 2, "weaponLevel", "textWeapon");
        assertEquals(Math.min(weapon[0] + 1, 7), weapon[1]);
        int[] energy = collect(GameCanvas.TYPE_PICKUP_ENERGY, 0, "playerEnergy", "textEnergy");
        assertEquals(Math.min(energy[0] + 15, 50), energy[1]);
        collect(GameCanvas.TYPE_PICKUP_SHIELD, 5, "lives", "textShield");
        assertEquals(Emulator.get("pickupTime"), Emulator.get("shieldTimer"));
        Emulator.speed(0);
    }
}
