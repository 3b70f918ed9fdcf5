/*
 * Plays battles on the shipped tables through BattleScreen's own update and handleInput, and
 * checks hit points, magic, item counts, experience, levels and money against sums worked from
 * those tables. Before each test, oneHero empties the static actor registry and the three item
 * tables and adds hero 1, so counts start from zero. fight builds a screen directly, steps its
 * loading, pins every enemy's pending far below zero and waits for playerTurn. From there, key
 * feeds one mask per handleInput call and run advances frames. fromMap instead starts a new game
 * and the fight script, so the way back to the map or the title can be checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import basic.BeginMidlet;

/**
 * The battle jobs on the shipped tables (role 1 少侠 atk 20 def 10 hp 120; enemy 20 山贼 def 5 hp
 * 60), with the game loop held so each test drives the battle frame by frame.
 */
@RunWith(EmuRunner.class)
public class BattleJobsTest extends Play {
    /**
     * The screen under test: fight assigns it, and fromMap takes it from BeginMidlet.fightScreen
     * while waiting.
     */
    BattleScreen b;
    /**
     * Holds the event id passed to fight's parent listener, or the script value sent to the
     * "party" listener that fromMap registers.
     */
    int lastEvent;
    Hero hero;

    @Before
    public void oneHero() throws Exception {
        // The registry and tables are static and outlive a test, so they are emptied before the
        // hero is added; after this the hero is in slot 0.
        hold();
        ActorRegistry.actors.removeAllElements();
        Hero.typeOneTable.clear();
        Hero.typeTwoTable.clear();
        Hero.typeThreeTable.clear();
        hero = addHero(1);
    }

    @After
    public void release() {
        // Drops the static screen reference so the next test does not start with this test's
        // battle screen.
        BeginMidlet.fightScreen = null;
    }

    static Hero addHero(int id) {
        // The slot is the registry size before adding, so it equals the hero's index in actors: 0
        // for the first hero and 1 for the second.
        Hero h = new Hero();
        h.loadStats(id);
        h.setSlot(ActorRegistry.actors.size());
        ActorRegistry.addActor(h);
        return h;
    }

    /** Ends the hero's turn with an attack and keeps the hero's gauge from filling again. */
    void heroWaits() throws Exception {
        key(OK, OK);
        run(40);
        set(hero, "progress", new Integer(41));
    }

    /** Loads a fight like main.toFight, with the enemies held still, up to the hero's turn. */
    void fight(int count, int min, int max, int type) throws Exception {
        b = new BattleScreen();
        BeginMidlet.fightScreen = b;
        b.setDepth(1801);
        b.parent = new KeyListener() {
            public void onEvent(int id, int code, int arg) {
                lastEvent = id;
            }
        };
        b.setType(type);
        b.setEncounter(count, min, max, 0);
        // Reset so the load starts from its first step; twenty updates run it, and waitTurn's
        // assertion fails the test if they were not enough.
        BeginMidlet.fightLoadStep = 0;
        for (int i = 0; i < 20; i++) {
            b.update();
        }
        for (int i = 0; i < b.enemies.length; i++) {
            // Far below zero, so no enemy acts unless a test sets its pending to 39; the tests
            // that do this then run 30 frames and expect the action.
            b.enemies[i].pending = -1000000;
        }
        waitTurn();
    }

    void waitTurn() throws Exception {
        // Up to 400 updates, stopping at the first frame whose private playerTurn is true.
        for (int i = 0; i < 400 && !((Boolean) get(b, "playerTurn")).booleanValue(); i++) {
            b.update();
        }
        assertTrue("a hero's turn comes", ((Boolean) get(b, "playerTurn")).booleanValue());
    }

    void key(int... masks) {
        for (int i = 0; i < masks.length; i++) {
            // Each mask is its own handleInput call with only that key down; flags are cleared
            // afterwards so later updates see no key.
            KeyConfig.flags = masks[i];
            b.handleInput();
        }
        KeyConfig.flags = 0;
    }

    void run(int frames) {
        for (int i = 0; i < frames; i++) {
            b.update();
        }
    }

    @Test
    public void loadsPartyAndEnemiesAndAttackHitsTheChosenEnemy() throws Exception {
        fight(3, 20, 22, 0);
        // Asking for three enemies gives one or two here; the second fight replaces b with a
        // single enemy 20.
        assertTrue(b.enemies.length >= 1 && b.enemies.length <= 2);
        assertEquals(1, b.party.length);
        fight(1, 20, 20, 0);
        key(OK, OK);
        run(40);
        assertEquals("attack 20 - defence 5", 60 - 15, b.enemies[0].getHp());
        // damage is at least 1
        hero.setAttackDebuff(100);
        BattleState e = b.enemies[0];
        waitTurn();
        key(OK, OK);
        run(40);
        // 45 after the first hit; with the attack fully debuffed, the hit still takes 1.
        assertEquals(44, e.getHp());
    }

