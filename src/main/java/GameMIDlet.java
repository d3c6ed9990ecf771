/*
 * Entry point. On the first startApp only, it creates the canvas, hands it the Display, shows it
 * and runs its game loop on a separate thread. When that loop returns true the MIDlet destroys
 * itself.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {

    private GameCanvas gameCanvas;
    public static GameMIDlet instance;

    public void run() {
        if (gameCanvas.runGameLoop()) {
            notifyDestroyed();
        }
    }

    public void startApp() {
        if (gameCanvas == null) {
            instance = this;
            gameCanvas = new GameCanvas();
            gameCanvas.display = Display.getDisplay(this);
            Display.getDisplay(this).setCurrent(gameCanvas);
            startGameThread();
        }
    }

    public void startGameThread() {
        Thread t = new Thread(this);
        t.start();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
