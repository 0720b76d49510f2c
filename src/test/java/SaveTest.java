/*
 * Checks that Exit writes record 1 of the store s_l with the flags, stage, score and high-score
 * table. The run starts from a save whose table holds one row.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest {
    @Test
    public void exitSavesFlagsStageScoreAndTable() throws Exception {
        byte[] save = Host.save(0x1B, 0, 0);
        Host.row(save, 5, 700, "ZOE");
        GameCanvas canvas = Host.boot(save);
        Host.choose("Options");
        Host.press(-2, -2, -5, -6);     // music off
        Host.startGame();
        Host.press(-2, -2);
        Host.waitFor("the result", () -> Host.num(canvas, "state") == 4);
        int score = Host.num(canvas, "score");
        Host.press(-6);
        Host.choose("Exit");
        byte[] saved = RecordStore.openRecordStore("s_l", false).getRecord(1);
        // 0x1B minus the Music flag 2, which was toggled off in Options, gives 0x19.
        assertEquals(0x19, saved[0]);
        assertEquals(1, saved[1]);
        assertEquals(9, saved[2]);
        // The score is read big-endian from bytes 3 and 4, and the table is read from offset 5.
        assertEquals(score, (saved[3] & 0xff) << 8 | saved[4] & 0xff);
        assertEquals("700 : ZOE|", Host.texts(new HighScores(saved, 5).listAll()));
    }
}
