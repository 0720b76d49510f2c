import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/** Runs GMIDlet in the headless host (once per JVM) and drives it as the host does. */
public class Host {
    static GameCanvas canvas;

    static GameCanvas boot() throws Exception {
        return boot(null);
    }

    /**
     * Starts the host as Headless.main does, with the save record "s_l" seeded first when save is
     * given (the host's record stores are in memory).
     */
    static GameCanvas boot(byte[] save) throws Exception {
        // Headless keeps its Common in a field; reading it runs the host without Headless.main.
        Common host = (Common) get(new Headless(), "emulator");
        // The system class loader lets the test cast to GameCanvas and read its fields; a separate
        // loader would give a distinct class, and instanceof would fail.
        host.initParams(new ArrayList(Arrays.asList("--rms", "memory", "--usesystemclassloader", "GMIDlet")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        if (save != null) {
            // Seeded before initMIDlet, so the record is there when the MIDlet starts.
            RecordStore rs = RecordStore.openRecordStore("s_l", true);
            rs.addRecord(save, 0, save.length);
            rs.closeRecordStore();
        }
        host.initMIDlet(true);
        waitFor("the canvas", () -> MIDletBridge.getCurrentMIDlet() != null
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas);
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        // Tests begin only once the main menu is current.
        waitFor("the main menu", () -> get(canvas, "currentMenu") != null
                && get(canvas, "currentMenu") == get(canvas, "mainMenu"));
        return canvas;
    }

    /** A save record as GameCanvas.saveState writes it: flags, stage, 9 stages, score, an empty table. */
    static byte[] save(int flags, int stage, int score) {
        // Five header bytes, then the table.
        byte[] save = new byte[HighScores.getLimit() + 5];
        save[0] = (byte) flags;
        save[1] = (byte) stage;
        save[2] = 9;
        // Big-endian 16 bits: 500 gives 0x01, 0xF4; scores above 65535 wrap.
        save[3] = (byte) (score >> 8);
        save[4] = (byte) score;
        return save;
    }

    /** Writes one high score row (a 16-bit score, then the name in 10 bytes) at offset. */
    static void row(byte[] data, int offset, int score, String name) {
        data[offset] = (byte) (score >> 8);
        data[offset + 1] = (byte) score;
        // A name longer than 10 bytes would run into the next row.
        System.arraycopy(name.getBytes(), 0, data, offset + 2, name.length());
    }

    /** New game from the main menu (its first item), up to the running stage. */
    static RaceGame startGame() throws Exception {
        // FIRE on the first item of the main menu.
        press(-5);
        waitFor("the stage", () -> num(canvas, "state") == 10 && game().getLoadProgress() < 0);
        return game();
    }

    static RaceGame game() throws Exception {
        return (RaceGame) get(canvas, "game");
    }

    static Enemy player() throws Exception {
        return (Enemy) get(game(), "player");
    }

    static Enemy[] opponents() throws Exception {
        return (Enemy[]) get(game(), "opponents");
    }

    /**
     * Steers with key (twice: full speed) until done, again whenever a hit has stopped the car,
     * then brakes with back.
     */
    static void drive(int key, int back, Callable<Boolean> done) throws Exception {
        Enemy car = player();
        waitFor("the car to get there", () -> {
            // Presses only while the car is shown and standing still, so a hit that stopped it
            // gets it going again.
            if (!done.call() && car.visible && car.velocityX == 0 && car.velocityY == 0) {
                press(key, key);
            }
            return done.call();
        });
        // Brakes until stopped; this loop has no time limit.
        while (car.velocityX != 0 || car.velocityY != 0) {
            press(back);
        }
    }

    /** How many opponents have lost their last life. */
    static int gone() throws Exception {
        int gone = 0;
        for (Enemy opponent : opponents()) {
            gone += opponent.active == 0 ? 1 : 0;
        }
        return gone;
    }

    /** Drives into the hazard row above the start until the game ends. */
    static void crash() throws Exception {
        Enemy car = player();
        while (num(canvas, "state") == 10) {
            // Presses only when the car is shown and not moving vertically, so it is not pushed
            // again while hidden after a hit.
            if (car.visible && car.velocityY == 0) {
                press(-1);
            }
            Thread.sleep(50);
        }
    }

    /** Moves the selection down to the item with this text, then chooses it with select. */
    static void choose(String text) throws Exception {
        Object menu = get(canvas, "currentMenu");
        for (int i = 0; !text.equals(((MenuItem) get(menu, "selected")).getText()); i++) {
            // Fails after 12 moves rather than looping forever when the text is not there.
            if (i == 12) {
                fail(text + " is not in " + texts(menu));
            }
            press(-2);
        }
        press(-5);
    }

    /** The texts of a menu's shown (enabled) items, in order. */
    static String texts(Object menu) throws Exception {
        StringBuffer sb = new StringBuffer();
        java.util.Vector items = (java.util.Vector) get(menu, "items");
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            // Only enabled items, as Menu draws them.
            if (item.enabled) {
                sb.append(item.getText()).append('|');
            }
        }
        return sb.toString();
    }

    /** Reads a field of any access, declared in the object's class or a superclass. */
    static Object get(Object o, String name) throws Exception {
        // getDeclaredField sees only one class, so the search climbs to the superclasses.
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
            // keyPressed runs on the test thread; the 100 ms pause gives the game time to act on
            // each key.
            canvas.keyPressed(key);
            Thread.sleep(100);
        }
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 40 seconds, then fails naming what it waited for.
        for (long end = System.currentTimeMillis() + 40000; System.currentTimeMillis() < end;) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
