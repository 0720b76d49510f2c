import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: the phone creates this MIDlet and calls startApp().
 */
public class GMIDlet extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        // startApp also runs on every return from pauseApp, so the canvas is made only once.
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Saving here covers both quit and the platform ending the MIDlet itself.
        canvas.saveState();
    }

    /** The Exit item: saves and leaves. */
    public void quit() {
        // notifyDestroyed does not call destroyApp, so quit calls it first or the state would not
        // be saved.
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Reads a short count, then that many writeUTF strings. A read error leaves the rest null.
     */
    public static String[] readStrings(InputStream in) {
        // Stays null when the count itself cannot be read.
        String[] strings = null;
        try {
            DataInputStream dis = new DataInputStream(in);
            strings = new String[dis.readShort()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = dis.readUTF();
            }
            dis.close();
        } catch (IOException ex) {
            System.out.println("ERROR: " + ex);
        }
        return strings;
    }
}
