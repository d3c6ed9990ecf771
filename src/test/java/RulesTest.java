/*
 * Builds a second GameCanvas by hand on level 1 and calls the map, enemy, bullet, fish and
 * score-store checks directly, with no game loop, so each result can be asserted right after the
 * call. Game.atMainMenu runs first, so the emulator and MIDlet are up before the extra canvas is
 * made. place sets the penguin's position and facing before each check.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The rules the play jobs rest on, on a level 1 built beside the running game's main menu. */
public class RulesTest {

    private GameCanvas game;
    private WorldLayer map;
    private Player penguin;

    @Before
    public void level1() throws Exception {
        Game.atMainMenu();
        // Only the fields these checks read are filled: level 1, progress 3, play state 3, a
        // loaded map, a respawned player and empty effect and bullet lists.
        game = new GameCanvas();
        game.level = 1;
        game.progress = 3;
        game.screenState = 3;
        game.map = map = new WorldLayer(game);
        map.loadLevel();
        game.player = penguin = new Player();
        penguin.respawn();
        game.effects = new EffectList();
        game.bullets = new BulletList();
    }

    private void place(int x, int y, int direction) {
        penguin.x = x;
        penguin.y = y;
        penguin.direction = direction;
    }

    @Test
    public void landingOnFloorIcePillarSpringAndPit() {
        place(30, 100, 1);
        // checkPlatformCollision returns true while nothing holds the penguin and false once it
        // has landed, with y snapped to the surface.
        assertTrue(map.checkPlatformCollision(penguin));
        place(30, 160, 1);
        assertFalse(map.checkPlatformCollision(penguin));
        // Below the floor at 160, the penguin is lifted back to 155.
        assertEquals(155, penguin.y);
        place(26, 72, 1);
        assertFalse(map.checkPlatformCollision(penguin));
        // Over the ice block the surface is at 76.
        assertEquals(76, penguin.y);
        place(120, 50, 1);
        assertFalse(map.checkPlatformCollision(penguin));
        // At y 50 the pillar top already holds the penguin, so y is left alone.
        assertEquals(50, penguin.y);
        place(95, 155, 1);
        assertFalse(map.checkPlatformCollision(penguin));
        assertEquals(152, penguin.y);
        // The spring lands the penguin at 152 and launches it with vertical speed -21.
        assertEquals(-21, penguin.verticalSpeed);

        map.scrollX = 520;
        place(540, 155, 1);
        assertTrue(map.checkPlatformCollision(penguin));
        // Over the pit at x 540 there is no floor, so the penguin keeps falling.
        assertTrue(map.checkOverPit(penguin));
        place(540, 190, 1);
        assertFalse(map.checkPlatformCollision(penguin));
        assertEquals(2, game.progress);
        assertEquals(7, game.screenState);
        // Past y 190 the fall ends: progress drops from 3 to 2, state becomes 7 and the penguin
        // dies.
        assertFalse(penguin.alive);
    }

    @Test
    public void headBumpPushesBelowAndHurtingIceCostsALife() {
        place(20, 108, 1);
        assertTrue(map.checkHeadCollision(penguin));
        // A bump moves the penguin below the block: 70 plus 16 plus 27 gives y 113.
        assertEquals(70 + 16 + 27, penguin.y);
        assertEquals(3, penguin.lives);

        penguin.invulnerableTimer = 0;
        place(46, 108, 1);
        assertTrue(map.checkHeadCollision(penguin));
        // Hitting the ice at x 46 from below costs a life once invulnerability is cleared; the
        // same hit again costs nothing, since the first one made the penguin invulnerable.
        assertEquals(2, penguin.lives);

        place(46, 108, 1);
        assertTrue(map.checkHeadCollision(penguin));
        assertEquals(2, penguin.lives);

        place(46, 108, 0);
        // With direction 0 the check reports no bump at the same spot, and standing on the floor
        // there is none either.
        assertFalse(map.checkHeadCollision(penguin));
        place(30, 155, 1);
        assertFalse(map.checkHeadCollision(penguin));
    }

    @Test
    public void pillarBlocksOnlyTheWayItFaces() {
        place(105, 155, 1);
        assertFalse(map.checkWallCollision(penguin));
        place(105, 155, -1);
        // At x 105 the pillar blocks only a penguin facing left; at 150 the way is clear, and x 30
        // facing right is blocked.
        assertTrue(map.checkWallCollision(penguin));
        place(150, 155, -1);
        assertFalse(map.checkWallCollision(penguin));
        place(30, 155, 1);
        assertTrue(map.checkWallCollision(penguin));
    }

