/*
 * Enemy projectile drawn from a four-cell sprite strip, flipped when direction is not 1. Each
 * update moves it and deactivates it once frame exceeds 3.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Bullet extends Entity {
	public static Image eBulletImage;

	public Bullet() {
		alive = true;
		width = 28;
		height = 19;
	}

	public static void loadImage() {
		if (eBulletImage == null) {
			eBulletImage = GameUtil.loadImage("/images/eBullet.png");
		}
	}

	public void draw(Graphics graphics) {
		if (direction == 1)
			GameUtil.drawImageClip(graphics, eBulletImage, camera.toScreenX(x), y - height, width * (frame % 4), 0, width, height);
		else
			GameUtil.drawImageFlipped(graphics, eBulletImage, camera.toScreenX(x), y - height, width * (frame % 4), 0, width, height);
	}

	public void update() {
		move();
		if (frame > 3) {
			deactivate();
		} else {
			nextFrame();
		}
	}

	public void checkHit(Player player) {
		// The player box is narrowed by 15 px on each side, and both boxes extend upward from y to
		// y - height. Any hit removes the bullet, even while the player is invulnerable.
		if (player.alive && player.x + player.width - 15 > x && player.x + 15 < x + width && player.y - player.height < y && player.y > y - height) {
			deactivate();
			if (player.invulnerableTimer <= 0)
				player.loseLife();
		}
	}
}
