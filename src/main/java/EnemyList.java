/*
 * Owns the level's enemies: spawnLevel builds them from a per-level table, load rebuilds them from
 * saved data, update advances each enemy and drops the dead ones, and render draws only those the
 * map reports in view. Creating the list loads the shared enemy images first.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class EnemyList extends EntityList {

    public EnemyList() {
        Enemy.loadImages();
    }

    /**
     * Reads the count that EntityList.save wrote, then that many enemy records; if the count can't
     * be read, num stays 0 and the list is left empty.
     */
    public void load(DataInputStream dis) {
        clearEnemies();
        int num = 0;
        try {
            //数据个数
            num = dis.readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < num; i++) {
            Enemy enemy = new Enemy();
            enemy.load(dis);
            add(enemy);
        }
    }

    public void clearEnemies() {
        clear();
    }

    //构造敌人数据
    public void spawnLevel() {
        // Each row is {platform y, type, minX, maxX} passed straight to the Enemy constructor; a
        // level other than 1 to 3 leaves data null, so the list stays empty.
        clearEnemies();
        int[][] data = null;
        switch (game.level) {
            case 1:
                // Row order is the order enemies are added, updated and drawn; each level's last
                // row ends at maxX 2431, the value Enemy.die checks for its 2000-point bonus.
                data = new int[][]{
                        //{平台y，敌人类型, 起点, 终点}
                        {76, 1, 0, 50},
                        {WorldLayer.floorY + 6, 1, 190, 345},
                        {74, 4, 244, 320},
                        {95, 3, 440, 680},
                        {WorldLayer.floorY, 3, 555, 655},
                        {WorldLayer.floorY + 6, 1, 765, 868},
                        {70, 4, 880, 940},
                        {70, 4, 1005, 1050},
                        {WorldLayer.floorY + 6, 1, 1030, 1135},
                        {WorldLayer.floorY + 6, 1, 1170, 1258},
                        {112, 4, 1808, 1855},
                        {112, 4, 1900, 1930},
                        {74, 3, 1555, 1855},
                        {121, 3, 2065, 2165},
                        {112, 1, 1424, 1450},
                        {WorldLayer.floorY + 6, 1, 1711, 1811},
                        {WorldLayer.floorY + 6, 1, 2211, 2276},
                        {WorldLayer.floorY + 6, 4, 1406, 1565},
                        {WorldLayer.floorY + 6, 4, 1916, 1980},
                        {WorldLayer.floorY + 6, 5, 2300, 2431},
                };
                break;
            case 2:
                data = new int[][]{
                        {WorldLayer.floorY + 6, 1, 285, 345},
                        {WorldLayer.floorY + 6, 1, 1286, 1390},
                        {76, 1, 1623, 1693},
                        {76, 1, 2000, 2047},
                        {123, 1, 2253, 2280},

                        {124, 2, 949, 1011},
                        {124, 2, 1067, 1128},
                        {124, 2, 1938, 1967},

                        {85, 3, 316, 434},
                        {60, 3, 1129, 1366},
                        {140, 3, 1184, 1247},
                        {140, 3, 1791, 1891},

                        {WorldLayer.floorY + 6, 4, 90, 150},
                        {WorldLayer.floorY + 6, 4, 360, 400},
                        {WorldLayer.floorY + 6, 4, 600, 660},
                        {WorldLayer.floorY + 6, 4, 1500, 1550},
                        {WorldLayer.floorY + 6, 4, 2283, 2333},

                        {WorldLayer.floorY + 6, 5, 796, 857},
                        {WorldLayer.floorY + 6, 5, 1625, 1783},
                        {WorldLayer.floorY + 6, 5, 2345, 2431},
                };
                break;
            case 3:
                // The first two rows have minX equal to maxX, so these type 1 enemies never patrol
                // and only stand and fire.
                data = new int[][]{
                        {124, 1, 400, 400},
                        {88, 1, 470, 470},
                        {124, 1, 1383, 1430},
                        {124, 1, 2014, 2059},

                        {89, 2, 882, 956},
                        {106, 2, 1637, 1688},

                        {57, 3, 216, 434},
                        {83, 3, 717, 827},
                        {87, 3, 1246, 1420},
                        {73, 3, 1944, 2054},

                        {WorldLayer.floorY + 6, 4, 80, 140},
                        {WorldLayer.floorY + 6, 4, 420, 500},
                        {WorldLayer.floorY + 6, 4, 888, 958},
                        {WorldLayer.floorY + 6, 4, 1094, 1160},
                        {WorldLayer.floorY + 6, 4, 1900, 1977},

                        {WorldLayer.floorY + 6, 5, 1295, 1350},
                        {124, 5, 1723, 1788},
                        {WorldLayer.floorY + 6, 5, 2216, 2315},
                        {WorldLayer.floorY + 6, 5, 2345, 2431},
                };
                break;
        }
        if (data != null && data.length > 0) {
            for (int i = 0; i < data.length; i++) {
                add(new Enemy(data[i][0], data[i][1], data[i][2], data[i][3]));
            }
        }
    }

    public void render(Graphics g) {
        for (int i = 0; i < size(); i++) {
            Enemy enemy = (Enemy) get(i);
            // Drawing is skipped for enemies out of view, but update still runs for all of them.
            if (game.map.isInView(enemy)) {
                enemy.render(g);
            }
        }
    }

    public void update() {
        // i advances only when the enemy survives, because removeAt shifts the next enemy into
        // slot i.
        for (int i = 0; i < size(); ) {
            Enemy enemy = (Enemy) get(i);
            //更新角色状态
            enemy.update();
            if (enemy.alive) {
                i++;
            } else {
                removeAt(i);
            }
        }
    }
}
