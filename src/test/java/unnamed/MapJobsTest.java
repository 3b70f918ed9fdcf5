/*
 * Plays the town and field maps from a new game, started before each test with its first frame.
 * step sets one key for a single frame and then runs frames until MapScene.state is no longer 2,
 * so every call finishes one walk or one blocked attempt. at reads the player's cell from
 * player.width and player.height. top and getQuiet read BeginMidlet's private screens by
 * reflection, and until runs frames with a key held until a condition holds. The tests cover
 * walking and flying, passability, talking with a choice, boxes, map triggers and battles that
 * start and hand control back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import basic.BeginMidlet;

/**
 * The map jobs on the shipped maps and scripts, started from the title menu's new game (/gamess/menu.s). The game loop is
 * held and each frame is run here the way GameCanvas runs it.
 */
@RunWith(EmuRunner.class)
public class MapJobsTest extends Play {
    /**
     * Key mask for flight: each step(FLY, 1) switches moveMode between 0 and 1 where the cell
     * allows it.
     */
    static final int FLY = 1024;

    static Cond at(final int x, final int y) {
        return new Cond() {
            public boolean ok() {
                // State 1 is required, so a walk still under way (state 2) never matches.
                return MapScene.state == 1 && MapScene.player.width == x && MapScene.player.height == y;
            }
        };
    }

