package unnamed;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game's MIDlet started in MicroEmulator headless. Keys go through the emulator's key path to
 * the current screen, and frames are painted on the emulator's event thread, as the phone does.
 */
public class Phone {

    public final MIDlet midlet;
    public final Display display;
    public final Controller menu;

    public Phone() {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "ru.weltafen.masterOfFireworks.Main"});
        midlet = MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(midlet);
        menu = (Controller) get(midlet, "menu");
    }

    /** Skips both splash screens with a key that the menu ignores, then paints the menu. */
    public void toMenu() {
        press(48, 48);
        frames(1);
    }

    public GameScreen board() {
        return (GameScreen) get(menu, "playScreen");
    }

    /**
     * Makes every random pick 4 % max, so that each new wire tile is a horizontal straight that
     * links no lever to a curtain, then starts a game with NEW GAME.
     */
    public GameScreen newGame() {
        set(menu, "random", new Random() {
            public int nextInt() {
                return 4;
            }
        });
        toMenu();
        press(-5);
        return board();
    }

    /** The board's piece at a column and row: row 0 a curtain, 1..4 wire tiles, 5 a lever. */
    public Piece piece(int col, int row) {
        return ((Piece[][]) get(board(), "tiles"))[col][row];
    }

    public WireTile tile(int col, int row) {
        return (WireTile) piece(col, row);
    }

    /** Turns the given wire rows of a column to vertical straights and lets the board settle. */
    public void vertical(final int col, final int... rows) {
        onEventThread(() -> {
            for (int row : rows) {
                WireTile t = tile(col, row);
                t.rotation = 1;
                t.linkUp = t.linkDown = true;
                t.linkLeft = t.linkRight = false;
            }
            board().redraw = true;
            return null;
        });
        frames(1);
    }

    /**
     * On a fresh board, makes column col a fuse from its lever to its curtain but for row 2, then
     * turns that tile with the cursor, which lights the fuse.
     */
    public void lightColumn(int col) {
        vertical(col, 1, 3, 4);
        for (int i = 0; i < col; i++) {
            press(54);
        }
        press(56, 51);
    }

    /** Paints frames until the board is running again after a round. */
    public void finishRound() {
        for (int i = 0; i < 200 && getShort(board(), "state") != 0; i++) {
            frames(1);
        }
    }

    public Displayable current() {
        sync();
        return display.getCurrent();
    }

    public void press(int... keys) {
        for (int key : keys) {
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
            sync();
        }
    }

    /** Paints the current screen n times on a 128x160 image; a failure fails the test. */
    public void frames(final int n) {
        onEventThread(() -> {
            Graphics g = Image.createImage(128, 160).getGraphics();
            for (int i = 0; i < n; i++) {
                Displayable d = display.getCurrent();
                d.getClass().getMethod("paint", Graphics.class).invoke(d, g);
            }
            return null;
        });
    }

    /** Paints frames for about the given time, so that the game's clocks run. */
    public void play(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            frames(1);
            sleep(20);
        }
    }

    public Object onEventThread(final Callable<?> work) {
        final Object[] result = new Object[2];
        display.callSerially(() -> {
            try {
                result[0] = work.call();
            } catch (Throwable t) {
                result[1] = t;
            }
        });
        sync();
        if (result[1] != null) {
            throw new AssertionError(result[1]);
        }
        return result[0];
    }

    /** Waits until the event thread has run what is queued now and the screens it showed. */
    public void sync() {
        for (int i = 0; i < 2; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            display.callSerially(done::countDown);
            try {
                if (!done.await(30, TimeUnit.SECONDS)) {
                    throw new AssertionError("event thread stuck");
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static Object get(Object target, String name) {
        try {
            return field(target, name).get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public static short getShort(Object target, String name) {
        return ((Short) get(target, name)).shortValue();
    }

    public static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }
}
