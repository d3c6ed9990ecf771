/*
 * Runs the title and in-game menus. paint draws the screen that screenState selects, and handleKey
 * moves cursors, pages through help text and switches screens. Each key passes through navigation
 * for the current screen, then confirm (8 or 21), then back (22). Settings and help record
 * previousState, so they return to whichever menu opened them. Commands that leave the menus go
 * through handleCommand, which forwards most of them to owner.navigate.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {
	private final byte keyUp = 2;
	private final byte keyDown = 3;
	private final byte keyFire = 4;
	private final byte keyLeft = 5;
	private final byte keyRight = 6;
	private final byte keyBack = 7;

	// State
	private int screenState = 2; // 2=main, 3=settings, 4=help, 5=game, 6=scores, 7=info
	private int menuCursor;
	private final int screenWidth = 176;
	private final int screenHeight = 204;
	/**
	 * When false, main-menu navigation skips item 1 (load). It is read from SaveStore on
	 * construction and again on each return to the main menu.
	 */
	private boolean hasSave;
	/**
	 * Cleared after saving from the game menu so the save item is skipped, and set again by the
	 * "游戏菜单" command.
	 */
	private boolean canSave = true;

	private int settingCursor;
	private boolean inHelp = false;
	/**
	 * Serves as the cursor on the help list, and once inHelp is true it selects which text page is
	 * drawn.
	 */
	private int helpPage = 0;

	private final String[] controlTexts = { "T菜单操作", "上/下键：移动光标", "左软/确定键：确定", "右软键：     返回", "T游戏操作", "4/左键：主角左移", "6/右键：主角右移", "2/上键：主角跳起", "1键： 主角左斜跳", "3键： 主角右斜跳", "#键：  保存游戏", "左软键：调出菜单" };
	private final String[] introTexts = { "T极地目标介绍", "海水的污染，使海里", "的各种生物不断的死", "亡、腐烂。连遥远的", "北极也不可避免的受", "到了污染，食物成为", "了十分欠缺的资源，", "所有动物为了争抢食", "物展开杀戮，小企鹅", "能否在这恶劣的环境", "中生存长大呢？" };
	private final String[] rulesTexts = { "玩家的攻击方式：", "踩敌人的头部。每一", "关卡中，要打败最后", "的敌人方可以过关。", "在每一关的游戏地图", "中，失血后吃到一", "定数量的小鱼可补充", "一格血量并加上相应", "分数。满血时只加分", "数不累计小鱼总数。", "主角有三次生命，当", "主角被敌人攻击时，", "会损失一定的血量，", "当血量为0时，损失", "一次生命。当主角掉", "进陷井时损失一次生", "命。失去三次生命，", "游戏失败。打通全部", "的三关，游戏通关!" };
	private final String[] fishTexts = { "T小鱼：", "玩家在失血后吃到一", "定数量的小鱼可补充", "一格的血量并加上相", "应分数。满三格血时", "只加分数不累计小鱼", "总数。" };

	/**
	 * Index of the eight-line slice of the current help page; it is reset to 0 whenever a page is
	 * opened.
	 */
	private int subIndex = 0;
	private final int textTop = 30;
	private int infoIndex = 0;

	private Image helpImage;
	private GameCanvas owner;
	/**
	 * Screen to return to from settings or help. The confirm handlers only ever store 2 or 5 here.
	 */
	private int previousState;
	private Image backImage, mainImage, gameImage, setImage, arrowImage;

	// Score table
	private ScoreEntry[] scoreEntries;

	public MenuScreen(GameCanvas owner) {
		this.owner = owner;
		arrowImage = GameUtil.loadImage("/images/arrow.png");
		mainImage = GameUtil.loadImage("/images/mainSelect.png");
		gameImage = GameUtil.loadImage("/images/gameSelect.png");
		setImage = GameUtil.loadImage("/images/setSelect.png");
		helpImage = GameUtil.loadImage("/images/helpSelect.png");
		backImage = GameUtil.loadImage("/images/menuBack.png");
		loadSaveFlag();
	}

	private void loadSaveFlag() {
		hasSave = new SaveStore().hasSave();
	}

	/**
	 * Painting the background here gives every menu a fresh frame. Callers already pass x - 15, so
	 * the 20x24 cursor sits 30 px left of the menu column. For main-menu row 3 its y is 21 + 23*3
	 * + 5 = 95.
	 */
	private void drawCursor(Graphics graphics, int x, int y, int spacing, int count, int cursor) {
		drawBackground(graphics);
		GameUtil.drawImageClip(graphics, WorldLayer.elementImage, x - 15, y + spacing * cursor + 5, 0, 0, 20, 24);
	}

	private void drawBackground(Graphics graphics) {
		graphics.drawImage(backImage, 0, 0, 0);
	}

	// Main menu
	private void drawMainMenu(Graphics graphics) {
		// 161 is seven 23-px rows, so the list is vertically centred: (204 - 161) / 2 = 21.
		int x = (screenWidth - mainImage.getWidth()) / 2;
		int y = (screenHeight - 161) / 2;
		drawCursor(graphics, x - 15, y, 23, 7, menuCursor);
		for (int i = 0; i < 7; i++) {
			// mainImage is a vertical strip of labels with one 23-px band per item, cut out band
			// by band.
			GameUtil.drawImageClip(graphics, mainImage, x, y + i * 23 + 5, 0, i * 23, mainImage.getWidth(), 23);
		}
		graphics.setColor(16777215);
		GameUtil.drawImageClip(graphics, arrowImage, 5, 190, 0, 0, 13, 14);
	}

	// Game menu
	private void drawGameMenu(Graphics graphics) {
		int x = (screenWidth - gameImage.getWidth()) / 2;
		// 138 is six 23-px rows, which gives y = (204 - 138) / 2 = 33.
		int y = (screenHeight - 138) / 2;
		drawCursor(graphics, x - 15, y, 23, 6, menuCursor);
		for (int i = 0; i < 6; i++) {
			GameUtil.drawImageClip(graphics, gameImage, x, y + i * 23 + 5, 0, i * 23, gameImage.getWidth(), 23);
		}
		GameUtil.drawImageClip(graphics, arrowImage, 5, 190, 0, 0, 13, 14);
	}

	// Settings menu
	private void drawSetMenu(Graphics graphics) {
		int x = (screenWidth - setImage.getWidth()) / 2;
		int y = 78;
		drawCursor(graphics, x - 15, y, 24, 2, settingCursor);
		for (int i = 0; i < 2; i++) {
			GameUtil.drawImageClip(graphics, setImage, x, y + i * 24 + 5, 0, i * 24, setImage.getWidth(), 24);
		}
		GameUtil.drawImageClip(graphics, arrowImage, 5, 190, 0, 0, 13, 14);
		GameUtil.drawImageClip(graphics, arrowImage, 158, 190, 13, 0, 13, 14);
	}

	// Help menu
	private void drawHelpMenu(Graphics graphics) {
		// The list shows until an item is confirmed. After that, helpPage picks the text page.
		if (!inHelp) {
			drawHelpSelect(graphics);
		} else {
			drawBackground(graphics);
			switch (helpPage) {
			case 0: drawIntroPage(graphics); break;
			case 1: drawRulesPage(graphics); break;
			case 2: drawControlsPage(graphics); break;
			case 3: drawFishPage(graphics); break;
			}
		}
	}

	private void drawHelpSelect(Graphics graphics) {
		int x = (screenWidth - helpImage.getWidth()) / 2;
		int y = 54;
		drawCursor(graphics, x - 15, y, 24, 4, helpPage);
		for (int i = 0; i < 4; i++) {
			GameUtil.drawImageClip(graphics, helpImage, x, y + i * 24 + 5, 0, i * 24, helpImage.getWidth(), 24);
		}
		GameUtil.drawImageClip(graphics, arrowImage, 5, 190, 0, 0, 13, 14);
		GameUtil.drawImageClip(graphics, arrowImage, 158, 190, 13, 0, 13, 14);
	}

	private void drawIntroPage(Graphics graphics) {
		drawBackground(graphics);
		switch (subIndex) {
		case 0: GameUtil.drawTextLines(graphics, introTexts, 0, 8, textTop); GameUtil.drawImageClip(graphics, arrowImage, 82, 190, 26, 0, 13, 14); break;
		case 1: GameUtil.drawTextLines(graphics, introTexts, 8, 16, textTop); GameUtil.drawImageClip(graphics, arrowImage, 82, 190, 39, 0, 13, 14); break;
		}
		graphics.setColor(16777215);
		GameUtil.drawImageClip(graphics, arrowImage, 158, 190, 13, 0, 13, 14);
	}

	private void drawRulesPage(Graphics graphics) {
		drawBackground(graphics);
		switch (subIndex) {
		case 0: GameUtil.drawTextLines(graphics, rulesTexts, 0, 8, textTop); GameUtil.drawImageClip(graphics, arrowImage, 82, 190, 26, 0, 13, 14); break;
		case 1: GameUtil.drawTextLines(graphics, rulesTexts, 8, 16, textTop); GameUtil.drawImageClip(graphics, arrowImage, 82, 190, 26, 0, 13, 14); break;
		// Rules have three slices, so the x 26 indicator appears on slices 0 and 1 and the x 39
		// indicator only on slice 2.
		case 2: GameUtil.drawTextLines(graphics, rulesTexts, 16, 24, textTop); GameUtil.drawImageClip(graphics, arrowImage, 82, 190, 39, 0, 13, 14); break;
		}
		GameUtil.drawImageClip(graphics, arrowImage, 158, 190, 13, 0, 13, 14);
	}

	private void drawControlsPage(Graphics graphics) {
		drawBackground(graphics);
		switch (subIndex) {
		case 0: GameUtil.drawTextLines(graphics, controlTexts, 0, 8, textTop); GameUtil.drawImageClip(graphics, arrowImage, 82, 190, 26, 0, 13, 14); break;
		case 1: GameUtil.drawTextLines(graphics, controlTexts, 8, 16, textTop); GameUtil.drawImageClip(graphics, arrowImage, 82, 190, 39, 0, 13, 14); break;
		}
		GameUtil.drawImageClip(graphics, arrowImage, 158, 190, 13, 0, 13, 14);
	}

	private void drawFishPage(Graphics graphics) {
		drawBackground(graphics);
		switch (subIndex) {
		// The fish page has a single slice, so no centre indicator is drawn here and handleKey has
		// no paging case for it.
		case 0: GameUtil.drawTextLines(graphics, fishTexts, 0, 8, textTop); break;
		}
		GameUtil.drawImageClip(graphics, arrowImage, 158, 190, 13, 0, 13, 14);
	}

	private void loadScores() {
		// Reloaded each time the score screen is entered, so it shows whatever the store currently
		// holds.
		scoreEntries = new ScoreStore().load();
	}


	private void drawScoreTable(Graphics graphics, int x, int y, int lineHeight) {
		drawBackground(graphics);
		graphics.setColor(16776960);
		Font font = graphics.getFont();
		// Names are left-aligned at x and scores right-aligned against screenWidth - x. With x =
		// 25, a 30-px-wide score starts at 176 - 25 - 30 = 121, and each row steps down by
		// lineHeight.
		for (int i = 0; i < scoreEntries.length; i++) {
			int scoreWidth = font.stringWidth(Integer.toString(scoreEntries[i].score));
			graphics.drawString(scoreEntries[i].name, x, y + lineHeight * i, 0);
			graphics.drawString(Integer.toString(scoreEntries[i].score), screenWidth - x - scoreWidth, y + lineHeight * i, 0);
		}
		drawArrows(graphics, 1);
	}

	public void paint(Graphics graphics) {
		// Any state outside 2 to 7 draws nothing.
		switch (screenState) {
		case 2: drawMainMenu(graphics); break;
		case 3: drawSetMenu(graphics); break;
		case 4: drawHelpMenu(graphics); break;
		case 5: drawGameMenu(graphics); break;
		case 6: drawScoreTable(graphics, 25, 30, 30); break;
		case 7: drawInfoPage(graphics); break;
		}
	}

	private void drawInfoPage(Graphics graphics) {
		drawBackground(graphics);
		switch (infoIndex) {
		case 0: GameUtil.drawTextLines(graphics, GameUtil.contactInfo, 0, 8, textTop); break;
		}
		GameUtil.drawImageClip(graphics, arrowImage, 158, 190, 13, 0, 13, 14);
	}

	public void handleKey(int key) {
		switch (screenState) {
		case 2: // Main menu
			switch (key) {
			case 1: // Up
				// Without a save, item 1 is skipped in both directions. Otherwise (cursor + 6) % 7
				// steps up with wrap, e.g. 0 becomes 6.
				if (menuCursor == 2 && !hasSave)
					menuCursor = 0;
				else
					menuCursor = (menuCursor + 6) % 7;
				break;
			case 6: // Down
				if (menuCursor == 0 && !hasSave)
					menuCursor = 2;
				else
					menuCursor = (menuCursor + 1) % 7;
				break;
			}
			break;
		case 3: // Settings
			switch (key) {
			// With only two options, adding 1 mod 2 toggles, so up and down behave the same.
			case 1: settingCursor = (settingCursor + 1) % 2; break;
			case 6: settingCursor = (settingCursor + 1) % 2; break;
			}
			break;
		case 4: // Help
			if (!inHelp) {
				switch (key) {
				// (helpPage + 3) % 4 steps back one with wrap, e.g. 0 becomes 3.
				case 1: helpPage = (helpPage + 3) % 4; break;
				case 6: helpPage = (helpPage + 1) % 4; break;
				}
			} else {
				switch (helpPage) {
				// Paging is clamped, not wrapped: intro and controls allow slices 0 to 1 and rules
				// 0 to 2. Page 3 has no case, so up and down do nothing there.
				case 0:
					switch (key) {
					case 1: if (subIndex > 0) subIndex--; break;
					case 6: if (subIndex < 1) subIndex++; break;
					}
					break;
				case 1:
					switch (key) {
					case 1: if (subIndex > 0) subIndex--; break;
					case 6: if (subIndex < 2) subIndex++; break;
					}
					break;
				case 2:
					switch (key) {
					case 1: if (subIndex > 0) subIndex--; break;
					case 6: if (subIndex < 1) subIndex++; break;
					}
					break;
				}
			}
			break;
		case 5: // Game menu
			switch (key) {
			case 1: // Up
				// Once a save has been made, item 1 (save) is skipped until "游戏菜单" sets canSave
				// back to true.
				if (!canSave && menuCursor == 2)
					menuCursor = 0;
				else
					menuCursor = (menuCursor + 5) % 6;
				break;
			case 6: // Down
				// Mirrors the up case: going down from 0 jumps straight to 2 while saving is
				// blocked.
				if (!canSave && menuCursor == 0)
					menuCursor = 2;
				else
					menuCursor = (menuCursor + 1) % 6;
				break;
			}
			break;
		}

		// Fire or Left soft key
		if (8 == key || key == 21) {
			switch (screenState) {
			case 2: // Main menu
				switch (menuCursor) {
				case 0: handleCommand("新游戏"); break;
				case 1: handleCommand("载入进度"); break;
				case 2: previousState = screenState; screenState = 3; break;
				case 3: previousState = screenState; screenState = 4; break;
				// Scores and info can only be opened from the main menu, and back from either
				// always returns to state 2.
				case 4: loadScores(); screenState = 6; break;
				case 5: infoIndex = 0; screenState = 7; break;
				case 6: handleCommand("退出游戏"); break;
				}
				break;
			case 3: // Settings
				// Option 0 turns owner.active on and option 1 turns it off. Back undoes an
				// unconfirmed toggle by restoring settingCursor from owner.active.
				if (settingCursor == 0)
					owner.active = true;
				else
					owner.active = false;
				screenState = previousState;
				break;
			case 4: // Help
				if (!inHelp) {
					subIndex = 0;
					inHelp = true;
				}
				break;
			case 5: // Game menu
				switch (menuCursor) {
				case 0: handleCommand("继续游戏"); break;
				case 1:
					// The cursor is parked on item 0 before navigating, so the now-skipped save
					// item is never left selected.
					canSave = false;
					menuCursor = 0;
					handleCommand("保存进度");
					break;
				case 2: previousState = screenState; screenState = 3; break;
				case 3: previousState = screenState; screenState = 4; break;
				case 4: handleCommand("主菜单"); break;
				case 5: handleCommand("退出游戏"); break;
				}
				break;
			}
		}

		// Back/Right soft key
		if (key == 22) {
			switch (screenState) {
			case 3: // Settings
				if (owner.active) {
					settingCursor = 0;
				} else {
					settingCursor = 1;
				}
				screenState = previousState;
				break;
			case 4: // Help
				// Back on a page returns to the help list. Back on the list resets helpPage and
				// leaves help.
				if (inHelp) {
					inHelp = false;
				} else {
					helpPage = 0;
					screenState = previousState;
				}
				break;
			case 6: // Scores
				screenState = 2;
				break;
			case 7: // Info
				screenState = 2;
				break;
			}
		}
	}

	/**
	 * Only "主菜单" and "游戏菜单" change this object's own state; the other recognised strings go to
	 * owner.navigate unchanged. Unrecognised strings do nothing.
	 */
	public void handleCommand(String action) {
		if (action.equals("新游戏")) {
			owner.navigate("新游戏");
		} else if (action.equals("继续游戏")) {
			owner.navigate("继续游戏");
		} else if (action.equals("主菜单")) {
			// Re-reads the save flag because a save may have been written since the main menu was
			// last shown.
			loadSaveFlag();
			menuCursor = 0;
			screenState = 2;
		} else if (action.equals("游戏菜单")) {
			canSave = true;
			menuCursor = 0;
			screenState = 5;
		} else if (action.equals("保存进度")) {
			owner.navigate("保存进度");
		} else if (action.equals("载入进度")) {
			owner.navigate("载入进度");
		} else if (action.equals("退出游戏")) {
			owner.navigate("退出游戏");
		}
	}

	// Arrows
	private void drawArrows(Graphics graphics, int direction) {
		switch (direction) {
		case 0:
			GameUtil.drawImageClip(graphics, arrowImage, 5, 190, 0, 0, 13, 14);
			break;
		case 1:
			GameUtil.drawImageClip(graphics, arrowImage, 156, 190, 13, 0, 13, 14);
			break;
		case 2:
			GameUtil.drawImageClip(graphics, arrowImage, 5, 190, 0, 0, 13, 14);
			GameUtil.drawImageClip(graphics, arrowImage, 156, 190, 13, 0, 13, 14);
			break;
		}
	}
}
