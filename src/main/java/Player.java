/*
 * The player runs as a state machine kept in type: 4 standing, 1 walking, 2 and 9 airborne, 5
 * falling with nothing below, 6 out of lives. Key presses and releases switch states and set
 * direction or air steering. Each update then applies gravity, map collision, horizontal movement
 * with map scrolling and the invulnerability countdown. paint picks a sprite-sheet cell from the
 * same state, frame and direction. Lives, fish count and a checkpoint x carry across deaths, and
 * save and load write the physics fields after Entity's own.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Player extends Entity {
	/**
	 * One sheet for every state, cut into 25×27 cells; the column comes from frame and the row
	 * from the state.
	 */
	private Image stateImage;// 状态图
	public int lives;
	public int verticalSpeed, invulnerableTimer;
	/**
	 * Static, so every Player shares one count, and Collectible updates it through the instance.
	 */
	public static int fishCount = 0;
	private boolean moveHeld;
	/**
	 * Set only by bounceOffEnemy and cleared on landing; selects the bounce animation and sprite
	 * row while rising.
	 */
	private boolean bouncing = false;
	/**
	 * Last x where the player stood on ground in states 1 or 4; restoreCheckpoint snaps it to one
	 * of two restart points.
	 */
	private int checkpointX;

	public Player() {
		stateImage = GameUtil.loadImage("/images/state.png");
	}

	/**
	 * Field order must match load exactly; a write failure is printed and leaves the stream partly
	 * written.
	 */
	public void save(DataOutputStream dos) {
		super.save(dos);
		try {
			dos.writeInt(lives);
			dos.writeInt(verticalSpeed);
			dos.writeInt(invulnerableTimer);
			dos.writeInt(fishCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void gainLife() {
		if (lives < 3)
			lives++;
	}

	public void load(DataInputStream dis) {
		super.load(dis);
		try {
			lives = dis.readInt();
			verticalSpeed = dis.readInt();
			invulnerableTimer = dis.readInt();
			fishCount = dis.readInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void respawn() {
		initState();
	}

	/**
	 * Resets every life-related field, so respawn and restoreCheckpoint both give back three lives
	 * and 20 ticks of invulnerability, standing at x 30 on the floor.
	 */
	private void initState() {
		this.height = 27;
		this.width = 25;
		this.invulnerableTimer = 20;
		this.verticalSpeed = 0;
		this.moveHeld = false;
		this.alive = true;
		this.type = 4;
		this.x = 30;
		this.y = WorldLayer.floorY + 6;
		this.lives = 3;
		setForward();
	}

	public void restoreCheckpoint() {
		initState();

		this.x = this.checkpointX;

		// Only two restart points exist: a checkpoint at or past 1300 restarts at 1300 with the
		// map scrolled to 1270, and any other restarts at x 30, e.g. checkpointX 900 gives 30.
		if (this.x >= 50 * 26) {
			this.x = 50 * 26;
			game.map.scrollX = 1270;
		} else {
			this.x = 30;
			game.map.scrollX = 0;
		}

	}

	public void update() {
		if (!this.alive)
			return;

		switch (this.type) {

		case 1:
			// Even when checkFooting switches to falling, this update still animates and advances
			// once more.
			checkFooting();
			// Only stores a checkpoint if checkFooting() left the player standing on ground.
			if (5 != this.type)
				this.checkpointX = x;
			animate(2);

			advance();
			break;
		case 2:
			// A ceiling hit while rising zeroes speed, turning the jump into a fall.
			if (verticalSpeed <= 0) {
				if (game.map.checkHeadCollision(this)) {
					verticalSpeed = 0;
				}
			}

			// Speed grows by 2 before each move, so jumpUp's -16 lifts by 14+12+…+2+0 = 56 pixels
			// over eight updates; the ninth still counts as rising because the test comes before
			// the add.
			if (verticalSpeed <= 0) {
				verticalSpeed += 2;
				moveY(verticalSpeed);
				if (bouncing) {
					animate(3);
				} else {
					animate(1);
				}

			} else {
				verticalSpeed += 2;
				moveY(verticalSpeed);
				animate(0);

				// A false result means ground was found, so the player lands.
				if (!game.map.checkPlatformCollision(this)) {
					stand();
					bouncing = false;
				}
			}

			if (moveHeld)
				advance();
			break;
		case 4:
			animate(3);
			checkFooting();
			if (5 != this.type)
				this.checkpointX = x;
			break;
		case 5:
			// Keeps falling while the map reports no platform; once below the screen the level
			// restarts.
			if (!game.map.checkPlatformCollision(this)) {
				stand();
				break;
			}
			verticalSpeed += 2;
			moveY(verticalSpeed);
			animate(3);

			if (this.y > game.screenHeight) {
				game.beginLevel();
				deactivate();
			}
			break;
		case 6:
			// Out of lives, the player sinks a fixed 6 pixels a tick; the floor stops the fall
			// unless the player is over a pit.
			verticalSpeed = 4;
			verticalSpeed += 2;

			moveY(verticalSpeed);
			if (y >= WorldLayer.floorY + 6) {
				if (!game.map.checkOverPit(this)) {
					y = WorldLayer.floorY + 6;
				}
			}

			break;
		case 9:
			if (verticalSpeed <= 0) {
				if (game.map.checkHeadCollision(this)) {
					verticalSpeed = 0;
				}
			}

			// unlike state 2, a vertical speed of zero already counts as falling
			if (verticalSpeed >= 0) {
				verticalSpeed += 2;
				moveY(verticalSpeed);
				animate(0);

				if (!game.map.checkPlatformCollision(this)) {
					stand();
					bouncing = false;
				}
			} else {
				verticalSpeed += 2;
				moveY(verticalSpeed);
				if (bouncing) {
					animate(3);
				} else {
					animate(1);
				}
			}

			if (moveHeld)
				advance();
			break;
		}

		// The cap applies after moving, so the next fall step can still be 12 before being clamped
		// back to 10.
		if (this.invulnerableTimer > 0)
			invulnerableTimer--;
		if (this.verticalSpeed >= 10)
			verticalSpeed = 10;
		// Keeps the sprite inside the top edge: with height 27, y is held at 13 or more and upward
		// speed is cancelled.
		if (this.y < (this.height / 2)) {
			this.y = (this.height / 2);
			this.verticalSpeed = 0;
		}
	}

	public void paint(Graphics g) {
		if (!this.alive)
			return;

		// Blinks while invulnerable by skipping ticks where the timer is a multiple of 3, e.g. 18
		// and 15 are hidden while 20 and 19 are drawn.
		if (invulnerableTimer % 3 > 0 || invulnerableTimer <= 0)
			switch (this.type) {

			case 1:
				switch (this.direction) {

				case -1:
					// Walking frames start one cell right of the standing pose in row 0; direction
					// -1 draws the same cell mirrored.
					GameUtil.drawImageFlipped(g, stateImage, camera.toScreenX(this.x),
							this.y - this.height,
							25 + width * frame, 0, width, height);
					break;

				case +1:
					GameUtil.drawImageClip(g, stateImage, camera.toScreenX(this.x),
							this.y - this.height, 25 + width * frame, 0,
							width, height);
					break;
				}
				break;
			case 2:
				int yy = 0;
				if (verticalSpeed <= 0) {
					if (bouncing) {
						// A bounce while rising moves the source row up one height, from 2*height to
						// height.
						yy = -height;
					}
				}
				switch (this.direction) {

				case -1:
					GameUtil.drawImageFlipped(g, stateImage, camera.toScreenX(this.x),
							this.y - this.height, width * frame, yy + height
									+ height, width, height);
					break;

				case +1:
					GameUtil.drawImageClip(g, stateImage, camera.toScreenX(this.x),
							this.y - this.height, width * frame, yy + height
									+ height, width, height);
					break;
				}
				break;
			case 4:
				switch (this.direction) {

				case -1:
					GameUtil.drawImageFlipped(g, stateImage, camera.toScreenX(this.x),
							this.y - this.height, 0, 0, width, height);
					break;

				case +1:
					GameUtil.drawImageClip(g, stateImage, camera.toScreenX(this.x),
							this.y - this.height, 0, 0, width, height);
					break;
				}
				break;
			case 5:
				// Falling uses row 1 with the current animation frame.
				switch (this.direction) {

				case -1:
					GameUtil.drawImageFlipped(g, stateImage, camera.toScreenX(this.x),
							this.y - this.height, width * frame, height, width,
							height);
					break;

				case 1:
					GameUtil
							.drawImageClip(g, stateImage, camera.toScreenX(this.x),
									this.y - this.height, width * frame, height,
									width, height);

					break;
				}
				break;
			case 6:
				// Fixed, unmirrored cell at column 3, row 2: source x 75, y 54.
				GameUtil.drawImageClip(g, stateImage, camera.toScreenX(this.x),
						this.y - this.height, width + width + width, height
								+ height, width, height);
				break;
			case 9:
				// Shares row 2 with state 2, but shows frame+1 while falling, one column right of
				// the rising frame.
				int yOffset = 0;

				if (verticalSpeed < 0) {
					if (bouncing) {
						yOffset = -height;
					}
				}
				if (verticalSpeed >= 0) {
					switch (this.direction) {

					case -1:
						GameUtil.drawImageFlipped(g, stateImage,
								camera.toScreenX(this.x), this.y - this.height, width
										* frame + width, height + height
										+ yOffset, width, height);
						break;

					case +1:
						GameUtil.drawImageClip(g, stateImage, camera.toScreenX(this.x),
								this.y - this.height, width * frame + width,
								height + height + yOffset, width, height);
						break;
					}
				} else if (verticalSpeed < 0) {
					switch (this.direction) {

					case -1:
						GameUtil.drawImageFlipped(g, stateImage,
								camera.toScreenX(this.x), this.y - this.height, width
										* frame, height + height + yOffset,
										width, height);
						break;

					case +1:
						GameUtil.drawImageClip(g, stateImage, camera.toScreenX(this.x),
								this.y - this.height, width * frame, height
										+ height + yOffset, width, height);
						break;
					}
				}
				break;
			}
	}

	/**
	 * A true result means nothing to stand on here, so the player starts falling at speed 4.
	 */
	private void checkFooting() {
		if (game.map.checkPlatformCollision(this)) {
			type = 5;
			verticalSpeed = 4;
		}
	}

	private void advance() {
		// A false wall check blocks all horizontal movement this tick.
		if (!camera.checkWallCollision(this))
			return;

		switch (this.direction) {
		case -1:
			// Stops at the left edge; the map scrolls one-for-one with the player.
			if (this.x >= 6) {
				moveX(-6);
				game.map.scrollBy(-6);
			}
			break;
		case +1:
			// the map scrolls along until its right edge, then only the player moves
			switch (game.level) {
			// For a 240-wide screen, level 1 scrolls until x + 6 passes 2224 (154·16 − 240); past
			// that only the player moves, 8 per tick, up to x 2439 (154·16 − 25). Levels other
			// than 1–3 get no rightward movement.
			case 1:
				if (this.x + 6 <= 154 * 16 - game.screenWidth) {
					moveX(6);
					game.map.scrollBy(6);
				} else if (this.x + 8 <= 154 * 16 - 25) {
					moveX(8);
				}
				break;
			case 2:
				// Level 2 scrolls only up to 1219 − screenWidth and level 3 up to 1456 −
				// screenWidth, but both share level 1's 2439 walking limit.
				if (this.x + 6 <= 1219 - game.screenWidth) {
					moveX(6);
					game.map.scrollBy(6);
				} else if (this.x + 8 <= 154 * 16 - 25) {
					moveX(8);
				}
				break;
			case 3:
				if (this.x + 6 <= 91 * 16 - game.screenWidth) {
					moveX(6);
					game.map.scrollBy(6);
				} else if (this.x + 8 <= 154 * 16 - 25) {
					moveX(8);
				}
				break;
			}
			break;
		}
	}

	/**
	 * Losing the last life lowers progress, switches to state 6 and restarts the level; otherwise
	 * a damage effect appears near the sprite's centre. Either way, 25 ticks of invulnerability
	 * follow.
	 */
	public void loseLife() {
		if (--this.lives <= 0) {
			game.progress--;
			type = 6;
			game.beginLevel();
		} else {
			game.effects.spawnDamage(this.x + this.width / 2 - 14, this.y - this.height / 2 + 15);
		}

		this.invulnerableTimer = 25;
	}

	private void stand() {
		this.type = 4;
	}

	public void handleKeyPress(int keyCode) {
		if (6 == this.type)
			return;

		switch (type) {

		// Only standing and airborne states react to presses; a walking player must release first
		// to jump.
		case 4:
			switch (keyCode) {
			case Canvas.UP:
			case Canvas.KEY_NUM2:
				jumpUp();
				break;
			case Canvas.LEFT:
			case Canvas.KEY_NUM4:
				setBackward();
				type = 1;
				this.resetFrame();
				break;
			case Canvas.RIGHT:
			case Canvas.KEY_NUM6:
				setForward();
				type = 1;
				this.resetFrame();
				break;
			// Keys 1 and 3 leap diagonally left or right, with air steering on from take-off.
			case Canvas.KEY_NUM1:
				startLeap((byte) -1);
				break;
			case Canvas.KEY_NUM3:
				startLeap((byte) +1);
				break;
			}
			break;
		// In the air, left or right turns the player and steers until release.
		case 2:
			switch (keyCode) {
			case Canvas.LEFT:
			case Canvas.KEY_NUM4:
				setBackward();
				moveHeld = true;
				break;
			case Canvas.RIGHT:
			case Canvas.KEY_NUM6:
				setForward();
				moveHeld = true;
				break;
			}
			break;
		}
	}

	public void handleKeyRelease(int keyCode) {
		if (6 == this.type)
			return;

		// Any key release ends a walk or air steering, not only the key that started it.
		switch (type) {
		case 1:
			type = 4;
			break;
		case 2:
			moveHeld = false;
		}
	}

	/**
	 * Straight jump with steering off; -16 gives a 56-pixel rise.
	 */
	public void jumpUp() {
		moveHeld = false;
		this.type = 2;
		verticalSpeed = -16;
		this.resetFrame();
	}

	/**
	 * Diagonal leap at -14, rising 12+10+…+0 = 42 pixels, with steering on.
	 */
	private void startLeap(byte newDirection) {
		this.direction = newDirection;
		moveHeld = true;
		this.type = 2;
		verticalSpeed = -14;
		this.resetFrame();
	}

	/**
	 * Enemy bounce at -12, rising 30 pixels and shown with the bounce sprite row.
	 */
	public void bounceOffEnemy() {
		bouncing = true;
		moveHeld = false;
		this.type = 2;
		verticalSpeed = -12;
		this.resetFrame();
	}

	/**
	 * At -21 the rise is 19+17+…+1 = 100 pixels.
	 */
	public void springUp() {
		moveHeld = false;
		// Keeps state 6 so a spring can't bring an out-of-lives player back to airborne.
		if (6 != this.type)
			this.type = 2;

		verticalSpeed = -21;
		this.resetFrame();
	}

}
