package lorlario;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class StartTest {

    @Test
    public void midletReachesAndPaintsTheTitleMenu() {
        GameCanvas canvas = Emulator.start();
        Emulator.awaitState(GameCanvas.STATE_MENU);
        // drawTitleMenu loads the cover when it paints the menu.
        Emulator.await(() -> canvas.imageCache.get("/cover.png") != null, "the menu was not painted");
        assertNotNull(canvas.imageCache.get("/text.png"));
        assertEquals(GameCanvas.STATE_MENU, Emulator.state());
    }
}
