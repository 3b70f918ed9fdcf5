/*
 * Saves and loads a game through the system menu, the title menu's continue, and the save.s script
 * labels, with the test running the frames. newGame builds a known state before each test: level,
 * experience, a worn and a spare sword, item counts, money, task text, player tile and an opened
 * box. assertSavedGame checks each part after a load. Record stores are deleted before and after
 * each test so no save carries over. Messages are read from the bubble on top and closed by
 * holding OK until the wanted layer is on top.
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
 * Saving and loading on the shipped town map, started from the title menu's new game (/gamess/menu.s) with the game loop
 * held. The party is role 1 at level 3 wearing 铁剑 (100), one more 铁剑 in the bag.
 */
@RunWith(EmuRunner.class)
public class SaveJobsTest extends Play {
    Hero hero;

    /** Closes the message bubble with a key once it takes one (after 500 ms). */
    static void closeMessage(String what, Widget below) throws Exception {
        // Sleeps 600 ms, past the 500 ms in which the bubble ignores keys.
        Thread.sleep(600);
        until(what, OK, top(below));
    }

    /** The text of the message bubble, which must be on top. */
    static String message() throws Exception {
        Widget bubble = (Widget) get(BeginMidlet.class, null, "messageScreen");
        assertTrue("a message shows", GameCanvas.isTopLayer(bubble));
        return (String) get(TextBubble.class, bubble, "text");
    }

    static void run(String label) throws Exception {
        ResourceLoader.loadScript("/savetest/save.s", BeginMidlet.getInstance()).start(label);
        // One frame runs the label.
        frame();
    }

    static void deleteSaves() {
        // The last name is string concatenation: the version followed by the character 1.
        String[] names = {"record0", "res0", "record2", "res2", "rmsN",
                "role" + SaveManager.saveVersion + 1};
        for (int i = 0; i < names.length; i++) {
            RecordFile.deleteStore(names[i]);
        }
    }

    /** The title menu, as BeginMidlet shows it at start-up. */
    static void titleMenu() throws Exception {
        run("menu");
    }

    static void titleMenuContinue() throws Exception {
        titleMenu();
        // Row 1 is continue; OK stays set across both frames.
        BeginMidlet.menuScreen.selectedIndex = 1;
        KeyConfig.flags = OK;
        frame();
        frame();
    }

    @Before
    public void newGame() throws Exception {
        hold();
        deleteSaves();
        titleMenu();
        startNewGame();
        hero = ActorRegistry.getActor(0);
        // Level 3 and experience 5; two swords with one worn leave one in the bag, and attack
        // becomes 20 + 8 + 8 = 36.
        hero.advanceTo(3);
        hero.addExperience(5);
        Hero.typeTwoTable.add(100, 2);
        hero.equip(100);
        Hero.typeOneTable.add(1, 3);
        Hero.typeThreeTable.add(2, 1);
        Hero.money = 345;
        BeginMidlet.taskScreen.findTask(0).description = "去野外";
        MapScene.placePlayer(12, 13);
        MapScene.player.setAction(2);
        // The test script's openBox label marks box 1 opened.
        run("openBox");
    }

    @After
    public void release() {
        deleteSaves();
    }

    /** 系统 → 存档 / 读档, as the main menu's listener gets them. */
    static void systemMenu(int row) throws Exception {
        BeginMidlet.showMainMenu();
        // Calls the main menu's listener directly: entry 8 opens 系统, then a row under 8 picks 存档
        // (0) or 读档 (1).
        BeginMidlet.shopScreen.onEvent(OK, 8, 0); // 系统
        BeginMidlet.shopScreen.onEvent(OK, row, 8);
    }

