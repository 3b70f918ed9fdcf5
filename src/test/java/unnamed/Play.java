package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;

import basic.BeginMidlet;

/**
 * What the tests share: key masks, field access, one frame of the game loop run the way GameCanvas.run runs it (with the
 * loop held), waits on the running loop, and a new game from the title menu's script (/gamess/menu.s).
 */
public class Play {
    static final int UP = 8200, DOWN = 16896, LEFT = 32800, RIGHT = 65664, OK = 131136, LEFT_SOFT = 262144,
            RIGHT_SOFT = 524288;
    static Graphics g;

    interface Cond {
        boolean ok();
    }

    /** The town or field map on top, under the player's control. */
    static final Cond CONTROL = new Cond() {
        public boolean ok() {
            return MapScene.state == 1 && isTop(BeginMidlet.mapScreen);
        }
    };

    static final Cond TITLE = new Cond() {
        public boolean ok() {
            return BeginMidlet.menuScreen != null && GameCanvas.isTopLayer(BeginMidlet.menuScreen);
        }
    };

    /** The title menu in the given state (1 the entries). */
    static Cond titleState(final int state) {
        return new Cond() {
            public boolean ok() {
                return BeginMidlet.menuScreen.state == state;
            }
        };
    }

    static Object get(Class c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static Object get(Object o, String name) throws Exception {
        return get(o.getClass(), o, name);
    }

    static void set(Object o, String name, Object v) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, v);
    }

    static Vector layers() throws Exception {
        return (Vector) get(GameCanvas.class, null, "layers");
    }

    static boolean isTop(Widget w) {
        try {
            return layers().indexOf(w) == 0;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Cond top(final Widget w) {
        return new Cond() {
            public boolean ok() {
                return isTop(w);
            }
        };
    }

    static int count(String list) throws Exception {
        return ((Vector) get(MapScene.class, null, list)).size();
    }

    /** The Graphics GameCanvas.paint leaves for resetClip. */
    static void clipOf(Graphics gr) throws Exception {
        Field f = GameCanvas.class.getDeclaredField("currentGraphics");
        f.setAccessible(true);
        f.set(null, gr);
    }

    /** One pass of GameCanvas.run's loop: the script tick, update and input (the top layer's), then paint. */
    static void frame() throws Exception {
        if (!GameCanvas.active) {
            BeginMidlet.shopScreen.handleInput();
            return;
        }
        BeginMidlet.runScripts();
        Vector layers = layers();
        for (int i = layers.size() - 1; i >= 0; --i) {
            Widget w = (Widget) layers.elementAt(i);
            try { // as the game loop, a failing layer does not stop the frame
                if (w.enabled) {
                    w.update();
                }
                if (i == 0 && w.focusable) {
                    w.handleInput();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        for (int i = layers.size() - 1; i >= 0; --i) {
            try {
                ((Widget) layers.elementAt(i)).paint(g);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** Holds the keys (0 for none) for frames until the condition holds. */
    static void until(String what, int keys, Cond c) throws Exception {
        for (int i = 0; i < 400 && !c.ok(); i++) {
            KeyConfig.flags |= keys;
            frame();
            Thread.sleep(5);
        }
        KeyConfig.flags = 0;
        assertTrue(what, c.ok());
    }

    /** Waits while the game loop runs. */
    static void waitFor(String what, Cond c) throws InterruptedException {
        for (int i = 0; i < 300 && !c.ok(); i++) {
            Thread.sleep(20);
        }
        assertTrue(what, c.ok());
    }

    /** Presses a key until the condition holds, the game loop running (dialogs drop keys for their first frames). */
    static void press(String what, int mask, Cond c) throws InterruptedException {
        for (int i = 0; i < 100 && !c.ok(); i++) {
            KeyConfig.flags |= mask;
            Thread.sleep(80);
        }
        KeyConfig.flags = 0;
        assertTrue(what, c.ok());
    }

    /** Holds the game loop so the test runs its frames, and drops the scripts and layers left over. */
    static void hold() throws Exception {
        if (BeginMidlet.getInstance() == null) {
            new BeginMidlet();
        }
        BeginMidlet.paused = true;
        Thread.sleep(100);
        g = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics();
        clipOf(g);
        BeginMidlet.clearAndReset();
        GameCanvas.clearLayers();
        KeyConfig.flags = 0;
    }

    /** The title menu's new game (menu.initGame clears the item tables, roles and boxes), up to control on the town map. */
    static void startNewGame() throws Exception {
        MapScene.state = 0;
        ResourceLoader.loadScript("/gamess/menu.s", BeginMidlet.getInstance()).start("new");
        until("new game gives control on the town map", 0, CONTROL);
    }

    @After
    public void resume() {
        KeyConfig.flags = 0;
        GameCanvas.active = true;
        BeginMidlet.paused = false;
    }
}
