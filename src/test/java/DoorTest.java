/*
 * Starts a stage, drives left onto a tile that shows the third opponent, then steers down until a
 * tile hides that opponent again.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class DoorTest {
    @Test
    public void doorTilesShowAndHideTheirOpponent() throws Exception {
        Host.boot();
        Host.startGame();
        Enemy door = Host.opponents()[2];
        assertFalse(door.visible);
        Host.press(-3, -3);
        Host.waitFor("the door to open", () -> door.visible);
        Host.drive(-2, -1, () -> !door.visible);
    }
}
