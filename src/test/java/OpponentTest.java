import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OpponentTest {
    /** Down through the gap, then right to the opponents' patrol row y 100. */
    static void driveToPatrol(int x) throws Exception {
        Enemy player = Host.player();
        Host.drive(-2, -1, () -> player.posY >= 96);
        Host.drive(-4, -3, () -> player.posX >= x);
    }

    @Test
    public void opponentsDriveShootAndTouch() throws Exception {
        Host.boot();
        RaceGame game = Host.startGame();
        Enemy player = Host.player();
        Enemy opponent = Host.opponents()[0];
        // a walk of 4 frames runs on while the opponent drives
        java.lang.reflect.Field frames = Sprite.class.getDeclaredField("frames");
        frames.setAccessible(true);
        frames.setInt(opponent, 4);
        // Passing frame 2 shows the walk keeps running; it does not wait for the drive.
        Host.waitFor("the walk to pass its second frame", () -> Host.num(opponent, "frameIndex") >= 2);
        Host.waitFor("the opponent to drive", () -> opponent.posX != 160 || opponent.posY != 100);
        // along the routers (160, 100), (228, 100), (296, 100)
        assertEquals(100, opponent.posY);
        assertTrue(opponent.posX > 160);
        driveToPatrol(128);
        // Pool 1 holds the shots.
        ItemList shots = ((ItemList[]) Host.get(game, "pools"))[1];
        boolean[] fired = {false};
        Host.waitFor("a shot to cost a life", () -> {
            for (int i = 0; i < shots.items.length; i++) {
                // A shot is visible only briefly, so every poll is checked and |= keeps any
                // sighting.
                fired[0] |= shots.items[i].visible && shots.items[i].owner instanceof Enemy;
            }
            return player.active < 6;
        });
        assertTrue(fired[0]);
        // Neither can be negative, so a zero sum means no points and no opponent gone before the
        // touch.
        assertEquals(0, Host.num(game, "score") + Host.gone());
        // at router 0 the patrol runs into the car: both lose a life, and the points are scored
        Host.drive(-4, -3, () -> player.posX >= 156);
        Host.waitFor("a touch", () -> Host.num(game, "score") > 0);
        // 100 points an opponent, each with one life
        assertEquals(100 * Host.gone(), Host.num(game, "score"));
    }
}
