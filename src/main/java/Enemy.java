/*
 * Patrolling enemy of five kinds, chosen by type, that walks between minX and maxX, animates, and
 * either is stomped by or hurts the player; only type 1 shoots. Each update runs collide against
 * the player first, then the type's movement and animation, then die, so a stomp that drops hp to
 * 0 is settled in the same tick. The five images are shared statics loaded once by loadImages, and
 * render cuts the current frame out of a horizontal strip. y is the bottom edge, so the body spans
 * y - height to y.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Enemy extends Entity {
    private static Image enemyImage1;
    private static Image enemyImage2;
    private static Image enemyImage3;
    private static Image enemyImage4;
    private static Image enemyImage5;
    private static Image currentImage;

    /**
     * Sprite columns type 1 cycles through; update raises it to 4 for the firing frames and sets
     * it back to 3 after the shot.
     */
    private int frameCount = 3;

    //hp血条，points敌人被打死后得分
    public int hp;
    public int points = 3;

    public int minX;
    public int maxX;

    public Enemy() {
    }

    /**
     * Writes the Entity fields first, then hp, minX and maxX; load must read them back in exactly
     * this order.
     */
    public void save(DataOutputStream dos) {
        super.save(dos);
        try {
            dos.writeInt(hp);
            dos.writeInt(minX);
            dos.writeInt(maxX);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public void load(DataInputStream dis) {
        super.load(dis);
        try {
            hp = dis.readInt();
            minX = dis.readInt();
            maxX = dis.readInt();
        } catch(Exception e){
            e.printStackTrace();
        }
    }


    //图像资源
    public static void loadImages() {
        // Each image loads only while still null, so repeated calls reuse the shared copies.
        if (enemyImage1 == null) {
            enemyImage1 = GameUtil.loadImage("/images/enemy1.png");
        }
        if (enemyImage2 == null) {
            enemyImage2 = GameUtil.loadImage("/images/enemy2.png");
        }
        if (enemyImage3 == null) {
            enemyImage3 = GameUtil.loadImage("/images/enemy3.png");
        }
        if (enemyImage4 == null) {
            enemyImage4 = GameUtil.loadImage("/images/enemy4.png");
        }
        if (enemyImage5 == null) {
            enemyImage5 = GameUtil.loadImage("/images/enemy5.png");
        }
    }

    //y：平台y，type：敌人类型，minX、maxX：巡逻范围
    public Enemy(int y, int type, int minX, int maxX) {
        activate();
        //巡逻范围
        this.minX = minX;
        this.maxX = maxX;
        this.y = y;

        resetFrame();
        this.type = type;

        // A type outside 1 to 5 keeps zero size and speed and hp 0, so die() removes it on its
        // first update.
        switch (this.type) {
            case 1:
                speedX = 2;
                speedY = 0;
                // Types 1, 3, 4 and 5 start at a random x inside the patrol range; type 2 starts
                // at minX.
                x = GameUtil.randomInt(minX, maxX);
                width = 36;
                height = 25;
                setBackward();
                //初始化血条，敌人得分
                hp = 2;
                points = 2;
                break;
            case 2:
                speedX = 3;
                speedY = 0;
                x = minX;
                width = 20;
                height = 37;
                setBackward();
                hp = 3;
                points = 3;
                break;
            case 3:
                speedX = 3;
                speedY = 0;
                setBackward();
                x = GameUtil.randomInt(minX, maxX);
                width = 29;
                height = 23;
                hp = 100;
                break;
            case 4:
                x = GameUtil.randomInt(minX, maxX);
                speedX = 3;
                speedY = 0;
                setBackward();
                width = 30;
                height = 24;
                hp = 3;
                points = 3;
                break;
            case 5:
                speedX = 4;
                speedY = 0;
                width = 33;
                height = 38;
                x = GameUtil.randomInt(minX, maxX);
                frame = GameUtil.randomInt(0, 20);
                setBackward();
                hp = 4;
                points = 4;
                break;
        }
    }

    public void update() {
        if (game.player.lives > 0) {
            //碰撞检测
            collide(game.player);
        }
        switch (type) {
            case 1:
                if (maxX != minX) {
                    //巡逻：左右移动
                    patrol();
                }
                // animate(50) would wrap at 50, but frame is reset at 32 below, so type 1 fires
                // every 32 updates: frames 0 to 29 cycle columns 0 to 2, and frames 30 and 31 use
                // four columns (30 % 4 = 2, 31 % 4 = 3).
                animate(50);
                if (frame == 30) {
                    frameCount = 4;
                }
                if (frame == 32) {
                    //开炮
                    fire(x, y - height / 2 + 9);
                    frameCount = 3;
                    resetFrame();
                }
                break;
            case 2:
                patrol();
                animate(2);
                break;
            case 3:
                patrol();
                animate(2);
                break;
            case 4:
                patrol();
                animate(1);
                break;
            case 5:
                patrol();
                animate(2);
                break;
        }
        //判断是否死亡
        die();
    }

    /**
     * Moves speedX toward the current direction and turns only after passing a bound, so x can go
     * past minX or maxX by up to speedX before reversing.
     */
    private void patrol() {
        switch (direction) {
            case -1:
                //怪物移动
                moveX(-speedX);
                if (x < minX) {
                    direction = 1;
                }
                break;
            case 1:
                moveX(speedX);
                if (x > maxX) {
                    direction = -1;
                }
                break;
        }
    }

    /**
     * Types 1 and 3 draw flipped when facing right (1), type 5 when facing left (-1), and types 2
     * and 4 never flip.
     */
    public void render(Graphics g) {
        switch (type) {
            case 1:
                currentImage = enemyImage1;
                switch (direction) {
                    case -1:
                        GameUtil.drawImageClip(g, currentImage, camera.toScreenX(x), y - height, (frame % frameCount) * width, 0, width, height);
                        break;
                    case 1:
                        GameUtil.drawImageFlipped(g, currentImage, camera.toScreenX(x), y - height, (frame % frameCount) * width, 0, width, height);
                        break;
                }
                break;
            case 2:
                currentImage = enemyImage2;
                GameUtil.drawImageClip(g, currentImage, camera.toScreenX(x), y - height, frame * width, 0, width, height);
                break;
            case 3:
                currentImage = enemyImage3;
                switch (direction) {
                    case -1:
                        GameUtil.drawImageClip(g, currentImage, camera.toScreenX(x), y - height, frame * width, 0, width, height);
                        break;
                    case 1:
                        GameUtil.drawImageFlipped(g, currentImage, camera.toScreenX(x), y - height, frame * width, 0, width, height);
                        break;
                }
                break;
            case 4:
                currentImage = enemyImage4;
                GameUtil.drawImageClip(g, currentImage, camera.toScreenX(x), y - height, frame * width, 0, width, height);
                break;
            case 5:
                currentImage = enemyImage5;
                switch (direction) {
                    case -1:
                        GameUtil.drawImageFlipped(g, currentImage, camera.toScreenX(x), y - height, frame * width, 0, width, height);
                        break;
                    case 1:
                        GameUtil.drawImageClip(g, currentImage, camera.toScreenX(x), y - height, frame * width, 0, width, height);
                        break;
                }
                break;
        }
    }

    /**
     * With hp at or below 0 the enemy is deactivated, explodes and adds points * 10, e.g. type 1
     * gives 2 * 10 = 20 and type 3, keeping the default points of 3, gives 30; EnemyList.update
     * then removes it.
     */
    private void die() {
        if (hp <= 0) {
            deactivate();
            // maxX 2431 belongs to the last type 5 row in each level table of EnemyList; that kill
            // also sets screenState to 5 and adds 2000.
            if (maxX == 2431) {
                game.screenState = 5;
                game.score += 2000;
            }
            game.effects.spawnExplosion(x, y);
            switch (type) {
                case 1:
                    game.score += points * 10;
                    break;
                case 2:
                    game.score += points * 10;
                    break;
                case 3:
                    game.score += points * 10;
                    break;
                case 4:
                    game.score += points * 10;
                    break;
                case 5:
                    game.score += points * 10;
                    break;
            }
        }
    }

    /**
     * Facing right, the shell moves to the right side by width - 17 (19 px for the 36-wide type 1)
     * and flies at +8; facing left it keeps the given x and flies at -8.
     */
    private void fire(int bombX, int bombY) {
        Bullet bomb = new Bullet();
        bomb.x = bombX;
        bomb.y = bombY;
        if (direction == -1) {
            bomb.speedX = -8;
        } else {
            bomb.x += width - 17;
            bomb.speedX = 8;
        }
        bomb.speedY = 0;
        //炸弹加到bullets里面
        game.bullets.addBullet(bomb);
    }

    //碰撞检测
    public void collide(Player player) {
        // Box overlap: both bodies span x to x + width and y - height to y, but the enemy's bottom
        // must reach more than 10 px below the player's top.
        if ((x < player.x + player.width) && (x + width > player.x) && (y > player.y - player.height + 10) && (y - height < player.y)) {
            //判断是否踩中怪物的头,或者是在空中与怪物相撞，player.verticalSpeed >= 0,这里是判断player处于下落的状态，y轴比怪物小
            if (player.verticalSpeed >= 0 && player.y < (y - height) + 15 && (x < player.x + player.width - 5) && ((x + width) > (player.x + 5))) {
                //踩怪物头部，效果显示跳跃
                player.bounceOffEnemy();
                // A stomp needs a falling player whose bottom is within 15 px below the enemy's
                // top, with more than 5 px of overlap on each side. Each stomp costs one hp; the
                // damage effect shows only while the enemy survives, since die() spawns the
                // explosion otherwise.
                hp--;
                if (hp > 0) {
                    game.effects.spawnDamage(x + width / 2 - 14, y - 14);
                }
            } else {
                // Side contact does nothing while the invulnerable timer runs; otherwise a rising
                // or zero vertical speed is set to 0, both face the side the player is on, and the
                // player loses a life.
                if (player.invulnerableTimer > 0) {
                    return;
                }
                if (player.verticalSpeed <= 0) {
                    player.verticalSpeed = 0;
                }
                // Compares centres: an enemy at x 100 with width 30 has centre 115, so a player
                // centred at 120 turns both to direction 1.
                if (player.x+player.width/2 > x+width/2) {
                    direction = 1;
                    player.direction = 1;
                } else {
                    direction = -1;
                    player.direction = -1;
                }

                player.loseLife();
            }
        }
    }
}
