/*
 * Base state for moving sprites: position, speed, size, frame counter, type and facing direction,
 * with save and load that stream these fields in a fixed order. The static game and camera are
 * shared by every entity; setGame sets game, while camera is not assigned here.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public abstract class Entity {

    public int x;
    public int y;

    public int speedX;
    public int speedY;

    public int width;
    public int height;

    public boolean alive;

    public int frame;
    public int type;
    /**
     * -1 faces left and 1 faces right, as set by setBackward and setForward.
     */
    public int direction;

    public static GameCanvas game;
    public static WorldLayer camera;

    public static void setGame(GameCanvas g) {
        game = g;
    }

    /**
     * The order here must match load exactly, and subclasses append their own fields after these;
     * an I/O error is printed and the remaining writes are skipped.
     */
    public void save(DataOutputStream dos) {
        try {
            dos.writeBoolean(alive);
            dos.writeInt(x);
            dos.writeInt(y);

            dos.writeInt(width);
            dos.writeInt(height);

            dos.writeInt(frame);
            dos.writeInt(type);
            dos.writeInt(direction);

            dos.writeInt(speedX);
            dos.writeInt(speedY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void load(DataInputStream dis) {
        try {
            alive = dis.readBoolean();
            x = dis.readInt();
            y = dis.readInt();
            width = dis.readInt();
            height = dis.readInt();
            frame = dis.readInt();
            type = dis.readInt();
            direction = dis.readInt();
            speedX = dis.readInt();
            speedY = dis.readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts frame up to speed, then back to 0 on the next call, so animate(2) gives 0, 1, 2, 0:
     * speed + 1 distinct frames.
     */
    public final void animate(int speed) {
        if (frame >= speed) {
            resetFrame();
        } else {
            nextFrame();
        }
    }

    public void nextFrame() {
        frame += 1;
    }

    public final void resetFrame() {
        frame = 0;
    }

    public final void setForward() {
        direction = 1;
    }

    public final void setBackward() {
        direction = -1;
    }

    public final void moveX(int distance) {
        x += distance;
    }

    public final void moveY(int distance) {
        y += distance;
    }

    public final void move() {
        x += speedX;
        y += speedY;
    }

    public final void activate() {
        alive = true;
    }

    public final void deactivate() {
        alive = false;
    }
}
