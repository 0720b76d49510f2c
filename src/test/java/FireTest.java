/*
 * Fires from a running stage and follows the shots through the player's pool: the first goes up,
 * one turned left stops in the wall, and once shotsLeft reaches 0 a press fires nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FireTest {
    /** A shot of the player's pool in flight, or null. */
    static Sprite flying() throws Exception {
        Sprite[] shots = ((ItemList[]) Host.get(Host.game(), "pools"))[0].items;
        for (int i = 0; i < shots.length; i++) {
            if (shots[i].visible) {
                return shots[i];
            }
        }
        return null;
    }

    @Test
    public void firesTheWayTheCarFacesUntilTheShotsRunOut() throws Exception {
        Host.boot();
        Host.startGame();
        Enemy player = Host.player();
        Host.press(-5);
        Sprite up = flying();
        assertTrue(up.velocityY < 0 && up.velocityX == 0);
        // One shot has gone, so the player started with 5.
        assertEquals(4, player.shotsLeft);
        Host.waitFor("the shot to end", () -> !up.visible);
        Host.press(-3);
        Thread.sleep(200);
        Host.press(-5, -4);
        Sprite left = flying();
        assertTrue(left.velocityX < 0 && left.velocityY == 0);
        Host.waitFor("the wall to stop the shot", () -> !left.visible);
        // stopped inside the wall column 0, before the board's edge
        assertTrue(left.posX > 0 && left.posX < 8);
        // Gaps of 400 ms let each press fire, and these three use up the 3 shots left.
        for (int shots = 3; shots > 0; shots--) {
            Thread.sleep(400);
            Host.press(-5);
        }
        assertEquals(0, player.shotsLeft);
        Host.waitFor("the shots to end", () -> flying() == null);
        Thread.sleep(400);
        // Out of shots, a press fires nothing and the count stays at 0.
        Host.press(-5);
        assertNull(flying());
        assertEquals(0, player.shotsLeft);
    }
}
