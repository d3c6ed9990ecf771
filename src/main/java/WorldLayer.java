/*
 * Keeps three fixed terrain tables whose rows read [world x, world y, width, type], together with
 * the horizontal camera, and maps world coordinates to the screen by subtracting scrollX and
 * scrollY. loadLevel chooses the level's background and table as currentLayout. drawBackground
 * tiles the backdrop and then draws each visible block. Drawing a smash board or fly ice is also
 * what advances their shared animation state. The four check methods read the same table, scrollX,
 * smashPhase and flyOffset to clamp a Player's x and y. writeState and readState persist scrollX
 * and then flyOffset, in that order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 世界层 —— 掌管背景绘制、摄像机滚动以及与地形的碰撞检测。
 * 
 * 保存每一关的地形坐标、移动机关的状态，并负责屏幕和世界坐标之间的换算。
 */
public class WorldLayer {
    // --- 物理尺寸与常量 ---
    /** 地面基准线高度坐标 */
    public static int floorY = 149;
    /** 地面以下 16 像素处的 Y 坐标 */
    public static final int floorBottomY = floorY + 16;
    
    // --- 第一关地形配置 ---
    // 每一行为一个地形块：[起始X, 起始Y, 宽度, 地形类型]
    // 类型：1 弹簧，4/5 冰块平台，6 移动飞冰，7 柱子，8 坑洞，9 碎板
    private final int[][] level1Layout = {
        { 0, 70, 26, 4}, { 52, 70, 26, 5}, { 26, 70, 26, 4},
        { 90, floorY - 3, 31, 1},
        { 120, floorY + 8 - 110, 34, 7},
        { 147, floorY - 3, 31, 1},
        { 192, 68, 26, 5}, { 218, 68, 26, 4},
        { 218, -35, 34, 7},
        { 244, 68, 26, 4}, { 270, 68, 26, 4}, { 296, 68, 26, 4}, { 322, 68, 26, 4}, { 338, 68, 26, 5},
        { 370, floorY - 3, 31, 1},
        { 404, floorY + 8 - 110, 34, 7},
        { 437, floorY - 3, 31, 1},
        { 540, floorY, 32, 8}, { 572, floorY, 32, 8}, { 604, floorY, 32, 8}, { 636, floorY, 32, 8}, { 668, floorY, 32, 8},
        { 703, floorY - 3, 31, 1},
        { 721, 65, 26, 5},
        { 812, 107, 26, 5}, { 838, 107, 26, 5}, { 812, 5, 34, 7}, { 864, 107, 26, 5}, { 890, 107, 26, 5},
        { 906, 107, 26, 5}, { 884, 66, 26, 4}, { 910, 66, 26, 4}, { 936, 66, 26, 4}, { 962, 66, 26, 4},
        { 988, 66, 26, 4}, { 1014, 66, 26, 4}, { 1040, 66, 26, 4}, { 1066, 66, 26, 4},
        { 976, floorY + 8 - 110, 34, 7},
        { 1110, 100, 26, 9}, { 1165, 75, 26, 4}, { 1216, 117, 26, 9},
        { 1607, floorY, 32, 8}, { 1677, floorY, 32, 8}, { 2048, floorY, 32, 8}, { 2074, floorY, 32, 8},
        { 2100, floorY, 32, 8}, { 2126, floorY, 32, 8}, { 2152, floorY, 32, 8},
        { 1333, floorY - 3, 31, 1}, { 1422, 107, 26, 5}, { 1448, 107, 26, 4}, { 1500, 107, 26, 5}, { 1474, 107, 26, 4},
        { 1608, 107, 26, 9}, { 1807, 107, 26, 5}, { 1833, 107, 26, 4}, { 1859, 107, 26, 4}, { 1885, 107, 26, 4},
        { 1911, 107, 26, 4}, { 1937, 107, 26, 5}, { 2278, 107, 26, 4}, { 2304, 107, 26, 4}, { 2330, 107, 26, 4},
        { 2356, 107, 26, 4}, { 1366, floorY + 8 - 110, 34, 7}, { 1873, floorY + 8 - 110, 34, 7}, { 2324, 2, 34, 7},
        { 2000, floorY - 3, 31, 1},
    };

