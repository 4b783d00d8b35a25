package lorlario;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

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
        await(() -> DeviceFactory.getDevice() != null, "the emulator did not set up its device");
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
        long until = System.currentTimeMillis() + 60000;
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
        GameCanvas.instance.keyPressed(keyCode);
        GameCanvas.instance.keyReleased(keyCode);
    }

    /** Moves the game clock on, as if that much play had passed. */
    static void advance(long ms) {
        GameCanvas.elapsedTime += ms;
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
