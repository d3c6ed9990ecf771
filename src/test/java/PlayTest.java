/*
 * Plays level 1 of a new game through key presses and by moving the penguin and enemies directly,
 * then waits on the game loop for the outcome. Checks walking and scrolling, a jump's height, a
 * bullet hit, stomping and side hits, picking up fish, and losing progress to lives or a pit. It
 * also checks the game menu that hiding the canvas opens. Enemies are frozen in place with still,
 * so hits land where the test puts the penguin.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Jobs 4, 5, 6, 7 and 20: play on level 1. */
public class PlayTest {

    /** Holds a key down for a while, then lets it go. */
    private static void hold(GameCanvas game, int keyCode, long millis) throws Exception {
        // The key stays down across the sleep, so the loop sees it held for several frames before
        // the release.
        game.keyPressed(keyCode);
        Thread.sleep(millis);
        game.keyReleased(keyCode);
    }

    private static void awaitStanding(final GameCanvas game) throws Exception {
        Game.await(new Game.Condition() {
            public boolean holds() {
                // Type 4 is taken here as standing on the ground, so a move or jump is over.
                return game.player.type == 4;
            }
        });
    }

    /** The first live enemy of this type on the floor, held still at x. */
    private static Enemy still(GameCanvas game, int type, int x) {
        for (int i = 0; i < game.enemies.size(); i++) {
            Enemy enemy = (Enemy) game.enemies.get(i);
            // y 155 is the floor the penguin lands on, so this picks a ground enemy whose patrol
            // covers x.
            if (enemy.type == type && enemy.y == 155 && enemy.minX <= x && enemy.maxX >= x) {
                enemy.speedX = 0;
                enemy.x = x;
                return enemy;
            }
        }
        // Fails the test when level 1 has no such enemy.
        throw new AssertionError("no enemy");
    }

    @Test
    public void walkScrollAndJump() throws Exception {
        GameCanvas game = Game.atMainMenu();
        Game.newGame(game);
        final Player penguin = game.player;
        hold(game, 54, 500);
        awaitStanding(game);
        // The respawn puts the penguin at x 30, so half a second of key 6 must carry it past 40
        // and scroll the map.
        assertTrue(penguin.x > 40);
        assertTrue(game.map.scrollX > 0);
        int x = penguin.x;
        hold(game, -3, 300);
        awaitStanding(game);
        assertTrue(penguin.x < x);
        assertEquals(-1, penguin.direction);

        game.keyPressed(50);
        game.keyReleased(50);
        // Type 2 is set within keyPressed, before any frame runs.
        assertEquals(2, penguin.type);
        final int[] highest = {penguin.y};
        Game.await(new Game.Condition() {
            public boolean holds() {
                // y grows downward, so the peak is the smallest y seen while airborne.
                highest[0] = Math.min(highest[0], penguin.y);
                return penguin.type == 4;
            }
        });
        // The peak must be more than 40 pixels above the floor at 155, so above y 115.
        assertTrue(highest[0] < 155 - 40);
        assertEquals(155, penguin.y);

        x = penguin.x;
        hold(game, 49, 300);
        awaitStanding(game);
        assertTrue(penguin.x < x);
        // Key 1 also moves the penguin left, and it ends back on the floor.
        assertEquals(155, penguin.y);
    }

    @Test
    public void bulletStompAndSideHit() throws Exception {
        final GameCanvas game = Game.atMainMenu();
        Game.newGame(game);
        final Player penguin = game.player;
        final Enemy gunner = still(game, 1, 300);
        // Facing left, the gunner faces the penguin 30 pixels to its left; with no invulnerability
        // its bullet costs a life, 3 to 2.
        gunner.direction = -1;
        penguin.invulnerableTimer = 0;
        penguin.x = gunner.x - 30;
        Game.await(new Game.Condition() {
            public boolean holds() {
                return penguin.lives == 2;
            }
        });

        // The bounce off the first stomp lands on the enemy again.
        Game.stomp(game, gunner);
        Game.await(new Game.Condition() {
            public boolean holds() {
                return gunner.hp == 1;
            }
        });
        Game.await(new Game.Condition() {
            public boolean holds() {
                return !gunner.alive;
            }
        });
        // Killing the gunner adds 20 to a score that was 0.
        assertEquals(20, game.score);
        awaitStanding(game);

        Enemy walker = still(game, 1, 800);
        penguin.invulnerableTimer = 0;
        penguin.y = 155;
        // Standing 20 pixels left of a walker is a side hit: a life is lost and both end facing
        // left.
        penguin.x = walker.x - 20;
        Game.await(new Game.Condition() {
            public boolean holds() {
                return penguin.lives == 1;
            }
        });
        assertEquals(-1, penguin.direction);
        assertEquals(-1, walker.direction);
    }

    @Test
    public void fishScoresTen() throws Exception {
        final GameCanvas game = Game.atMainMenu();
        Game.newGame(game);
        final Collectible fish = (Collectible) game.stage.get(0);
        // Counted before the pickup, since the caught fish leaves the stage.
        int fishes = game.stage.size();
        // Placing the penguin 4 below the fish's y at its x overlaps it.
        game.player.y = fish.y + 4;
        game.player.x = fish.x;
        Game.await(new Game.Condition() {
            public boolean holds() {
                return !fish.alive;
            }
        });
        assertEquals(10, game.score);
        assertEquals(fishes - 1, game.stage.size());
    }

    @Test
    public void losingAllLivesOrAPitCostsProgress() throws Exception {
        final GameCanvas game = Game.atMainMenu();
        Game.newGame(game);
        final Player penguin = game.player;
        penguin.lives = 1;
        penguin.invulnerableTimer = 0;
        penguin.x = still(game, 1, 800).x - 20;
        Game.awaitState(game, 7);
        // Losing the last life costs one progress, 3 to 2, and the respawn restores 3 lives at x
        // 30.
        assertEquals(2, game.progress);
        Game.awaitState(game, 3);
        assertEquals(3, penguin.lives);
        assertEquals(30, penguin.x);

        Game.intoPit(game);
        Game.awaitState(game, 7);
        // The pit costs another progress, 2 to 1; the penguin stays dead through state 7 and comes
        // back alive at x 30.
        assertEquals(1, game.progress);
        assertFalse(penguin.alive);
        Game.awaitState(game, 3);
        assertTrue(penguin.alive);
        assertEquals(30, penguin.x);
    }

    @Test
    public void hidingPlayOpensTheGameMenu() throws Exception {
        final GameCanvas game = Game.atMainMenu();
        Game.newGame(game);
        Display display = Display.getDisplay(GameMIDlet.instance);
        // Another screen made current hides the canvas, which is expected to pause into the game
        // menu, menu state 5.
        display.setCurrent(new Form("call"));
        Game.awaitState(game, 0);
        assertEquals(5, ((Number) Game.get(game.menu, "screenState")).intValue());
        Thread.sleep(2000);
        display.setCurrent(game);
        Game.await(new Game.Condition() {
            public boolean holds() throws Exception {
                return (Boolean) Game.get(game, "visible");
            }
        });
        game.keyPressed(-5);
        // Select on the game menu's first item resumes play at once, and walking works afterwards.
        assertEquals(3, game.screenState);
        int x = game.player.x;
        hold(game, 54, 500);
        assertTrue(game.player.x > x);
    }
}
