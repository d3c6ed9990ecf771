import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts GameMIDlet in MicroEmulator without a window, once a JVM, and drives it.
 */
public class Game {

    public static final String MAIN_MENU = "\u4e3b\u83dc\u5355";

    public interface Condition {
        boolean holds() throws Exception;
    }

    private static boolean started;

    public static synchronized GameCanvas start() throws Exception {
        if (!started) {
            started = true;
            System.setProperty("java.awt.headless", "true");
            new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
                }
            }).start();
        }
        await(new Condition() {
            public boolean holds() {
                return current() instanceof GameCanvas;
            }
        });
        return (GameCanvas) current();
    }

    /** Starts the game and waits for the main menu, or goes back to it once started. */
    public static GameCanvas atMainMenu() throws Exception {
        boolean running = started;
        GameCanvas game = start();
        if (running) {
            game.navigate(MAIN_MENU);
        }
        awaitState(game, 0);
        return game;
    }

    /** The MIDlet's current screen, asked for only once the MIDlet has made its own Display. */
    public static Displayable current() {
        if (GameMIDlet.instance == null || MIDletBridge.getMIDletAccess(GameMIDlet.instance).getDisplayAccess() == null) {
            return null;
        }
        return Display.getDisplay(GameMIDlet.instance).getCurrent();
    }

    public static void await(Condition condition) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    public static void awaitState(final GameCanvas game, final int state) throws Exception {
        await(new Condition() {
            public boolean holds() {
                return game.screenState == state;
            }
        });
    }

    /** From the main menu, a new game through to play (state 3), skipping the story. */
    public static void newGame(GameCanvas game) throws Exception {
        game.navigate(MAIN_MENU);
        game.keyPressed(-5);
        await(new Condition() {
            public boolean holds() {
                return game.screenState == 11 || game.screenState == 2 || game.screenState == 3;
            }
        });
        if (game.screenState == 11) {
            game.keyPressed(-21);
        }
        awaitState(game, 3);
    }

    public static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Waits for ScriptRunner to offer the command. */
    public static void awaitOffer(final GameCanvas game, final String command) throws Exception {
        final ScriptRunner script = (ScriptRunner) get(game, "script");
        await(new Condition() {
            public boolean holds() {
                return command.equals(script.currentCommand());
            }
        });
    }

    /** Drops the penguin into the level's first pit, at x 540 of level 1. */
    public static void intoPit(GameCanvas game) {
        game.map.scrollX = 520;
        game.player.x = 540;
    }

    /** Stomps the level's last enemy (its patrol ends at 2431) with one hp left. */
    public static void clearLevel(GameCanvas game) {
        for (int i = 0; i < game.enemies.size(); i++) {
            Enemy enemy = (Enemy) game.enemies.get(i);
            if (enemy.maxX == 2431) {
                enemy.speedX = 0;
                enemy.hp = 1;
                game.player.invulnerableTimer = 1000;
                game.map.scrollX = 2280;
                stomp(game, enemy);
            }
        }
    }

    /** Puts the penguin falling onto the enemy's head. */
    public static void stomp(GameCanvas game, Enemy enemy) {
        Player penguin = game.player;
        penguin.verticalSpeed = 2;
        penguin.type = 2;
        penguin.y = enemy.y - 30;
        penguin.x = enemy.x + 4;
    }
}
