/*
 * Plays a fresh game through all three levels with paying switched on, then checks what the clear
 * does with the score. Depending on the answer, the name box records the entry, stores it under a
 * default name or drops it; a score that does not beat the fifth stored one goes straight back to
 * the main menu. clearGame drives play through Game's helpers, nameBox waits for the box to take
 * the screen, and answer fires a box command and waits for the canvas to return.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Test;

/** Job 11: clearing level 3, the name box and the high-score table. */
public class ClearTest {

    /**
     * Each level clear scores 2040, as OfferTest sees after level 1, so a full clear is 6120.
     */
    private static final int CLEAR_SCORE = 3 * 2040;

    /**
     * Payment is a static switch on SmsBilling; turning it off after each test keeps the unpaid
     * default for the tests that follow.
     */
    @After
    public void unpaid() {
        SmsBilling.setPaid(false);
    }

    /** A new game played through all three levels, paying for the next levels. */
    private static GameCanvas clearGame() throws Exception {
        final GameCanvas game = Game.atMainMenu();
        Game.newGame(game);
        SmsBilling.setPaid(true);
        for (int level = 1; level <= 3; level++) {
            Game.awaitState(game, 3);
            assertEquals(level, game.level);
            Game.clearLevel(game);
            // Only levels 1 and 2 end in the "01" offer; confirming it with payment on loads the
            // next level.
            if (level < 3) {
                Game.awaitOffer(game, "01");
                game.keyPressed(-21);
            }
        }
        Game.awaitState(game, 8);
        assertEquals(CLEAR_SCORE, game.score);
        return game;
    }

    /** Waits for the name box to settle as the current screen. */
    private static TextBox nameBox(final GameCanvas game) throws Exception {
        Game.awaitState(game, 12);
        Game.await(new Game.Condition() {
            public boolean holds() throws Exception {
                // The box counts as settled only once it is the current screen and the canvas
                // reports itself hidden.
                return Game.current() == Game.get(game, "nameBox") && !(Boolean) Game.get(game, "visible");
            }
        });
        return (TextBox) Game.current();
    }

    private static void answer(final GameCanvas game, TextBox box, String command) throws Exception {
        game.commandAction((Command) Game.get(game, command), box);
        // The command is expected to move state 12 to 0 within commandAction itself, before the
        // canvas shows again.
        assertEquals(0, game.screenState);
        Game.await(new Game.Condition() {
            public boolean holds() {
                return Game.current() == game;
            }
        });
    }

    @Test
    public void nameBoxRecordsInOrderOrNot() throws Exception {
        GameCanvas game = clearGame();
        TextBox box = nameBox(game);
        assertEquals(4, box.getMaxSize());
        box.setString("Pen");
        answer(game, box, "okCommand");
        ScoreEntry[] table = new ScoreStore().load();
        assertEquals("Pen", table[0].name);
        assertEquals(CLEAR_SCORE, table[0].score);
        // The first clear expects to stand alone in the table, with the second slot still empty.
        assertEquals(0, table[1].score);

        game = clearGame();
        box = nameBox(game);
        answer(game, box, "okCommand");
        table = new ScoreStore().load();
        // An empty box is stored under the fixed name in the escapes, and its equal score ranks
        // below the earlier entry, not above it.
        assertEquals("\u65e0\u540d\u6c0f", table[1].name);
        assertEquals(CLEAR_SCORE, table[1].score);

        game = clearGame();
        box = nameBox(game);
        box.setString("Nope");
        answer(game, box, "cancelCommand");
        table = new ScoreStore().load();
        // Cancelling drops the entry even though a name was typed.
        assertEquals(0, table[2].score);
    }

    @Test
    public void scoreNotAboveTheFifthGoesToMainMenu() throws Exception {
        ScoreEntry[] table = new ScoreStore().load();
        for (int i = 0; i < 5; i++) {
            table[i] = new ScoreEntry("Top", 9000 - i);
        }
        new ScoreStore().save(table);
        GameCanvas game = clearGame();
        // 6120 is below 8996, so no name box opens and the clear lands on the main menu.
        Game.awaitState(game, 0);
        assertEquals(game, Game.current());
        assertEquals(8996, new ScoreStore().load()[4].score);
    }
}
