/*
 * Checks that choosing New game over a save at stage 2 with score 100 first opens a confirmation
 * in state 7 with No on top and Yes below. The left soft key goes back to the menu with the stage
 * kept, and the right soft key loads a fresh game at stage 0 with score 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameConfirmTest {
    @Test
    public void newGameOverSavedProgressAsksFirst() throws Exception {
        GameCanvas canvas = Host.boot(Host.save(0x1B, 2, 100));
        Host.choose("New game");
        assertEquals(7, Host.num(canvas, "state"));
        assertEquals("No", Host.get(canvas, "topLabel"));
        assertEquals("Yes", Host.get(canvas, "bottomLabel"));
        Host.press(-6);
        assertEquals(0, Host.num(canvas, "state"));
        assertEquals(2, Host.num(canvas, "stage"));
        Host.choose("New game");
        Host.press(-7);
        Host.waitFor("the stage", () -> Host.num(canvas, "state") == 10 && Host.game().getLoadProgress() < 0);
        assertEquals(0, Host.num(canvas, "stage"));
        assertEquals(0, Host.num(canvas, "score"));
    }
}
