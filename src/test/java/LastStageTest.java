/*
 * Continues at stage 8 of 9 from a save, reaches the finish, confirms the name, and checks that
 * stage and score go back to 0 and the table keeps the default name A.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LastStageTest {
    @Test
    public void theLastStageEndsInTheHighScoresAndResetsProgress() throws Exception {
        Host.boot(Host.save(0x1B, 8, 256));
        Host.startGame();   // Continue, the first item
        assertEquals(8, Host.num(Host.canvas, "stage"));
        Host.press(-2, -2);
        Host.waitFor("the name entry", () -> Host.num(Host.canvas, "state") == 5);
        Host.press(-7);
        assertEquals(4, Host.num(Host.canvas, "state"));
        assertEquals(0, Host.num(Host.canvas, "stage"));
        assertEquals(0, Host.num(Host.canvas, "score"));
        assertNull(Host.get(Host.canvas, "bottomLabel"));
        // Only one row, as the seeded table is empty; its score is not fixed, so only digits are
        // checked.
        String table = Host.texts(((HighScores) Host.get(Host.canvas, "records")).listAll());
        assertTrue(table, table.matches("\\d+ : A\\|"));
    }
}
