import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs GMIDlet in the headless host (once per JVM) and drives it as the host does. */
public class Host {
    static GameCanvas canvas;

    static GameCanvas boot() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "GMIDlet"});
        waitFor("the canvas", () -> MIDletBridge.getCurrentMIDlet() != null
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas);
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        waitFor("the main menu", () -> get(canvas, "currentMenu") != null
                && get(canvas, "currentMenu") == get(canvas, "mainMenu"));
        return canvas;
    }

    /** Reads a field of any access, declared in the object's class or a superclass. */
    static Object get(Object o, String name) throws Exception {
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static int num(Object o, String name) throws Exception {
        return ((Number) get(o, name)).intValue();
    }

    static void press(int... keys) throws Exception {
        for (int key : keys) {
            canvas.keyPressed(key);
            Thread.sleep(100);
        }
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
