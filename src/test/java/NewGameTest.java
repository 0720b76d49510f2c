import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void newGameLoadsStageZero() throws Exception {
        Host.boot();
        // A boot without a save starts at stage 0.
        Host.startGame();
        Enemy player = Host.player();
        assertEquals(0, Host.num(Host.canvas, "stage"));
        // three lives, doubled by the Lives x2 toggle that starts on, and five shots
        assertEquals(6, player.active);
        assertEquals(5, player.shotsLeft);
        assertEquals(36, player.posY);
        // Three opponents on stage 0.
        assertEquals(3, Host.opponents().length);
    }
}
