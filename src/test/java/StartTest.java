/*
 * Checks that boot lands in the main menu, state 0, with the New game item's text set.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void bootsToTheMainMenu() throws Exception {
        GameCanvas canvas = Host.boot();
        assertEquals(0, Host.num(canvas, "state"));
        assertEquals("New game", ((MenuItem) Host.get(canvas, "newGameItem")).getText());
    }
}
