/*
 * Two kinds of world object share this class, picked by type. Type 4 is a snowfall effect: a 5×5
 * grid of flakes, each with its own x, y and look, drifts down and sideways on every update and
 * wraps around the screen. Type 6 is an 18×16 fish pickup that tests the player each update; on
 * contact it adds ten points, counts toward an extra life and deactivates itself. loadImages must
 * run before paint, since the three sprite images are shared statics loaded once.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Collectible extends Entity {

	/**
	 * Scratch value overwritten for each cell in init and paint; the look a flake keeps is stored
	 * in cells[i][j][2], not here.
	 */
	private int variant = 0;
	private static Image smallSnowImage;
	private static Image bigSnowImage;
	private static Image fishImage;

	/**
	 * Snow grid indexed [row][column], each cell holding {world x, screen y, look 0–4}; allocated
	 * only for type 4, so update and paint must not reach case 4 for other types.
	 */
	private int[][][] cells;

	public Collectible() {
	}

	public Collectible(int x, int y, int type) {
		init(x, y, type);
	}

	public static void loadImages() {
		if (smallSnowImage == null) {
			smallSnowImage = GameUtil.loadImage("/images/snowSmall.png");
		}
		if (bigSnowImage == null) {
			bigSnowImage = GameUtil.loadImage("/images/snowBig.png");
		}
		if (fishImage == null) {
			fishImage = GameUtil.loadImage("/images/fish.png");
		}
	}

	public void init(int x, int y, int type) {
		activate();
		this.x = x;
		this.y = y;
		this.type = type;

		switch (this.type) {
		// 下雪物品
		case 4:
			cells = new int[5][5][3];
			this.width = 5;
			this.height = 5;
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 5; j++) {
					// Spreads flakes by the product of the indices, e.g. cell (4,4) starts at x =
					// 7·5·5 = 175.
					cells[i][j][0] = 7 * (i + 1) * (j + 1);
					// A negative start y puts each flake above the screen, so flakes enter at
					// different times.
					cells[i][j][1] = -GameUtil.randomInt(0, game.screenHeight);
					if (GameUtil.randomInt(0, 10) == 4) {
						variant = GameUtil.randomInt(3, 4);
					} else if (GameUtil.randomInt(0, 5) == 4) {
						variant = GameUtil.randomInt(2, 2);
					} else {
						variant = GameUtil.randomInt(0, 1);
					}
					cells[i][j][2] = variant;
				}
			}
			break;

		case 6:
			this.width = 18;
			this.height = 16;
			break;
		}
	}

	public void update() {
		switch (this.type) {
		// 下雪物品
		case 4:
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 5; j++) {
					if (GameUtil.randomInt(0, 10) > 6) {
						cells[i][j][0]++;
					} else {
						cells[i][j][0]--;
					}

					cells[i][j][1] += 1;
					// With height 5, a flake returns to the top once y exceeds 148 (5 + 143).
					if (cells[i][j][1] - height > 70 * 2 + 3) {
						cells[i][j][1] = 0;
					}
					// A flake drifting past the left edge reappears at the right edge.
					if (cells[i][j][0] < 0) {
						cells[i][j][0] = game.screenWidth;
					}
				}
			}
			break;

		case 6:
			collide(game.player);
			break;
		}
	}

	public void paint(Graphics g) {
		switch (this.type) {
		// 下雪物品
		case 4:
			int xx;
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 5; j++) {
					xx = camera.toScreenX(cells[i][j][0]);
					variant = cells[i][j][2];
					// Camera conversion can give a negative position, so it is shifted by whole
					// screen widths back into view.
					while (xx < 0)
						xx += game.screenWidth;
					switch (variant) {
					// 白点
					case 0:
						// Looks 0–2 clip from the small snow image: 1×1 at (2,2), 3×3 at (1,1),
						// then the full 5×5; looks 3 and 4 are the two 13×13 frames side by side
						// in the big image.
						GameUtil.drawImageClip(g, smallSnowImage, xx,
								cells[i][j][1], 2, 2, 1, 1);
						break;
					// 大白点
					case 1:
						GameUtil.drawImageClip(g, smallSnowImage, xx,
								cells[i][j][1], 1, 1, 3, 3);

						break;
					// 雪花
					case 2:
						GameUtil.drawImageClip(g, smallSnowImage, xx,
								cells[i][j][1], 0, 0, width, height);
						break;
					// 大雪花
				case 3:
						GameUtil.drawImageClip(g, bigSnowImage, xx,
								cells[i][j][1], 0, 0,13,13);
						break;
				case 4:
						GameUtil.drawImageClip(g, bigSnowImage, xx,
								cells[i][j][1], 13, 0, 13,13);
						break;
					}
				}
			}

			break;

		case 6:
			// y is the fish's bottom edge, so drawing starts at y - height.
			GameUtil.drawImageClip(g, fishImage, camera.toScreenX(x), y - height, 0, 0,
					width, height);
			break;
		}
	}

	private void collide(Player e) {
		if (!e.alive || e.lives <= 0)
			return;

		// Box overlap test where each y is a bottom edge and the top is y - height.
		if (!(this.x < e.x + e.width && this.x + this.width > e.x
				&& this.y - this.height < e.y && this.y > e.y - e.height))
			return;

		switch (this.type) {

		case 6:
			// Fish count toward a life only while the player has fewer than three lives; reaching
			// five grants a life and resets the count.
			if (e.lives < 3) {
				e.fishCount++;
			}
			if (e.fishCount >= 5) {
				e.gainLife();
				e.fishCount = 0;
			}
			this.deactivate();
			game.score += 10;

			break;
		}
	}
}