    // --- 第二关地形配置 ---
    private final int[][] level2Layout = {
        // 坑洞
        { 243, floorY, 32, 8}, { 463, floorY, 32, 8}, { 489, floorY, 32, 8}, { 515, floorY, 32, 8}, { 541, floorY, 32, 8}, { 567, floorY, 32, 8},
        { 889, floorY, 32, 8}, { 1182, floorY, 32, 8}, { 1208, floorY, 32, 8}, { 1234, floorY, 32, 8}, { 1260, floorY, 32, 8},
        { 1585, floorY, 32, 8}, { 1826, floorY, 32, 8}, { 2080, floorY, 32, 8}, { 2158, floorY, 32, 8},
        // 柱子
        { 207, floorY + 8 - 110, 34, 7}, { 725, floorY + 8 - 110, 34, 7}, { 1031, 17, 34, 7}, { 1430, floorY + 8 - 110, 34, 7}, { 2225, floorY + 8 - 110, 34, 7},
        // 弹簧
        { 177, floorY - 3, 31, 1}, { 430, floorY - 3, 31, 1}, { 698, floorY - 3, 31, 1}, { 760, floorY - 3, 31, 1}, { 1464, floorY - 3, 31, 1}, { 2193, floorY - 3, 31, 1},
        // 冰块平台与碎板
        { 275, 70, 26, 4}, { 465, 70, 26, 4}, { 1620, 70, 26, 4}, { 1646, 70, 26, 4}, { 1672, 70, 26, 4}, { 1698, 70, 26, 4},
        { 2000, 70, 26, 4}, { 2026, 70, 26, 4}, { 327, 119, 26, 4}, { 353, 119, 26, 4}, { 950, 119, 26, 4}, { 976, 119, 26, 4},
        { 1002, 119, 26, 4}, { 1028, 119, 26, 4}, { 1054, 119, 26, 4}, { 1080, 119, 26, 4}, { 1106, 119, 26, 4}, { 1132, 119, 26, 4},
        { 1331, 119, 26, 4}, { 1382, 86, 26, 4}, { 1937, 119, 26, 4}, { 1963, 119, 26, 4}, { 2252, 119, 26, 4}, { 2278, 119, 26, 4},
        { 1056, 64, 26, 5}, { 1082, 64, 26, 5}, { 1720, 86, 26, 5}, { 2050, 70, 26, 5}, { 376, 119, 26, 5}, { 530, 118, 26, 9},
        { 1512, 70, 26, 9}, { 1538, 70, 26, 9}
    };

