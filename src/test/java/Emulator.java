import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs JBJ_Midlet in MicroEmulator's Headless, in this JVM, with the suite's properties from a
 * JAD, and presses keys as a player would. One emulator per JVM: surefire forks per test class.
 */
final class Emulator {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    static JBJ_Midlet start() throws Exception {
        File jad = File.createTempFile("jbj", ".jad");
        jad.deleteOnExit();
        FileWriter writer = new FileWriter(jad);
        writer.write("MIDlet-Name: JBJ\nMIDlet-Vendor: JBJ\nMIDlet-Version: " + System.getProperty("suite.version") + "\n");
        writer.close();
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", jad.getPath(), "JBJ_Midlet"});
        return awaitMenu();
    }

    /** Starts the MIDlet again on the same record store, as the emulator does after Exit. */
    static JBJ_Midlet restart() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return awaitMenu();
    }

    private static JBJ_Midlet awaitMenu() throws Exception {
        for (int i = 0; i < 100 && !(current() instanceof MenuCanvas); i++) {
            Thread.sleep(50);
        }
        return (JBJ_Midlet) MIDletBridge.getCurrentMIDlet();
    }

    static Displayable current() {
        return MIDletBridge.getCurrentMIDlet() == null ? null : Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Presses and releases each key, giving the canvas a few frames after each. */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
            display.keyPressed(key);
            display.keyReleased(key);
            // the key events go through the display's event queue, and so does this
            CountDownLatch handled = new CountDownLatch(1);
            display.getDisplay().callSerially(handled::countDown);
            handled.await(5, TimeUnit.SECONDS);
            Thread.sleep(150);
        }
    }

    /** Holds the key down for the given time, as a player holding it. */
    static void hold(int key, long millis) throws Exception {
        down(key);
        Thread.sleep(millis);
        release(key);
    }

    static void down(int key) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
    }

    static void release(int key) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        Thread.sleep(150);
    }

    static void waitUntil(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call().booleanValue(); i++) {
            Thread.sleep(50);
        }
        if (!condition.call().booleanValue()) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /** Every line of every block of a MessageBox, one a line. */
    static String text(MessageBox box) throws Exception {
        StringBuffer all = new StringBuffer();
        for (Object block : (Vector) field(box, "blocks")) {
            for (Object line : (Vector) field(block, "lines")) {
                all.append(line).append('\n');
            }
        }
        return all.toString();
    }

    /** The labels of the main menu's items, in order. */
    static Vector menuItems() throws Exception {
        return (Vector) field(field(current(), "menu"), "texts");
    }

    static int page() throws Exception {
        return ((Integer) field(current(), "screen")).intValue();
    }

    static Image screenshot() {
        Image image = Image.createImage(current().getWidth(), current().getHeight());
        MIDletBridge.getMIDletAccess().getDisplayAccess().paint(image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static int number(Object owner, String name) throws Exception {
        Object value = field(owner, name);
        return value instanceof Boolean ? (((Boolean) value).booleanValue() ? 1 : 0) : ((Number) value).intValue();
    }

    /** From the main menu: Start, the upper or lower runner, FIRE, and on to play. */
    static GameScreen startGame(boolean lowerRunner) throws Exception {
        press(FIRE);
        if (lowerRunner) {
            press(DOWN);
        }
        press(FIRE);
        waitUntil("the game", () -> current() instanceof GameScreen);
        GameScreen game = (GameScreen) current();
        waitUntil("play", () -> number(game, "gameState") == 2);
        return game;
    }

    /** Parks every hazard still at the left edge, so that none is near the player. */
    static void parkHazards(GameScreen game) throws Exception {
        ItemList hazards = (ItemList) field(game, "hazards");
        for (ListNode node = hazards.getFirst(); node != null; node = ItemList.getNext(node)) {
            ((Hazard) node).x = -17;
            ((Hazard) node).speed = 0;
        }
    }

    /** Puts a still hazard on the row under the player's centre. */
    static Hazard holeAt(GameScreen game, int row) throws Exception {
        Sprite player = (Sprite) field(game, "player");
        Hazard hole = (Hazard) ((ItemList) field(game, "hazards")).getFirst();
        hole.speed = 0;
        hole.row = (short) row;
        hole.y = (short) (124 - row * 17);
        hole.x = (short) ((player.x >> 8) + 7 - 8);
        return hole;
    }

    /**
     * Waits for the player to stand still, then climbs through a hole put above, and parks every
     * hazard again, the one the climb adds too.
     */
    static void climb(GameScreen game) throws Exception {
        Sprite player = (Sprite) field(game, "player");
        parkHazards(game);
        waitUntil("standing", () -> player.velocityX == 0 && player.jumpState == 0);
        holeAt(game, number(game, "floor") + 1);
        press(UP);
        parkHazards(game);
        waitUntil("landing", () -> player.jumpState == 0);
    }

    /** Puts the player on floor 5, clear of the left wall, and climbs to the top floor. */
    static void climbToTop(GameScreen game) throws Exception {
        Sprite player = (Sprite) field(game, "player");
        parkHazards(game);
        setField(game, "floor", new Byte((byte) 5));
        player.y = player.groundY = 28928 - 5 * 4352;
        player.x = 40 << 8;
        climb(game);
    }

    /** On levels 14 and 28 the top floor clears the level at once. */
    static void clearTopFloor(GameScreen game) throws Exception {
        waitUntil("play", () -> number(game, "gameState") == 2);
        climbToTop(game);
        waitUntil("the clear", () -> number(game, "gameState") == 6);
    }

    static void setField(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
