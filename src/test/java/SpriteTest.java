/*
 * Unit checks of Sprite: velocity clamping, the end of an animation after its loops, hiding by
 * age, hit-box contact, and the drawn height of a sprite turned sideways. The class setup boots
 * once, so loadFromCache can find the named sprites.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteTest {
    @BeforeClass
    public static void boot() throws Exception {
        Host.boot();    // fills the sprite cache from /spr
    }

    /**
     * Builds a visible sprite from the cache with the given animation flags and loop count, starts
     * it, then runs the given number of updates.
     */
    private static Sprite animate(String name, int flags, int loops, int updates) {
        Sprite s = new Sprite();
        s.loadFromCache(name);
        s.visible = true;
        s.animFlags = (byte) flags;
        s.loopCount = loops;
        s.startAnimation();
        for (int i = 0; i < updates; i++) {
            s.update();
        }
        return s;
    }

    @Test
    public void speedIsClampedOnBothAxes() {
        Sprite s = new Sprite();
        s.setVelocityX(5);
        // 5 clamps to 2; adding -3 to 0 clamps to -2, and adding 1 then gives -1.
        assertEquals(2, s.velocityX);
        s.addVelocityY(-3);
        assertEquals(-2, s.velocityY);
        s.addVelocityY(1);
        assertEquals(-1, s.velocityY);
    }

    @Test
    public void animationEndsAfterItsLoops() {
        // the hit marker has 4 frames
        assertTrue(animate("hit", 0, 1, 3).isAnimating());
        Sprite s = animate("hit", 0, 1, 4);
        assertFalse(s.isAnimating());
        assertTrue(s.visible);
        assertTrue(animate("hit", 0, 2, 7).isAnimating());
        assertFalse(animate("hit", 0, 2, 8).isAnimating());
        assertTrue(animate("hit", 0, 0, 40).isAnimating());
        assertFalse(animate("hit", 2, 1, 4).visible);
        assertFalse(animate("car", 0, 1, 0).isAnimating());
    }

    @Test
    public void ageHidesTheSpriteAfterMaxAgePlusTwoUpdates() {
        Sprite s = new Sprite();
        s.maxAge = 3;
        s.visible = true;
        s.velocityX = 1;
        // posX gains 1 per update and reaches 4 after four updates while still visible; the fifth
        // update, maxAge + 2, hides it.
        for (int i = 0; i < 4; i++) {
            s.update();
        }
        assertTrue(s.visible);
        assertEquals(4, s.posX);
        s.update();
        assertFalse(s.visible);
    }

    @Test
    public void touchingHitBoxesCollide() {
        Sprite a = new Sprite();
        Sprite b = new Sprite();
        a.hitRight = 2;
        b.hitLeft = 3;
        b.posX = 5;
        // At posX 5 the two boxes just meet and count as colliding; one pixel further they do not.
        assertTrue(a.collidesWith(b));
        b.posX = 6;
        assertFalse(a.collidesWith(b));
    }

    @Test
    public void aSpriteTurnedAcrossKeepsItsHeight() {
        // the foe faces left or right, and its anchor is moved up to row 2 of its 12
        Sprite foe = new Sprite();
        foe.loadFromCache("foe");
        foe.anchorY = 2;
        foe.posX = 20;
        foe.posY = 20;
        foe.velocityX = 1;
        Image image = Image.createImage(40, 40);
        foe.draw(image.getGraphics(), 0, 0);
        int[] column = new int[40];
        image.getRGB(column, 0, 1, 20, 0, 1, 40);
        // A new mutable image starts white, so with the anchor at row 2 and posY 20, column 20 is
        // blank at y 17 and drawn from y 18.
        assertEquals(0xffffff, column[17] & 0xffffff);
        assertFalse((column[18] & 0xffffff) == 0xffffff);
    }
}
