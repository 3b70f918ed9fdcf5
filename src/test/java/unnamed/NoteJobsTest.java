/*
 * Tests the note screens and paid SMS with the real game loop running, unlike the held-loop tests.
 * Keys are set in KeyConfig.flags, and the test sleeps until the loop takes them or a condition
 * holds. Each test starts a script that opens the note screen and follows its state: 1 the list, 2
 * an offer or note, 3 a timed cue, 4 the role picker. It then checks what NoteScreen's static
 * grants hold. A failed send must grant nothing and hand back the list or the note. One test sets
 * note.test.sms so that the send succeeds, the grant is stored, and it is read back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import basic.BeginMidlet;

/**
 * The note screens and paid SMS through the running game, the shipped scripts and the SMS
 * stand-in, which fails as in the emulator (a test-only "sms:" connection can make it succeed).
 */
@RunWith(EmuRunner.class)
public class NoteJobsTest extends Play {
    /**
     * Hides Play.DOWN inside this class; the title menu test names Play.DOWN when it needs the
     * other mask.
     */
    static final int DOWN = 16384; // the arrow alone, as the note list takes it
    /**
     * Static so the static helpers can read it; set again before each test.
     */
    static NoteScreen note;
    /**
     * Arguments of each mark call, in the order the scripts make them.
     */
    final Vector log = new Vector();
    /** Owner of the test scripts: records `mark`, ignores other bare calls. */
    final TextListener owner = new TextListener() {
        public void onMessage(DataReader s, String m) {
            if (m.equals("mark")) {
                log.addElement(s.readString());
            }
        }
    };

    /** Waits, painting a note cue as the device would (its timer runs in paint). */
    static void waitFor(String what, Cond c) throws InterruptedException {
        // Hides Play.waitFor. It polls every 20 ms up to 300 times, about 6 s. It paints the note
        // only in state 3, since that cue's timer advances in paint, and without this the cue
        // would not end.
        for (int i = 0; i < 300 && !c.ok(); i++) {
            Thread.sleep(20);
            if (GameCanvas.isTopLayer(note) && note.state == 3) {
                note.paint(g);
            }
        }
        assertTrue(what, c.ok());
    }

    /** One key press, taken by the top layer. */
    static void tap(final int mask) throws InterruptedException {
        // ORs the bit in, leaving other held bits; the wait ends once the loop has cleared it,
        // that is, once the top layer took the press.
        KeyConfig.flags |= mask;
        waitFor("key taken", new Cond() {
            public boolean ok() {
                return (KeyConfig.flags & mask) == 0;
            }
        });
    }

    static Cond noteState(final int state) {
        return new Cond() {
            public boolean ok() {
                // A matching state counts only while the note is the top layer.
                return GameCanvas.isTopLayer(note) && note.state == state;
            }
        };
    }

    @Before
    public void toTitleMenu() throws InterruptedException {
        // An existing MIDlet and its running loop are reused across tests.
        if (BeginMidlet.getInstance() == null) {
            new BeginMidlet();
        }
        note = BeginMidlet.noteScreen;
        g = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics();
        // Holds RIGHT_SOFT until the title menu is on top, backing out of whatever screen an
        // earlier test left.
        press("title menu", RIGHT_SOFT, TITLE);
    }

    void assertNothingGranted() {
        // The values with nothing bought: multipliers 1, flags and note count 0.
        assertEquals(1, NoteScreen.expMultiple);
        assertEquals(1, NoteScreen.moneyMultiple);
        assertEquals(0, NoteScreen.canFly);
        assertEquals(0, NoteScreen.noteNum);
        assertEquals(0, NoteScreen.gateOpen);
    }

