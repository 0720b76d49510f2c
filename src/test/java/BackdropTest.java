import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class BackdropTest {
    private Enemy player = new Enemy();
    private Enemy door = new Enemy();
    private Backdrop board;

    @BeforeClass
    public static void boot() throws Exception {
        Host.boot();    // the tile sheet and the cache images
    }

    /**
     * A 4 x 4 map: row 0 wall (flags 5), hazard (2), coin, boost; row 1 finish, door show, door
     * hide, a tile with quadrants (top left 1, bottom right 2); row 2 a coin that only the
     * player's shots take (condition 1), then floor. Only the first rows are kept, and the view is
     * viewWidth pixels wide.
     */
    private void load(int rows, int viewWidth) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(4);
        out.writeShort(rows);
        // Only rows * 4 tile bytes are written, so fewer rows drop the lower rows of the map.
        out.write(new byte[] {3, 4, 5, 6, 7, 8, 9, 10, 11, 1, 1, 1, 1, 1, 1, 1}, 0, rows * 4);
        out.write(new byte[] {0, 8, 0, 0, 2, 3, 5, 4, 2, 0, 1, 10, (byte) 0x81, 0, 6});
        int[][] scripts = {{5, 7, 2, 0}, {6, 7, 2, 1}, {7, 7, 2, 4}, {8, 7, 2, 5, 0, 0}, {9, 7, 2, 6, 0, 0}, {11, 7, 1, 0}};
        for (int[] script : scripts) {
            // Each script goes out with its length byte first.
            out.writeByte(script.length);
            for (int b : script) {
                out.writeByte(b);
            }
        }
        board = new Backdrop(null, viewWidth, 168);
        board.readMap(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        board.setViewport(0, 0, 1, 1);
        board.doors = new Enemy[] {door};
        // Probes tell owners apart by these two: player is the target, door an opponent.
        board.target = player;
    }

    private static Sprite at(int x, int y, Object owner) {
        Sprite s = new Sprite();
        s.posX = x;
        s.posY = y;
        s.owner = owner;
        return s;
    }

    @Test
    public void probeReadsTheFlagsByOwner() throws Exception {
        load(4, 176);
        // no owner: bits 0 and 1; an opponent's shot: bits 2 to 6
        assertEquals(1, board.probeCollision(at(4, 4, null)));
        assertEquals(2, board.probeCollision(at(12, 4, null)));
        assertEquals(1, board.probeCollision(at(4, 4, door)));
        assertEquals(0, board.probeCollision(at(12, 4, door)));
        assertEquals(0, board.probeCollision(at(40, 4, null)));
        // the player's shot runs the script with changed set: condition 2 waits, condition 1 runs
        assertEquals(1, board.probeCollision(at(4, 4, player)));
        board.probeCollision(at(20, 4, player));
        // The coin under condition 2 stays untaken by a probe.
        assertEquals(0, board.ammoCount);
        board.probeCollision(at(4, 20, player));
        assertEquals(1, board.ammoCount);
        // Once taken, the coin's tile gives no flags.
        assertEquals(0, board.collectCollisions(at(4, 20, player)));
    }

    @Test
    public void collectCollisionsJoinsTheFlagsAndRunsTheScripts() throws Exception {
        load(4, 176);
        Sprite car = at(8, 4, player);
        car.hitLeft = 4;
        car.hitRight = 4;
        // A hit box from x 4 to 12 covers the wall and the hazard: 5 | 2 = 7.
        assertEquals(7, board.collectCollisions(car));
        car.posX = 24;
        assertEquals(0, board.collectCollisions(car));
        assertEquals(1, board.ammoCount);
        assertEquals(1, board.lifeCount);
        // After the reset, the taken tiles give nothing again.
        board.resetState();
        board.collectCollisions(car);
        assertEquals(0, board.ammoCount + board.lifeCount);
        assertFalse(board.finished);
        board.collectCollisions(at(4, 12, player));
        assertTrue(board.finished);
        // The show tile shows the door only while its active is not 0.
        door.active = 0;
        board.collectCollisions(at(12, 12, player));
        assertFalse(door.visible);
        door.active = 1;
        board.collectCollisions(at(12, 12, player));
        assertTrue(door.visible);
        board.collectCollisions(at(20, 12, player));
        assertFalse(door.visible);
        // quadrants: only the 4 px quarters under the hit box count
        assertEquals(1, board.collectCollisions(at(25, 9, player)));
        assertEquals(0, board.collectCollisions(at(29, 9, player)));
        assertEquals(2, board.collectCollisions(at(29, 13, player)));
    }

    @Test
    public void repeatsOfTheMapCollideAndRedrawAsTheFirstDoes() throws Exception {
        // two rows: the second repeat down starts at row 2
        load(2, 176);
        board.setViewport(0, 1, 1, 3);
        assertEquals(1, board.probeCollision(at(4, 20, null)));
        // the quadrant tile in the second repeat across
        board.setViewport(0, 0, 2, 1);
        // 57 is 32 + 25, the top left quarter one map width further.
        assertEquals(1, board.collectCollisions(at(57, 9, player)));
        // the coin at column 6 of three repeats is taken with the cache past the first repeat
        load(4, 8);
        board.setViewport(0, 0, 3, 1);
        board.moveTo(48, 0);
        board.collectCollisions(at(52, 4, player));
        // Shift binds looser than minus: (6 - cacheX) << 3 is column 6's left edge in the cache,
        // and + 4 its middle.
        int[] pixel = new int[1];
        ((Image) Host.get(board, "cacheImage")).getRGB(pixel, 0, 1, (6 - Host.num(board, "cacheX") << 3) + 4, 4, 1, 1);
        assertEquals(0xffffff, pixel[0] & 0xffffff);
    }
}
