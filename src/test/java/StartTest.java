import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 1 (start) and job 3 (new game) of a fresh run, in this order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    /** Records each screen state in turn until play (3) is reached. */
    private static List<Integer> statesUntilPlay(GameCanvas game, boolean skipStory) throws Exception {
        List<Integer> seen = new ArrayList<Integer>();
        long deadline = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < deadline) {
            int state = game.screenState;
            // Only a change is recorded, so polls reading 1, 1, 11 give [1, 11].
            if (seen.isEmpty() || seen.get(seen.size() - 1) != state) {
                seen.add(state);
            }
            if (state == 11 && skipStory) {
                // The key is pressed on every poll while state 11 lasts.
                game.keyPressed(-21);
            }
            if (state == 3) {
                break;
            }
            Thread.sleep(10);
        }
        return seen;
    }

    @Test
    public void a_startShowsLogoThenSplashThenMainMenu() throws Exception {
        GameCanvas game = Game.start();
        boolean logo = false, splash = false;
        long deadline = System.currentTimeMillis() + 60000;
        // Ends on main menu (0) or timeout; awaitState below fails the test if 0 never came.
        while (game.screenState != 0 && System.currentTimeMillis() < deadline) {
            logo |= (Boolean) Game.get(game, "showingLogo");
            // Splash counts only state 4 seen after the logo has stopped showing.
            splash |= game.screenState == 4 && !(Boolean) Game.get(game, "showingLogo");
            Thread.sleep(10);
        }
        assertTrue(logo);
        assertTrue(splash);
        Game.awaitState(game, 0);
    }

    @Test
    public void b_firstNewGameTellsTheStoryThenNamesTheStage() throws Exception {
        GameCanvas game = Game.atMainMenu();
        game.keyPressed(-5);
        List<Integer> seen = statesUntilPlay(game, true);
        assertEquals("[1, 11, 2, 3]", seen.toString());
        assertEquals(1, game.level);
        assertEquals(3, game.progress);
        assertEquals(0, game.score);

        game.navigate(Game.MAIN_MENU);
        game.keyPressed(-21);
        // On a later new game, state 11 is expected to be absent.
        assertEquals("[1, 2, 3]", statesUntilPlay(game, false).toString());
    }
}
