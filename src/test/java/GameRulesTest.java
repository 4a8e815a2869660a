/*
 * Checks the rules of the game's parts by calling them directly on one started MIDlet and one
 * GameScreen built for the class, not through keys. Each test builds what it needs, a MessageBox
 * over resource 3, a ScoreTable, hazards or items, and checks their fields after a known number of
 * updates. Only the score test uses the shared game's own state.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of the game's parts that need the emulator: text boxes, the table, hazards, items, score. */
public class GameRulesTest {
    private static JBJ_Midlet midlet;
    private static GameScreen game;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Emulator.start();
        game = new GameScreen(midlet, true, false);
    }

    @Test
    public void everyLanguageHasItsFullCountOfTexts() {
        for (int language = 0; language < 5; language++) {
            // Resource 20 + language holds the menu texts and 25 + language the in-game texts, 25
            // and 16 non-empty strings for each of the five languages.
            StringBuffer[] menu = midlet.PrepareLangStrings(midlet.GRP_LoadResource((byte) (20 + language), 0, -1));
            StringBuffer[] play = midlet.PrepareLangStrings(midlet.GRP_LoadResource((byte) (25 + language), 0, -1));
            assertEquals(25, menu.length);
            assertEquals(16, play.length);
            for (int i = 0; i < menu.length; i++) {
                assertTrue(menu[i].length() > 0);
            }
            for (int i = 0; i < play.length; i++) {
                assertTrue(play[i].length() > 0);
            }
        }
    }

    private static MessageBox box() {
        // 130 widths of 3 px cover characters 32 to 161, and with 1 px of spacing each glyph takes
        // 4 px.
        byte[] widths = new byte[130];
        for (int i = 0; i < widths.length; i++) {
            widths[i] = 3;
        }
        return new MessageBox(midlet.GRP_LoadResource((byte) 3, 0, -1), 0, midlet.GRP_ChunkLength, widths, (byte) 8);
    }

    @Test
    public void messageBoxWrapsAtSpacesAndBreaksAndSkipsWhatTheFontLacks() throws Exception {
        MessageBox box = box();
        // each glyph takes 3 px and 1 px of spacing, so 10 fit in 40 px
        byte id = box.addText((short) 0, (short) 0, (short) 40, (short) 50, "aaaa bbbb cccc\n\nabcdefghijklmno\r", false, (byte) 0);
        // The space after bbbb still fits in 40 px but the first c makes 44, so the line ends at
        // that space; the second '\n' gives an empty line, the 15-letter word breaks after 10
        // letters, and '\r' is dropped.
        assertEquals("aaaa bbbb\ncccc\n\nabcdefghij\nklmno\n", Emulator.text(box));
        assertEquals(5, box.getLineCount(id));
        box.clear();
        // (char)(byte)0xA1 is 0xFFA1, which glyphIndex masks to 0xA1, index 129, the last glyph;
        // 0xE9 gives index 201, past the 130, so it is dropped.
        box.addText((short) 0, (short) 0, (short) 40, (short) 50, "x" + (char) (byte) 0xA1 + (char) (byte) 0xE9 + "y", false, (byte) 0);
        assertEquals("x" + (char) (byte) 0xA1 + "y\n", Emulator.text(box));
    }

    @Test
    public void messageBoxDrawsOnlyInsideItsBoxAndScrollsByLines() throws Exception {
        MessageBox box = box();
        // The box is 40 by 10 at (10, 10) and textY is 8 + 2 = 10, so line b starts at y 20,
        // outside the box, and that pixel stays black.
        byte id = box.addText((short) 10, (short) 10, (short) 40, (short) 10, "a\nb", false, (byte) 0);
        Image image = Image.createImage(60, 40);
        image.getGraphics().setColor(0);
        image.getGraphics().fillRect(0, 0, 60, 40);
        box.paint(image.getGraphics());
        assertEquals(0xFFFFFF, Emulator.pixel(image, 10, 10));
        assertEquals(0, Emulator.pixel(image, 10, 20));
        box.setScroll(id, 1);
        box.textY = 4;
        image.getGraphics().fillRect(0, 0, 60, 40);
        box.paint(image.getGraphics());
        // With scroll 1 and textY 4, line a starts at 10 - 4 = 6 and line b at 10; line a would
        // cover (10, 9), but that lies above the box, so the clip keeps it black.
        assertEquals(0xFFFFFF, Emulator.pixel(image, 10, 9 + 4));
        assertEquals(0, Emulator.pixel(image, 10, 9));
    }

    @Test
    public void scoreTableKeepsTheBestInOrderAndComesBackFromStorage() {
        // With three slots the two lowest of five scores drop out, and the second 500, at level 9,
        // stays below the first 500 and falls out.
        ScoreTable table = new ScoreTable(3);
        table.insertEntry(500, 2);
        table.insertEntry(900, 4);
        table.insertEntry(700, 3);
        table.insertEntry(500, 9);
        table.insertEntry(100, 1);
        table.saveAll();
        ScoreTable loaded = new ScoreTable(3);
        loaded.loadAll();
        int[][] expected = {{900, 4}, {700, 3}, {500, 2}};
        for (int i = 0; i < 3; i++) {
            ScoreTable.Entry entry = (ScoreTable.Entry) loaded.entries.elementAt(i);
            assertEquals(expected[i][0], entry.score);
            assertEquals(expected[i][1], entry.level);
        }
        assertEquals(900, loaded.getMaxScore());
        assertEquals(4, loaded.getMaxLevel());
    }

    @Test
    public void hazardsStartOnTheirRowsAndComeBackOnTheUpperRowsFromTheOtherSide() {
        for (int i = 0; i < 30; i++) {
            Hazard low = new Hazard(game, (byte) 1, (byte) 2);
            Hazard high = new Hazard(game, (byte) 2, (byte) 2);
            assertTrue(low.row >= 4 && low.row <= 6);
            assertTrue(high.row >= 1 && high.row <= 3);
            // Row n sits at y 124 - 17n, for example 56 for row 4.
            assertEquals(124 - 17 * low.row, low.y);
            assertEquals(2, Math.abs(low.speed));
        }
        Hazard hazard = new Hazard(game, (byte) 1, (byte) 2);
        // Moving left from x -17, three updates leave it there; the fourth brings it back on an
        // upper row at the far side, 108 when it moves left, at animation frame 4.
        hazard.x = -17;
        hazard.speed = -2;
        hazard.update();
        hazard.update();
        hazard.update();
        assertEquals(-17, hazard.x);
        hazard.update();
        assertTrue(hazard.row >= 1 && hazard.row <= 3);
        assertEquals(hazard.speed < 0 ? 108 : -17, hazard.x);
        assertEquals(4, hazard.animFrame);
    }

    @Test
    public void itemsBounceThenRestAndTheirTimersRunOut() {
        Enemy item = new Enemy(game, (byte) 2, false, (short) -1, (short) -1, (short) -1);
        assertTrue(item.points == 200 || item.points == 500 || item.points == 1000);
        assertEquals(500, item.timer);
        // (128 - 34 - 8) << 8 is 22016, where the item rests.
        assertEquals((128 - 34 - 8) << 8, item.groundY);
        item.y = (short) (item.groundY - 100);
        item.velocityY = 200;
        item.update();
        assertEquals(1, item.bounces);
        // Landing at velocity 200 turns it into -512 + 20 + 150 = -342, the first bounce.
        assertEquals(-512 + 20 + 150, item.velocityY);
        // After the fifth bounce the item rests, so a further update leaves y unchanged.
        for (int i = 0; i < 400 && item.bounces < 5; i++) {
            item.update();
        }
        assertEquals(5, item.bounces);
        short y = item.y;
        item.update();
        assertEquals(y, item.y);

        // An item built with true counts its frame down from 6.
        Enemy thrown = new Enemy(game, (byte) 1, true, (short) 0, (short) 0, (short) 3);
        thrown.update();
        assertEquals(6, thrown.frame);
        thrown.update();
        assertEquals(5, thrown.frame);
        // Once not alive it rises 300 each update and its timer counts on down past 0.
        thrown.alive = false;
        short before = thrown.y;
        thrown.update();
        assertEquals(before - 300, thrown.y);
        assertEquals(0, thrown.timer);
        thrown.update();
        assertTrue(thrown.timer < 0);
    }

    @Test
    public void everySixtyThousandPointsEarnAnExtraLife() throws Exception {
        Method addScore = GameScreen.class.getDeclaredMethod("addScore", int.class);
        addScore.setAccessible(true);
        // 59900 stays under 60000, so lives stay 3; 1000 more makes 60900 for a fourth life, and
        // 59100 more reaches 120000 for a fifth.
        addScore.invoke(game, 59900);
        assertEquals(3, Emulator.number(game, "lives"));
        addScore.invoke(game, 1000);
        assertEquals(4, Emulator.number(game, "lives"));
        addScore.invoke(game, 59100);
        assertEquals(5, Emulator.number(game, "lives"));
        assertEquals(120000, Emulator.number(game, "score"));
    }
}
