/*
 * Drives up into the hazard row: one hit hides the player behind the marker and costs a life, and
 * crashing until the stage ends leaves active at 0 and, with score 0, goes straight to the result
 * screen (state 4).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HazardTest {
    @Test
    public void hazardCostsALifeAndTheLastLifeEndsTheGame() throws Exception {
        Host.boot();
        Host.startGame();
        Enemy player = Host.player();
        Sprite marker = (Sprite) Host.get(Host.game(), "marker");
        Host.press(-1, -1);
        Host.waitFor("the hit", () -> player.active == 5);
        assertTrue(marker.visible && !player.visible);
        Host.waitFor("the player to come back", () -> player.visible && !marker.visible);
        Host.crash();
        assertEquals(0, player.active);
        // a score of 0 does not enter the high score table: the result screen comes at once
        assertEquals(4, Host.num(Host.canvas, "state"));
        // The first 37 characters end after the Destroyed row, which leaves out the time.
        assertEquals("Stage 0|Failed|Score: 0|Destroyed: 0|", Host.texts(Host.get(Host.canvas, "resultMenu")).substring(0, 37));
    }
}