    // --- 第三关地形配置 ---
    private final int[][] level3Layout = {
        // 坑洞
        { 218, floorY, 32, 8}, { 244, floorY, 32, 8}, { 270, floorY, 32, 8}, { 296, floorY, 32, 8}, { 322, floorY, 32, 8}, { 348, floorY, 32, 8}, { 374, floorY, 32, 8},
        { 672, floorY, 32, 8}, { 756, floorY, 32, 8}, { 844, floorY, 32, 8}, { 1189, floorY, 32, 8}, { 1215, floorY, 32, 8}, { 1241, floorY, 32, 8}, { 1267, floorY, 32, 8},
        { 1569, floorY, 32, 8}, { 1595, floorY, 32, 8}, { 1853, floorY, 32, 8}, { 2112, floorY, 32, 8}, { 2182, floorY, 32, 8},
        // 柱子
        { 580, floorY + 8 - 110, 34, 7}, { 1025, floorY + 8 - 110, 34, 7}, { 1454, floorY + 8 - 110, 34, 7}, { 2080, floorY + 8 - 110, 34, 7},
        // 弹簧
        { 548, floorY - 3, 31, 1}, { 613, floorY - 3, 31, 1}, { 996, floorY - 3, 31, 1}, { 1060, floorY - 3, 31, 1}, { 1484, floorY - 3, 31, 1},
        // 冰块平台、碎板与柱子
        { 260, 83, 26, 4}, { 362, 83, 26, 4}, { 472, 83, 26, 4}, { 524, 83, 26, 5}, { 498, 83, 26, 4}, { 882, 83, 26, 4},
        { 908, 83, 26, 4}, { 934, 83, 26, 4}, { 960, 83, 26, 5}, { 1860, 83, 26, 4}, { 1860, 83, 26, 4}, { 1886, 83, 26, 4},
        { 1912, 83, 26, 4}, { 1635, 98, 26, 5}, { 1661, 98, 26, 5}, { 1687, 98, 26, 5}, { 1935, 98, 26, 4}, { 2104, 98, 26, 4},
        { 220, 118, 26, 4}, { 306, 118, 26, 4}, { 411, 118, 26, 4}, { 816, 118, 26, 4}, { 1383, 118, 26, 4}, { 1409, 118, 26, 4},
        { 1435, 118, 26, 4}, { 1723, 118, 26, 4}, { 1749, 118, 26, 4}, { 1775, 118, 26, 4}, { 1801, 118, 26, 4}, { 2012, 118, 26, 4},
        { 2038, 118, 26, 4}, { 2064, 118, 26, 4}, { 1207, 100, 26, 4}, { 1585, 83, 26, 4}, { 2323, 98, 26, 4}, { 1542, 118, 26, 9},
        { 1163, 118, 26, 9}, { 1254, 118, 26, 9}, { 674, 83, 26, 9}, { 516, -21, 34, 7}
    };

    // --- 游戏专用资源图像 ---
    private Image backImage;
    private Image springImage;
    private Image floorImage;
    private Image pillarImage;
    private Image iceBlockImage;
    private Image iceBlock1Image;
    private Image flyIceImage;
    private Image pitImage;
    private Image smashBoardImage;
    private Image numberImage;
    private Image bloodImage;

    // 公开给全场使用的元素综合精灵表
    public static Image elementImage = GameUtil.loadImage("/images/element.png");
    
    /**
     * Supplies the level number, screen size, player, score, progress and effects that every
     * method here reads.
     */
    private GameCanvas game;
    /**
     * World x of the screen's left edge. scrollBy keeps it between 0 and 2464 minus the screen
     * width.
     */
    public int scrollX;
    /**
     * Subtracted from world y in toScreenY, the same way scrollX is used for x.
     */
    public int scrollY;        // 纵向滚动偏移
    /**
     * Stays null until loadLevel runs with level 1, 2 or 3. Any other level keeps whatever array
     * was set before.
     */
    private int[][] currentLayout; // 当前关卡的地形数据

    // --- 物理状态控制变量 ---
    /** 弹簧动画状态：0收起 1弹起 */
    private byte springState = 0;
    /**
     * Counts updateScroll calls while springState is 1, and resets the spring after five of them.
     */
    private int springTimer = 0;
    /** 碎板动画的推进方向与当前相位 */
    private byte smashDir = 1;
    /**
     * Runs from -20 up to 12 and back. The drawn frame is smashPhase / 3 clamped at 0, so phases
     * -20..2 show frame 0, 3..5 frame 1, 6..8 frame 2, 9..11 frame 3, and 12 frame 4.
     */
    private byte smashPhase = -1;
    /** 飞冰的移动方向与水平偏移 */
    private byte flyDir = 1;
    /**
     * updateFly moves this in steps of 6 from 0 up to 132, where 132 is the first step at or past
     * 130, then back down to 0.
     */
    private int flyOffset = 0;

    /** 常用的 HUD 制式固定坐标 */
    private final int iconX = 2, iconY = 4, progressX = 34, progressY = 14;
    /**
     * Each remaining life draws one blood image, 15 px to the right of the previous one.
     */
    private final int heartStartX = 54, heartY = 14;
    /**
     * The score is drawn as four digits starting at x 140, and its icon sits 29 px to the left of
     * that.
     */
    private final int scoreX = 140, scoreY = 14;

