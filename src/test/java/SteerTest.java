/*
 * Checks steering. Two left presses scroll the view's posX from 8 to 0 and set velocityX to -2.
 * Four presses of 6 steer right until the wall stops the car with its hit box edge from 108 to
 * 111, at the same y 36. A press of 8 then moves it down.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SteerTest {
    @Test
    public void arrowsAndDigitsSteerTheViewFollowsAndWallsStop() throws Exception {
        Host.boot();
        RaceGame game = Host.startGame();
        Enemy player = Host.player();
        assertEquals(8, Host.num(game, "posX"));
        Host.press(-3, -3);
        Host.waitFor("the view to scroll left", () -> Host.num(game, "posX") == 0);
        assertEquals(-2, player.velocityX);
        Host.press(Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM6);
        Host.waitFor("the wall", () -> player.velocityX == 0 && player.posX > 100);
        // The wait lets the car settle against the wall before its edge is checked.
        Thread.sleep(300);
        // the wall in column 14 starts at x 112; the hit box reaches 4 px right of posX
        assertTrue(player.posX + player.hitRight < 112 && player.posX + player.hitRight >= 108);
        assertEquals(36, player.posY);
        Host.press(Canvas.KEY_NUM8);
        Host.waitFor("moving down", () -> player.posY > 40);
    }
}
