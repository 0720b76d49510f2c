/*
 * Choosing On flips the toggle to Off and clears flag 16 of sound; two presses of -1 return to New
 * game, whose game starts with active 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class LivesToggleTest {
    @Test
    public void theToggleOffKeepsTheLivesSingle() throws Exception {
        GameCanvas canvas = Host.boot();
        Host.choose("On");
        assertFalse(canvas.sound.hasFlag(16));
        assertEquals("New game|High scores|Lives x2|Off|Options|Help|About|Exit|", Host.texts(Host.get(canvas, "mainMenu")));
        Host.press(-1, -1);
        Host.startGame();
        assertEquals(3, Host.player().active);
    }
}