    public WorldLayer(GameCanvas game) {
        this.game = game;
        // Stores this layer in the static Entity.camera field, so the most recently constructed
        // WorldLayer is the one kept there.
        Entity.camera = this;
    }

    // ================= 摄像头映射转换 =================
    /** 
     * 世界坐标转换为屏幕绘制坐标。
     * 减去当前的卷轴偏移就是屏幕上的相对坐标位置。
     */
    public int toScreenX(int wx) { return wx - scrollX; }
    public int toScreenY(int wy) { return wy - scrollY; }

    /**
     * Tests only horizontal overlap with the screen, using strict bounds. For example, with x =
     * 100, width = 20 and scrollX = 115, 120 > 115 holds, so the entity counts as visible.
     */
    public boolean isInView(Entity entity) {
        return entity.x + entity.width > scrollX && entity.x < scrollX + game.screenWidth;
    }

    // ================= 存盘序列化读写 =================
    public void writeState(DataOutputStream out) {
        // The field order here has to match readState. An exception is printed and swallowed, so
        // the stream can be left holding only scrollX.
        try {
            out.writeInt(scrollX);
            out.writeInt(flyOffset);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Restores just the camera and the fly-ice offset. springState, smashPhase and both directions
     * keep their current values.
     */
    public void readState(DataInputStream in) {
        try {
            scrollX = in.readInt();
            flyOffset = in.readInt();
        } catch (Exception e) { e.printStackTrace(); }
    }

    // ================= 地图与资源加载 =================
    /** 
     * 预加载对应的图库，并选择当前关卡的地形数据。
     */
    public void loadLevel() {
        // Cleared first so that a level outside 1..3 leaves no background from the previous level.
        backImage = null;
        switch (game.level) {
            case 1: backImage = GameUtil.loadImage("/images/back1.png"); break;
            case 2: backImage = GameUtil.loadImage("/images/back2.png"); break;
            case 3: backImage = GameUtil.loadImage("/images/back3.png"); break;
            default: break;
        }
        // Each shared image is loaded only while it is null, so it is kept across later loadLevel
        // calls.
        if (springImage == null) springImage = GameUtil.loadImage("/images/spring.png");
        if (floorImage == null) floorImage = GameUtil.loadImage("/images/floor.png");
        if (pillarImage == null) pillarImage = GameUtil.loadImage("/images/piller.png");
        if (iceBlockImage == null) iceBlockImage = GameUtil.loadImage("/images/ice_block.png");
        if (iceBlock1Image == null) iceBlock1Image = GameUtil.loadImage("/images/ice_block1.png");
        if (flyIceImage == null) flyIceImage = GameUtil.loadImage("/images/fly_ice.png");
        if (pitImage == null) pitImage = GameUtil.loadImage("/images/pit.png");
        if (pitImage == null) pitImage = GameUtil.loadImage("/images/smashBoard.png");
        if (smashBoardImage == null) smashBoardImage = GameUtil.loadImage("/images/smashBoard.png");
        if (elementImage == null) elementImage = GameUtil.loadImage("/images/element.png");
        if (numberImage == null) numberImage = GameUtil.loadImage("/images/number.png");
        if (bloodImage == null) bloodImage = GameUtil.loadImage("/images/blood.png");

        // Each level starts at the left edge of the map. The animation phases and flyOffset are
        // not reset here.
        scrollX = 0;
        switch (game.level) {
            case 1: currentLayout = level1Layout; break;
            case 2: currentLayout = level2Layout; break;
            case 3: currentLayout = level3Layout; break;
            default: break;
        }
    }

    // ================= 图层综合绘制 =================
    /** 
     * 全层级底板绘制。
     * 背景与地板各横向拼接三张，随滚动偏移循环铺满屏幕。
     */
    public void drawBackground(Graphics g) {
        // px is the scroll position within one background width. For example, if the width were
        // 240 and scrollX 500, px would be 20 and the three copies would land at -20, 220 and 460.
        // The copies cover the screen while two widths are at least the screen width.
        int px = scrollX % backImage.getWidth();
        g.drawImage(backImage, -px, 0, 0);
        g.drawImage(backImage, backImage.getWidth() - px, 0, 0);
        g.drawImage(backImage, backImage.getWidth() * 2 - px, 0, 0);
        // 底板砖
        g.drawImage(floorImage, -px, floorY, 0);
        // The floor copies are spaced by the background's width, not by the floor image's own
        // width.
        g.drawImage(floorImage, backImage.getWidth() - px, floorY, 0);
        g.drawImage(floorImage, backImage.getWidth() * 2 - px, floorY, 0);
        
        // Blocks are drawn after the backdrop and floor so that they appear on top.
        drawObstacles(g);
    }

    /**
     * 按地形类型绘制各个地形块，并推进移动机关的动画。
     */
    private void drawObstacles(Graphics g) {
        for (int i = 0; i < currentLayout.length; i++) {
            int left = toScreenX(currentLayout[i][0]);
            int top = toScreenY(currentLayout[i][1]);
            
            // 不在可视范围内的不绘制
            if (left <= -108 || left >= game.screenWidth || top <= -40 || top >= game.screenHeight) continue;

            // 根据种类参数 `[3]` 进行差异化渲染
            switch (currentLayout[i][3]) {
                case 7: g.drawImage(pillarImage, left, top, 0); break;        // 柱子
                // springState picks the frame: x offset 0 when retracted, 31 when sprung, within a
                // 31x12 strip.
                case 1: GameUtil.drawImageClip(g, springImage, left, top, 31 * springState, 0, 31, 12); break; // 弹簧
                case 8: g.drawImage(pitImage, left, top, 0); break;           // 坑洞
                case 9: { // 碎板
                    // Every visible smash board calls this, so with two boards on screen the
                    // single shared phase advances twice in one frame, and all boards show the
                    // same frame.
                    updateSmash();
                    int imgIndex = smashPhase / 3;
                    if (imgIndex < 0) imgIndex = 0;
                    GameUtil.drawImageClip(g, smashBoardImage, left, top, 26 * imgIndex, 0, 26, 16);
                    break;
                }
                case 4: g.drawImage(iceBlockImage, left, top, 0); break;      // 冰块
                case 5: g.drawImage(iceBlock1Image, left, top, 0); break;     // 顶到会掉血的冰块
                case 6: { // 水平往返的飞冰
                    // Like the smash boards, every fly-ice block drawn steps the single shared
                    // flyOffset.
                    updateFly();
                    g.drawImage(flyIceImage, left + flyOffset, top, 0);
                    break;
                }
            }
        }
    }

    /** 绘制顶部 HUD：进度数字、血量图标与分数 */
    public void drawHud(Graphics g) {
        GameUtil.drawImageClip(g, elementImage, iconX, iconY, 0, 0, 30, 24);
        // With length 1, only the last decimal digit of progress is shown.
        drawNumber(g, game.progress, 1, progressX, progressY);

        // Draws one heart per remaining life, and nothing once the player is dead.
        if (game.player.alive && game.player.lives > 0) {
            for (int i = 0; i < game.player.lives; i++) {
                g.drawImage(bloodImage, heartStartX + i * 15, heartY, 0);
            }
        }
        GameUtil.drawImageClip(g, elementImage, scoreX - 29, iconY + 2, 30, 0, 30, 24);
        // drawNumber keeps the four lowest digits, so 12345 shows as 2345 and 7 shows as 0007.
        drawNumber(g, game.score, 4, scoreX, scoreY);
    }

    // ================= 摄像机与跟拍逻辑运算 =================
    public void updateScroll() {
        // Follows the player 6 px per call, except for type 5. Facing left, it keeps the player
        // 120..130 px from the left edge; facing right, 20..30 px. For example, facing right with
        // x = 200 and scrollX = 150, the gap is 50 > 30, so scrollX becomes 156.
        if (game.player.alive && game.player.type != 5) {
            if (game.player.direction == -1) {
                if (game.player.x - scrollX < 120) scrollBy(-6);
                else if (game.player.x - scrollX > 130) scrollBy(6);
            } else if (game.player.direction == 1) {
                if (game.player.x - scrollX > 30) scrollBy(6);
                else if (game.player.x - scrollX < 20) scrollBy(-6);
            }
        }
        // After checkPlatformCollision sets springState to 1, the sprung frame lasts five
        // updateScroll calls before returning to 0.
        if (springState == 1) {
            springTimer++;
            if (springTimer >= 5) { springTimer = 0; springState = 0; }
        }
    }

    // ================= 碰撞算法集束 =================
    
    /** 
     * 检测角色是否位于屏幕附近某个坑洞的上方。
     * 若已落到坑底以下，则把 y 固定在坑底。
     */
    public boolean checkOverPit(Player b) {
        for (int i = 0; i < currentLayout.length; i++) {
            int type = currentLayout[i][3];
            int wx = currentLayout[i][0];
            // Checks only blocks whose x lies in (scrollX - 72, scrollX + screenWidth).
            if (wx <= scrollX - 72 || wx >= scrollX + game.screenWidth) continue;
            
            if (8 == type) {
                // Matches when b.x is in [wx - 10, wx + 16]. For a pit at 540, that is x 530..556.
                // The first pit that matches returns true, whether or not the player has fallen.
                if (b.x + 10 >= wx && b.x + 15 < wx + 32) {
                    // Below floorY + 36 (185), y is pinned at floorY + 40 (189), the bottom of the
                    // pit.
                    if (b.y > floorY + 36) { 
                        b.y = floorY + 40;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 角色脚下与平台、地面的碰撞。返回 false 表示已站稳，true 表示仍在下落。
     */
    public boolean checkPlatformCollision(Player b) {
        // The first matching block in table order decides the result. If nothing matches, only the
        // ground test at the end can stop a fall.
        for (int i = 0; i < currentLayout.length; i++) {
            int type = currentLayout[i][3];
            int py = currentLayout[i][1];
            int wx = currentLayout[i][0];
            if (wx <= scrollX - 72 || wx >= scrollX + game.screenWidth) continue; // 只检测屏幕附近的地形
            
            if (6 == type) { // 飞冰：站在上面会随之移动
                // The box follows the moving ice through flyOffset. A foot y within (py - 5, py +
                // 15) lands at py + 6, moves 6 px in flyDir and turns to face that way.
                if (b.x + 20 > wx + flyOffset && b.x + 5 < wx + currentLayout[i][2] + flyOffset) {
                    if (b.y > py - 5 && b.y < py + 15) {
                        b.y = py + 6;
                        b.x += 6 * flyDir;
                        b.direction = flyDir;
                        return false;
                    }
                }
            } else if (7 == type) { // 柱子顶部
                // Insets the pillar top by 9 px on each side. For a pillar at py = 47, a foot y in
                // 43..66 is set to 50.
                if (b.x + b.width - 5 > wx + 9 && b.x + 8 < wx + currentLayout[i][2] - 9) {
                    if (b.y > py - 5 && b.y < py + 20) {
                        b.y = py + 3;
                        return false;
                    }
                }
            } 
            else if (b.x + 20 > wx && b.x + 5 < wx + currentLayout[i][2]) {
                switch (type) {
                    case 1: // 弹簧
                        // A narrower band than the outer test, b.x in (wx - 15, wx + width - 10).
                        if (b.x + 15 > wx && b.x + 10 < wx + currentLayout[i][2]) {
                            // The spring catches only when the feet are 5 to 28 px below its top.
                            // springUp() is called before y is reset to py + 6.
                            if (b.y > py + 5 && b.y < py + 28) {
                                b.springUp();
                                // Starts the sprung frame that updateScroll clears. With py =
                                // floorY - 3 = 146, a foot y in 152..173 triggers the spring and
                                // lands at 152.
                                springState = 1; // 动画驱动
                                b.y = py + 6;
                                return false;
                            }
                        }
                        break;
                    case 4: // 冰块平台
                    case 5: {
                        if (b.x + b.width > wx && b.x < wx + currentLayout[i][2]) {
                            // For py = 70, a foot y in 66..89 is placed at 76.
                            if (b.y > py - 5 && b.y < py + 20) {
                                b.y = py + 6;
                                return false;
                            }
                        }
                        break;
                    }
                    case 8: { // 坑洞
                        // Once the player sinks past floorY + 36, the explosion spawns at the
                        // pinned depth, progress drops by one, and the level restarts before the
                        // player is deactivated.
                        if (b.x + 10 >= wx && b.x + 15 < wx + 32) {
                            if (b.y > floorY + 36) {
                                b.y = floorY + 40;
                                game.effects.spawnExplosion(b.x, b.y);
                                game.progress--;
                                game.beginLevel();
                                b.deactivate();
                                return false;
                            } else if (b.y >= floorY) {
                                if (b.x < wx) b.x = wx;
                                if (b.x + b.width > wx + 32) b.x = wx + 7;
                                return true; // 落入坑中，限制左右位置
                            }
                        }
                        break;
                    }
                    case 9: { // 碎板
                        int phase = smashPhase / 3;
                        if (phase < 0) phase = 0;
                        if (b.y > py - 5 && b.y < py + 15) {
                            // Frames 3 and 4, which means smashPhase 9 and above, give no footing,
                            // so the player falls through.
                            if (phase > 2) return true; // 碎裂阶段无法站立
                            else {
                                b.y = py + 6;
                                return false;
                            }
                        }
                        break;
                    }
                }
            }
        }
        // The ground fallback: any foot y at or below floorY + 6 (155) is clamped to 155 and the
        // player stands.
        if (b.y >= floorY + 6) { 
            b.y = floorY + 6;
            return false; 
        }
        return true;
    }

    /** 推进碎板动画相位，在两端之间往返 */
    private void updateSmash() {
        // Bounces the phase. At 12, 12 / 3 = 4 > 3 reverses it to 11. At -20 it turns back to -19.
        if (smashPhase / 3 > 3) smashDir = -1;
        else if (smashPhase <= -20) smashDir = 1;
        smashPhase += smashDir;
    }
    
    /** 检测角色头顶与平台底部的碰撞，碰到则把角色推回平台下方 */
    public boolean checkHeadCollision(Player b) {
        // Pillars and springs are skipped, and there is no screen-window filter, so every other
        // block is tested.
        for (int i = 0; i < currentLayout.length; i++) {
            int rx = currentLayout[i][0];
            int ry = currentLayout[i][1];
            int rw = currentLayout[i][2];
            if (7 == currentLayout[i][3] || 1 == currentLayout[i][3]) continue;
            
            if (currentLayout[i][3] == 6) {
                // The head box is the upper half of the body, 5 px in from each side. A hit pushes
                // y down to ry + 16 + height, so the head sits at the block's 16 px bottom.
                if (GameUtil.intersects(rx + flyOffset, ry, rw, 16, b.x + 5, b.y - b.height, b.width - 10, b.height / 2)) {
                    b.y = ry + 16 + b.height;
                    return true;
                }
            } else {
                // The head box depends on facing: 16 px wide from x + 2 when facing left, width -
                // 10 from x + 10 when facing right. Any other direction value gets no head check.
                switch (b.direction) {
                    case -1:
                        if (GameUtil.intersects(rx, ry, rw, 16, b.x + 2, b.y - b.height, 16, b.height / 2)) {
                            // A type-5 block costs a life unless invulnerableTimer is positive.
                            // Either way, the player is pushed down.
                            if (5 == currentLayout[i][3]) { // 顶到此类冰块会掉血
                                if (b.invulnerableTimer <= 0) b.loseLife();
                            }
                            b.y = ry + 16 + b.height;
                            return true;
                        }
                        break;
                    case 1:
                        if (GameUtil.intersects(rx, ry, rw, 16, b.x + 10, b.y - b.height, b.width - 10, b.height / 2)) {
                            if (5 == currentLayout[i][3]) {
                                if (b.invulnerableTimer <= 0) b.loseLife();
                            }
                            b.y = ry + 16 + b.height;
                            return true;
                        }
                        break;
                }
            }
        }
        return false;
    }

    /** 柱子侧面的阻挡判定，返回 false 表示前进方向被挡住 */
    public boolean checkWallCollision(Player b) {
        for (int i = 0; i < currentLayout.length; i++) {
            int rx = currentLayout[i][0];
            // Only pillars with x in (scrollX - 48, scrollX + screenWidth) can block.
            if (rx <= scrollX - 48 || rx >= scrollX + game.screenWidth) continue;
            int ry = currentLayout[i][1];
            
            if (7 == currentLayout[i][3]) {
                // Treats the pillar as spanning ry + 7 to ry + 111 vertically, and requires the
                // feet at or below the top and the head above the bottom.
                if (b.y >= ry + 7 && b.y - b.height < ry + 111) {
                    // 按移动方向判断是否撞上柱子
                    switch (b.direction) {
                        case -1:
                            // Facing left with a 34 px pillar, the player is blocked when b.x <=
                            // rx + 32 while the right edge is past rx + 28.
                            if (b.x - 5 <= rx + currentLayout[i][2] - 7 && b.x + b.width > rx + 28) return false;
                            break;
                        case 1:
                            // Facing right, the player is blocked once the right edge reaches rx +
                            // 7 while b.x is still left of rx - 5.
                            if (b.x + b.width >= rx + 7 && b.x < rx - 5) return false;
                            break;
                    }
                }
            }
        }
        return true;
    }

    /** 推进飞冰的水平往返偏移 */
    private void updateFly() {
        // Direction flips only after the step, so the offset reaches 132 at the top and 0 at the
        // bottom.
        switch (flyDir) {
            case -1:
                flyOffset -= 6;
                if (flyOffset <= 0) flyDir = 1;
                break;
            case 1:
                flyOffset += 6;
                if (flyOffset >= 130) flyDir = -1;
                break;
        }
    }

    // ================= 细节执行控制类 =================
    /**
     * 横向滚动摄像机。
     * 地图总宽 2464，滚动偏移限制在 0 到 2464 减去屏幕宽度之间。
     */
    public void scrollBy(int dx) {
        // A step that would leave [0, 2464 - screenWidth] is dropped whole rather than clamped.
        // For example, scrollX = 3 with dx = -6 stays at 3.
        if (scrollX + dx <= 2464 - game.screenWidth && scrollX + dx >= 0) {
            scrollX += dx; 
        }
    }

    private void drawDigit(Graphics g, int x, int y, int num) {
        // Picks digit num from a strip of 9x12 frames.
        GameUtil.drawImageClip(g, numberImage, x, y, 9 * num, 0, 9, 12);
    }
    
    private void drawNumber(Graphics g, int n, int length, int rightX, int y) {
        int[] buf = new int[length];
        int idx = 0;
        for (int i = buf.length - 1; i >= 0; i--) { buf[i] = 0; }
        // Fills buf[0] with the ones digit upward and stops after length digits. Zero leaves every
        // slot at 0.
        while (n != 0 && idx < buf.length) { buf[idx++] = n % 10; n /= 10; }
        for (int i = buf.length - 1; i >= 0; i--) {
            // Draws the most significant kept digit at rightX, then each following digit 8 px
            // further right.
            drawDigit(g, rightX + 8 * (buf.length - 1 - i), y, buf[i]);
        }
    }
}
