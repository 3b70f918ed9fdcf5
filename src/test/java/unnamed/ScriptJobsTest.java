/*
 * Tests the script engine and the scripts that start the game, with methods run in name order
 * because they share static state in BeginMidlet, GameCanvas, SplashScreen and KeyConfig. The a1
 * test pauses the game loop and drives ScriptRunner.init by hand, so each call is one tick it can
 * check. The b, c and d tests let the loop run, reach the title menu through startGame or
 * toTitleMenu, then wait on conditions. Recorder is the script's side of the bridge: it logs what
 * the script sends, which the tests compare.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

import basic.BeginMidlet;

/**
 * Engine rules first (a*), with the game loop held; then the jobs (b*, c*, d*) through the
 * running game loop, begin.s and the title-menu script.
 */
@RunWith(EmuRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptJobsTest extends Play {

    /** Records bare calls of a test script. */
    static class Recorder implements TextListener {
        /**
         * One string per logged call; "wait" and "answer" add nothing, so the log's size counts
         * only the other messages.
         */
        final Vector log = new Vector();

        /**
         * Picks how many arguments to read from the message name. For "order" the test expects
         * "order true two 1", so the reads come off in reverse of the pushing order.
         */
        public void onMessage(DataReader s, String m) {
            if (m.equals("order")) {
                boolean b = s.readBoolean();
                String t = s.readString();
                int i = s.readInt();
                log.addElement("order " + b + " " + t + " " + i);
            } else if (m.equals("drop") || m.equals("count")) {
                log.addElement(m + " " + s.readInt());
            } else if (m.equals("wait")) {
                // Handles "wait" here in the listener rather than logging it.
                s.setWaiting(false);
            } else if (m.equals("answer")) {
                // a1 expects this reply of 7 to take the script's jump that logs "mark seven".
                s.replyInt(7);
            } else {
                // Any other name reads one string, as in "mark after".
                log.addElement(m + " " + s.readString());
            }
        }
    }

    /** Starts the game again (another test class may have moved it on): begin.s runs anew. */
    static void startGame() {
        BeginMidlet.clearAndReset(); // scripts other test classes left running
        // Unpausing and marking the canvas active must come before the new midlet, or begin.s
        // would not tick.
        BeginMidlet.paused = false;
        GameCanvas.active = true;
        new BeginMidlet();
    }

    static void toTitleMenu() throws InterruptedException {
        // State 1 is the title menu, as b1 asserts; if it is already on top, the restart is
        // skipped.
        if (BeginMidlet.menuScreen != null && GameCanvas.isTopLayer(BeginMidlet.menuScreen)
                && BeginMidlet.menuScreen.state == 1) {
            return;
        }
        startGame();
        waitFor("splash", new Cond() {
            public boolean ok() {
                return BeginMidlet.logoScreen != null;
            }
        });
        // RIGHT_SOFT answers the sound prompt, the same key b1 uses.
        press("sound prompt answered", RIGHT_SOFT, TITLE);
    }

    @Test
    public void a1_argumentsAreLifoAndUnreadOnesDropped_waitResumesAtNextTick_ifJumps()
            throws InterruptedException {
        // The old value is restored in finally, so later tests get the loop state they found.
        boolean held = BeginMidlet.paused;
        BeginMidlet.paused = true; // hold the game loop so only this test ticks
        Thread.sleep(100);
        try {
            Recorder rec = new Recorder();
            ScriptRunner.create().register(rec, "probe");
            DataReader s = ResourceLoader.loadScript("/scripttest/engine.s", rec);
            s.start("main");
            // start only queues the label; the script runs on the next tick.
            assertEquals("nothing runs outside the tick", 0, rec.log.size());
            ScriptRunner.init();
            // One tick logs three calls, then the script stops at its wait.
            assertEquals("[order true two 1, drop 3, count 0]", rec.log.toString());
            ScriptRunner.init();
            s.setWaiting(true);
            // After setWaiting(true) the log stays at 3 until another tick runs.
            assertEquals("waits, and resuming only marks it runnable", 3, rec.log.size());
            ScriptRunner.init();
            // the reply 7 takes the jump; the unknown label ends the script
            assertEquals("[order true two 1, drop 3, count 0, mark after, mark seven]",
                    rec.log.toString());
            s.start("nolabel");
            ScriptRunner.init();
            // Still 5: starting at a label the script lacks logs nothing.
            assertEquals(5, rec.log.size());
            s.start("loop");
            ScriptRunner.init(); // an endless goto loop does not hang the tick
            ScriptRunner.release(s);
            // A script resource that is absent gives null instead of a reader.
            assertNull(ResourceLoader.loadScript("/gamess/missing.s", rec));
        } finally {
            BeginMidlet.paused = held;
        }
    }

    @Test
    public void a2_splashPanelWithoutASpriteIsIdle() throws Exception {
        SplashScreen.showSoundPrompt();
        SplashScreen.setPanel(null, 0, 0);
        // The private field is read by reflection and must be 0 after a null panel.
        assertEquals(0, ((Integer) get(SplashScreen.class, null, "state")).intValue());
    }

    @Test
    public void b1_startShowsSplashThenSoundPromptThenTitleMenu() throws InterruptedException {
        startGame();
        waitFor("splash on top", new Cond() {
            public boolean ok() {
                return BeginMidlet.logoScreen != null && GameCanvas.isTopLayer(BeginMidlet.logoScreen);
            }
        });
        waitFor("sound prompt (event 1002)", new Cond() {
            public boolean ok() {
                // Depth 1002 on the splash marks the sound prompt.
                return BeginMidlet.logoScreen.depth == 1002;
            }
        });
        press("是 turns music on and the title menu shows", RIGHT_SOFT, TITLE);
        assertTrue(SplashScreen.soundOn);
        assertNull(BeginMidlet.logoScreen);
        assertEquals(1, BeginMidlet.menuScreen.state);
    }

    @Test
    public void c1_titleMenuEntries() throws InterruptedException {
        toTitleMenu();
        final MenuScreen m = BeginMidlet.menuScreen;
        // The selection is set directly instead of by key presses: 2 is about, 4 is exit, 0 is a
        // new game.
        m.selectedIndex = 2;
        press("about shows the text", OK, titleState(2));
        press("返回", RIGHT_SOFT, titleState(1));
        m.selectedIndex = 4;
        press("exit asks 确认退出", OK, titleState(4));
        press("否 goes back", LEFT_SOFT, titleState(1));
        // A new game is detected by saveVersion rising above this snapshot.
        final int version = SaveManager.saveVersion;
        // Seeds a count so the check at the end proves the new game reset this table.
        Hero.typeOneTable.add(1, 2);
        m.selectedIndex = 0;
        press("new game runs menu.initGame", OK, new Cond() {
            public boolean ok() {
                return SaveManager.saveVersion > version;
            }
        });
        assertEquals(0, Hero.typeOneTable.getCount(1));
    }

    @Test
    public void d1_dialogHelpersWaitAndGoOn() throws Exception {
        toTitleMenu();
        final Recorder rec = new Recorder();
        DataReader s = ResourceLoader.loadScript("/scripttest/dialogs.s", rec);
        s.start("main");
        waitFor("the text shows", new Cond() { // a busy machine runs the script late
            public boolean ok() {
                try {
                    return get(TextScroller.class, null, "lines") != null;
                } catch (Exception e) {
                    return false;
                }
            }
        });
        // After this pause the log must still be empty, showing say blocks until OK.
        Thread.sleep(300);
        assertEquals("say waits for OK", 0, rec.log.size());
        assertEquals("the text shown", "你好，旅行者。", ((String[]) get(TextScroller.class, null, "lines"))[0]);
        press("say goes on after OK", OK, new Cond() {
            public boolean ok() {
                return rec.log.size() >= 1;
            }
        });
        Thread.sleep(300);
        assertEquals("toSelect waits", 1, rec.log.size());
        Thread.sleep(400); // the select menu drops keys for its first frames
        // Holding DOWN through the flags moves the choice from index 0 to 1.
        KeyConfig.flags |= DOWN;
        Thread.sleep(200);
        press("choice made", OK, new Cond() {
            public boolean ok() {
                return rec.log.size() >= 2;
            }
        });
        // The script's value register holds the chosen index.
        assertEquals("getSelect replies the index of 乙", 1, s.value);
        waitFor("the effect finishes", new Cond() {
            public boolean ok() {
                return rec.log.size() >= 3;
            }
        });
        // Keys are released first, so the bubble needs a fresh press to close.
        KeyConfig.flags = 0;
        Thread.sleep(300);
        assertEquals("the bubble waits for a key", 3, rec.log.size());
        press("bubble closes on a key", OK, new Cond() {
            public boolean ok() {
                return rec.log.size() == 4;
            }
        });
    }
}
