/*
 * Drives the online-scores screen and reads its state field. State 0 is its five-item menu, 1 the
 * View page, 2 entry of user and code, 4 Information, 6 the upload error page and 7 the upload
 * response. The emulator is started once, so each test opens the screen from the main menu and
 * ends by returning to it.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The online-scores screen, opened by the third main-menu item. */
public class ScoreScreenTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    private static ScoreCanvas open() throws Exception {
        // Two DOWNs from the first item select the third main-menu item.
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        assertTrue(Emulator.current() instanceof ScoreCanvas);
        return (ScoreCanvas) Emulator.current();
    }

    private static int state() throws Exception {
        return Emulator.number(Emulator.current(), "state");
    }

    private static void change(String keys) throws Exception {
        // Expects the screen's menu on its first item, so one DOWN reaches Change.
        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        assertEquals(2, state());
        for (int i = 0; i < keys.length(); i++) {
            Emulator.press(keys.charAt(i));
        }
    }

    @Test
    public void viewChangeInformationAndReturnSaveTheCredentials() throws Exception {
        ScoreCanvas screen = open();
        assertEquals("[View, Change, Upload, Information, Return]", Emulator.field(Emulator.field(screen, "menu"), "texts").toString());
        // FIRE on View shows state 1, and any key, here '3', returns to 0.
        Emulator.press(Emulator.FIRE);
        assertEquals(1, state());
        Emulator.press('3');
        assertEquals(0, state());

        // eight digits move the cursor on, the code takes four, '#' deletes, '*' confirms
        change("123456789876#*");
        assertEquals(0, state());
        assertEquals("12345678", screen.user);
        assertEquals("987", screen.code);

        // The selection is still on Change, so two DOWNs reach Information.
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        assertEquals(4, state());
        Emulator.press(Emulator.FIRE);
        assertEquals(0, state());

        // Return stores the credentials in ScoreClient and reopens the main menu, whose tick must
        // keep rising.
        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        assertTrue(Emulator.current() instanceof MenuCanvas);
        assertEquals("12345678", ScoreClient.getUserName());
        assertEquals("987", ScoreClient.getUserPassword());
        MenuCanvas menu = (MenuCanvas) Emulator.current();
        int tick = Emulator.number(menu, "tick");
        Emulator.waitUntil("the menu's frames", () -> Emulator.number(menu, "tick") > tick);
    }

    @Test
    public void uploadShowsTheErrorPageWithoutCredentialsAndTheTimeoutPageWithThem() throws Exception {
        ScoreCanvas screen = open();
        // Confirming with nothing typed leaves the user empty, so Upload gives the error page,
        // state 6.
        change("**");
        assertEquals("", screen.user);
        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        assertEquals(6, state());
        // any key goes back to the menu, on its last item
        Emulator.press('5');
        assertEquals(0, state());
        assertEquals(5, ((Menu) Emulator.field(screen, "menu")).getSelectedId());

        // Four UPs bring the selection from the last item back to View, where change expects it.
        Emulator.press(Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP);
        change("12345678" + "4321*");
        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        // With credentials the upload is attempted, and state 7 shows a response starting with
        // Exception!.
        assertEquals(7, state());
        assertTrue((String) Emulator.field(screen, "response"), ((String) Emulator.field(screen, "response")).startsWith("Exception!"));
        Emulator.press(Emulator.FIRE);
        assertEquals(0, state());
        // The menu is again on its last item, Return, so FIRE leaves to the main menu.
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.current() instanceof MenuCanvas);
    }
}