    static void assertSavedGame() {
        assertEquals("/maps/town.map", MapScene.mapFile);
        assertEquals(12, MapScene.playerTileX());
        assertEquals(13, MapScene.playerTileY());
        assertEquals(2, MapScene.player.speed);
        Hero h = ActorRegistry.getActor(0);
        // Exactly one actor, so a load must not add a second role.
        assertEquals(1, ActorRegistry.actors.size());
        assertEquals(3, h.getPower());
        assertEquals(5, h.getExperience());
        assertEquals("level 3 (+8) and 铁剑 (+8), counted once", 36, h.getAttackPower());
        assertEquals(100, h.getEquipSlots()[0]);
        assertEquals(1, Hero.typeTwoTable.getCount(100));
        assertEquals(3, Hero.typeOneTable.getCount(1));
        assertEquals("城门钥匙, a task item", 1, Hero.typeThreeTable.getCount(2));
        assertEquals(345, Hero.money);
        assertTrue(ActorRegistry.isBoxOpened(1));
        assertEquals("去野外", BeginMidlet.taskScreen.findTask(0).description);
    }

    @Test
    public void saveFromTheSystemMenuThenContinueFromTheTitleMenuAfterARestart() throws Exception {
        // NPC count before the save, to show the load does not add them twice.
        int npcs = count("npcs");
        systemMenu(0);
        assertEquals("存档成功", message());
        // a restart: nothing of the game is left but the record stores
        MapScene.reset();
        ActorRegistry.clearActors();
        ActorRegistry.resetBoxes();
        Hero.typeOneTable.clear();
        Hero.typeTwoTable.clear();
        Hero.typeThreeTable.clear();
        Hero.money = 0;
        BeginMidlet.taskScreen.findTask(0).description = "";
        Player.lastImagePath = null;
        Player.lastImageName = null;
        titleMenuContinue();
        assertEquals("读档成功", message());
        closeMessage("the map is back under the message", BeginMidlet.mapScreen);
        assertSavedGame();
        assertEquals("/npcpic/hero.png", MapScene.player.imageFile);
        assertEquals("each NPC once", npcs, count("npcs"));
        assertEquals(1, count("arrows"));
        assertEquals(1, count("boxes"));
        assertEquals(8, MapScene.player.sprite.getSequenceCount());
    }

    @Test
    public void loadFromTheSystemMenuInARunningGame() throws Exception {
        systemMenu(0);
        closeMessage("message read", BeginMidlet.shopScreen);
        // Changes after the save, which the load must undo.
        MapScene.placePlayer(3, 3);
        hero.unequip(100);
        Hero.money = 0;
        systemMenu(1);
        assertEquals("读档成功", message());
        closeMessage("the map is back", BeginMidlet.mapScreen);
        assertSavedGame();
    }

    @Test
    public void continueWithNoSaveStaysOnTheTitleMenu() throws Exception {
        titleMenuContinue();
        assertEquals("没有存档", message());
        assertEquals("loadRMS replied false", 0, BeginMidlet.menuScreen.bridge.value);
        closeMessage("back on the menu", BeginMidlet.menuScreen);
        assertEquals(1, BeginMidlet.menuScreen.state);
        // The tile from newGame is unchanged, so nothing was loaded.
        assertEquals(12, MapScene.playerTileX());
    }

    @Test
    public void scriptsSaveAndLoadASlotKeepLabelsAndRestoreARole() throws Exception {
        run("slot");
        Hero.money = 1;
        // Money 1 goes back to 345, the value saved by the slot label.
        run("load");
        assertEquals(345, Hero.money);
        // a save label outlives the game: it is read back at start-up
        run("setLabel");
        // Labels wiped in memory; loadIndexList reads them back, and getLabel must answer 7.
        ActorRegistry.saveLabels = new int[50];
        SaveManager.loadIndexList();
        DataReader s = ResourceLoader.loadScript("/savetest/save.s", BeginMidlet.getInstance());
        s.start("getLabel");
        frame();
        assertEquals(7, s.value);
        // deleteRole keeps the role; addRole with level 0 brings it back as it was
        hero = ActorRegistry.getActor(0);
        // Attack before the role is deleted, which the restored role must equal.
        int attack = hero.getAttackPower();
        run("delete");
        assertEquals(0, ActorRegistry.actors.size());
        run("restore");
        Hero back = ActorRegistry.getActor(0);
        assertEquals(3, back.getPower());
        assertEquals(100, back.getEquipSlots()[0]);
        assertEquals(attack, back.getAttackPower());
        assertEquals("the worn 铁剑 is not taken from the bag", 1, Hero.typeTwoTable.getCount(100));
        assertFalse(back == hero);
    }
}
