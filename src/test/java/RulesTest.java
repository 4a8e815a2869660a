/*
 * Checks game rules directly, without the emulator. It covers ItemList's links and its
 * IllegalArgumentException guards, Sprite frame stepping and jump physics, TextUtil.padNumber and
 * Menu selection bounds. Each test builds its own objects, so no state is shared between them.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Rules that need no emulator: the list, sprite animation and jumps, number padding, the menu. */
public class RulesTest {
    @Test
    public void itemListLinksInOrderAndUnlinksAnywhere() {
        ItemList list = new ItemList();
        ListNode a = new ListNode(), b = new ListNode(), c = new ListNode();
        list.addLast(a);
        list.addLast(b);
        list.addLast(c);
        assertSame(a, list.getFirst());
        assertSame(b, ItemList.getNext(a));
        assertSame(c, ItemList.getNext(b));
        assertNull(ItemList.getNext(c));
        // Removing the middle node relinks its neighbours; removing the head then makes c the
        // first node.
        ItemList.remove(b);
        assertSame(c, ItemList.getNext(a));
        ItemList.remove(a);
        assertSame(c, list.getFirst());
        ItemList.remove(c);
        assertTrue(list.isEmpty());
        try {
            c.unlink();
            fail("a node in no list was unlinked");
        } catch (IllegalArgumentException expected) {
        }
        // a node at the end of a chain, with no next, unlinks too
        b.prev = a;
        a.next = b;
        b.unlink();
        assertNull(a.next);
        // After the unlink a belongs to no list, so one add succeeds and the second must throw.
        list.addLast(a);
        try {
            list.addLast(a);
            fail("a node was added twice");
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Runs a sprite between frames 1 and 3 from the given start frame and records the frame after
     * each update.
     */
    private static int[] frames(int mode, int frame, int delay, int updates) {
        Sprite sprite = new Sprite();
        sprite.animating = true;
        sprite.animMode = mode;
        sprite.minFrame = 1;
        sprite.maxFrame = 3;
        sprite.frame = frame;
        sprite.frameDelay = delay;
        int[] seen = new int[updates];
        for (int i = 0; i < updates; i++) {
            sprite.update();
            seen[i] = sprite.frame;
        }
        return seen;
    }

    @Test
    public void spriteAnimationModes() {
        // Mode 1 climbs and holds at 3, mode 2 falls and holds at 1, mode 3 wraps from 3 to 1,
        // mode 4 from 1 to 3, and mode 5 turns at both ends.
        assertArrayEquals(new int[] {2, 3, 3}, frames(1, 1, 0, 3));
        assertArrayEquals(new int[] {2, 1, 1}, frames(2, 3, 0, 3));
        assertArrayEquals(new int[] {2, 3, 1, 2}, frames(3, 1, 0, 4));
        assertArrayEquals(new int[] {2, 1, 3, 2}, frames(4, 3, 0, 4));
        assertArrayEquals(new int[] {2, 3, 2, 1, 2}, frames(5, 1, 0, 5));
        // With frameDelay 2 the frame moves on the first update and then holds for two: 2, 2, 2,
        // 3.
        assertArrayEquals(new int[] {2, 2, 2, 3}, frames(3, 1, 2, 4));
    }

    @Test
    public void spriteJumpRisesFallsAndLandsOnItsGround() {
        Sprite sprite = new Sprite();
        sprite.maxVelocityX = 1000;
        sprite.maxVelocityY = 1500;
        sprite.velocityX = 5000;
        sprite.y = sprite.groundY = 10000;
        sprite.gravity = 600;
        sprite.jumpState = 1;
        sprite.velocityY = -850;
        sprite.update();
        // velocityX 5000 is capped at maxVelocityX 1000 and then lowered by 100 within the same
        // update, giving 900.
        assertEquals(1000 - 100, sprite.velocityX);
        // The first update moves y by the starting velocityY: 10000 - 850 = 9150.
        assertEquals(10000 - 850, sprite.y);
        assertEquals(1, sprite.jumpState);
        sprite.update();
        // By the second update the jump has turned to falling, state 2.
        assertEquals(2, sprite.jumpState);
        // Bounded at 20 updates, so a sprite that never lands fails the test instead of hanging
        // it.
        for (int i = 0; i < 20 && sprite.jumpState != 0; i++) {
            sprite.update();
        }
        assertEquals(0, sprite.jumpState);
        // Landing puts y back on groundY and zeroes the vertical speed.
        assertEquals(10000, sprite.y);
        assertEquals(0, sprite.velocityY);
    }

    @Test
    public void padNumberKeepsTheLastDigits() {
        assertEquals("0042", TextUtil.padNumber(42, 4));
        // Six digits in width 4 keep the last four, not the first.
        assertEquals("3456", TextUtil.padNumber(123456, 4));
    }

    @Test
    public void menuSelectionStaysInsideItsItems() {
        Menu menu = new Menu(0, 0, 100, 100, 50, false);
        // An empty menu reports -1 as its selected id.
        assertEquals(-1, menu.getSelectedId());
        for (int id = 1; id <= 5; id++) {
            menu.addItem("item" + id, id);
        }
        menu.select(5);
        assertEquals(5, menu.getSelectedId());
        // Without wrap, moveDown on the last item and moveUp on the first leave the selection
        // where it is.
        menu.moveDown();
        assertEquals(5, menu.getSelectedId());
        menu.select(0);
        menu.moveUp();
        assertEquals(1, menu.getSelectedId());
        menu.moveDown();
        assertEquals(2, menu.getSelectedId());

        Menu wrapping = new Menu(0, 0, 100, 100, 50, true);
        wrapping.addItem("a", 7);
        wrapping.addItem("b", 8);
        // With wrap, moveUp from the first item goes to the last, and moveDown comes back.
        wrapping.moveUp();
        assertEquals(8, wrapping.getSelectedId());
        wrapping.moveDown();
        assertEquals(7, wrapping.getSelectedId());
    }
}
