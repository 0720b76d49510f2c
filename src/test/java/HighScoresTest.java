/*
 * Builds HighScores from raw row bytes and checks where insert places a score, which scores it
 * refuses, and that serialize writes back what the constructor read.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class HighScoresTest {
    @BeforeClass
    public static void boot() throws Exception {
        Host.boot();    // menus need the platform's fonts
    }

    /**
     * Rows are 12 bytes, a 16-bit score then a 10-byte name, named A, B, C in order.
     */
    private static HighScores table(int... scores) {
        byte[] data = new byte[HighScores.getLimit()];
        for (int i = 0; i < scores.length; i++) {
            Host.row(data, 12 * i, scores[i], String.valueOf((char) ('A' + i)));
        }
        return new HighScores(data, 0);
    }

    @Test
    public void insertKeepsTheOrderAndAsksForTheNewName() throws Exception {
        HighScores records = table(900, 400, 300, 200, 100);
        // 500 goes second and the lowest, 100, drops out, leaving five rows.
        Menu entry = records.insert(500);
        assertEquals(5, entry.mode);
        assertEquals("900 : A|500 : |400 : B|300 : C|200 : D|", Host.texts(entry));
        records.setName("NEW");
        assertEquals("900 : A|500 : NEW|400 : B|300 : C|200 : D|", Host.texts(records.listAll()));
        // A score equal to the lowest, 200, is not taken, nor is 0 into an empty table.
        assertNull(records.insert(200));
        assertNull(table().insert(0));
        assertEquals("|", "|" + Host.texts(table().listAll()));
    }

    @Test
    public void serializeAndReadRoundTrip() throws Exception {
        // 60000 is above 32767, so the round trip also shows the score read back as unsigned 16
        // bits.
        HighScores records = table(60000, 7);
        records.insert(300);
        records.setName("ZED");
        byte[] data = new byte[HighScores.getLimit() + 5];
        records.serialize(data, 5);
        HighScores back = new HighScores(data, 5);
        assertEquals("60000 : A|300 : ZED|7 : B|", Host.texts(back.listAll()));
        byte[] again = new byte[data.length];
        back.serialize(again, 5);
        assertArrayEquals(data, again);
    }
}
