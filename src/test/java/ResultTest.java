/*
 * Walks the result screens. Driving down from the start ends the stage in state 4, and the left
 * soft key returns to a main menu that now begins with Continue. A crash at stage 1 first goes to
 * name entry in state 5, then to the Failed result, where the right soft key restarts the level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResultTest {
    @Test
    public void softKeysLeaveTheResultScreen() throws Exception {
        GameCanvas canvas = Host.boot();
        Host.startGame();
        Host.press(-2, -2);
        Host.waitFor("the result", () -> Host.num(canvas, "state") == 4);
        Host.press(-6);
        assertEquals(0, Host.num(canvas, "state"));
        assertTrue(Host.texts(Host.get(canvas, "mainMenu")).startsWith("Continue|New game|"));
        Host.startGame();
        assertEquals(1, Host.num(canvas, "stage"));
        Host.crash();
        // the first stage's score beats the empty table: the name entry comes first
        assertEquals(5, Host.num(canvas, "state"));
        Host.press(-7);
        assertTrue(Host.texts(Host.get(canvas, "resultMenu")).startsWith("Stage 1|Failed|"));
        assertEquals("Restart level", Host.get(canvas, "bottomLabel"));
        Host.press(-7);
        // The retry stays at stage 1 and resets the lives to 6.
        Host.waitFor("the retry", () -> Host.num(canvas, "state") == 10 && Host.game().getLoadProgress() < 0);
        assertEquals(1, Host.num(canvas, "stage"));
        assertEquals(6, Host.player().active);
    }
}
