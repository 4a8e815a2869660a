/*
 * Plays through a single MIDlet started once for the class, so every test shares its screens, its
 * score table and its record store. Each test begins on the main menu and must end back there, by
 * quitting a paused game with quit or by letting the game end. The tests move the player by keys
 * and by writing the game's fields through Emulator, then wait on fields such as gameState, floor,
 * score and lives rather than on fixed delays.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Choosing a runner, playing, pausing and quitting, from the main menu of a started MIDlet. */
public class GameJobsTest {
    /**
     * Shared by every test, so its highScores table gathers the games of all of them.
     */
    private static JBJ_Midlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Emulator.start();
    }

    @Test
    public void theLowerBoxStartsTheSlowRunner() throws Exception {
        Emulator.press(Emulator.FIRE);
        assertEquals(1, Emulator.page());
        Emulator.press(Emulator.DOWN);
        assertEquals(Boolean.FALSE, Emulator.field(Emulator.current(), "upperBoxSelected"));
        Emulator.press(Emulator.FIRE);
        // FIRE leaves the runner choice for page 5 before the game screen is current, which is why
        // the next step waits for it.
        assertEquals(5, Emulator.page());
        Emulator.waitUntil("the game", () -> Emulator.current() instanceof GameScreen);
        assertEquals(0, Emulator.number(Emulator.current(), "isJady"));
        quit();
    }

    private static void quit() throws Exception {
        GameScreen game = (GameScreen) Emulator.current();
        Emulator.waitUntil("play", () -> Emulator.number(game, "gameState") == 2);
        // '0' pauses and '1' quits while paused, returning to the main menu for the next test.
        Emulator.press('0', '1');
        Emulator.waitUntil("the menu", () -> Emulator.current() instanceof MenuCanvas);
    }

    @Test
    public void zeroPausesAndResumesAndOneQuitsWhilePaused() throws Exception {
        GameScreen game = Emulator.startGame(false);
        Emulator.press('0');
        assertEquals(1, Emulator.number(game, "paused"));
        assertTrue(Emulator.text((MessageBox) Emulator.field(game, "dialog")).startsWith("Level 1 - Paused"));
        int timer = Emulator.number(game, "stateTimer");
        Thread.sleep(300);
        // stateTimer not moving over 300 ms shows that the game's ticks stop while it is paused.
        assertEquals(timer, Emulator.number(game, "stateTimer"));
        Emulator.press('0');
        assertEquals(0, Emulator.number(game, "paused"));
        // Pausing the MIDlet from the platform pauses the game too.
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(1, Emulator.number(game, "paused"));
        // the platform resumes the MIDlet: the paused game stays on the display
        org.microemu.MIDletBridge.getMIDletAccess().startApp();
        Thread.sleep(300);
        assertSame(game, Emulator.current());
        Emulator.press('1');
        Emulator.waitUntil("the menu", () -> Emulator.current() instanceof MenuCanvas);
    }

    @Test
    public void playRunJumpClimbFallCollectAndLoseEveryLife() throws Exception {
        GameScreen game = Emulator.startGame(false);
        Sprite player = (Sprite) Emulator.field(game, "player");
        Emulator.parkHazards(game);
        Emulator.down(Emulator.LEFT);
        Emulator.waitUntil("running left", () -> player.velocityX < 0);
        Emulator.release(Emulator.LEFT);
        assertEquals(8192, player.manipulation);
        Emulator.down(Emulator.RIGHT);
        Emulator.waitUntil("running right", () -> player.velocityX > 0);
        Emulator.release(Emulator.RIGHT);
        assertEquals(0, player.manipulation);
        Emulator.waitUntil("standing", () -> player.velocityX == 0);
        Emulator.press(Emulator.FIRE);
        assertEquals(600, player.gravity);
        Emulator.waitUntil("landing", () -> player.jumpState == 0);
        assertEquals(0, Emulator.number(game, "floor"));

        Emulator.climb(game);
        Emulator.climb(game);
        assertEquals(2, Emulator.number(game, "floor"));
        // Two climbs from floor 0 give 200 points.
        assertEquals(200, Emulator.number(game, "score"));
        // 4352 is 17 << 8, the 17 px between floors in the 8-bit fixed point that x >> 8 shows;
        // floor 2 stands at 28928 - 8704 = 20224.
        assertEquals(28928 - 2 * 4352, player.y);

        // a hole under the player drops a floor and stuns
        Emulator.holeAt(game, 2);
        // A hole on the row of the player's own floor, 2 here, is under the player, while climb
        // puts one on floor + 1, above.
        Emulator.waitUntil("the fall", () -> Emulator.number(game, "floor") == 1);
        assertTrue(Emulator.number(game, "stunTicks") > 0);
        Emulator.parkHazards(game);
        Emulator.waitUntil("the stun to end", () -> Emulator.number(game, "stunTicks") == 0 && player.jumpState == 0);

        // the projectile stuns
        Emulator.setField(game, "projectileX", new Short((short) (player.x >> 8)));
        // 512 is 2 px in the same fixed point, so the projectile sits just above the player's
        // position.
        Emulator.setField(game, "projectileY", new Integer(player.y - 512));
        Emulator.waitUntil("the hit", () -> Emulator.number(game, "stunTicks") > 0);
        Emulator.waitUntil("the stun to end", () -> Emulator.number(game, "stunTicks") == 0);

        // a collectable that has bounced on the player's floor scores its points
        Enemy item = new Enemy(game, (byte) 1, false, (short) -1, (short) -1, (short) -1);
        item.x = (short) player.x;
        item.y = item.groundY;
        item.bounces = 1;
        ((ItemList) Emulator.field(game, "bullets")).addLast(item);
        // The score then holds the 200 from the climbs plus the item's points.
        Emulator.waitUntil("the pick-up", () -> Emulator.number(game, "score") == 200 + item.points);

        // falling to floor 0 costs a life and restarts the level
        Emulator.holeAt(game, 1);
        // From floor 1 a hole on row 1 drops the player to floor 0, costing one of the 3 lives.
        Emulator.waitUntil("the lost life", () -> Emulator.number(game, "lives") == 2);
        // State 3 follows the lost life, and state 2, play, comes back with the level restarted on
        // floor 0.
        assertEquals(3, Emulator.number(game, "gameState"));
        Emulator.waitUntil("the restart", () -> Emulator.number(game, "gameState") == 2);
        assertEquals(0, Emulator.number(game, "floor"));

        // with no lives left the game is over and its score enters the table
        Emulator.setField(game, "lives", new Byte((byte) 1));
        // With one life left, climbing to floor 1 and falling back loses the last life, giving
        // state 7 and then the menu.
        Emulator.climb(game);
        Emulator.holeAt(game, 1);
        Emulator.waitUntil("game over", () -> Emulator.number(game, "gameState") == 7);
        Emulator.waitUntil("the menu", () -> Emulator.current() instanceof MenuCanvas);
        assertEntered(Emulator.number(game, "score"), 1);
    }

    private static void assertEntered(int score, int level) throws Exception {
        // other games of this class may rank above it, one even with the same score
        int slot = 0;
        // Finds the first slot with this score and level; the stores are numbered from 1, so slot
        // i is kept under "score" + (i + 1).
        for (ScoreTable.Entry entry; (entry = (ScoreTable.Entry) midlet.highScores.entries.elementAt(slot)).score != score || entry.level != level; ) {
            slot++;
        }
        assertEquals(level + ":" + score, ScoreClient.loadScore(slot + 1));
    }

    @Test
    public void reachingTheTopFloorClearsTheLevelAndTheNextBegins() throws Exception {
        GameScreen game = Emulator.startGame(false);
        Emulator.climbToTop(game);
        // On the top floor, holding RIGHT for 1.5 s ends in state 6, the level clear.
        Emulator.hold(Emulator.RIGHT, 1500);
        assertEquals(6, Emulator.number(game, "gameState"));
        Emulator.waitUntil("level 2", () -> Emulator.number(game, "level") == 2);
        // the tick that sets level 2 holds the game's lock until the level is set up
        synchronized (game) {
            assertEquals(1, Emulator.number(game, "gameState"));
            assertEquals(0, Emulator.number(game, "floor"));
        }
        quit();
    }

    @Test
    public void clearingLevel27BeginsLevel28AndItsClearGivesTheFinale() throws Exception {
        GameScreen game = Emulator.startGame(false);
        // Starting from level 27 makes this clear begin level 28.
        Emulator.setField(game, "level", new Byte((byte) 27));
        Emulator.climbToTop(game);
        Emulator.hold(Emulator.RIGHT, 1500);
        // Level 28's banner is "Level 28" and then string 5 of the game's strings, one a line.
        String banner = "Level 28\n" + ((Object[]) Emulator.field(game, "strings"))[5] + "\n";
        Emulator.waitUntil(banner, () -> Emulator.text((MessageBox) Emulator.field(game, "dialog")).equals(banner));
        assertEquals(0, Emulator.number(game, "floor"));
        assertNotNull(Emulator.field(game, "imgBoreas"));
        Emulator.clearTopFloor(game);
        // clearTopFloor has already waited for state 6, and the finale then shows as state 5
        // before the menu returns.
        Emulator.waitUntil("the finale", () -> Emulator.number(game, "gameState") == 5);
        Emulator.waitUntil("the menu", () -> Emulator.current() instanceof MenuCanvas);
        // The finished game enters the table at level 28.
        assertEntered(Emulator.number(game, "score"), 28);
    }
}
