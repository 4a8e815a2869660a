/*
 * Drives a started MIDlet through its menus with keys that, as the assertions show, set language 2
 * and enter user 1234 with password 99, puts two finished games in the table, chooses Exit, then
 * starts the MIDlet again on the same record store and checks that each value came back.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit saves the table and the settings, and the next start of the MIDlet has them. */
public class ExitTest {
    @Test
    public void exitSavesTheTableAndSettingsForTheNextStart() throws Exception {
        JBJ_Midlet midlet = Emulator.start();
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN);
        Emulator.press(Emulator.FIRE, Emulator.FIRE, Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP);
        Emulator.press(Emulator.FIRE, Emulator.DOWN, Emulator.FIRE, '1', '2', '3', '4', '*', '9', '9', '*');
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        // gameOver is called directly, so the table gets 4200 at level 9 and 300 at level 2
        // without any play.
        midlet.gameOver(4200, 9, false);
        midlet.gameOver(300, 2, false);
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        // Exit ends this MIDlet, so the test waits until the current MIDlet is no longer it.
        Emulator.waitUntil("the end of the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != midlet);

        JBJ_Midlet again = Emulator.restart();
        assertNotSame(midlet, again);
        assertEquals(2, again.language);
        assertEquals("[Start, Bestenliste, games.example, Beenden, Info, Anleitung, Deutsch]", Emulator.menuItems().toString());
        assertEquals("1234", Emulator.field(again, "userName"));
        assertEquals("99", Emulator.field(again, "userPassword"));
        // Only two games were entered, so the third slot holds score 0 at level 0.
        int[][] expected = {{4200, 9}, {300, 2}, {0, 0}};
        for (int i = 0; i < 3; i++) {
            ScoreTable.Entry entry = (ScoreTable.Entry) again.highScores.entries.elementAt(i);
            assertEquals(expected[i][0], entry.score);
            assertEquals(expected[i][1], entry.level);
        }
    }
}
