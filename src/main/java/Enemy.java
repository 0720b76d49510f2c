/*
 * Enemy sprites that move along a router network and shoot bullets taken from shared pools.
 * readProperties loads the base sprite and then an enemy property block, and assignRouter then
 * puts the enemy on its starting router. Each update moves the sprite and hands it to the next
 * router when routerDelay runs out. When a target is set, the update may also fire along a row or
 * column toward it. tryFire instead picks directions from the fireDirections bits and the current
 * motion. Both paths go through fire, which takes one bullet per direction from pools[poolIndex]
 * and records lastFireTime for the cooldown they share.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

public class Enemy extends Sprite
{
    /**
     * Shared by all enemies; each enemy picks its pool with poolIndex, and fire does nothing while
     * this array is null.
     */
    public static ItemList[] pools;
    public byte active;
    public byte shotsLeft;
    private byte bulletSpeed;
    /**
     * Bits 1, 2, 4 and 8 fire up, down, left and right. 0x10 and 0x20 fire with or against
     * vertical motion, and 0x40 and 0x80 with or against horizontal motion (see tryFire). The
     * default 64 fires the way the enemy moves sideways.
     */
    public byte fireDirections;
    public short poolIndex;
    private short routerIndex;
    public int routerDelay;
    public int fireCooldown;
    public int range;
    public int aimDistance;
    private long lastFireTime;
    public int fireChance;
    public Router currentRouter;
    public Enemy target;
    private Random random;
    private static int instanceCount;
    /**
     * Seeded from a running instance count so that enemies created together run their
     * every-fifth-update AI check on different ticks.
     */
    private int aiTick;
    
    public Enemy() {
        this.random = new Random(System.currentTimeMillis());
        this.aiTick = Enemy.instanceCount++;
        this.active = 1;
        this.shotsLeft = -1;
        this.bulletSpeed = 3;
        this.fireDirections = 64;
        this.poolIndex = 0;
        this.fireCooldown = 2000;
        this.range = 80;
        this.aimDistance = 50;
        this.fireChance = 50;
    }
    
    @Override
    public void readProperties(final DataInputStream dis) throws IOException {
        super.readProperties(dis);
        short size;
        // Block format: a short count, then that many tagged values. Each tag decides whether a
        // byte or a short follows, and a tag outside 0 to 8 reads no value.
        for (size = dis.readShort(); --size >= 0; ) {
            switch (dis.readByte()) {
                case 0: {
                    this.active = dis.readByte();
                    break;
                }
                case 1: {
                    this.shotsLeft = dis.readByte();
                    break;
                }
                case 2: {
                    this.fireCooldown = dis.readShort();
                    break;
                }
                case 3: {
                    this.fireDirections = dis.readByte();
                    break;
                }
                case 4: {
                    this.routerIndex = dis.readShort();
                    break;
                }
                case 5: {
                    this.aimDistance = dis.readShort();
                    break;
                }
                case 6: {
                    this.range = dis.readShort();
                    break;
                }
                case 7: {
                    this.fireChance = dis.readByte();
                    break;
                }
                case 8: {
                    this.poolIndex = dis.readShort();
                    break;
                }
            }
        }
    }
    
    public void assignRouter(final Router[] routers) {
        if (routers != null) {
            // routerIndex comes from tag 4 of the property block, so readProperties must run
            // first. With no router list the enemy falls back to its start coordinates.
            this.currentRouter = routers[this.routerIndex];
            this.posX = this.currentRouter.gridX;
            this.posY = this.currentRouter.gridY;
        }
        else {
            this.resetPosition();
        }
    }
    
    public boolean isNear(final int x, final int y) {
        // Square test with strict bounds: with range 80, an offset of 79 on both axes is near,
        // while 80 on either axis is not.
        return Math.abs(x - this.posX) < this.range && Math.abs(y - this.posY) < this.range;
    }
    
    // Direction bits: 1 up, 2 down, 4 left, 8 right.
    public boolean fire(final int directions) {
        boolean fired = false;
        // Each requested direction takes its own bullet. A direction is dropped when the pool has
        // no free bullet or when the spawn point lies outside the pool's bounds; in that case the
        // bullet is not made visible.
        if (this.shotsLeft != 0 && Enemy.pools != null) {
            if ((directions & 0x4) > 0) {
                final Sprite bullet = Enemy.pools[this.poolIndex].findFree();
                if (bullet != null) {
                    // Spawns 6 units beyond the enemy's left hit edge plus the bullet's own left
                    // extent, so the two hit boxes do not overlap at launch.
                    bullet.posX = this.posX - this.hitLeft - bullet.hitLeft - 6;
                    if (bullet.posX > Enemy.pools[this.poolIndex].minX) {
                        bullet.posY = this.posY;
                        bullet.velocityX = -this.bulletSpeed;
                        bullet.velocityY = 0;
                        // setVisible(true) here puts the pulled bullet into use.
                        bullet.setVisible(true);
                        bullet.owner = this;
                        bullet.age = 0;
                        fired = true;
                    }
                }
            }
            if ((directions & 0x8) > 0) {
                final Sprite bullet = Enemy.pools[this.poolIndex].findFree();
                if (bullet != null) {
                    bullet.posX = this.posX + this.hitRight + 6;
                    if (bullet.posX < Enemy.pools[this.poolIndex].maxX) {
                        bullet.posY = this.posY;
                        bullet.velocityX = this.bulletSpeed;
                        bullet.velocityY = 0;
                        bullet.setVisible(true);
                        bullet.owner = this;
                        bullet.age = 0;
                        fired = true;
                    }
                }
            }
            if ((directions & 0x1) > 0) {
                final Sprite bullet = Enemy.pools[this.poolIndex].findFree();
                if (bullet != null) {
                    bullet.posX = this.posX;
                    bullet.posY = this.posY - this.hitTop - bullet.hitTop - 6;
                    if (bullet.posY > Enemy.pools[this.poolIndex].minY) {
                        bullet.velocityX = 0;
                        bullet.velocityY = -this.bulletSpeed;
                        bullet.setVisible(true);
                        bullet.owner = this;
                        bullet.age = 0;
                        fired = true;
                    }
                }
            }
            if ((directions & 0x2) > 0) {
                final Sprite bullet = Enemy.pools[this.poolIndex].findFree();
                if (bullet != null) {
                    bullet.posX = this.posX;
                    bullet.posY = this.posY + this.hitBottom + 6;
                    if (bullet.posY < Enemy.pools[this.poolIndex].maxY) {
                        bullet.velocityX = 0;
                        bullet.velocityY = this.bulletSpeed;
                        bullet.setVisible(true);
                        bullet.owner = this;
                        bullet.age = 0;
                        fired = true;
                    }
                }
            }
        }
        // shotsLeft drops by one per call that fired, however many directions launched. A positive
        // count read from data therefore stops firing when it reaches 0.
        if (fired) {
            this.lastFireTime = RaceGame.now;
            --this.shotsLeft;
        }
        return fired;
    }
    
    public boolean tryFire() {
        if (this.shotsLeft != 0 && Enemy.pools[this.poolIndex] != null) {
            // Same cooldown as the AI in update, measured from the last call that fired.
            if (RaceGame.now - this.lastFireTime > this.fireCooldown) {
                int directions = 0;
                // Example: fireDirections 0x40 while moving left gives directions 4, and 0x80
                // while moving left gives 8, firing backward.
                if ((this.fireDirections & 0x4) > 0 || ((this.fireDirections & 0x40) > 0 && this.isMovingLeft()) || ((this.fireDirections & 0x80) > 0 && this.isMovingRight())) {
                    directions = 4;
                }
                if ((this.fireDirections & 0x8) > 0 || ((this.fireDirections & 0x40) > 0 && this.isMovingRight()) || ((this.fireDirections & 0x80) > 0 && this.isMovingLeft())) {
                    directions |= 0x8;
                }
                if ((this.fireDirections & 0x1) > 0 || ((this.fireDirections & 0x10) > 0 && this.isMovingUp()) || ((this.fireDirections & 0x20) > 0 && this.isMovingDown())) {
                    directions |= 0x1;
                }
                if ((this.fireDirections & 0x2) > 0 || ((this.fireDirections & 0x10) > 0 && this.isMovingDown()) || ((this.fireDirections & 0x20) > 0 && this.isMovingUp())) {
                    directions |= 0x2;
                }
                return this.fire(directions);
            }
        }
        return false;
    }
    
    public boolean isActive() {
        return this.active != 0;
    }
    
    @Override
    public void update() {
        super.update();
        // Post-decrement: routing happens on the update where the delay was already 0, and
        // routeSprite then writes a fresh delay.
        if (this.currentRouter != null && this.routerDelay-- == 0) {
            this.currentRouter = this.currentRouter.routeSprite(this);
        }
        // Fires at most every fifth update, only after the cooldown, and with probability
        // fireChance out of 100, since the absolute remainder lies in 0 to 99.
        if (this.target != null && this.aiTick++ % 5 == 0 && RaceGame.now - this.lastFireTime > this.fireCooldown && Math.abs(this.random.nextInt() % 100) < this.fireChance) {
            final int dx = this.target.posX - this.posX;
            final int absDX = Math.abs(dx);
            final int dy = this.target.posY - this.posY;
            final int absDY = Math.abs(dy);
            // A target counts as on the same row when it is within aimDistance sideways and closer
            // than twice its hitTop vertically. Example: aimDistance 50, hitTop 8, dx 30 and dy 10
            // give 10 < 16, so the enemy fires right if bit 8 is set.
            if (absDX < this.aimDistance && absDY < this.target.hitTop << 1) {
                // Only the fixed direction bits are checked here; the motion-relative bits 0x10 to
                // 0x80 apply only in tryFire.
                if (dx >= 0) {
                    if ((this.fireDirections & 0x8) > 0) {
                        this.fire(8);
                    }
                }
                else if ((this.fireDirections & 0x4) > 0) {
                    this.fire(4);
                }
            }
            else if (absDY < this.aimDistance && absDX < this.target.hitTop << 1) {
                // Reached when the row test fails; the same test is made for a column, firing down
                // or up.
                if (dy >= 0) {
                    if ((this.fireDirections & 0x2) > 0) {
                        this.fire(2);
                    }
                }
                else if ((this.fireDirections & 0x1) > 0) {
                    this.fire(1);
                }
            }
        }
    }
    
    static {
        Enemy.instanceCount = 0;
    }
}
