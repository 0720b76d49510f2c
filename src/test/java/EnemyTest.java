/*
 * Checks Enemy firing against a static pool of four shot sprites: which way a shot goes for each
 * fireDirections bit, how shotsLeft counts down, the cooldown measured on RaceGame.now, and the
 * pool's maxX bound.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class EnemyTest {
    private ItemList pool;
    private Enemy car = new Enemy();

    @Before
    public void place() {
        RaceGame.now = 100000;
        car.posX = 50;
        car.posY = 50;
        shots();
    }

    /**
     * Gives the static Enemy.pools a single fresh pool of four sprites, so each check counts only
     * the shots of one call.
     */
    private void shots() {
        Sprite[] shots = new Sprite[4];
        for (int i = 0; i < shots.length; i++) {
            shots[i] = new Sprite();
        }
        pool = new ItemList(shots);
        Enemy.pools = new ItemList[] {pool};
    }

    /**
     * Sums velocityX * 10 + velocityY over the visible shots; one shot at x speed -3 gives -30,
     * and shots in opposite ways cancel to 0.
     */
    private int firedVelocities() {
        int v = 0;
        for (int i = 0; i < pool.items.length; i++) {
            if (pool.items[i].visible) {
                v += pool.items[i].velocityX * 10 + pool.items[i].velocityY;
            }
        }
        return v;
    }

    @Test
    public void fireDirectionsFollowTheFacing() {
        car.fireDirections = 0x40;      // with the facing on x
        car.velocityX = -1;
        assertTrue(car.tryFire());
        assertEquals(-30, firedVelocities());
        shots();
        car.fireDirections = (byte) 0x80;   // against the facing on x
        // Moves the clock 5000 on so the shot just fired does not hold this one back.
        RaceGame.now += 5000;
        assertTrue(car.tryFire());
        assertEquals(30, firedVelocities());
        shots();
        car.fireDirections = 0x20;      // against the facing on y: moving down fires up
        car.velocityY = 1;
        RaceGame.now += 5000;
        assertTrue(car.tryFire());
        assertEquals(-3, firedVelocities());
    }

    @Test
    public void oneShotACallAndNoneWhenOut() {
        car.shotsLeft = 2;
        car.fireDirections = 15;
        assertTrue(car.tryFire());
        assertEquals(0, firedVelocities());     // all four ways at once
        assertEquals(1, car.shotsLeft);
        assertNull(pool.findFree());
        shots();
        car.shotsLeft = 0;
        RaceGame.now += 5000;
        assertFalse(car.tryFire());
        assertFalse(car.fire(4));
        // unlimited shots count down from -1
        car.shotsLeft = -1;
        assertTrue(car.fire(4));
        assertEquals(-2, car.shotsLeft);
    }

    @Test
    public void cooldownHoldsTheNextShot() {
        // The next shot needs more than 2000 after the last: at exactly +2000 it is refused, and
        // at +2001 it goes.
        car.fireCooldown = 2000;
        assertTrue(car.tryFire());
        RaceGame.now += 2000;
        assertFalse(car.tryFire());
        RaceGame.now += 1;
        assertTrue(car.tryFire());
    }

    @Test
    public void shotsOutsideThePoolBoundsAreNotFired() {
        // With the car at x 50, a maxX of 56 lets fire(4) out but refuses fire(8).
        pool.maxX = 56;
        assertFalse(car.fire(8));
        assertTrue(car.fire(4));
    }
}
