/*
 * Runs the whole game on one canvas. A loop on the game thread advances whatever screen
 * screenState selects and repaints. Paint draws that screen, and key events go to the menu,
 * dialog, script or player. Starting or loading a game sets state 1, and during loading each paint
 * performs one build step, creating world objects once and reinitialising them per level. A
 * running script takes over both drawing and keys, and its commands return through handleScript
 * and handleScriptEnd to change level, progress or state.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Everything is driven by screenState: 0 title menu, 1 loading, 2 stage name, 3 play, 4 splash, 5,
 * 8 and 9 a strip of over.png over the frozen scene, 6 dialog, 7 a short wait before the
 * checkpoint restore or script "07", 11 dialog with a bottom bar, 12 name entry.
 */
public class GameCanvas extends Canvas implements CommandListener {

    public final int screenWidth = 176;
    public final int screenHeight = 204;
    public final int boxWidth = 133;
    public final int boxHeight = 143;
    public Display display;
    private TextBox nameBox;
    private Command okCommand;
    private Command cancelCommand;
    /**
     * Starts at 4, so the splash follows the logo phase of runGameLoop.
     */
    public byte screenState = 4;
    public int level;
    /**
     * Set to 3 for a new game and raised by one each time script "07" is handled. State 7 and the
     * end of that script test it for zero or less.
     */
    public int progress;
    public int score;
    public boolean active = true;
    public WorldLayer map;
    public EnemyList enemies;
    public EffectList effects;
    public Stage stage;
    public BulletList bullets;
    public Player player;
    public MenuScreen menu;
    private StoryScreen dialog;
    private Image gameOverImage;
    public boolean loading;
    /**
     * Index of the next loading step. drawLoading advances it once per paint and resets it to 0
     * after step 10.
     */
    private int loadStep = 0;
    /**
     * True until the first load finishes. It gates the one-time creation of the dialog, map,
     * player, bullet, enemy, effect and stage objects, which later loads reuse.
     */
    private boolean firstRun;
    private ScriptRunner script = new ScriptRunner(this);
    /**
     * When set, the next play-state paint covers the scene with a red frame and clears the flag.
     */
    private boolean flashPending = false;
    /**
     * State to return to when navigate leaves the save dialog.
     */
    private byte savedState;
    /**
     * Written by hideNotify and showNotify on the UI side and read by the game-loop thread, hence
     * volatile. The loop does no work while it is false.
     */
    private volatile boolean visible = true;
    /**
     * Set by requestExit. It ends runGameLoop, whose result then makes the MIDlet destroy itself.
     */
    private boolean exitRequested = false;
    /**
     * True only for the opening 1.5 seconds of runGameLoop, when paint shows nothing but the logo.
     */
    private boolean showingLogo = false;

    public GameCanvas() {
        setFullScreenMode(true);
        menu = new MenuScreen(this);
        // Entity and EntityList get this canvas through static setters before any entity or list
        // is built.
        Entity.setGame(this);
        EntityList.setGame(this);
        firstRun = true;
    }

    public void setLoading(boolean isLoad) {
        loading = isLoad;
        // A new game resets the counters. A load keeps them, because the saved values are read
        // later in the loading steps.
        if (!isLoad) {
            progress = 3;
            score = 0;
            level = 1;
        }
        // Either way, the loop and paint now run drawLoading step by step.
        screenState = 1;
    }

    public void save(DataOutputStream stream) {
        // The order here must match load: three ints, then player, map, enemies, effects and
        // stage.
        try {
            stream.writeInt(level);
            stream.writeInt(progress);
            stream.writeInt(score);
        } catch (Exception e) {
            e.printStackTrace();
        }
        player.save(stream);
        map.writeState(stream);
        enemies.save(stream);
        effects.save(stream);
        stage.save(stream);
    }

