/*
 * Holds the live explosion effects. Each one is advanced and drawn once per frame and dropped once
 * it is no longer alive. Loading rebuilds the list from a stream as a count followed by that many
 * explosions. Construction loads the explosion images first.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class EffectList extends EntityList {

    public EffectList() {
        Explosion.loadImages();
    }

    public void load(DataInputStream stream) {
        clear();
        int count = 0;
        try {
            // If the count cannot be read it stays 0 and the list is left empty.
            count = stream.readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int i = 0;
        while (i < count) {
            Explosion explosion = new Explosion();
            explosion.load(stream);
            addEffect(explosion);
            i++;
        }
    }

    public void drawAll(Graphics g) {
        int i = 0;
        while (i < size()) {
            Explosion explosion = (Explosion)get(i);
            explosion.render(g);
            i++;
        }
    }

    public void updateAll() {
        int i = 0;
        while (i < size()) {
            Explosion explosion = (Explosion)get(i);
            explosion.update();
            // The index moves on only for survivors, because removeAt shifts the next effect into
            // slot i and it is then checked in the same pass.
            if (explosion.alive) {
                i++;
            } else {
                removeAt(i);
            }
        }
    }

    public void reset() {
        clear();
    }

    private void addEffect(Explosion explosion) {
        add(explosion);
    }

    public void spawnExplosion(int x, int y) {
        addEffect(new Explosion(x, y, 1));
    }

    public void spawnDamage(int x, int y) {
        addEffect(new Explosion(x, y, 2));
    }
}
