/*
 * Drives the started game through its main menu with key presses and checks each page the menu
 * opens: Instructions, About, High scores, the language item and the 1937 code. It also checks the
 * items and the snow on the first screen. All tests share one MIDlet and one menu, so each one
 * ends on page 0. The language test also puts its selection back on Start.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu's own pages, driven by keys from a started MIDlet. */
public class MenuJobsTest {
    /**
     * Started once for the whole class, so each test begins on whatever menu state the one before
     * left behind.
     */
    private static JBJ_Midlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Emulator.start();
    }

    @Test
    public void startShowsSevenLabelledItemsAndSnow() throws Exception {
        assertTrue(Emulator.current() instanceof MenuCanvas);
        // Seven items in this order; the other tests reach an item by pressing DOWN as many times
        // as its index, for example five for Instructions.
        assertEquals("[Start, High scores, games.example, Exit, About, Instructions, English]", Emulator.menuItems().toString());
        // Snow is counted as particles in the canvas's sprites emitter and only appears after some
        // frames, hence the wait rather than an immediate check.
        Emulator.waitUntil("snow", () -> ((ParticleEmitter) Emulator.field(Emulator.current(), "sprites")).particleCount > 0);
    }

    @Test
    public void instructionsScrollWithinTheirLimitsAndFireGoesBack() throws Exception {
        // Five DOWNs select Instructions, which opens page 3.
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        assertEquals(3, Emulator.page());
        MessageBox text = (MessageBox) Emulator.field(Emulator.current(), "textBoxTop");
        assertTrue(Emulator.text(text).startsWith("The evil Boreas"));
        // UP at the top must leave sliderValue at its lower limit 0.
        Emulator.press(Emulator.UP);
        assertEquals(0, ((Short) Emulator.field(Emulator.current(), "sliderValue")).intValue());
        short max = ((Short) Emulator.field(Emulator.current(), "sliderMax")).shortValue();
        assertTrue(max > 5);
        // Holding DOWN for four seconds must stop exactly at sliderMax and not pass it.
        Emulator.hold(Emulator.DOWN, 4000);
        assertEquals(max, ((Short) Emulator.field(Emulator.current(), "sliderValue")).shortValue());
        Emulator.press(Emulator.FIRE);
        assertEquals(0, Emulator.page());
    }

    @Test
    public void aboutShowsTheSuiteVersionAndAnyKeyGoesBack() throws Exception {
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        assertEquals(4, Emulator.page());
        String about = Emulator.text((MessageBox) Emulator.field(Emulator.current(), "textBoxTop"));
        assertTrue(about, about.contains("Code by Alder") && about.contains("Version " + System.getProperty("suite.version")));
        // '5' is an ordinary key, not FIRE, showing that any key leaves the page.
        Emulator.press('5');
        assertEquals(0, Emulator.page());
    }

    @Test
    public void highScoresListTheTableAndAnyKeyGoesBack() throws Exception {
        // Puts a row with 1500 points into the table so the page has a score to draw.
        midlet.highScores.insertEntry(1500, 7);
        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        assertEquals(2, Emulator.page());
        // the first row's score is drawn in yellow right-aligned before canvasWidth - 35
        assertTrue(hasYellow(Emulator.screenshot(), 65, 75));
        Emulator.press(Emulator.LEFT);
        assertEquals(0, Emulator.page());
    }

    private static boolean hasYellow(javax.microedition.lcdui.Image shot, int top, int bottom) {
        // The game area is 128 by 128 and centred in the screenshot: on a 176 by 208 shot, left is
        // 24 and up is 40, so game pixel (50, 65) is read at (74, 105).
        int left = (shot.getWidth() - 128) / 2, up = (shot.getHeight() - 128) / 2;
        for (int y = top; y < bottom; y++) {
            // Scans columns 50 to 92 of the game area; 0xFFFF00 is pure yellow as an RGB value.
            for (int x = 50; x < 93; x++) {
                if (Emulator.pixel(shot, left + x, up + y) == 0xFFFF00) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void languageItemCyclesFiveLanguagesAndRelabels() throws Exception {
        // Labels in the order the item shows them, starting from language 1; the fifth press wraps
        // back to language 0, English.
        String[] names = {"Francais", "Deutsch", "Svenska", "Italiano", "English"};
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN);
        for (int i = 0; i < 5; i++) {
            Emulator.press(Emulator.FIRE);
            // (i + 1) % 5 means presses 1 to 4 give languages 1 to 4 and press 5 gives 0; the
            // midlet, the item label and ScoreClient must all agree.
            assertEquals((i + 1) % 5, midlet.language);
            assertEquals(names[i], Emulator.menuItems().lastElement());
            assertEquals((i + 1) % 5, ScoreClient.getLanguage());
        }
        // After a full cycle the first item is again in English.
        assertEquals("Start", Emulator.menuItems().firstElement());
        // Puts the selection back on Start for the tests that follow.
        Emulator.press(Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP);
    }

    @Test
    public void typing1937TogglesPracticeMode() throws Exception {
        // Typed on the main menu, 1937 flips cheatEnabled; the second entry flips it back, so
        // later tests see it off.
        Emulator.press('1', '9', '3', '7');
        assertEquals(Boolean.TRUE, Emulator.field(Emulator.current(), "cheatEnabled"));
        Emulator.press('1', '9', '3', '7');
        assertEquals(Boolean.FALSE, Emulator.field(Emulator.current(), "cheatEnabled"));
    }
}
