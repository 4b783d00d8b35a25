package lorlario;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

import static org.junit.Assert.fail;

/**
 * Starts the MIDlet the way MicroEmulator's Headless runner does, once per test JVM, and lets a
 * test press keys, read the canvas and move the game clock.
 */
class Emulator {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;
    static final int KEY_5 = 53, KEY_7 = 55, KEY_9 = 57;

    /** Starts the MIDlet; before is run as soon as the emulator's record store exists. */
    static GameCanvas start(Runnable before) {
        Thread runner = new Thread(() -> Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
                "lorlario.LorlaRio"}));
        runner.setDaemon(true);
        runner.start();
        // The record store manager is set after the device, shortly before the MIDlet is made.
        await(() -> DeviceFactory.getDevice() != null && MIDletBridge.getRecordStoreManager() != null,
                "the emulator did not set up its record store");
        before.run();
        await(() -> LorlaRio.getInstance() != null, "the MIDlet was not constructed");
        GameCanvas canvas = GameCanvas.instance;
        await(() -> canvas.isShown() && GameCanvas.elapsedTime > 0, "the canvas was never painted");
        return canvas;
    }

    static GameCanvas start() {
        return start(() -> { });
    }

    static void await(BooleanSupplier condition, String message) {
        await(condition, 60, message);
    }

    static void await(BooleanSupplier condition, int seconds, String message) {
        long until = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > until) {
                fail(message);
            }
            sleep(5);
        }
    }

    static void awaitState(int state) {
        await(() -> state() == state, "state " + state + " never came; it is " + state());
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void press(int keyCode) {
        keys(keyCode, true, true);
    }

    static void hold(int keyCode) {
        keys(keyCode, true, false);
    }

    static void release(int keyCode) {
        keys(keyCode, false, true);
    }

    /**
     * Hands the key to the emulator's event thread, which also paints, the way its own keypad does,
     * and waits until it has been handled.
     */
    private static void keys(int keyCode, boolean down, boolean up) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(LorlaRio.getInstance()).getDisplayAccess();
        if (down) {
            display.keyPressed(keyCode);
        }
        if (up) {
            display.keyReleased(keyCode);
        }
        CountDownLatch handled = new CountDownLatch(1);
        Display.getDisplay(LorlaRio.getInstance()).callSerially(handled::countDown);
        // A key that destroys the MIDlet takes its event queue with it.
        await(() -> handled.getCount() == 0 || MIDletBridge.getMIDletContext(LorlaRio.getInstance()) == null,
                "the key was not handled");
    }

    /** Moves the game clock on, as if that much play had passed. */
    static void advance(long ms) {
        GameCanvas.elapsedTime += ms;
    }

    private static volatile int speed;

    /** Runs the game clock extraPerMs ms faster than real time for every real ms; 0 stops it. */
    static void speed(int extraPerMs) {
        if (speed == 0 && extraPerMs > 0) {
            Thread clock = new Thread(() -> {
                while (speed > 0) {
                    advance(speed);
                    sleep(1);
                }
            });
            clock.setDaemon(true);
            speed = extraPerMs;
            clock.start();
        }
        speed = extraPerMs;
    }

    /** From the menu with New game under the cursor: through the briefing into level play. */
    static void enterLevel() {
        press(SELECT);
        awaitState(GameCanvas.STATE_BRIEFING);
        long shown = GameCanvas.elapsedTime;
        await(() -> GameCanvas.elapsedTime - shown > 600, "the briefing clock stood still");
        press(SELECT);
        awaitState(GameCanvas.STATE_GAME);
    }

    /** One steering step: holds LEFT or RIGHT toward x (pixels), or releases near it. */
    static void steerX(int x) {
        int shipX = number("playerX") >> 6;
        if (x < shipX - 2) {
            hold(LEFT);
        } else if (x > shipX + 2) {
            hold(RIGHT);
        } else {
            release(LEFT);
        }
    }

    /** Flies at the first enemy in sight until the state leaves the level. */
    static void crashUntilTheLevelEnds() {
        speed(7);
        await(() -> {
            int enemy = find(10, 23);
            if (enemy >= 0) {
                int dx = (entity(enemy, 5) - number("playerX")) >> 6;
                int dy = (entity(enemy, 6) - number("playerY")) >> 6;
                if (Math.abs(dx) > Math.abs(dy)) {
                    hold(dx < 0 ? LEFT : RIGHT);
                } else {
                    hold(dy < 0 ? UP : DOWN);
                }
            }
            return state() != GameCanvas.STATE_GAME;
        }, 120, "the ship was never lost");
        release(LEFT);
        speed(0);
    }

    /** Holds DOWN until the ship rests on the lowest row it can reach. */
    static void toBottom() {
        hold(DOWN);
        await(() -> number("playerY") == GameCanvas.worldHeight - 640, "the ship did not reach the bottom");
        release(DOWN);
    }

    /** Slot base of the first live enemy record whose type is in [low, high], or -1. */
    static int find(int low, int high) {
        int[] entities = (int[]) get("entityData");
        for (int base = 0; base < entities.length; base += 19) {
            if (entities[base] >= low && entities[base] <= high) {
                return base;
            }
        }
        return -1;
    }

    /** Whether an effect of this kind (explosion or hit) is on screen. */
    static boolean effect(int kind) {
        int[] effects = (int[]) get("effects");
        for (int base = 0; base < effects.length; base += 8) {
            if (effects[base] == kind) {
                return true;
            }
        }
        return false;
    }

    static int entity(int base, int field) {
        return ((int[]) get("entityData"))[base + field];
    }

    /**
     * How much is about to hit a ship on the bottom row at x: enemy shots and enemies coming down
     * on that column, beam and laser pieces near the row, and a boss diving toward it.
     */
    private static int danger(int x) {
        int shipY = number("playerY") >> 6;
        int danger = 0;
        int[] shots = (int[]) get("enemyBullets");
        for (int base = 0; base < shots.length; base += 15) {
            int above = shipY - (shots[base + 8] >> 6);
            if (shots[base] != 0 && Math.abs((shots[base + 7] >> 6) - x) < 16 && above > -12 && above < 80) {
                danger += 100 - above;
            }
        }
        int[] enemies = (int[]) get("entityData");
        for (int base = 0; base < enemies.length; base += 19) {
            int type = enemies[base];
            int above = shipY - (enemies[base + 6] >> 6);
            boolean pickup = type == 24 || type == 25 || type == 26 || type == 40 || type == 41;
            if (type >= 30 && type <= 39 && above < 90 && Math.abs((enemies[base + 5] >> 6) - x) < 50) {
                danger += 1000;
            } else if (type != 100 && !pickup && type > 9 && type < 30 && Math.abs((enemies[base + 5] >> 6) - x) < 24
                    && above > -16 && above < 70) {
                danger += 100 - above;
            }
        }
        int[] boxes = (int[]) get("hitBoxes");
        for (int base = 0; base < boxes.length && boxes[base] != -1000; base += 4) {
            if (boxes[base] - 14 < x && x < boxes[base] + boxes[base + 2] + 14 && Math.abs(boxes[base + 1] - shipY) < 40) {
                danger += 200;
            }
        }
        return danger;
    }

    /**
     * One steering step toward goal (pixels): of staying, stepping aside or stepping further, the
     * ship takes the safest place, and among equally safe ones the one nearest the goal.
     */
    static void dodgeToward(int goal) {
        int shipX = number("playerX") >> 6;
        int best = shipX;
        int bestScore = Integer.MAX_VALUE;
        for (int x = shipX - 48; x <= shipX + 48; x += 12) {
            if (x >= 10 && x <= 166) {
                int score = danger(x) * 8 + Math.abs(x - goal) + Math.abs(x - shipX) / 2;
                if (score < bestScore) {
                    bestScore = score;
                    best = x;
                }
            }
        }
        steerX(best);
    }

    /** Plays on at the bottom of the screen under the level's boss until it is destroyed. */
    static void destroyBoss() {
        toBottom();
        speed(4);
        await(() -> {
            int boss = find(30, 39);
            dodgeToward(boss >= 0 ? entity(boss, 5) >> 6 : 88);
            return number("bossDeathTime") != 0 || state() != GameCanvas.STATE_GAME;
        }, 240, "the boss was not destroyed");
        release(LEFT);
        speed(0);
    }

    static int state() {
        return ((Number) get("gameState")).intValue();
    }

    static int number(String name) {
        return ((Number) get(name)).intValue();
    }

    static Object get(String name) {
        try {
            Field field = GameCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(GameCanvas.instance);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
