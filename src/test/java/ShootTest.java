/*
 * Checks that firing while an opponent is on the patrol row left of x 200 scores 100 points for
 * each opponent gone. It then waits until totalChasers equals the three opponents minus those
 * gone.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShootTest {
    @Test
    public void shotsHitOpponentsForPoints() throws Exception {
        Host.boot();
        RaceGame game = Host.startGame();
        OpponentTest.driveToPatrol(128);
        Enemy[] opponents = Host.opponents();
        Host.waitFor("a hit", () -> {
            for (int i = 0; i < 2; i++) {
                if (opponents[i].visible && opponents[i].posY == 100 && opponents[i].posX < 200) {
                    Host.press(-5);
                    // The pause lets a shot play out before the opponents are checked again.
                    Thread.sleep(300);
                }
            }
            return Host.num(game, "score") > 0;
        });
        int gone = Host.gone();
        assertEquals(100 * gone, Host.num(game, "score"));
        int left = 3 - gone;
        Host.waitFor("the markers to end", () -> Host.num(game, "totalChasers") == left);
    }
}
