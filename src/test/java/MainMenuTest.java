/*
 * Three presses of -2 go from New game to Options, passing over the Lives x2 row, two of -1 come
 * back to High scores, and -7 opens the table (state 6).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void arrowsMoveAndTheRightSoftKeyChooses() throws Exception {
        GameCanvas canvas = Host.boot();
        Object menu = Host.get(canvas, "mainMenu");
        assertEquals("New game|High scores|Lives x2|On|Options|Help|About|Exit|", Host.texts(menu));
        Host.press(-2, -2, -2);
        assertSame(Host.get(canvas, "optionsItem"), Host.get(menu, "selected"));
        Host.press(-1, -1);
        assertSame(Host.get(canvas, "scoresItem"), Host.get(menu, "selected"));
        Host.press(-7);
        assertEquals(6, Host.num(canvas, "state"));
    }
}
