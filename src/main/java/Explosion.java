/*
 * Short effect sprite: type 1 uses the enemy explosion strip and type 2 the damage strip. update
 * advances frame each tick and deactivates once frame reaches 3, so frames 0 to 3 can each be
 * drawn before removal.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Explosion extends Entity {
    private static Image explodeImage;
    private static Image damageImage;

    public Explosion() {

    }

    /**
     * Other types keep zero size and render draws nothing for them.
     */
    public Explosion(int x, int y, int type) {
        activate();
        this.x = x;
        this.y = y;
        this.type = type;
        switch (this.type) {
            case 1:
                width = 29;
                height = 35;
                resetFrame();
                break;
            case 2:
                width = 30;
                height = 31;
                resetFrame();
                break;
        }
    }

    public static void loadImages() {
        if (explodeImage == null) {
            explodeImage = GameUtil.loadImage("/images/enemyExplode.png");
        }
        if (damageImage == null) {
            damageImage = GameUtil.loadImage("/images/damage.png");
        }
    }

    /**
     * As with Enemy, y is the bottom edge and the frame's column starts at frame * width in the
     * strip.
     */
    public void render(Graphics g) {
        switch (type) {
            case 1:
                GameUtil.drawImageClip(g, explodeImage, camera.toScreenX(x), y - height, frame * width, 0, width, height);
                break;
            case 2:
                GameUtil.drawImageClip(g, damageImage, camera.toScreenX(x), y - height, frame * width, 0, width, height);
                break;
        }
    }

    public void update() {
        if (frame >= 3) {
            deactivate();
        } else {
            nextFrame();
        }
    }
}
