/*
 * Drives the pause paths of a running game. The left soft key opens the pause menu in state 1 with
 * Resume on top, and while it is open the car does not move. A second press returns to play in
 * state 10. Showing another screen sets the game's paused field, and showing the canvas again
 * clears it. Restart level builds a new RaceGame with the car back at y 36, and Main menu sets the
 * game to null and returns to state 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest {
    private static boolean paused() throws Exception {
        // Unboxes the current game's private field, so it needs a running game.
        return (Boolean) Host.get(Host.game(), "paused");
    }

    @Test
    public void theLeftSoftKeyAndTheHostPauseAndResume() throws Exception {
        GameCanvas canvas = Host.boot();
        RaceGame game = Host.startGame();
        Enemy player = Host.player();
        Host.press(-2, -6);
        assertEquals(1, Host.num(canvas, "state"));
        assertEquals("Restart level|Options|Help|Main menu|", Host.texts(Host.get(canvas, "currentMenu")));
        assertEquals("Resume", Host.get(canvas, "topLabel"));
        int y = player.posY;
        Thread.sleep(300);
        assertEquals(y, player.posY);
        Host.press(-6);
        assertEquals(10, Host.num(canvas, "state"));
        assertFalse(paused());
        // the host hides the canvas when another screen is shown
        Display display = Display.getDisplay(org.microemu.MIDletBridge.getCurrentMIDlet());
        display.setCurrent(new Form("other"));
        Host.waitFor("the pause", () -> paused());
        display.setCurrent(canvas);
        Host.waitFor("the resume", () -> !paused());
        Host.press(-2, -2);
        Host.waitFor("the car to move", () -> player.posY > y + 10);
        Host.press(-6);
        Host.choose("Restart level");
        Host.waitFor("the restart", () -> Host.game() != game && Host.num(canvas, "state") == 10
                && Host.game().getLoadProgress() < 0);
        assertEquals(36, Host.player().posY);
        Host.press(-6);
        Host.choose("Main menu");
        assertEquals(0, Host.num(canvas, "state"));
        assertNull(Host.game());
        assertTrue(Host.texts(Host.get(canvas, "currentMenu")).startsWith("New game|"));
    }
}