    public void load(DataInputStream stream) {
        // If these reads fail, the counters keep their old values and the later parts still read
        // from the stream.
        try {
            level = stream.readInt();
            progress = stream.readInt();
            score = stream.readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        player.load(stream);
        map.readState(stream);
        enemies.load(stream);
        effects.load(stream);
        stage.loadEntities(stream);
    }

    // Draws the progress bar and performs one loading step per call
    private void drawLoading(Graphics graphics, int y) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(16777215);
        graphics.fillRect(40, y, 96, 5);
        graphics.setColor(16711680);
        // The filled width grows 9.6 px per step; for example, step 5 gives 5 * 96 / 10 = 48 of
        // the 96 px.
        graphics.fillRect(40, y, loadStep * 96 / 10, 5);
        Font font = graphics.getFont();
        String text = "\u8f7d\u5165\u4e2d...";
        graphics.drawString(text, (screenWidth - font.stringWidth(text)) / 2, y - font.getHeight(), 0);
        // Steps 6 and 8 have no case and only advance the bar, so a full load takes 11 paints,
        // steps 0 to 10.
        switch (loadStep) {
            case 0:
                if (firstRun) {
                    dialog = new StoryScreen(this);
                }
                break;
            case 1:
                // Reads only the saved level, so the map built in the next step matches it.
                if (loading) {
                    new SaveStore().loadLevel(this);
                }
                break;
            case 2:
                if (firstRun) {
                    map = new WorldLayer(this);
                }
                map.loadLevel();
                break;
            case 3:
                if (firstRun) {
                    player = new Player();
                }
                player.respawn();
                break;
            case 4:
                if (firstRun) {
                    bullets = new BulletList();
                }
                bullets.clearBullets();
                break;
            case 5:
                if (firstRun) {
                    enemies = new EnemyList();
                }
                // When loading, enemies are cleared because the full state read at step 10 refills
                // them; a new game spawns the level's enemies instead.
                if (loading) {
                    enemies.clearEnemies();
                } else {
                    enemies.spawnLevel();
                }
                break;
            case 7:
                if (firstRun) {
                    effects = new EffectList();
                }
                effects.reset();
                break;
            case 9:
                if (firstRun) {
                    stage = new Stage();
                }
                stage.buildLevel();
                break;
            case 10:
                // Set to -1 so that the increment below leaves 0 for the next load.
                loadStep = -1;
                if (loading) {
                    SaveStore store = new SaveStore();
                    // The complete save is read only now, after every part it loads into exists.
                    store.loadGame(this);
                    loading = false;
                    screenState = 3;
                } else if (firstRun) {
                    dialog.setState((byte)3);
                    screenState = 11;
                } else {
                    screenState = 2;
                }
                firstRun = false;
                break;
        }
        loadStep++;
    }

    private void drawStageName(Graphics graphics) {
        String stageName = "\u7ea2\u9b44\u8352\u5730";
        // Levels outside 1 to 3 keep the first name set above.
        switch (level) {
            case 1:
                stageName = "\u7ea2\u9b44\u8352\u5730";
                break;
            case 2:
                stageName = "\u9ed1\u9b44\u6cbc\u6cfd";
                break;
            case 3:
                stageName = "\u5e7b\u9b44\u4e4b\u5730";
                break;
        }
        graphics.setColor(16711680);
        Font font = graphics.getFont();
        // Centred horizontally, with its top at 102 minus the font height, so the text ends at the
        // vertical middle of the 204-pixel screen.
        graphics.drawString(stageName, (screenWidth - font.stringWidth(stageName)) / 2, 102 - font.getHeight(), 0);
    }

