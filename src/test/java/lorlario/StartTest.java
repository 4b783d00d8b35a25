package lorlario;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest {

    @Test
    public void midletReachesAndPaintsTheTitleMenu() {
        GameCanvas canvas = Emulator.start();
        Emulator.awaitState(GameCanvas.STATE_MENU);
        // drawTitleMenu loads the cover and the menu item's image when it paints the menu.
        Emulator.await(() -> canvas.imageCache.get("/cover.png") != null && canvas.imageCache.get("/text.png") != null,
                "the menu was not painted");
        assertEquals(GameCanvas.STATE_MENU, Emulator.state());
    }
}
