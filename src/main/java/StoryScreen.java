/*
 * Non-gameplay screens chosen by state: state 2 shows the save image and leaves on any key, and
 * state 3 scrolls the intro text upward, then moves on to the game. setState must run before
 * render, since it sets the state-3 text and the starting scroll.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//游戏剧情
public class StoryScreen {
    private byte state; //屏幕状态
    private byte pageIndex; //页数
    private String[][] textLines; //文本内容

    private int scrollY;
    private Image saveImage;
    private Font font;
    private GameCanvas game;

    public StoryScreen(GameCanvas g) {
        font = GameUtil.smallFont;
        game = g;
        saveImage = GameUtil.loadImage("/images/save.png");
    }

    public final void setState(byte state) {
        this.state = state;
        pageIndex = 0;

        switch (this.state) {
            case 3: {
                // The text starts at the bottom of the screen, and render lifts it 2 px per frame.
                scrollY = game.screenHeight;
                textLines = new String[][]{
                        {
                                "T小企鹅介绍","海水的污染，使海里","的各种生物不断死","亡、腐烂。连遥远的","北极也不可避免的受","到了污染，食物成为","了十分欠缺的资源，","所有动物为了争抢食","物展开杀戮，小企鹅","能否在这恶劣的环境","中生存长大呢？"
                        },
                };
                break;
            }
        }
    }

    public void render(Graphics g) {
        switch (state) {
            case 2: {
                g.drawImage(saveImage, (game.screenWidth - saveImage.getWidth()) / 2, 40, 0);
                break;
            }
            case 3: {
                GameUtil.drawTextLines(g, textLines[pageIndex], 0, textLines[pageIndex].length, scrollY);
                scrollY -= 2;
                // Triggers once the text block's bottom edge rises above y 150; e.g. 11 lines at a
                // 12 px font height end when scrollY drops below 150 - 132 = 18.
                if (scrollY + textLines[pageIndex].length * font.getHeight() < 150) {
                    onEvent(21);
                }
                break;
            }
        }
    }

    public void onEvent(int key) {
        switch (state) {
            case 2: {
                game.navigate("保存进度返回");
                break;
            }
            case 3: {
                // Only code 21, which render sends when the scroll ends, leaves the intro; other
                // keys are ignored.
                if (key == 21) {
                    game.navigate("开始游戏");
                }
                break;
            }
        }
    }
}
