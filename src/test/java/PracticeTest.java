/*
 * Plays a whole practice game. The 1937 code on the menu turns practice on, and '#' advances one
 * level per press. The test waits on GameScreen's gameState: 1 at a level's start, 2 in play, 9 at
 * the runner swap and 5 at the finale. At the end it checks that no high score was kept.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Practice mode from the menu: '#' skips levels, through the runner swap and the finale. */
public class PracticeTest {
    @Test
    public void practiceSkipsLevelsThroughTheSwapAndTheFinaleAndRecordsNoScore() throws Exception {
        JBJ_Midlet midlet = Emulator.start();
        Emulator.press('1', '9', '3', '7');
        GameScreen game = Emulator.startGame(false);
        assertEquals(1, Emulator.number(game, "practiceMode"));
        // Two presses take level 1 to level 3.
        Emulator.press('#', '#');
        assertEquals(3, Emulator.number(game, "level"));
        assertEquals(1, Emulator.number(game, "gameState"));

        // level 3's enemy stuns on contact
        Emulator.waitUntil("play", () -> Emulator.number(game, "gameState") == 2);
        Sprite enemy = (Sprite) Emulator.field(game, "enemy");
        Sprite player = (Sprite) Emulator.field(game, "player");
        // Setting enemyFloor to 0 and the enemy's x to the player's forces the contact that must
        // raise stunTicks above 0.
        Emulator.setField(game, "enemyFloor", new Byte((byte) 0));
        enemy.x = player.x;
        Emulator.waitUntil("the stun", () -> Emulator.number(game, "stunTicks") > 0);

        // Eleven presses, for levels 3 to 13, reach level 14; clearing its top floor starts the
        // swap, where player.clipWidth becomes 10 and isJady is 0.
        for (int level = 3; level < 14; level++) {
            Emulator.press('#');
        }
        Emulator.clearTopFloor(game);
        Emulator.waitUntil("the swap", () -> Emulator.number(game, "gameState") == 9 && player.clipWidth == 10);
        assertEquals(0, Emulator.number(game, "isJady"));
        Emulator.waitUntil("a moment", () -> Emulator.number(game, "stateTimer") > 10);
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("level 15", () -> Emulator.number(game, "gameState") == 1);
        assertEquals(15, Emulator.number(game, "level"));

        // Thirteen presses take level 15 to level 28, whose top floor then leads to the finale.
        for (int level = 15; level < 28; level++) {
            Emulator.press('#');
        }
        Emulator.clearTopFloor(game);
        Emulator.waitUntil("the finale", () -> Emulator.number(game, "gameState") == 5);
        Emulator.waitUntil("the menu", () -> Emulator.current() instanceof MenuCanvas);
        // Practice play must leave the table's best score at 0.
        assertEquals(0, midlet.highScores.getMaxScore());
    }
}
