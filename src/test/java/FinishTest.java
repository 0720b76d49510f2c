/*
 * Drives from the start to the finish tile, checks the text of the result screen (state 4), then
 * confirms and waits for stage 1 to finish loading (state 10, load progress below 0).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FinishTest {
    @Test
    public void finishShowsTheResultAndTheNextStageFollows() throws Exception {
        Host.boot();
        Host.startGame();
        Host.press(-2, -2);
        Host.waitFor("the result", () -> Host.num(Host.canvas, "state") == 4);
        String result = Host.texts(Host.get(Host.canvas, "resultMenu"));
        // The time must be under ten seconds.
        assertTrue(result, result.matches("Stage 0\\|Completed\\|Score: \\d+\\|Destroyed: 0\\|Time: 0:0\\d\\|"));
        Host.press(-7);
        Host.waitFor("stage 1", () -> Host.num(Host.canvas, "state") == 10 && Host.game().getLoadProgress() < 0);
        assertEquals(1, Host.num(Host.canvas, "stage"));
    }
}
