/*
 * Checks that a saved record restores its flags, stage, score and high-score row at boot. Continue
 * heads the main menu, Sound and Lives x2 show Off, and starting resumes stage 4 with score 1234.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RestoreTest {
    @Test
    public void theNextStartRestoresTheSave() throws Exception {
        // lights and music; sound and Lives x2 off
        byte[] save = Host.save(0x0A, 4, 1234);
        Host.row(save, 5, 900, "ANNA");
        GameCanvas canvas = Host.boot(save);
        assertEquals("Continue|New game|High scores|Lives x2|Off|Options|Help|About|Exit|", Host.texts(Host.get(canvas, "mainMenu")));
        Host.choose("Options");
        assertEquals("Sound|Off|Music|On|", Host.texts(Host.get(canvas, "currentMenu")));
        Host.press(-6);
        Host.choose("High scores");
        assertEquals("900 : ANNA|", Host.texts(Host.get(canvas, "currentMenu")));
        Host.press(-6);
        Host.startGame();
        assertEquals(4, Host.num(canvas, "stage"));
        assertEquals(1234, Host.num(canvas, "score"));
        // With Lives x2 off, the car has three lives, not six.
        assertEquals(3, Host.player().active);
    }
}
