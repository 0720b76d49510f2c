/**
 * One menu row: a text, or a set of state texts that FIRE steps through (a toggle).
 * Types: 0 choice, 1 label, 2 text line, 3 the high score row whose name is entered.
 */
public class MenuItem {
    /**
     * Only type 0 rows can be selected.
     */
    int type;
    String text;
    String[] states;
    boolean enabled = true;
    /**
     * Index into states; getText reads states[state], so it must stay below states.length.
     */
    private int state;

    MenuItem(int type, String text, String[] states) {
        this.type = type;
        this.text = text;
        this.states = states;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    String getText() {
        return states != null ? states[state] : text;
    }
}