    /** Takes n steps (or tries to): one frame with the key, then frames until the walk ends. */
    static void step(int key, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            KeyConfig.flags = key;
            frame();
            KeyConfig.flags = 0;
            until("step ends", 0, new Cond() {
                public boolean ok() {
                    // Waits until the walk that the single key frame started is over.
                    return MapScene.state != 2;
                }
            });
        }
    }

    static Cond top(final String field) {
        return new Cond() {
            public boolean ok() {
                return isTop((Widget) getQuiet(field));
            }
        };
    }

    static Object getQuiet(String name) {
        try {
            // Any reflection failure gives null, so top() is simply false while the screen field
            // is unset.
            return get(BeginMidlet.class, null, name);
        } catch (Exception e) {
            return null;
        }
    }

    static ScriptActor npc(int id) throws Exception {
        // Linear scan of the static npcs vector by actorId; null when none matches.
        Vector v = (Vector) get(MapScene.class, null, "npcs");
        for (int j = 0; j < v.size(); j++) {
            if (((ScriptActor) v.elementAt(j)).actorId == id) {
                return (ScriptActor) v.elementAt(j);
            }
        }
        return null;
    }

    @Before
    public void newGame() throws Exception {
        hold();
        startNewGame();
        frame(); // the objects' main scripts
    }

    @Test
    public void newGameOpensTheTownWithTheHero() throws Exception {
        assertEquals("/maps/town.map", MapScene.mapFile);
        assertEquals(1, ActorRegistry.actors.size());
        // cell (14, 14) is anchored at the bottom centre: (14 * 16 + 8, 15 * 16)
        assertEquals(232, MapScene.player.posX);
        assertEquals(240, MapScene.player.posY);
        assertEquals(8, MapScene.player.sprite.getSequenceCount());
        assertNotNull(npc(1000));
        assertNotNull(npc(2));
        assertEquals(1, count("boxes"));
        assertEquals(1, count("arrows"));
    }

    @Test
    public void passability() {
        assertFalse("wall", MapScene.isWalkable(0, 5));
        assertFalse("house", MapScene.isWalkable(5, 5));
        assertFalse("outside", MapScene.isWalkable(-1, 5));
        assertFalse("NPC", MapScene.isWalkable(14, 10));
        assertFalse("box", MapScene.isWalkable(10, 14));
        assertTrue("floor", MapScene.isWalkable(3, 3));
        // Mode 1 is flight; it is set back to 0 afterwards.
        MapScene.player.moveMode = 1;
        assertTrue("flying passes walls", MapScene.isWalkable(0, 5));
        assertFalse("but not the edge", MapScene.isWalkable(30, 5));
        MapScene.player.moveMode = 0;
    }

    @Test
    public void walkStopsAtWallsAndTheCameraFollows() throws Exception {
        int camX = MapScene.map.getOffsetX();
        step(UP, 1);
        step(LEFT, 15);
        // Fifteen steps west from (14, 13) stop at column 1, because column 0 is wall.
        assertTrue("the wall stops it at (1, 13)", at(1, 13).ok());
        assertEquals("standing, facing west", 1, MapScene.player.speed);
        assertTrue("camera followed", MapScene.map.getOffsetX() < camX);
        step(FLY, 1);
        assertEquals(1, MapScene.player.moveMode);
        assertEquals(Player.flySprite, MapScene.player.spriteFile);
        step(LEFT, 1);
        assertTrue("flies over the wall", at(0, 13).ok());
        step(FLY, 1);
        assertEquals("no landing on a wall", 1, MapScene.player.moveMode);
        step(RIGHT, 1);
        // Back at (1, 13), off the wall, the player can land.
        step(FLY, 1);
        assertEquals(0, MapScene.player.moveMode);
        assertEquals("/npcpic/hero.png", MapScene.player.imageFile);
    }

    /** Walks north into the villager at (14, 10), picks the given choice, returns the answer. */
    String talk(int choice) throws Exception {
        // Steps north until the villager at (14, 10) blocks the way; the touch leaves
        // MapScene.state at 0.
        step(UP, 4);
        assertEquals("the villager's touch runs", 0, MapScene.state);
        // OK is held to page through the first line until the choice menu is on top.
        until("first line, then the choice", OK, top("selectScreen"));
        final SelectMenu select = (SelectMenu) getQuiet("selectScreen");
        // Waits for the menu's cooldown to reach 0 before the choice key is given.
        until("choice ready", 0, new Cond() {
            public boolean ok() {
                return select.cooldown == 0;
            }
        });
        // No key keeps the first choice and DOWN takes the second; one frame applies it before OK
        // confirms.
        KeyConfig.flags = choice == 0 ? 0 : DOWN;
        frame();
        until("answer", OK, top("talkDialog"));
        // The first line of the answer is kept for comparing the two choices.
        String said = ((String[]) get(TextScroller.class, null, "lines"))[0];
        until("answer read, control back", OK, CONTROL);
        return said;
    }

    @Test
    public void talkRunsTheNpcTouchWithAnAnswerPerChoice() throws Exception {
        String road = talk(0);
        assertEquals("the villager turned to face the player", 0, npc(1000).speed);
        String chat = talk(1);
        assertFalse(road.equals(chat));
        // the guard has walked its route D2U2 and is back
        ScriptActor guard = npc(2);
        assertEquals(0, guard.actionState);
        assertTrue(guard.width == 18 && guard.height == 12);
    }

    /** A compact sprite (no region table) draws its whole image for each module, also in a mirrored sequence. */
    @Test
    public void compactSpriteDrawsItsImage() throws Exception {
        Image img = Image.createImage(4, 8);
        Graphics ig = img.getGraphics();
        ig.setColor(0xff0000);
        ig.fillRect(0, 0, 4, 8);
        Sprite s = ResourceLoader.loadSprite("/maptest/compact.sprite", img);
        Image out = Image.createImage(40, 20);
        s.draw(out.getGraphics(), 10, 10);
        s.setSequenceIndex(1); // sequence transform 2: the module is mirrored about x = 30, to 26..30
        s.draw(out.getGraphics(), 30, 10);
        int[] px = new int[3];
        // Samples x = 12 inside the first drawing (10 to 14 for the 4-wide image), x = 27 inside
        // the mirrored one and x = 20 between them, all at y = 12.
        out.getRGB(px, 0, 1, 12, 12, 1, 1);
        out.getRGB(px, 1, 1, 27, 12, 1, 1);
        out.getRGB(px, 2, 1, 20, 12, 1, 1);
        assertEquals(0xff0000, px[0] & 0xffffff);
        assertEquals(0xff0000, px[1] & 0xffffff);
        assertEquals("nothing between the two", 0xffffff, px[2] & 0xffffff);
    }

    @Test
    public void boxGivesItsItemOnce() throws Exception {
        step(DOWN, 1);
        step(LEFT, 3);
        step(UP, 1);
        step(LEFT, 1);
        until("opened, message read", OK, CONTROL);
        assertTrue(ActorRegistry.isBoxOpened(1));
        // Two of item 1 after opening; touching the empty box again leaves the count at 2.
        assertEquals(2, Hero.typeOneTable.getCount(1));
        step(LEFT, 1);
        assertEquals("空箱子", get(TextBubble.class, getQuiet("messageScreen"), "text"));
        assertEquals(2, Hero.typeOneTable.getCount(1));
    }

    void toField() throws Exception {
        step(DOWN, 1);
        // Fifteen steps east from (14, 15) reach the town's trigger to the field, which starts the
        // player at (1, 15).
        step(RIGHT, 15);
        until("on the field", 0, CONTROL);
        assertEquals("/maps/field.map", MapScene.mapFile);
        assertTrue(at(1, 15).ok());
    }

    @Test
    public void triggersSwitchMaps() throws Exception {
        toField();
        assertEquals(2, count("enemies"));
        step(LEFT, 1);
        until("back in town", 0, CONTROL);
        assertEquals("/maps/town.map", MapScene.mapFile);
        assertTrue(at(28, 15).ok());
        frame();
        // One more frame places the town's NPCs, four of them, after the switch back.
        assertEquals(4, count("npcs"));
        assertEquals(1, count("boxes"));
    }

    /** Wins the battle that starts and lets the map come back. */
    void winBattle() throws Exception {
        until("a battle loads", 0, new Cond() {
            public boolean ok() {
                try {
                    return isTop(BeginMidlet.fightScreen)
                            && ((Boolean) get(BattleScreen.class, BeginMidlet.fightScreen, "loaded")).booleanValue();
                } catch (Exception e) {
                    return false;
                }
            }
        });
        set(BeginMidlet.fightScreen, "won", Boolean.TRUE);
        BeginMidlet.getInstance().onEvent(1801, 0, 0);
    }

    @Test
    public void enemyTouchStartsABattleAndTheMapComesBack() throws Exception {
        toField();
        int arrows = count("arrows");
        MapScene.placePlayer(19, 18); // next to the enemy added at (20, 20)
        winBattle();
        until("map back with control", 0, CONTROL);
        assertEquals("the hero is drawn again", 8, MapScene.player.sprite.getSequenceCount());
        assertEquals(arrows, count("arrows"));
        assertEquals(2, count("enemies"));
    }

    @Test
    public void encounterArmedBySetfScript() throws Exception {
        toField();
        assertTrue(MapScene.idleScriptEnabled);
        // With the countdown at zero, the single RIGHT frame is expected to start a battle.
        MapScene.idleCountdown = 0;
        KeyConfig.flags = RIGHT;
        frame();
        winBattle();
        // After the battle, the interrupted step to (2, 15) completes.
        until("the step goes on", 0, at(2, 15));
    }
}
