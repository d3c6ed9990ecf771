/*
 * Holds bullets in a list: creating it loads the bullet image, update moves each bullet, tests it
 * against the player and drops dead ones, and render draws the rest.
 */
import javax.microedition.lcdui.Graphics;

public class BulletList extends EntityList {
    public BulletList() {
        Bullet.loadImage();
    }

    public void addBullet(Bullet b) {
        add(b);
    }

    public void render(Graphics g) {
        for (int i = 0; i < size(); i++) {
            ((Bullet) get(i)).draw(g);
        }
    }

    public void update() {
        // i advances only when a bullet survives, because removeAt shifts the next bullet into
        // slot i.
        for (int i = 0; i < size(); ) {
            Bullet b = (Bullet) get(i);
            b.update();
            if (b.alive) {
                //碰撞检测
                b.checkHit(game.player);
                i++;
            } else {
                removeAt(i);
            }
        }
    }

    public void clearBullets() {
        clear();
    }
}