    @Test
    public void enemyHealsAllAllies() throws Exception {
        fight(2, 21, 21, 0); // 妖道
        heroWaits();
        BattleState e = b.enemies[0];
        set(e, "chance", new Integer(0)); // not the heal of one ally under 20 % (magic 51)
        set(e, "lowSpells", new int[] { 52, 52 }); // 群疗: own side, all
        set(e, "highSpells", new int[] { 52, 52 });
        // Zero rules out a plain attack, the choice that 100 makes in the loss test.
        e.attackChance = 0;
        b.enemies[1].setHp(10);
        e.pending = 39;
        run(30); // one action (the enemy acts again later)
        // 28: the ally at 10 gains 90 * 20 / 100 = 18.
        assertEquals(10 + 90 * 20 / 100, b.enemies[1].getHp());
        assertEquals(0, e.skillIds.length);
    }

    @Test
    public void enemyWhoseBuffIsRefusedQueuesOneAction() throws Exception {
        fight(2, 21, 21, 0);
        heroWaits();
        BattleState e = b.enemies[0];
        set(e, "lowSpells", new int[] { 14, 14 }); // 金刚诀 on one ally; all have it already
        set(e, "highSpells", new int[] { 0, 0 });
        e.attackChance = 0;
        e.addEffect(6, 3, 30);
        b.enemies[1].addEffect(6, 3, 30);
        // Three separate actions; after each one, the refused buff must leave nothing in skillIds.
        for (int i = 0; i < 3; i++) { // 70 % of turns reroll
            e.pending = 39;
            run(30);
            assertEquals(0, e.skillIds.length);
        }
    }

    @Test
    public void spellNeedsMpAndHitsForAttackTimesPercentMinusDefence() throws Exception {
        hero.addStatA(10); // 火球术: 150 %, cost 6
        fight(1, 20, 20, 0);
        key(RIGHT, OK);
        hero.setMp(0);
        key(OK);
        assertFalse("内力不足", ((Boolean) get(b, "selecting")).booleanValue());
        hero.setMp(40);
        key(OK, OK);
        run(80);
        // 20 * 150 / 100 = 30, less defence 5 is 25, so 35 hp remain.
        assertEquals(60 - (20 * 150 / 100 - 5), b.enemies[0].getHp());
        // 40 less the spell's cost of 6.
        assertEquals(34, hero.getMp());
    }

    @Test
    public void reviveSpellRaisesADownedHero() throws Exception {
        addHero(2);
        fight(1, 20, 20, 0);
        Hero actor = (Hero) get(b, "actor");
        // Either hero may act first, so the downed one is whichever is not acting.
        Hero down = b.party[actor == b.party[0] ? 1 : 0];
        down.setHp(0);
        down.setState(7);
        actor.addStatA(13); // 还魂术: 50 %, cost 15
        actor.setMp(40);
        key(RIGHT, OK, OK);
        if (down == b.party[1]) {
            key(DOWN);
        }
        key(OK);
        run(40);
        assertEquals(0, down.getState());
        // Half of max hp, from the 50 % of 还魂术.
        assertEquals(down.getMaxHp() / 2, down.getHp());
    }

    @Test
    public void itemHealsTheHeroAndTheCountGoesDown() throws Exception {
        Hero.typeOneTable.add(1, 2); // 金创药: 30 % + 20
        fight(1, 20, 20, 0);
        hero.setHp(50);
        key(RIGHT, RIGHT, OK, OK, OK);
        // The count drops on choosing, before any frame runs: 2 less 1.
        assertEquals(1, Hero.typeOneTable.getCount(1));
        run(80);
        // 106: 50 + 36 (30 % of max hp 120) + 20.
        assertEquals(50 + 120 * 30 / 100 + 20, hero.getHp());
    }

    @Test
    public void fleeFailsInTypeTwoAndTheBattleGoesOn() throws Exception {
        fight(1, 20, 20, 2);
        key(RIGHT, RIGHT, RIGHT, OK);
        run(30);
        assertEquals("逃跑失败", ((String[]) get(b, "resultLines"))[0]);
        Thread.sleep(1100);
        run(1);
        // The battle goes on in state 2, and lastEvent keeps its starting 0.
        assertEquals(2, get(b, "state"));
        assertEquals(0, lastEvent);
    }

    @Test
    public void winAddsExperienceMoneyAndLevels() throws Exception {
        hero.setExperience(12); // 13 are needed to leave level 1
        int money = Hero.money;
        fight(1, 20, 20, 0);
        b.enemies[0].setHp(1);
        key(OK, OK);
        run(100);
        assertTrue(b.isWon());
        String[] lines = (String[]) get(b, "resultLines");
        assertEquals("少侠升到了2级", lines[1]);
        assertEquals(2, hero.getPower());
        // 17 earned in all, less the 13 spent on the level, leaves 4.
        assertEquals(12 + 5 - 13, hero.getExperience());
        assertEquals(126, hero.getMaxHp());
        assertEquals(money + 4, Hero.money);
    }

