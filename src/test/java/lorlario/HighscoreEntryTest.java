/*
 * Seeds the score table with two positive scores and five at -1, then twice leaves a fresh level
 * with score 0 through the pause menu and answers the name box. The table is a flat Vector of name
 * and Integer pairs, and each check compares it whole, so it shows where the new pair is inserted
 * and that the last pair falls off.
 */
package lorlario;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HighscoreEntryTest {

    /**
     * Builds the flat pair Vector the store reads and writes, keeping the arguments in the order
     * given.
     */
    private static Vector table(Object... pairs) {
        Vector table = new Vector();
        for (int index = 0; index != pairs.length; index++) {
            table.addElement(pairs[index]);
        }
        return table;
    }

    /** Leaves a fresh level through the pause menu with a score of 0 and answers the name box. */
    private static void enterName(GameCanvas canvas, String name) throws Exception {
        Emulator.enterLevel();
        // KEY_7 pauses; DOWN then SELECT takes the pause menu's second option, which leaves the
        // level.
        Emulator.press(Emulator.KEY_7);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SELECT);
        Display display = Display.getDisplay(LorlaRio.getInstance());
        Emulator.await(() -> display.getCurrent() instanceof TextBox, "no name box was shown");
        TextBox box = (TextBox) display.getCurrent();
        box.setString(name);
        // What the emulator does when the box's Enter soft key is pressed.
        Field enter = GameCanvas.class.getDeclaredField("enterCommand");
        enter.setAccessible(true);
        // enterCommand is a static field, so get(null) reads it; commandAction then runs on the
        // test thread.
        canvas.commandAction((Command) enter.get(null), box);
        Emulator.await(() -> display.getCurrent() == canvas, "the canvas did not come back");
    }

    @Test
    public void aBeatingScoreIsNamedAndStoredInOrder() throws Exception {
        GameCanvas canvas = Emulator.start();
        Emulator.awaitState(GameCanvas.STATE_MENU);
        // Scores of -1 sit below a new score of 0, so these five rows are the ones the new entries
        // pass.
        Integer below = new Integer(-1);
        SettingsStore.saveScores(table("A", new Integer(100), "B", new Integer(50), "C", below, "D", below, "E", below,
                "F", below, "G", below));
        enterName(canvas, "ACE");
        // With 0, ACE goes third, after A at 100 and B at 50; G, the seventh pair, is pushed off
        // the table.
        assertEquals(table("A", new Integer(100), "B", new Integer(50), "ACE", new Integer(0), "C", below, "D", below,
                "E", below, "F", below), SettingsStore.loadScores());
        // An empty name is stored as "noname", after the equal score already there.
        enterName(canvas, "");
        assertEquals(table("A", new Integer(100), "B", new Integer(50), "ACE", new Integer(0), "noname", new Integer(0),
                "C", below, "D", below, "E", below), SettingsStore.loadScores());
        assertEquals(GameCanvas.STATE_MENU, Emulator.state());
    }
}
