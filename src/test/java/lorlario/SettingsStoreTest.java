/*
 * Checks the defaults of a fresh in-memory store, then writes each kind of record and reads it
 * back: the profile slots, the score table, two option bytes and the reached level.
 */
package lorlario;

import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SettingsStoreTest {

    @Test
    public void aNewStoreStartsFromItsDefaultsAndKeepsWhatIsSaved() {
        // The record store is the emulator's; the game itself opens it while starting.
        Emulator.start();
        ProfileEntry empty = new ProfileEntry();
        // Each slot starts with a new ProfileEntry's name and level 1.
        for (int slot = 0; slot != SettingsStore.SLOT_COUNT; slot++) {
            assertEquals(empty.name, SettingsStore.loadEntry(slot).name);
            assertEquals(1, SettingsStore.loadEntry(slot).level);
        }
        Vector scores = SettingsStore.loadScores();
        // The table holds seven name and score pairs, 14 elements, each pair by default "--------"
        // and 0.
        assertEquals(14, scores.size());
        for (int entry = 0; entry != 7; entry++) {
            assertEquals("--------", scores.elementAt(entry * 2));
            assertEquals(new Integer(0), scores.elementAt(entry * 2 + 1));
        }
        assertEquals(1, SettingsStore.loadOption9());
        assertEquals(1, SettingsStore.loadOption10());

        ProfileEntry entry = new ProfileEntry();
        entry.name = "Ivan";
        entry.level = 4;
        SettingsStore.saveEntry(6, entry);
        assertEquals("Ivan", SettingsStore.loadEntry(6).name);
        assertEquals(4, SettingsStore.loadEntry(6).level);
        // Slot 5 is read after slot 6 is saved, to show that a save changes only its own slot.
        assertEquals(new ProfileEntry().name, SettingsStore.loadEntry(5).name);

        scores = SettingsStore.loadScores();
        // Indexes 12 and 13 are the last pair, and the whole Vector is compared with equals after
        // the round trip.
        scores.setElementAt("ACE", 12);
        scores.setElementAt(new Integer(42), 13);
        SettingsStore.saveScores(scores);
        assertEquals(scores, SettingsStore.loadScores());

        SettingsStore.saveOption9((byte) 5);
        SettingsStore.saveOption10((byte) 6);
        // The values are saved as bytes and read back as numbers equal to the ints asserted below.
        SettingsStore.saveLevelReached((byte) 7);
        assertEquals(5, SettingsStore.loadOption9());
        assertEquals(6, SettingsStore.loadOption10());
        assertEquals(7, SettingsStore.loadLevelReached());
    }
}