    /** New game on the town map, then the fight script's label; returns at the hero's turn. */
    void fromMap(String label) throws Exception {
        MenuScreen.bridgeName = "/gamess/menu.s"; // as begin.s leaves it
        hold();
        startNewGame();
        hero = ActorRegistry.getActor(0);
        // Records the value of each message that the fight script sends to "party".
        ScriptRunner.create().register(new TextListener() {
            public void onMessage(DataReader s, String m) {
                lastEvent = s.value;
            }
        }, "party");
        // -1 means no outcome has been reported yet.
        lastEvent = -1;
        ResourceLoader.loadScript("/battletest/fight.s", null).start(label);
        until("hero's turn", 0, new Cond() {
            public boolean ok() {
                b = BeginMidlet.fightScreen;
                try {
                    return b != null && ((Boolean) get(b, "playerTurn")).booleanValue();
                } catch (Exception e) {
                    return false;
                }
            }
        });
        for (int i = 0; i < b.enemies.length; i++) {
            b.enemies[i].pending = -1000000;
        }
    }

    /** Frames, with OK held, until the battle's layer is gone. */
    void untilBattleEnds() throws Exception {
        // Up to 600 frames while b is the top layer, with OK held only while the screen is in
        // state 12.
        for (int i = 0; i < 600 && GameCanvas.isTopLayer(b); i++) {
            if (((Integer) get(b, "state")).intValue() == 12) {
                KeyConfig.flags |= OK;
            }
            frame();
            Thread.sleep(10);
        }
        // Keys are released, and two more frames run so that the map or the title takes over.
        KeyConfig.flags = 0;
        frame();
        frame();
    }

    @Test
    public void fleeOrWinGoesBackToTheMap() throws Exception {
        fromMap("type0");
        // Flee is tried up to 20 times, stopping once hero.isActive() is true.
        for (int i = 0; i < 20 && !hero.isActive(); i++) { // 70 % of flights succeed
            waitTurn();
            key(RIGHT, RIGHT, RIGHT, OK);
            run(30);
            Thread.sleep(1100);
            run(2);
        }
        untilBattleEnds();
        assertTrue(CONTROL.ok());
        // 0 after a flight; 1 after the win below.
        assertEquals("getFightIsWin", 0, lastEvent);
        fromMap("type0");
        b.enemies[0].setHp(1);
        key(OK, OK);
        untilBattleEnds();
        assertTrue(CONTROL.ok());
        assertEquals("getFightIsWin", 1, lastEvent);
    }

    @Test
    public void lossGoesToTheTitleInTypeZeroAndBackToTheMapInTypeOne() throws Exception {
        for (int type = 0; type < 2; type++) {
            fromMap("type" + type);
            heroWaits();
            hero.setHp(1);
            b.enemies[0].pending = 39;
            b.enemies[0].attackChance = 100; // a plain attack
            untilBattleEnds();
            // 7 is the downed state, as the revive test sets it.
            assertEquals(7, hero.getState());
            if (type == 0) {
                assertTrue("战斗失败, then the title", GameCanvas.isTopLayer(BeginMidlet.menuScreen));
            }
        }
        assertTrue(CONTROL.ok());
        assertEquals(0, lastEvent);
    }

    @Test
    public void partyScriptsChangeThePartyAsNamed() {
        final java.util.Vector log = new java.util.Vector();
        final Hero[] snap = new Hero[1];
        TextListener rec = new TextListener() {
            public void onMessage(DataReader s, String m) {
                // snap records, at that point of the script, what actor 2 wears in slot 2, the bag
                // count of item 101 and its max hp; other messages log their name and value.
                if (m.equals("snap")) {
                    snap[0] = ActorRegistry.getActor(ActorRegistry.findActorIndex(2));
                    log.addElement("wears " + snap[0].getEquipSlots()[2] + " bag " + Hero.typeTwoTable.getCount(101)
                            + " hp " + snap[0].getMaxHp());
                } else {
                    log.addElement(m + " " + s.value);
                }
            }
        };
        ScriptRunner.create().register(rec, "party");
        DataReader s = ResourceLoader.loadScript("/battletest/party.s", rec);
        s.start("main");
        for (int i = 0; i < 5; i++) {
            ScriptRunner.init();
        }
        assertEquals("[level 3, wears 101 bag 1 hp 126, full 0]", log.toString());
        Hero h = snap[0];
        assertEquals(Hero.maxLevel, h.getPower());
        assertEquals(-1, h.getEquipSlots()[2]);
        assertEquals("worn, taken off, then taken away", 1, Hero.typeTwoTable.getCount(101));
        assertEquals("[12]", java.util.Arrays.toString(h.getEquipStatValues()));
        assertEquals("task items go to the task table", 1, Hero.typeThreeTable.getCount(1));
        assertEquals(1, ActorRegistry.actors.size());
    }

    @Test
    public void levelRuleCarriesSurplusAndStopsAtTheCap() {
        hero.addExperience(13);
        hero.tryLevelUp();
        assertEquals("must be exceeded", 1, hero.getPower());
        hero.addExperience(23); // 36: 13 for level 1, 22 for level 2
        hero.tryLevelUp();
        assertEquals(3, hero.getPower());
        // 36 less 13 and 22 leaves 1.
        assertEquals(1, hero.getExperience());
        hero.advanceTo(Hero.maxLevel);
        hero.addExperience(100000);
        // At the cap, added experience stops at 4510.
        assertEquals(4510, hero.getExperience());
    }
}
