package lorlario;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ContinueTest {

    @Test
    public void savedProgressIsOfferedAsContinueOnTheFirstMenu() {
        // The store already holds progress when the game starts, as after an earlier session.
        Emulator.start(() -> SettingsStore.saveLevelReached((byte) 2));
        Emulator.awaitState(GameCanvas.STATE_MENU);
        assertEquals(6, ((byte[]) Emulator.get("menuOptions")).length);
        Emulator.enterLevel();
        assertEquals(2, Emulator.number("levelIndex"));
        assertEquals(1, Emulator.number("weaponLevel"));
        assertEquals(1, Emulator.number("superBombs"));

        // Playing an earlier level never lowers the saved progress.
        Emulator.press(Emulator.KEY_7);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SELECT);
        Emulator.awaitState(GameCanvas.STATE_MENU);
        Emulator.press(Emulator.RIGHT);
        Emulator.enterLevel();
        assertEquals(0, Emulator.number("levelIndex"));
        assertEquals(2, SettingsStore.loadLevelReached());
    }
}