    public void paint(Graphics graphics) {
        graphics.setFont(GameUtil.smallFont);
        if (showingLogo) {
            // The logo is loaded again on every paint while it is shown, and centred at 88, 102,
            // the screen centre.
            Image logo = GameUtil.loadImage("/logo1.png");
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(logo, 88, 102, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        // A running script draws the whole screen instead of the current state.
        if (script.isRunning()) {
            script.render(graphics);
            return;
        }
        switch (screenState) {
            case 0:
                menu.paint(graphics);
                break;
            case 1:
                drawLoading(graphics, 174);
                break;
            case 2:
                map.drawBackground(graphics);
                stage.drawEntities(graphics);
                enemies.render(graphics);
                player.paint(graphics);
                stage.drawSnow(graphics);
                map.drawHud(graphics);
                drawStageName(graphics);
                break;
            case 3:
                // Scroll is also updated here, in addition to the loop's own call each tick.
                map.updateScroll();
                map.drawBackground(graphics);
                stage.drawEntities(graphics);
                enemies.render(graphics);
                player.paint(graphics);
                bullets.render(graphics);
                effects.drawAll(graphics);
                stage.drawSnow(graphics);
                map.drawHud(graphics);
                if (flashPending) {
                    flashPending = false;
                    graphics.setColor(16711680);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                }
                if (!script.isRunning()) {
                    script.renderOverlay(graphics);
                }
                break;
            case 4:
                graphics.drawImage(GameUtil.loadImage("/images/splash.png"), 0, 0, 0);
                break;
            // States 5, 8 and 9 draw the frozen scene without the player, then one 35-pixel-high
            // strip of over.png centred at y 75. State 5 uses rows 0 to 34, state 9 rows 35 to 69
            // and state 8 rows 70 to 104.
            case 5:
                map.drawBackground(graphics);
                enemies.render(graphics);
                bullets.render(graphics);
                effects.drawAll(graphics);
                stage.drawEntities(graphics);
                stage.drawSnow(graphics);
                map.drawHud(graphics);
                // Loaded once and shared with states 8 and 9.
                if (gameOverImage == null) {
                    gameOverImage = GameUtil.loadImage("/images/over.png");
                }
                GameUtil.drawImageClip(graphics, gameOverImage, (screenWidth - gameOverImage.getWidth()) / 2, 75, 0, 0, gameOverImage.getWidth(), 35);
                break;
            case 6:
                dialog.render(graphics);
                break;
            case 7:
                map.drawBackground(graphics);
                stage.drawEntities(graphics);
                enemies.render(graphics);
                player.paint(graphics);
                bullets.render(graphics);
                effects.drawAll(graphics);
                stage.drawSnow(graphics);
                map.drawHud(graphics);
                break;
            case 8:
                map.drawBackground(graphics);
                enemies.render(graphics);
                bullets.render(graphics);
                effects.drawAll(graphics);
                stage.drawEntities(graphics);
                stage.drawSnow(graphics);
                map.drawHud(graphics);
                if (gameOverImage == null) {
                    gameOverImage = GameUtil.loadImage("/images/over.png");
                }
                GameUtil.drawImageClip(graphics, gameOverImage, (screenWidth - gameOverImage.getWidth()) / 2, 75, 0, 70, gameOverImage.getWidth(), 35);
                break;
            case 9:
                map.drawBackground(graphics);
                enemies.render(graphics);
                bullets.render(graphics);
                effects.drawAll(graphics);
                stage.drawEntities(graphics);
                stage.drawSnow(graphics);
                map.drawHud(graphics);
                if (gameOverImage == null) {
                    gameOverImage = GameUtil.loadImage("/images/over.png");
                }
                GameUtil.drawImageClip(graphics, gameOverImage, (screenWidth - gameOverImage.getWidth()) / 2, 75, 0, 35, gameOverImage.getWidth(), 35);
                break;
            case 11:
                map.drawBackground(graphics);
                dialog.render(graphics);
                graphics.setColor(0);
                Font font = graphics.getFont();
                // A black bar one text line high along the bottom holds a fixed label at x 5.
                graphics.fillRect(0, screenHeight - font.getHeight(), screenWidth, font.getHeight());
                graphics.setColor(16777215);
                graphics.drawString("\u8df3\u8fc7", 5, screenHeight - font.getHeight(), 0);
                break;
            case 12:
                // Paint also builds and shows the name box while in state 12.
                showNameInput();
                break;
        }
    }

    private void recordScore(ScoreEntry entry) {
        ScoreStore store = new ScoreStore();
        ScoreEntry[] entries = store.load();
        // Only the fifth entry is compared. A higher score overwrites it in place and the array is
        // saved as is; a lower or equal score leaves the store untouched.
        if (entries[4].score < entry.score) {
            entries[4].score = entry.score;
            entries[4].name = entry.name;
            store.save(entries);
        }
    }

    public void handleScript() {
        String command = script.currentCommand();
        if (command == null) {
            return;
        }
        // Commands of any other kind are ignored here.
        if (script.commandKind() == 1) {
            if (command.equals("01")) {
                // Raising the level and entering state 1 rebuilds the world for the next level
                // through drawLoading.
                level++;
                screenState = 1;
                script.finishCommand();
            } else if (command.equals("07")) {
                // The checkpoint is restored only if the canvas is still waiting in state 7.
                // Progress grows either way.
                if (screenState == 7) {
                    player.restoreCheckpoint();
                    screenState = 3;
                }
                progress++;
                script.finishCommand();
            }
        }
    }

    public void handleScriptEnd() {
        String command = script.currentCommand();
        if (command == null) {
            return;
        }
        if (command.equals("01")) {
            navigate("\u4e3b\u83dc\u5355");
            script.finishCommand();
        } else if (command.equals("07")) {
            // With no progress left the game goes to the menu in state 0; otherwise play resumes.
            if (progress <= 0) {
                navigate("\u4e3b\u83dc\u5355");
                script.finishCommand();
            } else {
                screenState = 3;
                script.finishCommand();
            }
        }
    }

    public void keyPressed(int keyCode) {
        int key = mapKey(keyCode);
        // A running, unblocked script consumes every key before any state handling.
        if (script.isRunning() && !script.isBlocked()) {
            script.handleKey(key);
            return;
        }
        switch (screenState) {
            case 0:
                menu.handleKey(key);
                break;
            case 3:
                switch (key) {
                    // Key 21 switches to the menu state and '#' saves. '7' reaches the script only
                    // when none is running, '9' is ignored, and every other key goes to the
                    // player.
                    case 21:
                        navigate("\u6e38\u620f\u83dc\u5355");
                        break;
                    case 35:
                        navigate("\u4fdd\u5b58\u8fdb\u5ea6");
                        break;
                    case 55:
                        if (!script.isRunning()) {
                            script.handleKey(key);
                        }
                        break;
                    case 57:
                        break;
                    default:
                        player.handleKeyPress(key);
                        break;
                }
                break;
            case 6:
                dialog.onEvent(key);
                break;
            case 11:
                dialog.onEvent(key);
                break;
        }
    }

    public void keyReleased(int keyCode) {
        int key = mapKey(keyCode);
        // Releases reach the player only during play.
        if (screenState == 3) {
            player.handleKeyRelease(key);
        }
    }

    // Digit keys and '#' pass through; soft keys 21/22 keep their code, others map to game actions
    private int mapKey(int keyCode) {
        // Digits 48 to 57 keep their raw codes; for example, 50 stays 50 instead of becoming a
        // game action, so the player receives digit keys as codes.
        if (!(keyCode < 48 || keyCode > 57)) {
            return keyCode;
        }
        if (keyCode == 35) {
            return keyCode;
        }
        // The sign is dropped, so 21 and 22 arrive the same whether reported as negative or
        // positive. Any other code becomes its game action.
        int absKey = Math.abs(keyCode);
        if (absKey == 21 || absKey == 22) {
            return absKey;
        }
        return getGameAction(keyCode);
    }

    public void navigate(String screen) {
        if (screen.equals("\u4e3b\u83dc\u5355")) {
            screenState = 0;
            menu.handleCommand("\u4e3b\u83dc\u5355");
        } else if (screen.equals("\u6e38\u620f\u83dc\u5355")) {
            screenState = 0;
            menu.handleCommand("\u6e38\u620f\u83dc\u5355");
        } else if (screen.equals("\u4fdd\u5b58\u8fdb\u5ea6")) {
            saveProgress();
        } else if (screen.equals("\u4fdd\u5b58\u8fdb\u5ea6\u8fd4\u56de")) {
            // Returns to the state saveProgress recorded before showing the save dialog.
            screenState = savedState;
        } else if (screen.equals("\u65b0\u6e38\u620f")) {
            setLoading(false);
        } else if (screen.equals("\u7ee7\u7eed\u6e38\u620f")) {
            screenState = 3;
        } else if (screen.equals("\u5f00\u59cb\u6e38\u620f")) {
            // Coming from the state 11 dialog shows the stage name first; from anywhere else, play
            // resumes directly.
            if (screenState == 11) {
                screenState = 2;
            } else {
                screenState = 3;
            }
        } else if (screen.equals("\u4fdd\u5b58\u8fdb\u5ea6")) {
            saveProgress();
        } else if (screen.equals("\u8f7d\u5165\u8fdb\u5ea6")) {
            setLoading(true);
        } else if (screen.equals("\u9000\u51fa\u6e38\u620f")) {
            requestExit();
        }
    }

    private void checkHighScore() {
        ScoreStore store = new ScoreStore();
        ScoreEntry[] entries = store.load();
        // Beating the fifth stored score leads to name entry in state 12; otherwise the game goes
        // straight to the menu.
        if (entries[4].score < score) {
            screenState = 12;
        } else {
            navigate("\u4e3b\u83dc\u5355");
        }
    }

    private void showNameInput() {
        // Names are limited to 4 characters.
        nameBox = new TextBox("\u8bf7\u8f93\u5165\u60a8\u7684\u59d3\u540d", "", 4, TextField.ANY);
        // A new box and new commands are made on every call, and commandAction compares against
        // the latest ones.
        okCommand = new Command("\u786e\u8ba4", Command.SCREEN, 0);
        cancelCommand = new Command("\u53d6\u6d88", Command.SCREEN, 1);
        nameBox.addCommand(okCommand);
        nameBox.addCommand(cancelCommand);
        nameBox.setCommandListener(this);
        // Showing the box hides the canvas. hideNotify then clears visible, so the loop stops
        // calling this until the canvas is current again.
        display.setCurrent(nameBox);
    }

    public void commandAction(Command cmd, Displayable displayable) {
        if (displayable == nameBox) {
            if (cmd == okCommand) {
                // An empty box records the score under a fixed default name; otherwise the trimmed
                // text is used.
                if (nameBox.size() < 1) {
                    recordScore(new ScoreEntry("\u65e0\u540d\u6c0f", score));
                    navigate("\u4e3b\u83dc\u5355");
                    // Making the canvas current again triggers showNotify, which lets the loop run
                    // again.
                    display.setCurrent(this);
                } else {
                    String name = nameBox.getString().trim();
                    recordScore(new ScoreEntry(name, score));
                    navigate("\u4e3b\u83dc\u5355");
                    display.setCurrent(this);
                }
            } else {
                // Cancel clears the box and records no score.
                nameBox.setString("");
                navigate("\u4e3b\u83dc\u5355");
                display.setCurrent(this);
            }
        }
    }

    public void beginLevel() {
        // State 7 lets bullets and effects play out before the checkpoint restore or script "07".
        screenState = 7;
    }

    private void saveProgress() {
        // The save is written before the dialog opens, and savedState keeps the current state for
        // navigate's return branch.
        SaveStore store = new SaveStore();
        store.saveGame(this);
        dialog.setState((byte)2);
        savedState = screenState;
        screenState = 6;
    }

    public void requestExit() {
        exitRequested = true;
    }

    public void hideNotify() {
        pauseGame();
    }

    public void showNotify() {
        resumeGame();
    }

    private void pauseGame() {
        if (screenState == 3) {
            // Hiding during play releases keys with code 0 and switches to the menu, so play does
            // not continue by itself on return.
            player.handleKeyRelease(0);
            navigate("\u6e38\u620f\u83dc\u5355");
        }
        visible = false;
    }

    private void resumeGame() {
        visible = true;
    }

    public boolean runGameLoop() {
        // Logo phase: paint shows only the logo for about 1.5 seconds before the state machine
        // starts.
        visible = true;
        showingLogo = true;
        repaint();
        try {
            Thread.sleep(1500L);
        } catch (Exception e) {
        }
        showingLogo = false;
        while (!exitRequested) {
            // While hidden, the loop skips all updates and repaints and checks again at once.
            if (!visible) {
                continue;
            }
            // While a script runs, the loop only repaints every 200 ms and the state logic is
            // frozen.
            if (script.isRunning()) {
                repaint();
                GameUtil.sleep(200L);
            } else {
                switch (screenState) {
                    case 0:
                        repaint();
                        GameUtil.sleep(100L);
                        break;
                    case 1:
                        repaint();
                        GameUtil.sleep(100L);
                        break;
                    case 2:
                        repaint();
                        // The stage name stays for 2 seconds, then play begins.
                        GameUtil.sleep(2000L);
                        screenState = 3;
                        break;
                    case 3:
                        // One play tick updates scroll, stage, enemies, player, bullets and
                        // effects in that order, then repaints. With the 100 ms sleep this is
                        // about ten ticks a second.
                        map.updateScroll();
                        stage.updateEntities();
                        enemies.update();
                        player.update();
                        bullets.update();
                        effects.updateAll();
                        repaint();
                        GameUtil.sleep(100L);
                        break;
                    case 4:
                        repaint();
                        GameUtil.sleep(2000L);
                        navigate("\u4e3b\u83dc\u5355");
                        break;
                    case 5: {
                        byte i = 0;
                        // The condition i++ < 10 runs the body ten times at 200 ms each, giving
                        // bullets and effects about 2 seconds to finish while the rest stays
                        // frozen.
                        while (i++ < 10) {
                            bullets.update();
                            effects.updateAll();
                            repaint();
                            GameUtil.sleep(200L);
                        }
                        // From level 3 on, the state 8 strip follows. Earlier levels start script
                        // "01", which raises the level when handled.
                        if (level >= 3) {
                            screenState = 8;
                        } else {
                            script.start("01");
                        }
                        break;
                    }
                    case 6:
                        repaint();
                        GameUtil.sleep(100L);
                        break;
                    case 7: {
                        byte i = 0;
                        while (i++ < 10) {
                            bullets.update();
                            effects.updateAll();
                            repaint();
                            GameUtil.sleep(200L);
                        }
                        // Progress of zero or less starts script "07"; otherwise the checkpoint is
                        // restored and play resumes.
                        if (progress <= 0) {
                            script.start("07");
                        } else {
                            player.restoreCheckpoint();
                            screenState = 3;
                        }
                        break;
                    }
                    case 8:
                    case 9:
                        repaint();
                        GameUtil.sleep(2000L);
                        // After 2 seconds, the score decides between name entry and the menu.
                        checkHighScore();
                        break;
                    case 11:
                        repaint();
                        GameUtil.sleep(100L);
                        break;
                    case 12:
                        showNameInput();
                        break;
                }
            }
        }
        // Reached only once exitRequested is set, so this returns true.
        return exitRequested;
    }
}
