/*
 * Holds the current level's collectibles, filled either from a save stream or from a fixed
 * per-level spawn table chosen by game.level. The update and draw passes remove dead entries from
 * the list in place.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Level collectibles live in the inherited list; the snowfall array is separate, is never cleared,
 * and is updated and drawn apart from the list.
 */
public class Stage extends EntityList {
	private Collectible[] snowfall = new Collectible[1];

	public Stage() {
		for (int i = 0; i < snowfall.length; i++)
			snowfall[i] = new Collectible();
	}

	public void loadEntities(DataInputStream stream) {
		clear();
		int count = 0;
		try {
			// If reading the count throws, count stays 0 and the stage is left empty after the
			// trace is printed.
			count = stream.readInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < count; i++) {
			Collectible collectible = new Collectible();
			collectible.load(stream);
			add(collectible);
		}
	}


	public void buildLevel() {
		clear();
		Collectible.loadImages();
		int[][] spawnData = null;

		// Levels other than 1, 2 and 3 leave spawnData null, so the stage stays empty.
		switch (game.level) {
		case 1: 
			// Each row is {x, y, type} and is passed in that order to spawnEntity.
			spawnData = new int[][] {
				{ 15, 56, 6 }, { 126, 52, 6 }, { 198, 76, 6 }, { 262, 68, 6 },
				{ 476, 34, 6 }, { 511, 42, 6 }, { 625, 98, 6 }, { 856, 33, 6 },
				{ 728, 110, 6 }, { 952, 100, 6 }, { 1004, 100, 6 },
				{ 1065, 100, 6 }, { 1125, 80, 6 }, { 262, 66, 6 },
				{ 1375, 42, 6 }, { 1468, 154, 6 }, { 1648, 66, 6 },
				{ 1855, 154, 6 }, { 1906, 154, 6 }, { 2054, 55, 6 },
				{ 2114, 154, 6 }, { 2171, 55, 6 } };
			break;
		case 2: 
			spawnData = new int[][] {
				{ 215, 48, 6 }, { 568, 83, 6 }, { 657, 83, 6 }, { 804, 83, 6 },
				{ 1061, 60, 6 }, { 1065, 114, 6 }, { 1169, 30, 6 },
				{ 1215, 30, 6 }, { 1260, 100, 6 }, { 1438, 44, 6 },
				{ 1586, 30, 6 }, { 1833, 108, 6 }, { 2165, 116, 6 },
				{ 2260, 151, 6 } };
			break;
		case 3: 
			spawnData = new int[][] {
				{ 51, 51, 6 }, { 100, 51, 6 }, { 160, 51, 6 },
				{ 729, 79, 6 }, { 780, 79, 6 }, { 1437, 157, 6 },
				{ 1642, 157, 6 }, { 2058, 157, 6 } };
			break;
		}

		if (spawnData != null) {
			for (int i = 0; i < spawnData.length; i++)
				spawnEntity(spawnData[i][0], spawnData[i][1], spawnData[i][2]);
		}

		// The snowfall is only re-initialised on level 1; on other levels it keeps its previous
		// state.
		for (int i = 0; i < snowfall.length; i++) {
			switch (game.level) {
			case 1: snowfall[i].init(0, 0, 4); break;
			}
		}
	}

	public void spawnEntity(int x, int y, int type) {
		addEntity(new Collectible(x, y, type));
	}

	private void addEntity(Collectible collectible) {
		add(collectible);
	}



	public void drawEntities(Graphics graphics) {
		int index = 0;
		// The index advances only past live entries. Removing an entry shifts the next one into
		// the same slot, so that entry is checked rather than skipped.
		while (index < size()) {
			Collectible collectible = (Collectible) get(index);
			if (collectible.alive) {
				collectible.paint(graphics);
				index++;
			} else {
				removeAt(index);
			}
		}
	}

	public void updateEntities() {
		int index = 0;
		while (index < size()) {
			Collectible collectible = (Collectible) get(index);
			// Each entry is updated before its alive flag is checked, so one that dies during its
			// own update is removed in the same pass.
			collectible.update();
			if (collectible.alive) {
				index++;
			} else {
				removeAt(index);
			}
		}

		for (int i = 0; i < snowfall.length; i++) {
			// Snow is updated only while alive, and a dead snow entry is kept in the array rather
			// than removed.
			if (snowfall[i].alive)
				snowfall[i].update();
		}
	}

	public void drawSnow(Graphics graphics) {
		for (int i = 0; i < snowfall.length; i++) {
			if (snowfall[i].alive)
				snowfall[i].paint(graphics);
		}
	}
}
