/*
 * Selects exit from the main menu and waits until the MIDlet base class marks itself destroyed.
 */
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Job 19: exit from the main menu ends the loop, and the MIDlet destroys itself. */
public class ExitTest {

    @Test
    public void exitFromMainMenuDestroysTheMidlet() throws Exception {
        GameCanvas game = Game.atMainMenu();
        // Up from item 0 wraps to the last item, as MenuTest shows, which is exit.
        game.keyPressed(-1);
        game.keyPressed(-5);
        // The flag is private to MIDlet, so it is read by reflection and polled within
        // Game.await's minute.
        final Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        Game.await(new Game.Condition() {
            public boolean holds() throws Exception {
                return destroyed.getBoolean(GameMIDlet.instance);
            }
        });
        assertTrue(destroyed.getBoolean(GameMIDlet.instance));
    }
}
