/*
 * Checks the in-play game menu, saving with '#' or from that menu, loading from the main menu, and
 * the exact byte layout of the save record. playThenSave makes a state worth saving, and record
 * reads the stored bytes back from the record store. assertEntity matches one entity's fields in
 * the order they are written.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Jobs 12, 13 and 14: the game menu, saving and loading, and the save record's layout. */
public class SaveLoadTest {

    private static int menu(GameCanvas game, String field) throws Exception {
        // Taking any Number lets the same helper read fields of any integer width.
        return ((Number) Game.get(game.menu, field)).intValue();
    }

    private static DataInputStream record() throws Exception {
        // false only opens the store and never creates it, so a missing save fails here.
        RecordStore store = RecordStore.openRecordStore("Irap_Info", false);
        // The save sits in record 1, the first record ID a store hands out.
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    /** Play with a score, a progress and a walk to the right, then '#': the save dialog. */
    private static GameCanvas playThenSave() throws Exception {
        GameCanvas game = Game.atMainMenu();
        Game.newGame(game);
        game.score = 1234;
        game.progress = 2;
        game.keyPressed(54);
        Thread.sleep(600);
        game.keyReleased(54);
        // A live explosion makes the effects list non-empty, so its part of the record is written
        // and checked.
        game.effects.spawnExplosion(100, 100);
        game.keyPressed(35);
        // '#' opens the save dialog, state 6, within keyPressed.
        assertEquals(6, game.screenState);
        return game;
    }

    @Test
    public void gameMenuItems() throws Exception {
        GameCanvas game = Game.atMainMenu();
        Game.newGame(game);
        game.keyPressed(-21);
        assertEquals(0, game.screenState);
        // From play the game menu opens as menu state 5 while the canvas goes to state 0.
        assertEquals(5, menu(game, "screenState"));
        game.keyPressed(-2);
        game.keyPressed(-2);
        game.keyPressed(-5);
        // Items as stepped here: 0 resumes, 1 saves, 2 opens settings (3), 3 opens help (4) and 4
        // leaves for the main menu.
        assertEquals(3, menu(game, "screenState"));
        game.keyPressed(-22);
        assertEquals(5, menu(game, "screenState"));
        game.keyPressed(-2);
        game.keyPressed(-5);
        assertEquals(4, menu(game, "screenState"));
        game.keyPressed(-22);
        game.keyPressed(-22);
        assertEquals(5, menu(game, "screenState"));
        game.keyPressed(-1);
        game.keyPressed(-1);
        game.keyPressed(-1);
        game.keyPressed(-5);
        // Up three times from item 3 reaches item 0, which resumes play.
        assertEquals(3, game.screenState);

        game.keyPressed(-21);
        for (int i = 0; i < 4; i++) {
            game.keyPressed(-2);
        }
        game.keyPressed(-5);
        // Item 4 quits to the main menu, menu state 2.
        assertEquals(0, game.screenState);
        assertEquals(2, menu(game, "screenState"));
    }

    @Test
    public void saveWithHashThenAnyKeyReturnsToPlay() throws Exception {
        GameCanvas game = playThenSave();
        assertTrue(new SaveStore().hasSave());
        // The first int of the record is the level, 1.
        assertEquals(1, record().readInt());
        // After a save from play any key, here down, returns to play.
        game.keyPressed(-2);
        assertEquals(3, game.screenState);
    }

    @Test
    public void saveFromGameMenuReturnsToItAndSkipsSaveAfter() throws Exception {
        GameCanvas game = Game.atMainMenu();
        Game.newGame(game);
        game.score = 77;
        game.keyPressed(-21);
        game.keyPressed(-2);
        game.keyPressed(-5);
        assertEquals(6, game.screenState);
        // readScore skips level and progress to reach the score.
        assertEquals(77, readScore(record()));
        game.keyPressed(-5);
        assertEquals(0, game.screenState);
        // Leaving this dialog returns to the game menu the save came from, not to play.
        assertEquals(5, menu(game, "screenState"));
        game.keyPressed(-2);
        // Down from here is expected to land on item 2.
        assertEquals(2, menu(game, "menuCursor"));
    }

    private static int readScore(DataInputStream in) throws Exception {
        // Level, then progress, one int each.
        in.readInt();
        in.readInt();
        return in.readInt();
    }

    @Test
    public void loadBringsBackTheSavedGame() throws Exception {
        GameCanvas game = playThenSave();
        int x = game.player.x;
        int enemies = game.enemies.size(), fish = game.stage.size(), effects = game.effects.size();
        // Leaving the dialog and starting a new game replaces the saved state; emptying the stage
        // and removing an enemy make sure the load restores them rather than keeping what is
        // there.
        game.keyPressed(-5);
        Game.newGame(game);
        game.stage.clear();
        game.enemies.removeAt(0);

        game.navigate(Game.MAIN_MENU);
        game.keyPressed(-2);
        // With a save stored, the load item 1 is no longer skipped.
        assertEquals(1, menu(game, "menuCursor"));
        game.keyPressed(-5);
        Game.awaitState(game, 3);
        game.keyPressed(35);
        assertEquals(1, game.level);
        assertEquals(1234, game.score);
        assertEquals(2, game.progress);
        assertEquals(x, game.player.x);
        // The walk moved the penguin past its spawn at 30, so x shows that the position was
        // loaded.
        assertTrue(x > 30);
        assertEquals(enemies, game.enemies.size());
        assertEquals(fish, game.stage.size());
        assertEquals(effects, game.effects.size());
        // loading must be false once play resumes after a load.
        assertFalse(game.loading);
    }

    @Test
    public void saveRecordReadsBackFieldForField() throws Exception {
        GameCanvas game = playThenSave();
        DataInputStream in = record();
        assertEquals(game.level, in.readInt());
        assertEquals(game.progress, in.readInt());
        assertEquals(game.score, in.readInt());
        assertEntity(game.player, in);
        assertEquals(game.player.lives, in.readInt());
        assertEquals(game.player.verticalSpeed, in.readInt());
        assertEquals(game.player.invulnerableTimer, in.readInt());
        assertEquals(Player.fishCount, in.readInt());
        assertEquals(game.map.scrollX, in.readInt());
        // This int is read past without being compared.
        in.readInt();
        // Each enemy adds 49 bytes: a 37-byte entity, then hp, minX and maxX.
        assertEquals(game.enemies.size(), in.readInt());
        for (int i = 0; i < game.enemies.size(); i++) {
            Enemy enemy = (Enemy) game.enemies.get(i);
            assertEntity(enemy, in);
            assertEquals(enemy.hp, in.readInt());
            assertEquals(enemy.minX, in.readInt());
            assertEquals(enemy.maxX, in.readInt());
        }
        assertEquals(game.effects.size(), in.readInt());
        for (int i = 0; i < game.effects.size(); i++) {
            assertEntity((Entity) game.effects.get(i), in);
        }
        assertEquals(game.stage.size(), in.readInt());
        for (int i = 0; i < game.stage.size(); i++) {
            assertEntity((Entity) game.stage.get(i), in);
        }
        // Nothing may follow the stage list; with no enemies, effects or stage items the record
        // would be 85 bytes: 3 ints, a 37-byte player, 5 ints, the skipped int and 3 counts.
        assertEquals(0, in.available());
    }

    private static void assertEntity(Entity entity, DataInputStream in) throws Exception {
        assertEquals(entity.alive, in.readBoolean());
        // Each entity is a boolean and then these nine ints, 37 bytes in all.
        int[] fields = {entity.x, entity.y, entity.width, entity.height, entity.frame, entity.type,
                entity.direction, entity.speedX, entity.speedY};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(fields[i], in.readInt());
        }
    }
}
