/*
 * Drives the main menu by key codes and reads its private fields by reflection to check the
 * cursor, the settings page, the help pages, the high-score table and the info page. Each test
 * starts from Game.atMainMenu, so every page is opened by counting presses down from item 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 2, 15, 16, 17 and 18: the main menu and the pages it opens. */
public class MenuTest {

    private static int menu(GameCanvas game, String field) throws Exception {
        // Taking any Number lets the same helper read fields of any integer width.
        return ((Number) Game.get(game.menu, field)).intValue();
    }

    /** Moves the main menu's cursor down from item 0 to the item, and selects it. */
    private static void open(GameCanvas game, int downs) {
        for (int i = 0; i < downs; i++) {
            game.keyPressed(-2);
        }
        game.keyPressed(-5);
    }

    @Test
    public void cursorWrapsAndSkipsLoadWithoutSave() throws Exception {
        GameCanvas game = Game.atMainMenu();
        game.keyPressed(-2);
        // With no save stored, one press down passes item 1 and lands on 2.
        assertEquals(2, menu(game, "menuCursor"));
        game.keyPressed(-1);
        assertEquals(0, menu(game, "menuCursor"));
        game.keyPressed(-1);
        // Up from item 0 wraps to the last item, 6, and down from 6 wraps back to 0.
        assertEquals(6, menu(game, "menuCursor"));
        game.keyPressed(-2);
        assertEquals(0, menu(game, "menuCursor"));
    }

    @Test
    public void settingsStoreOnSelectAndUndoOnBack() throws Exception {
        GameCanvas game = Game.atMainMenu();
        open(game, 1);
        assertEquals(3, menu(game, "screenState"));
        game.keyPressed(-1);
        game.keyPressed(-5);
        // Select stores the moved setting: the canvas flag turns off and the page closes to the
        // main menu, state 2.
        assertFalse(game.active);
        assertEquals(2, menu(game, "screenState"));

        // The main menu cursor is still on the settings item, so select reopens it.
        game.keyPressed(-5);
        game.keyPressed(-2);
        assertEquals(0, menu(game, "settingCursor"));
        game.keyPressed(-22);
        assertFalse(game.active);
        // Back discards the move to 0 and restores the stored 1, leaving the flag off.
        assertEquals(1, menu(game, "settingCursor"));
        assertEquals(2, menu(game, "screenState"));
    }

    @Test
    public void helpPagesStayWithinTheirBounds() throws Exception {
        GameCanvas game = Game.atMainMenu();
        open(game, 2);
        assertEquals(4, menu(game, "screenState"));
        // Index of the last sub-page for each help page; four presses down must stop there and
        // four up must stop at 0.
        int[] lastPage = {1, 2, 1, 0};
        for (int page = 0; page < 4; page++) {
            assertEquals(page, menu(game, "helpPage"));
            game.keyPressed(-21);
            assertTrue((Boolean) Game.get(game.menu, "inHelp"));
            for (int i = 0; i < 4; i++) {
                game.keyPressed(-2);
            }
            assertEquals(lastPage[page], menu(game, "subIndex"));
            for (int i = 0; i < 4; i++) {
                game.keyPressed(-1);
            }
            assertEquals(0, menu(game, "subIndex"));
            game.keyPressed(-22);
            assertFalse((Boolean) Game.get(game.menu, "inHelp"));
            // Down outside a page steps to the next help page.
            game.keyPressed(-2);
        }
        game.keyPressed(-22);
        assertEquals(2, menu(game, "screenState"));
        // Leaving help resets the page to 0.
        assertEquals(0, menu(game, "helpPage"));
    }

    @Test
    public void highScoresShowTheStoredEntries() throws Exception {
        GameCanvas game = Game.atMainMenu();
        ScoreEntry[] stored = new ScoreStore().load();
        stored[4] = new ScoreEntry("Ann", 700);
        new ScoreStore().save(stored);
        open(game, 3);
        assertEquals(6, menu(game, "screenState"));
        ScoreEntry[] shown = (ScoreEntry[]) Game.get(game.menu, "scoreEntries");
        assertEquals(5, shown.length);
        // The entry saved in the last slot shows first, since saving keeps the table in descending
        // order, and untouched slots stay at 0.
        assertEquals("Ann", shown[0].name);
        assertEquals(700, shown[0].score);
        assertEquals(0, shown[4].score);
        game.keyPressed(-22);
        assertEquals(2, menu(game, "screenState"));
    }

    @Test
    public void infoPageAndBack() throws Exception {
        GameCanvas game = Game.atMainMenu();
        open(game, 4);
        assertEquals(7, menu(game, "screenState"));
        game.keyPressed(-22);
        assertEquals(2, menu(game, "screenState"));
    }
}
