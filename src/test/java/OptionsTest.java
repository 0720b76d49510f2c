/*
 * Checks that the Options toggles set sound flag 1 (Sound) and flag 2 (Music) and that
 * SoundManager's plays follow them. Both sound arrays are filled with one shared Counted instance,
 * so the static counter adds up every play, whatever slot is asked for.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.sound.Sound;

import org.junit.Test;

public class OptionsTest {
    /** Counts the plays the sound manager asks for. */
    static class Counted extends Sound {
        /**
         * Static, so every slot adds to one total; nothing here resets it.
         */
        static int plays;

        Counted() {
            super(0, 0L);
        }

        public void play(int loops) {
            plays++;
        }
    }

    @Test
    public void togglesSetTheSoundFlagsThatTheSoundsFollow() throws Exception {
        GameCanvas canvas = Host.boot();
        SoundManager sound = canvas.sound;
        Sound[] effects = (Sound[]) Host.get(sound, "effects");
        Sound[] tones = (Sound[]) Host.get(sound, "tones");
        java.util.Arrays.fill(effects, new Counted());
        java.util.Arrays.fill(tones, new Counted());
        Host.choose("Options");
        assertEquals("Sound|On|Music|On|", Host.texts(Host.get(canvas, "currentMenu")));
        Host.press(-5);
        assertFalse(sound.hasFlag(1));
        Host.press(-2, -5);
        assertFalse(sound.hasFlag(2));
        assertEquals("Sound|Off|Music|Off|", Host.texts(Host.get(canvas, "currentMenu")));
        sound.playEffect(1);
        sound.playEffect(3);
        sound.playTone(0);
        // With both flags off, neither the effects nor the tone play.
        assertEquals(0, Counted.plays);
        Host.press(-5);
        assertTrue(sound.hasFlag(2));
        sound.playEffect(1);
        sound.playEffect(3);
        // With Music on and Sound still off, only one of the two effects plays.
        assertEquals(1, Counted.plays);
        Host.press(-1, -5);
        sound.playEffect(3);
        sound.playTone(0);
        // With both flags on, effect 3 and tone 0 each add a play: 1 + 2 = 3.
        assertEquals(3, Counted.plays);
        // a sound that failed to load leaves its slot empty, and the others still play
        effects[0] = null;
        // The null slot is passed over without an exception, so only effect 3 and tone 0 count: 3
        // + 2 = 5.
        sound.playEffect(0);
        sound.playEffect(3);
        sound.playTone(0);
        assertEquals(5, Counted.plays);
        Host.press(-6);
        assertEquals(0, Host.num(canvas, "state"));
    }
}
