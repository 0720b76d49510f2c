/*
 * Drives Menu directly: choice selection over labels and disabled rows, toggles flipped by FIRE,
 * scrolling of a list with no choices, and name entry in mode 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    @BeforeClass
    public static void boot() throws Exception {
        Host.boot();    // the platform's fonts
    }

    @Test
    public void selectionSkipsLabelsAndHiddenItemsAndFireFlipsToggles() throws Exception {
        Menu menu = new Menu(100, 200, 0);
        MenuItem hidden = menu.addItem(0, "hidden");
        MenuItem first = menu.addItem(0, "first");
        menu.addItem(1, "label");
        MenuItem toggle = menu.addItem(0, new String[] {"on", "off"});
        hidden.setEnabled(false);
        menu.init();
        assertSame(first, Host.get(menu, "selected"));
        // The first DOWN skips the label to reach the toggle; the second finds no later choice and
        // stays there.
        assertNull(menu.handleKey(0, Canvas.DOWN));
        assertNull(menu.handleKey(0, Canvas.DOWN));
        assertSame(toggle, menu.handleKey(0, Canvas.FIRE));
        // FIRE steps the state by one modulo the two texts: 0 to 1, then back to 0.
        assertEquals(1, toggle.getState());
        menu.handleKey(0, Canvas.FIRE);
        assertEquals(0, toggle.getState());
        menu.handleKey(0, Canvas.UP);
        assertSame(first, menu.handleKey(0, Canvas.FIRE));
    }

    @Test
    public void listsWithoutChoicesScroll() throws Exception {
        // Room for exactly three rows; rowHeight is static, so any Menu instance yields it.
        Menu menu = new Menu(100, 3 * Host.num(menu(), "rowHeight"), 1);
        for (int i = 0; i < 5; i++) {
            menu.addItem(2, "line " + i);
        }
        menu.init();
        assertFalse(menu.canScrollUp());
        menu.handleKey(0, Canvas.UP);
        assertEquals(0, Host.num(menu, "top"));
        // Top goes to 1, then 2, and the third DOWN stops since 2 + 3 rows is not less than 5.
        menu.handleKey(0, Canvas.DOWN);
        menu.handleKey(0, Canvas.DOWN);
        menu.handleKey(0, Canvas.DOWN);
        assertEquals(2, Host.num(menu, "top"));
        assertTrue(menu.canScrollUp());
        assertFalse(menu.canScrollDown());
    }

    private static Menu menu() {
        return new Menu(0, 0, 0);
    }

    @Test
    public void nameEntryTakesUpToTenLetters() {
        Menu menu = menu();
        menu.mode = 5;
        menu.refresh();
        // Down from A wraps to Z; after UP brings back A, LEFT leaves a one-letter name alone.
        menu.handleKey(0, Canvas.DOWN);
        assertEquals("Z", menu.getSelectedText());
        menu.handleKey(0, Canvas.UP);
        menu.handleKey(0, Canvas.LEFT);
        assertEquals("A", menu.getSelectedText());
        // Twelve RIGHTs stop at the 10-letter limit.
        for (int i = 0; i < 12; i++) {
            menu.handleKey(0, Canvas.RIGHT);
        }
        assertEquals("AAAAAAAAAA", menu.getSelectedText());
    }
}
