package lorlario;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertNotSame;

public class ExitTest {

    @Test
    public void exitDestroysTheMidlet() {
        Emulator.start();
        Emulator.awaitState(GameCanvas.STATE_MENU);
        Emulator.await(() -> MIDletBridge.getCurrentMIDlet() == LorlaRio.getInstance(), "the MIDlet never became current");
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.SELECT);
        // The emulator drops the MIDlet's context and goes back to its launcher once the MIDlet
        // reports itself destroyed.
        Emulator.await(() -> MIDletBridge.getMIDletContext(LorlaRio.getInstance()) == null, "the MIDlet was not destroyed");
        assertNotSame(LorlaRio.getInstance(), MIDletBridge.getCurrentMIDlet());
    }
}
