import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Offers a paid command over the whole screen: "01" opens the next levels and "07" buys one more
 * life. A confirm asks SmsBilling to charge on a thread of its own, and the outcome goes back to
 * GameCanvas: handleScript once paid (kind 1), handleScriptEnd when unpaid or declined.
 */
public class ScriptRunner implements Runnable {

    private GameCanvas game;
    private String command;
    private int kind;
    private boolean blocked = false;

    public ScriptRunner(GameCanvas game) {
        this.game = game;
    }

    public void start(String command) {
        this.command = command;
        kind = 0;
        blocked = false;
    }

    public boolean isRunning() {
        return command != null;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public String currentCommand() {
        return command;
    }

    public int commandKind() {
        return kind;
    }

    public void finishCommand() {
        command = null;
        kind = 0;
        blocked = false;
    }

    /**
     * Keys here: 21 or 8 confirm, 22 declines. In play, key 7 (55) starts "07" while no command
     * runs.
     */
    public void handleKey(int key) {
        if (!isRunning()) {
            if (key == 55) {
                start("07");
            }
            return;
        }
        switch (key) {
            case 8:
            case 21:
                blocked = true;
                new Thread(this).start();
                break;
            case 22:
                game.handleScriptEnd();
                break;
        }
    }

    // Waits for the carrier's answer, then hands the outcome to the canvas
    public void run() {
        if (SmsBilling.charge(command)) {
            kind = 1;
            game.handleScript();
        } else {
            game.handleScriptEnd();
        }
        blocked = false;
    }

    public void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, game.screenWidth, game.screenHeight);
        String[] lines;
        if ("01".equals(command)) {
            lines = new String[] { "T开启后续关卡", "发送短信开启后续", "关卡，继续小企鹅", "的极地之旅。" };
        } else {
            lines = new String[] { "T增加一次生命", "发送短信购买一次", "生命，继续小企鹅", "的极地之旅。" };
        }
        GameUtil.drawTextLines(g, lines, 0, lines.length, 40);
        Font font = g.getFont();
        g.setColor(16777215);
        if (blocked) {
            String wait = "请稍候...";
            g.drawString(wait, (game.screenWidth - font.stringWidth(wait)) / 2, 150, 0);
        }
        g.drawString("确认", 5, game.screenHeight - font.getHeight(), 0);
        g.drawString("取消", 171 - font.stringWidth("取消"), game.screenHeight - font.getHeight(), 0);
    }

    // A bar at the foot of play, drawn like the state 11 bar
    public void renderOverlay(Graphics g) {
        Font font = g.getFont();
        g.setColor(0);
        g.fillRect(0, game.screenHeight - font.getHeight(), game.screenWidth, font.getHeight());
        g.setColor(16777215);
        g.drawString("7键：购买生命", 5, game.screenHeight - font.getHeight(), 0);
    }
}
