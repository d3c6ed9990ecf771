/*
 * Checks both ScriptRunner offers: "07" after the last progress is lost or on key 7 in play, and
 * "01" after clearing level 1. Payment is toggled on SmsBilling before the confirm, since
 * ScriptRunner calls charge on its own thread only once confirmed. The tests therefore wait for
 * the offer to finish instead of asserting right after the key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;

/** Jobs 8, 9 and 10: the paid offers of ScriptRunner, unpaid as shipped and paid by the test. */
public class OfferTest {

    @After
    public void unpaid() {
        SmsBilling.setPaid(false);
    }

    private static ScriptRunner script(GameCanvas game) throws Exception {
        return (ScriptRunner) Game.get(game, "script");
    }

    /**
     * An offer ends when its command is cleared, which isRunning reads as null.
     */
    private static void awaitNoOffer(final GameCanvas game) throws Exception {
        Game.await(new Game.Condition() {
            public boolean holds() throws Exception {
                return !script(game).isRunning();
            }
        });
    }

    /** Play with one progress left, then a fall into a pit: "07" is offered. */
    private static GameCanvas outOfProgress() throws Exception {
        GameCanvas game = Game.atMainMenu();
        Game.newGame(game);
        // With progress 1, one pit drops it to 0, which brings the offer instead of a respawn.
        game.progress = 1;
        Game.intoPit(game);
        Game.awaitState(game, 7);
        Game.awaitOffer(game, "07");
        assertEquals(0, game.progress);
        return game;
    }

    @Test
    public void outOfProgressUnpaidGoesToMainMenu() throws Exception {
        GameCanvas game = outOfProgress();
        game.keyPressed(-21);
        // Unpaid, the charge fails, so the canvas ends the offer and returns to the main menu with
        // progress still 0.
        awaitNoOffer(game);
        Game.awaitState(game, 0);
        assertEquals(0, game.progress);
    }

    @Test
    public void outOfProgressDeclinedGoesToMainMenu() throws Exception {
        SmsBilling.setPaid(true);
        GameCanvas game = outOfProgress();
        // Declining never reaches charge, so payment being on changes nothing.
        game.keyPressed(-22);
        awaitNoOffer(game);
        assertEquals(0, game.screenState);
        assertEquals(0, game.progress);
    }

    @Test
    public void outOfProgressPaidResumesAtCheckpoint() throws Exception {
        GameCanvas game = outOfProgress();
        SmsBilling.setPaid(true);
        // -5 confirms here just as -21 does.
        game.keyPressed(-5);
        awaitNoOffer(game);
        assertEquals(3, game.screenState);
        assertEquals(1, game.progress);
        // A paid offer restores one progress and respawns at the checkpoint, x 30, with full
        // lives.
        assertEquals(30, game.player.x);
        assertEquals(3, game.player.lives);
    }

    @Test
    public void buyLifeInPlay() throws Exception {
        GameCanvas game = Game.atMainMenu();
        Game.newGame(game);
        // 55 is key 7, which starts "07" in play while no offer runs.
        game.keyPressed(55);
        Game.awaitOffer(game, "07");
        game.keyPressed(-21);
        awaitNoOffer(game);
        assertEquals(3, game.screenState);
        // A new game starts with progress 3; unpaid leaves it there, and the paid round below
        // raises it to 4.
        assertEquals(3, game.progress);

        SmsBilling.setPaid(true);
        game.keyPressed(55);
        Game.awaitOffer(game, "07");
        game.keyPressed(-21);
        awaitNoOffer(game);
        assertEquals(3, game.screenState);
        assertEquals(4, game.progress);
    }

    /** Level 1 cleared: the banner, then "01" is offered. */
    private static GameCanvas levelCleared() throws Exception {
        GameCanvas game = Game.atMainMenu();
        Game.newGame(game);
        Game.clearLevel(game);
        Game.awaitState(game, 5);
        assertEquals(2040, game.score);
        Game.awaitOffer(game, "01");
        return game;
    }

    @Test
    public void levelClearUnpaidGoesToMainMenu() throws Exception {
        GameCanvas game = levelCleared();
        game.keyPressed(-21);
        awaitNoOffer(game);
        assertEquals(0, game.screenState);
        assertEquals(1, game.level);
    }

    @Test
    public void levelClearPaidLoadsTheNextLevel() throws Exception {
        GameCanvas game = levelCleared();
        SmsBilling.setPaid(true);
        game.keyPressed(-21);
        // Paying loads level 2 through state 2 before play resumes in state 3.
        Game.awaitState(game, 2);
        assertEquals(2, game.level);
        Game.awaitState(game, 3);
        assertFalse(script(game).isRunning());
    }
}
