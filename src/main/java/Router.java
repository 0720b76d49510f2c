/*
 * Waypoint graph that steers enemies; each router holds a grid position and the indices of its
 * neighbors in the shared routers array. Enemy.update calls routeSprite when its routerDelay runs
 * out, and routeSprite snaps the sprite onto this router. It scores each neighbor with a random
 * part, plus a direction match when the target is within the enemy's range. It then points the
 * sprite's velocity at the winner and sets how many updates it takes to get there. validate
 * reports layout problems in the graph to standard output.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

public class Router
{
    public static Router[] routers;
    public int gridX;
    public int gridY;
    private Router lastRouter;
    /**
     * Indices into routers; validate expects each neighbor to share an x or y coordinate with this
     * router.
     */
    private short[] neighbors;
    public Sprite targetSprite;
    /**
     * angleWeight scales the direction match and randomWeight scales the random roll; tags 0 and 1
     * of the property block can replace both.
     */
    public int angleWeight;
    public int randomWeight;
    private static Random random;
    
    public Router() {
        this.angleWeight = 20;
        this.randomWeight = 80;
    }
    
    public void readRouter(final DataInputStream dis) throws IOException {
        this.gridX = dis.readShort();
        this.gridY = dis.readShort();
        final short nc = dis.readShort();
        this.neighbors = new short[nc];
        for (short i = 0; i < nc; ++i) {
            this.neighbors[i] = dis.readShort();
        }
        short size;
        for (size = dis.readShort(); --size >= 0; ) {
            switch (dis.readByte()) {
                case 0: {
                    this.angleWeight = dis.readByte();
                    break;
                }
                case 1: {
                    this.randomWeight = dis.readByte();
                    break;
                }
            }
        }
    }
    
    public Router routeSprite(final Sprite sprite) {
        // Snapping onto the router each time stops leftover movement from the previous leg from
        // building up.
        sprite.posX = this.gridX;
        sprite.posY = this.gridY;
        // Starts below any score that non-negative weights can produce, so the first neighbor
        // examined is taken at first. Later neighbors must score strictly higher, so ties go to
        // the higher neighbor index.
        int bestRouterScore = -1;
        Router bestRouter = null;
        boolean closingIn = false;
        int bestRouterDirection = 0;
        if (this.targetSprite != null) {
            closingIn = (sprite instanceof Enemy && ((Enemy)sprite).isNear(this.targetSprite.posX, this.targetSprite.posY));
        }
        int idealDirection = 0;
        if (closingIn) {
            idealDirection = directionOf(this.targetSprite.posX - this.gridX, this.targetSprite.posY - this.gridY);
        }
        for (int n = this.neighbors.length - 1; n >= 0; --n) {
            int directionScore = 0;
            final Router neighbor = Router.routers[this.neighbors[n]];
            final int direction = directionOf(neighbor.gridX - this.gridX, neighbor.gridY - this.gridY);
            if (closingIn) {
                // Directions wrap around the eight-point circle. An ideal of 7 and a neighbor at 1
                // differ by 6, folded to 2, which gives 20 * (100 - 50) = 1000 with the default
                // weight; an exact match gives 2000 and the opposite direction 0.
                int diffAngle = Math.abs(idealDirection - direction);
                if (diffAngle > 4) {
                    diffAngle = 8 - diffAngle;
                }
                directionScore = this.angleWeight * (100 - 100 * diffAngle / 4);
            }
            int distanceScore;
            // Going back to the previous router is half as likely.
            if (neighbor == this.lastRouter) {
                distanceScore = directionScore + this.randomWeight * Math.abs(Router.random.nextInt() % 100) / 2;
            }
            else {
                // The random part is randomWeight times a value from 0 to 99, so up to 7920 with
                // the default 80.
                distanceScore = directionScore + this.randomWeight * Math.abs(Router.random.nextInt() % 100);
            }
            if (distanceScore > bestRouterScore) {
                bestRouterScore = distanceScore;
                bestRouter = neighbor;
                bestRouterDirection = direction;
            }
        }
        this.lastRouter = bestRouter;
        final int xSign = xCategory(bestRouterDirection);
        final int ySign = yCategory(bestRouterDirection);
        // On a diagonal both axes use the smaller maximum so the path stays at 45 degrees.
        // Example: maxSpeedX 3 and maxSpeedY 2 toward direction 1 give velocity (2, -2).
        if (xSign != 0 && ySign != 0 && sprite.maxSpeedX != 0 && sprite.maxSpeedY != 0) {
            final int velocity = Math.min(sprite.maxSpeedX, sprite.maxSpeedY);
            sprite.setVelocityX(xSign * velocity);
            sprite.setVelocityY(ySign * velocity);
        }
        else {
            sprite.setVelocityX(xSign * sprite.maxSpeedX);
            sprite.setVelocityY(ySign * sprite.maxSpeedY);
        }
        if (sprite instanceof Enemy) {
            // Updates needed to reach the chosen router along the axis that changes; for example,
            // 40 units at speed 2 gives a delay of 20.
            final int xTime = this.gridX - bestRouter.gridX;
            if (xTime == 0) {
                final int yTime = this.gridY - bestRouter.gridY;
                ((Enemy)sprite).routerDelay = Math.abs(yTime / sprite.velocityY);
            }
            else {
                ((Enemy)sprite).routerDelay = Math.abs(xTime / sprite.velocityX);
            }
        }
        return bestRouter;
    }
    
    // Maps a delta to one of eight directions, 0 = up, counted clockwise.
    public static int directionOf(int deltaX, int deltaY) {
        // An axis smaller than half the other is treated as zero, so (10, -3) becomes (10, 0) and
        // maps to 2, right. A zero delta maps to 4.
        if (Math.abs(deltaX) < Math.abs(deltaY) >> 1) {
            deltaX = 0;
        }
        if (Math.abs(deltaY) < Math.abs(deltaX) >> 1) {
            deltaY = 0;
        }
        if (deltaX == 0) {
            if (deltaY < 0) {
                return 0;
            }
            return 4;
        }
        else if (deltaX > 0) {
            if (deltaY < 0) {
                return 1;
            }
            if (deltaY == 0) {
                return 2;
            }
            return 3;
        }
        else {
            if (deltaY > 0) {
                return 5;
            }
            if (deltaY == 0) {
                return 6;
            }
            return 7;
        }
    }
    
    /**
     * Sign of the x step for a direction: 0 for up and down, 1 for 1 to 3, and -1 for 5 to 7.
     */
    public static int xCategory(final int direction) {
        switch (direction) {
            case 0:
            case 4: {
                return 0;
            }
            case 1:
            case 2:
            case 3: {
                return 1;
            }
            default: {
                return -1;
            }
        }
    }
    
    /**
     * Sign of the y step: 0 for 2 and 6, -1 for 0, 1 and 7, and 1 for 3 to 5.
     */
    public static int yCategory(final int direction) {
        switch (direction) {
            case 2:
            case 6: {
                return 0;
            }
            case 0:
            case 1:
            case 7: {
                return -1;
            }
            default: {
                return 1;
            }
        }
    }
    
    /**
     * Only prints messages, changing nothing. It reports a missing routers array, a router outside
     * the given bounds, no neighbors, a neighbor off the same row or column, and a link to itself.
     */
    public void validate(final int index, final int minx, final int maxx, final int miny, final int maxy) {
        if (Router.routers == null) {
            System.out.println("ASSERT: Router.assert routers == null");
        }
        if (this.gridX < minx || this.gridX > maxx || this.gridY < miny || this.gridY > maxy) {
            System.out.println("WARNING: router " + index + " je mimo hraci plochu " + this.gridX + " " + this.gridY);
        }
        if (this.neighbors.length == 0) {
            System.out.println("ASSERT: router " + index + " nema zadne sousedy!");
        }
        for (int i = 0; i < this.neighbors.length; ++i) {
            final Router neighbor = Router.routers[this.neighbors[i]];
            if (this.gridX != neighbor.gridX && this.gridY != neighbor.gridY) {
                System.out.println("ASSERT: spatna pozice routeru " + index + " (" + this.gridX + "," + this.gridY + ") vuci " + this.neighbors[i] + " (" + neighbor.gridX + "," + neighbor.gridY + ")");
            }
            if (index == this.neighbors[i]) {
                System.out.println("ASSERT: router " + index + " ma vazbu sam na sebe!");
            }
        }
    }
    
    static {
        Router.random = new Random(System.currentTimeMillis());
    }
}
