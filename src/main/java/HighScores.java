/**
 * Keeps a five-place score table, loads it from and writes it to a 60-byte block (getLimit), and
 * builds Menu lists from it. insert shifts lower entries down and records the new slot in
 * newestIndex. buildList then shows that slot without a name, and setName fills it in once the
 * player has typed one, so setName must follow a successful insert.
 */
public class HighScores
{
    private int[] scores;
    private String[] names;
    public int width;
    public int height;
    private int newestIndex;
    
    // Each entry is a 2-byte big-endian score followed by a 10-byte name.
    public HighScores(final byte[] data, int offset) {
        this.newestIndex = Integer.MAX_VALUE;
        this.scores = new int[5];
        this.names = new String[5];
        if (data != null) {
            for (int i = 0; i < 5; ++i) {
                this.scores[i] = ((data[offset++] & 0xFF) << 8 | (data[offset++] & 0xFF));
                // A zero score marks an empty slot; its name stays null and buildList skips it.
                if (this.scores[i] > 0) {
                    this.names[i] = new String(data, offset, 10).trim();
                }
                offset += 10;
            }
        }
    }
    
    public static final int getLimit() {
        return 60;
    }
    
    public void serialize(final byte[] data, int offset) {
        for (int i = 0; i < 5; ++i) {
            data[offset++] = (byte)(this.scores[i] >>> 8 & 0xFF);
            data[offset++] = (byte)(this.scores[i] & 0xFF);
            if (this.names[i] != null) {
                final byte[] ba = this.names[i].getBytes();
                // A shorter name leaves the rest of its 10-byte field as it was in data.
                System.arraycopy(ba, 0, data, offset, ba.length);
            }
            offset += 10;
        }
    }
    
    public Menu insert(int score) {
        this.newestIndex = Integer.MAX_VALUE;
        if (score > 0 && score > this.scores[4]) {
            String n = null;
            // Carries the new score down the table like an insertion. With scores 50, 40, 30, 20,
            // 10 and a new 35, slot 2 gets 35 with a null name, 30 and 20 move down one place with
            // their names, and 10 drops off.
            for (int i = 0; i < 5; ++i) {
                if (score > this.scores[i]) {
                    final int s = this.scores[i];
                    this.scores[i] = score;
                    score = s;
                    final String fn = this.names[i];
                    this.names[i] = n;
                    n = fn;
                    this.newestIndex = Math.min(i, this.newestIndex);
                }
            }
            final Menu menu = this.buildList(3);
            menu.mode = 5;
            menu.refresh();
            return menu;
        }
        return null;
    }
    
    public Menu listAll() {
        this.newestIndex = Integer.MAX_VALUE;
        return this.buildList(1);
    }
    
    private Menu buildList(final int normalStyle) {
        final Menu menu = new Menu(this.width, this.height, normalStyle);
        for (int i = 0; i < 5; ++i) {
            // The new slot is shown with its score and an empty name, in style 3.
            if (i == this.newestIndex) {
                menu.addItem(3, this.scores[i] + " : ");
            }
            else if (this.names[i] != null) {
                menu.addItem(1, this.scores[i] + " : " + this.names[i]);
            }
        }
        return menu;
    }
    
    public void setName(final String playerName) {
        if (this.newestIndex < 0 || this.newestIndex > this.names.length) {
            System.out.println("ASSERT: inputPos mimo hranice " + this.newestIndex);
        }
        this.names[this.newestIndex] = playerName;
    }
}