    @Test
    public void shopSendFailsGrantsNothingAndTheListComesBack() throws InterruptedException {
        DataReader npc = ResourceLoader.loadScript("/gamess/noteshop.s", owner);
        npc.start("touch");
        // Up to 20 tries 100 ms apart, tapping OK through the NPC's lines until the note screen is
        // on top.
        for (int i = 0; i < 20 && !GameCanvas.isTopLayer(note); i++) {
            Thread.sleep(100);
            if (!GameCanvas.isTopLayer(note)) {
                tap(OK); // the NPC's line
            }
        }
        waitFor("note list", noteState(1));
        assertEquals(4, note.menuItems.size());
        // The second row, then LEFT_SOFT opens its offer.
        tap(DOWN);
        tap(LEFT_SOFT);
        waitFor("offer", noteState(2));
        assertEquals("购买双倍金钱", note.noteLines.elementAt(0));
        tap(LEFT_SOFT); // 确定: sendSMS
        waitFor("told it failed", noteState(3));
        assertEquals("短信发送失败，未能购买", note.noteLines.lastElement());
        // After the cue the list comes back with the same four entries, without a key.
        waitFor("list back", noteState(1));
        assertEquals(4, note.menuItems.size());
        assertNothingGranted();
        // Cleared, so the wait below proves that closing the note turns it back on.
        EnemySprite.running = false;
        tap(RIGHT_SOFT); // 返回
        waitFor("note closed, play goes on", new Cond() {
            public boolean ok() {
                return GameCanvas.isTopLayer(BeginMidlet.menuScreen) && EnemySprite.running;
            }
        });
    }

    @Test
    public void gateNoteFailsAndTheGateStaysClosed() throws InterruptedException {
        ResourceLoader.loadScript("/gamess/gatenote.s", owner).start("main");
        waitFor("gate offer", noteState(2));
        assertEquals("开启关口", note.noteLines.elementAt(0));
        tap(LEFT_SOFT);
        // No list to go back to: after the cue the note closes straight to the title menu.
        waitFor("cue, then the note closes", new Cond() {
            public boolean ok() {
                return GameCanvas.isTopLayer(BeginMidlet.menuScreen);
            }
        });
        assertEquals(0, NoteScreen.gateOpen);
        // The stored config entry 5 stays 0 as well as the flag.
        assertEquals(0, NoteScreen.config[5]);
        assertTrue(EnemySprite.running);
    }

    @Test
    public void reviveNoteFailsUnpaidAndReturnGivesDefeat() throws Exception {
        // A fresh battle screen installed as the fight screen, so its state can be read after the
        // revive note.
        final BattleScreen fight = new BattleScreen();
        BeginMidlet.fightScreen = fight;
        ResourceLoader.loadScript("/notetest/revive.s", owner).start("main");
        waitFor("revive note", noteState(2));
        assertTrue(NoteScreen.enabled);
        // A copy, to prove that the note shown after the failed cue has the same lines.
        Vector text = (Vector) note.noteLines.clone();
        tap(LEFT_SOFT); // 确定
        waitFor("failed cue", noteState(3));
        waitFor("back to the note", noteState(2));
        assertEquals("the note text comes back", text, note.noteLines);
        tap(RIGHT_SOFT); // 返回
        waitFor("defeat", new Cond() {
            public boolean ok() {
                try {
                    // Reflection errors during the poll count as not yet, so the wait keeps going.
                    return ((Integer) get(fight, "state")).intValue() == 12;
                } catch (Exception e) {
                    return false;
                }
            }
        });
        assertTrue(GameCanvas.isTopLayer(BeginMidlet.menuScreen));
        assertFalse(fight.isWon());
        assertEquals("战斗失败", ((String[]) get(fight, "resultLines"))[0]);
        assertFalse(NoteScreen.enabled);
    }

