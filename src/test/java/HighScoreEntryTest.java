/*
 * Continues from a save at stage 1 with score 500 and an empty table, crashes, and checks that the
 * name typed in name entry (state 5) shows in the table.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighScoreEntryTest {
    @Test
    public void aBeatingScoreAsksForANameThatTheTableShows() throws Exception {
        GameCanvas canvas = Host.boot(Host.save(0x1B, 1, 500));
        Host.startGame();
        Host.crash();
        assertEquals(5, Host.num(canvas, "state"));
        Menu entry = (Menu) Host.get(canvas, "currentMenu");
        assertEquals("500 : |", Host.texts(entry));
        // From A: up gives B, right adds an A, up twice makes BC, right adds an A, and left
        // removes it.
        Host.press(-1, -4, -1, -1, -4, -3);
        assertEquals("BC", entry.getSelectedText());
        Host.press(-7);
        assertEquals(4, Host.num(canvas, "state"));
        assertEquals("Stage 1|Failed|Score: 500|", Host.texts(Host.get(canvas, "currentMenu")).substring(0, 26));
        Host.press(-6);
        Host.choose("High scores");
        assertEquals(6, Host.num(canvas, "state"));
        assertEquals("500 : BC|", Host.texts(Host.get(canvas, "currentMenu")));
    }
}
