import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class RouterTest {
    /** A router at (x, y) with the given neighbours and random weight 0, so routing is decided. */
    private static Router router(int x, int y, int... neighbors) throws Exception {
        // Each value sits in the low byte of a two-byte field: 6 header bytes, 2 per neighbour and
        // 4 for the attribute block, so values must stay within 0..255.
        byte[] b = new byte[10 + 2 * neighbors.length];
        b[1] = (byte) x;
        b[3] = (byte) y;
        b[5] = (byte) neighbors.length;
        for (int i = 0; i < neighbors.length; i++) {
            b[7 + 2 * i] = (byte) neighbors[i];
        }
        b[b.length - 3] = 1;    // one attribute: 1, random weight, 0
        b[b.length - 2] = 1;
        Router r = new Router();
        r.readRouter(new DataInputStream(new ByteArrayInputStream(b)));
        return r;
    }

    @Test
    public void directionsCountClockwiseFromUp() {
        // y grows downward, so up is negative y; (5, -12) is still up but (8, -12) is up-right, so
        // the sector edge lies between those slopes.
        int[][] cases = {{0, -9, 0}, {5, -12, 0}, {8, -12, 1}, {9, 0, 2}, {9, 9, 3}, {0, 9, 4}, {-9, 9, 5}, {-9, 0, 6}, {-9, -9, 7}};
        for (int[] c : cases) {
            assertEquals(c[2], Router.directionOf(c[0], c[1]));
        }
        int[] xs = {0, 1, 1, 1, 0, -1, -1, -1};
        int[] ys = {-1, -1, 0, 1, 1, 1, 0, -1};
        for (int d = 0; d < 8; d++) {
            assertEquals(xs[d], Router.xCategory(d));
            assertEquals(ys[d], Router.yCategory(d));
        }
    }

    @Test
    public void routingSnapsAndHeadsForTheTarget() throws Exception {
        Router.routers = new Router[] {router(40, 40, 1, 2), router(40, 0), router(100, 40)};
        Enemy car = new Enemy();
        // no target: all scores tie at 0 and the last neighbour wins
        assertSame(Router.routers[2], Router.routers[0].routeSprite(car));
        assertEquals(40, car.posX);
        // Speed is clamped to 2.
        assertEquals(2, car.velocityX);
        assertEquals(0, car.velocityY);
        // 60 px to router 2 at 2 px a step: 30.
        assertEquals(30, car.routerDelay);
        // a near target above turns the car up
        Sprite target = new Sprite();
        target.posX = 40;
        target.posY = 10;
        Router.routers[0].targetSprite = target;
        assertSame(Router.routers[1], Router.routers[0].routeSprite(car));
        assertEquals(-2, car.velocityY);
        // 40 px up at 2 px a step: 20.
        assertEquals(20, car.routerDelay);
        // out of range the target is ignored
        target.posY = -100;
        assertSame(Router.routers[2], Router.routers[0].routeSprite(car));
        // Router.routers is static; cleared so later tests start without these routers.
        Router.routers = null;
    }
}
