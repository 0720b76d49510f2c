/*
 * Checks the Help and About screens. Help opens at its top and scrolls to its end, after which one
 * up press makes it scrollable down again, while About fits without scrolling. The left soft key
 * returns from each to the main menu, state 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextScreensTest {
    @Test
    public void helpScrollsAndTheLeftSoftKeyGoesBack() throws Exception {
        GameCanvas canvas = Host.boot();
        Host.choose("Help");
        Menu help = (Menu) Host.get(canvas, "currentMenu");
        assertTrue(Host.texts(help).startsWith("Reach the blue|"));
        assertFalse(help.canScrollUp());
        assertTrue(help.canScrollDown());
        // The cap of 20 presses ends the loop even if Help never reports its end.
        for (int i = 0; help.canScrollDown() && i < 20; i++) {
            Host.press(-2);
        }
        assertFalse(help.canScrollDown());
        assertTrue(help.canScrollUp());
        Host.press(-1);
        assertTrue(help.canScrollDown());
        Host.press(-6);
        assertEquals(0, Host.num(canvas, "state"));
        Host.choose("About");
        Menu about = (Menu) Host.get(canvas, "currentMenu");
        assertFalse(about.canScrollUp() || about.canScrollDown());
        Host.press(-6);
        assertEquals(0, Host.num(canvas, "state"));
    }
}