    @Test
    public void enemyStompSideHitAndInvulnerability() {
        Enemy enemy = new Enemy(155, 4, 300, 300);
        place(300, 140, 1);
        penguin.verticalSpeed = 2;
        // Falling onto the enemy's head leaves it at 2 hp and bounces the penguin up at -12, with
        // no life lost.
        enemy.collide(penguin);
        assertEquals(2, enemy.hp);
        assertEquals(-12, penguin.verticalSpeed);
        assertEquals(3, penguin.lives);

        place(280, 155, 1);
        penguin.verticalSpeed = 0;
        enemy.collide(penguin);
        // The side touch at 280 costs no life while invulnerable, yet both still turn: penguin
        // right, enemy left.
        assertEquals(3, penguin.lives);
        assertEquals(1, penguin.direction);
        assertEquals(-1, enemy.direction);

        penguin.invulnerableTimer = 0;
        enemy.collide(penguin);
        // With invulnerability cleared the same touch costs a life and turns the penguin left,
        // leaving the enemy's hp at 2.
        assertEquals(2, penguin.lives);
        assertEquals(-1, penguin.direction);
        assertEquals(2, enemy.hp);

        place(200, 155, 1);
        penguin.invulnerableTimer = 0;
        enemy.collide(penguin);
        // 100 pixels away there is no touch, so lives stay at 2.
        assertEquals(2, penguin.lives);
    }

    @Test
    public void bulletHitsTheNarrowedBoxAndIsSpentEvenWhenInvulnerable() {
        place(100, 155, 1);
        Bullet bullet = new Bullet();
        bullet.x = 110;
        bullet.y = 152;
        bullet.checkHit(penguin);
        // The penguin's box is narrowed: with the penguin at 100, a bullet at 110 misses and one
        // at 109 hits.
        assertTrue(bullet.alive);

        bullet.x = 109;
        bullet.checkHit(penguin);
        assertFalse(bullet.alive);
        // A hit spends the bullet even while the penguin is invulnerable, with no life lost.
        assertEquals(3, penguin.lives);

        bullet = new Bullet();
        bullet.x = 109;
        bullet.y = 152;
        penguin.invulnerableTimer = 0;
        bullet.checkHit(penguin);
        assertFalse(bullet.alive);
        assertEquals(2, penguin.lives);
    }

    @Test
    public void fifthFishBelowFullLivesGivesALife() {
        Collectible fish = new Collectible(100, 150, 6);
        place(100, 155, 1);
        Player.fishCount = 2;
        fish.update();
        // At full lives the pickup scores 10 and leaves the static fish count at 2.
        assertEquals(2, Player.fishCount);
        assertEquals(10, game.score);
        assertFalse(fish.alive);

        penguin.lives = 2;
        Player.fishCount = 4;
        new Collectible(100, 150, 6).update();
        // Below full lives, the fifth fish (count 4) gives a life back and resets the count to 0.
        assertEquals(3, penguin.lives);
        assertEquals(0, Player.fishCount);
        assertEquals(20, game.score);
    }

    @Test
    public void touchingEdgesIntersect() {
        // Edges that touch count as meeting: a box at 0 with width 10 meets one at 10, while at 11
        // they miss on either axis.
        assertTrue(GameUtil.intersects(0, 0, 10, 10, 10, 10, 5, 5));
        assertTrue(GameUtil.intersects(10, 10, 5, 5, 0, 0, 10, 10));
        assertFalse(GameUtil.intersects(0, 0, 10, 10, 11, 0, 5, 5));
        assertFalse(GameUtil.intersects(0, 0, 10, 10, 0, 11, 5, 5));
    }

    @Test
    public void scoreTableKeepsDescendingOrder() {
        ScoreStore store = new ScoreStore();
        ScoreEntry[] entries = store.load();
        int[] scores = {500, 400, 300, 200, 450};
        for (int i = 0; i < 5; i++) {
            entries[i] = new ScoreEntry("p" + scores[i], scores[i]);
        }
        // The entries are saved unsorted; loading expects them in descending order, with each name
        // moved with its score.
        store.save(entries);
        ScoreEntry[] table = new ScoreStore().load();
        int[] expected = {500, 450, 400, 300, 200};
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i], table[i].score);
            assertEquals("p" + expected[i], table[i].name);
        }
    }
}
