import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list of rows drawn in a width x height panel. Only enabled items are shown; UP and DOWN move
 * the selection over the choices, or scroll a list that has none, and FIRE returns the choice.
 */
public class Menu {
    /** Left margin of the rows when layout is 1. */
    public int indent;
    /** 0 centres the rows, 1 aligns them left at indent. */
    public int layout;
    /** The style given at construction; 5 is name entry in the high score row. */
    public int mode;

    private int width;
    private int height;
    private Vector items = new Vector();
    private MenuItem selected;
    /**
     * Index, among the enabled rows, of the first row drawn.
     */
    private int top;
    private StringBuffer name = new StringBuffer();

    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /**
     * Two pixels between rows; static, so every menu uses the same row pitch.
     */
    private static int rowHeight = font.getHeight() + 2;

    public Menu(int width, int height, int style) {
        this.width = width;
        this.height = height;
        this.mode = style;
    }

    public MenuItem addItem(int type, String text) {
        MenuItem item = new MenuItem(type, text, null);
        items.addElement(item);
        return item;
    }

    public MenuItem addItem(int type, String[] states) {
        MenuItem item = new MenuItem(type, null, states);
        items.addElement(item);
        return item;
    }

    /** Selects the first enabled choice and scrolls to the top. */
    public void init() {
        top = 0;
        selected = null;
        Vector rows = rows();
        // With no type 0 row, selected stays null and the arrows scroll instead.
        for (int i = 0; i < rows.size() && selected == null; i++) {
            if (((MenuItem) rows.elementAt(i)).type == 0) {
                selected = (MenuItem) rows.elementAt(i);
            }
        }
    }

    /** Starts again after a change of mode; name entry begins with the letter A. */
    public void refresh() {
        init();
        if (mode == 5) {
            // editName works on the last letter, so the name must never be empty: an empty name
            // makes last -1 and setCharAt throws.
            name = new StringBuffer("A");
        }
    }

    public String getSelectedText() {
        return name.toString();
    }

    public boolean canScrollUp() {
        return top > 0;
    }

    public boolean canScrollDown() {
        // Only whole rows count: with room for 3 of 5 rows, top stops at 2.
        return top + height / rowHeight < rows().size();
    }

    public MenuItem handleKey(int key, int gameAction) {
        if (mode == 5) {
            editName(gameAction);
            return null;
        }
        if (gameAction == Canvas.FIRE) {
            if (selected != null && selected.states != null) {
                // The toggle steps before it is returned, so the caller sees the new state; with
                // two states, 1 wraps to 0.
                selected.setState((selected.getState() + 1) % selected.states.length);
            }
            return selected;
        }
        if (gameAction != Canvas.UP && gameAction != Canvas.DOWN) {
            return null;
        }
        int step = (gameAction == Canvas.UP) ? -1 : 1;
        Vector rows = rows();
        if (selected == null) {
            // No choices: the arrows scroll the text.
            if (step < 0 ? canScrollUp() : canScrollDown()) {
                top += step;
            }
            return null;
        }
        // Skips labels and text lines; with no choice further that way, the selection stays put.
        for (int i = rows.indexOf(selected) + step; i >= 0 && i < rows.size(); i += step) {
            if (((MenuItem) rows.elementAt(i)).type == 0) {
                selected = (MenuItem) rows.elementAt(i);
                break;
            }
        }
        // Keeps the selected row inside the panel.
        int index = rows.indexOf(selected);
        int visible = height / rowHeight;
        if (index < top) {
            top = index;
        } else if (index >= top + visible) {
            top = index - visible + 1;
        }
        return null;
    }

    /** UP and DOWN change the last letter, RIGHT adds one, LEFT removes one; 10 letters at most. */
    private void editName(int gameAction) {
        int last = name.length() - 1;
        switch (gameAction) {
            case Canvas.UP:
                // Letters wrap Z to A and A to Z, so the name holds only A to Z.
                name.setCharAt(last, name.charAt(last) == 'Z' ? 'A' : (char) (name.charAt(last) + 1));
                break;
            case Canvas.DOWN:
                name.setCharAt(last, name.charAt(last) == 'A' ? 'Z' : (char) (name.charAt(last) - 1));
                break;
            case Canvas.RIGHT:
                if (name.length() < 10) {
                    name.append('A');
                }
                break;
            case Canvas.LEFT:
                // Never removes the only letter, which keeps the name non-empty.
                if (last > 0) {
                    name.setLength(last);
                }
                break;
        }
    }

    public void draw(Graphics g) {
        g.setFont(font);
        Vector rows = rows();
        int y = 0;
        // Stops before a row that would cross the panel's bottom.
        for (int i = top; i < rows.size() && y + rowHeight <= height; i++, y += rowHeight) {
            MenuItem item = (MenuItem) rows.elementAt(i);
            String text = item.getText();
            if (item.type == 3 && mode == 5) {
                // In name entry, the high score row shows its text with the name being typed.
                text += name;
            }
            g.setColor((item == selected || item.type == 3) ? 0xffff00 : 0xffffff);
            if (layout == 1) {
                g.drawString(text, indent, y, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString(text, width >> 1, y, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    private Vector rows() {
        // Rebuilt on each call, so setEnabled shows at once, and every index here counts enabled
        // rows only.
        Vector rows = new Vector(items.size());
        for (int i = 0; i < items.size(); i++) {
            if (((MenuItem) items.elementAt(i)).enabled) {
                rows.addElement(items.elementAt(i));
            }
        }
        return rows;
    }

    /**
     * Draws value with the digit strip (ten digits side by side) in places digits, each gap
     * pixels apart; leading zeros are drawn only with zeros set.
     */
    public static void drawCounter(Graphics g, Image digits, int value, int places, int x, int y,
            int gap, boolean zeros) {
        int w = digits.getWidth() / 10;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Rightmost place first, dropping a digit each step. Value 305 in 5 places without zeros
        // draws 305 in the last three places; the middle 0 shows because 30 > 0, and value 0 still
        // draws one 0 in the last place.
        for (int i = places - 1; i >= 0; i--, value /= 10) {
            if (value > 0 || zeros || i == places - 1) {
                int dx = x + i * (w + gap);
                g.setClip(dx, y, w, digits.getHeight());
                // The clip is one digit cell; shifting the strip left by digit * w puts that digit
                // in it.
                g.drawImage(digits, dx - (value % 10) * w, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Restores the caller's clip, which the digit cells replaced.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