    @Test
    public void notesScrollWithinTheirLinesAndANewNoteStartsAtTheTop() throws Exception {
        ResourceLoader.loadScript("/notetest/scroll.s", owner).start("main");
        waitFor("short note", noteState(2));
        // Manual paints before scrolling, since waitFor paints only in state 3.
        note.paint(g);
        tap(DOWN);
        assertEquals("a note that fits stays put", 0, note.scrollOffset);
        tap(LEFT_SOFT);
        waitFor("long note", new Cond() {
            public boolean ok() {
                return note.noteLines.size() == 30;
            }
        });
        note.paint(g);
        for (int i = 0; i < 5; i++) {
            tap(DOWN);
        }
        // One line per DOWN, since 30 lines exceed the screen.
        assertEquals(5, note.scrollOffset);
        tap(LEFT_SOFT);
        waitFor("next note", new Cond() {
            public boolean ok() {
                return "又一张".equals(note.noteLines.elementAt(0));
            }
        });
        assertEquals("the next note starts at its top", 0, note.scrollOffset);
        note.paint(g);
        tap(LEFT_SOFT); // the script ends
        tap(RIGHT_SOFT); // 返回: the list
        tap(RIGHT_SOFT); // 返回: closed
        waitFor("note closed", TITLE);
    }

    @Test
    public void rolePickerListsThePartyAndAnswersTheChoice() throws Exception {
        // The party is emptied so the picker lists only what role.s sets up, two roles here; the
        // finally block puts the saved party back even if an assertion fails.
        Vector party = (Vector) ActorRegistry.actors.clone();
        ActorRegistry.actors.removeAllElements();
        try {
            ResourceLoader.loadScript("/notetest/role.s", owner).start("main");
            waitFor("role picker", noteState(4));
            assertEquals(2, BeginMidlet.getRoles().length);
            note.paint(g);
            tap(DOWN);
            tap(LEFT_SOFT); // the script reads the choice
            waitFor("second role chosen", new Cond() {
                public boolean ok() {
                    // The script reports the chosen role through mark.
                    return log.contains("second");
                }
            });
            tap(RIGHT_SOFT); // back to the list
            tap(RIGHT_SOFT); // closed
            waitFor("note closed", TITLE);
        } finally {
            ActorRegistry.actors.removeAllElements();
            for (int i = 0; i < party.size(); i++) {
                ActorRegistry.actors.addElement(party.elementAt(i));
            }
        }
    }

    @Test
    public void titleMenuSmsAnswersFalseAndTheMenuStaysUsable() throws InterruptedException {
        final MenuScreen m = BeginMidlet.menuScreen;
        // Selected directly instead of by keys.
        m.selectedIndex = 3; // 短信购买
        tap(OK);
        waitFor("the failure text", titleState(2));
        // A bridge value of 0 is the script's false.
        assertEquals("getSendResult answered false", 0, m.bridge.value);
        tap(RIGHT_SOFT);
        waitFor("back on the menu", titleState(1));
        int row = m.selectedIndex;
        // Play.DOWN, not this class's DOWN, moves the title menu.
        tap(Play.DOWN);
        assertTrue("the menu still moves", row != m.selectedIndex);
    }

    @Test
    public void paidPurchaseGrantsAndIsReadBackAtStartUp() throws InterruptedException {
        // Makes the send succeed for this test only; the finally block sets it back to empty.
        System.setProperty("note.test.sms", "sent");
        try {
            ResourceLoader.loadScript("/notetest/shop.s", owner).start("main");
            waitFor("note list", noteState(1));
            tap(LEFT_SOFT);
            waitFor("offer", noteState(2));
            tap(LEFT_SOFT);
            waitFor("bought", noteState(1));
            assertEquals(2, NoteScreen.expMultiple);
            // Reset to 1 and reloaded, so the 2 read back proves the grant was stored in
            // buyRecord.
            NoteScreen.expMultiple = 1;
            SaveManager.loadBuyRecord();
            assertEquals("read from buyRecord", 2, NoteScreen.expMultiple);
            tap(RIGHT_SOFT);
        } finally {
            System.setProperty("note.test.sms", "");
            // A fixed seven-byte record is written and reloaded, so the stored purchase is
            // replaced before later tests.
            SaveManager.storeBuyRecord(new byte[] {1, 1, 0, 0, 20, 0, 0});
            SaveManager.loadBuyRecord();
        }
    }
}
