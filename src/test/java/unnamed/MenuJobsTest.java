/*
 * Drives the in-game menu, item use, the shop, tasks and the pause prompt through frames the test
 * runs itself, after newGame holds the game loop and starts a fresh game. Each press goes through
 * key, which holds a mask for one frame and then a release frame. Results are read from hero
 * stats, the item tables, reflected screen fields, or text captured by shown and message. shown
 * paints the top layer into the recording Graphics, which appends each string with a '|', so an
 * assertion can look for a run of pieces in draw order. The fields s, hero and drawn are set again
 * before every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import basic.BeginMidlet;

/**
 * The in-game menu, shop, tasks and pause prompt on a new game (the title menu's new game, /gamess/menu.s: hero 1 少侠 in
 * the town), with the game loop held and each frame run here the way GameCanvas runs it.
 */
@RunWith(EmuRunner.class)
public class MenuJobsTest extends Play {
    /**
     * BeginMidlet.shopScreen, the layer that the menu key, the shop and the pause prompt each put
     * on top in these tests.
     */
    GameScreen s;
    Hero hero;
    /**
     * Filled only by rec, and cleared at the start of each shown call.
     */
    final StringBuffer drawn = new StringBuffer();
    /** Records the text drawn, one piece per call, and draws nothing. */
    final Graphics rec = new Graphics() {
        public void setClip(int x, int y, int w, int h) {
        }

        public void setColor(int c) {
        }

        public void setColor(int r, int gr, int b) {
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void drawRect(int x, int y, int w, int h) {
        }

        public void fillTriangle(int a, int b, int c, int d, int e, int f) {
        }

        public void drawString(String t, int x, int y, int a) {
            drawn.append(t).append('|');
        }

        public void drawSubstring(String t, int o, int n, int x, int y, int a) {
            // Only the n characters from offset o are recorded, so a partly drawn string shows as
            // drawn, not whole.
            drawn.append(t.substring(o, o + n)).append('|');
        }
    };

    void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /** One press: the keys held for a frame, then released (bit 0 set, as GameCanvas does). */
    void key(int mask) throws Exception {
        KeyConfig.flags = mask;
        frame();
        // The release frame keeps this press apart from the next call's press, so two key(OK)
        // calls in a row count as two presses.
        KeyConfig.flags = 1;
        frame();
    }

    /**
     * Paints only layer 0, the top layer, into rec. clipOf points the Graphics that resetClip uses
     * at rec during the paint and back at g after it, so later frames do not draw into the
     * recorder. A layer that draws nothing gives an empty string.
     */
    String shown() throws Exception {
        drawn.setLength(0);
        clipOf(rec);
        ((Widget) layers().elementAt(0)).paint(rec);
        clipOf(g);
        return drawn.toString();
    }

    /**
     * Fails unless the bubble is on top. It removes the bubble and runs one frame before the text
     * is read, so the layer beneath takes the next key.
     */
    String message() throws Exception {
        Object bubble = get(BeginMidlet.class, null, "messageScreen");
        assertTrue(GameCanvas.isTopLayer((Widget) bubble));
        GameCanvas.removeLayer((Widget) bubble);
        frame();
        return (String) get(TextBubble.class, bubble, "text");
    }

    ItemMenu list() throws Exception {
        return (ItemMenu) get(GameScreen.class, s, "itemList");
    }

    /** Opens the menu on the map and picks main row 3 + down. */
    void pick(int down) throws Exception {
        // Each DOWN moves one row before OK picks it, so pick(0) opens 状态 and pick(5) opens 系统, in
        // the entry order the first test asserts.
        key(LEFT_SOFT);
        for (int i = 0; i < down; i++) {
            key(DOWN);
        }
        key(OK);
    }

    @Before
    public void newGame() throws Exception {
        // From here on the game advances only when a test calls frame.
        hold();
        startNewGame();
        frame(); // the NPCs' main scripts
        s = BeginMidlet.shopScreen;
        hero = ActorRegistry.getActor(0);
        // A known purse: status shows 银两 15, and the shop test can buy one 10-priced item and then
        // lacks money for a second.
        Hero.money = 15;
    }

    @Test
    public void menuKeyOpensTheMenuAndRightSoftClosesIt() throws Exception {
        key(LEFT_SOFT);
        assertTrue(GameCanvas.isTopLayer(s));
        // Opening the menu stops EnemySprite.running; closing it must turn it back on.
        assertFalse(EnemySprite.running);
        String names = "";
        for (int i = 0; i < s.mainMenu.getItemCount(); i++) {
            names += s.mainMenu.getItem(i).text;
        }
        assertEquals("状态装备法术道具任务系统退出", names);
        key(RIGHT_SOFT);
        assertTrue(CONTROL.ok());
        assertTrue(EnemySprite.running);
    }

    @Test
    public void statusShowsTheHero() throws Exception {
        pick(0);
        key(OK);
        // State 3 is the status page; the expected text is every string it draws, in order.
        assertEquals(3, s.state);
        assertEquals("返回|等级 1|银两 15|血气 120/120|攻击 20|法力 40/40|防御 10|经验 0/13|迅捷 30|", shown());
    }

    @Test
    public void equipAndUnequipMoveTheItemAndTheStats() throws Exception {
        // One item 100 in the equipment table gives the weapon list a row under the unequip entry.
        Hero.typeTwoTable.add(100, 1);
        pick(1);
        key(OK);
        key(OK); // 武器
        assertEquals("卸下装备", list().getItem(0).text);
        assertEquals("铁剑", list().getItem(1).text);
        key(DOWN);
        key(OK);
        assertEquals(4, s.state);
        // Equipping takes the sword from the bag and raises attack from 20 to 28. Unequipping
        // below brings both back.
        assertEquals(28, hero.getAttackPower());
        assertEquals(0, Hero.typeTwoTable.getCount(100));
        assertEquals("铁剑", hero.getEquipNames()[0]);
        key(OK);
        key(OK); // 卸下装备
        assertEquals(20, hero.getAttackPower());
        assertEquals(1, Hero.typeTwoTable.getCount(100));
        assertEquals("无", hero.getEquipNames()[0]);
    }

    @Test
    public void spellsListWithTheirTips() throws Exception {
        hero.addStatA(11);
        pick(2);
        key(OK);
        assertEquals("火球术", list().getItem(0).text); // from the new game
        assertEquals("雷击", list().getItem(1).text);
        key(DOWN);
        // Moving the selection alone, with no OK, puts the highlighted spell's tip in detailText.
        assertEquals("雷电攻击全体敌人", get(GameScreen.class, s, "detailText"));
    }

    @Test
    public void usingAnItemAppliesItAndCountsDown() throws Exception {
        Hero.typeOneTable.add(1, 2);
        // Hp drops from 120 to 20, so a heal shows.
        hero.changeHp(-100);
        pick(3);
        key(OK); // 药品
        assertEquals("金创药", list().getItem(0).text);
        assertTrue(shown().indexOf("金创药|2|") >= 0);
        key(OK);
        key(OK);
        key(OK); // 使用
        // One use takes hp from 20 to 76, and the count from 2 to 1.
        assertEquals(20 + 36 + 20, hero.getHp());
        assertEquals(1, Hero.typeOneTable.getCount(1));
        key(OK);
        key(OK);
        // Using the last one removes the item's row altogether rather than leaving it at count 0.
        assertEquals(0, Hero.typeOneTable.ids.length);
        assertEquals(0, list().getItemCount());
        // With the bag empty, picking a submenu shows a message bubble instead of an empty list.
        // message() closes each bubble before the next key.
        key(RIGHT_SOFT);
        key(OK);
        assertEquals("没有物品", message());
        key(DOWN);
        key(OK);
        assertEquals("没有装备", message());
    }

    @Test
    public void tasksComeFromScriptsAndShowInTheMenuAndOnTheMap() throws Exception {
        // The test script's add label puts task 5 and its del label removes it; two frames let
        // each run.
        DataReader t = ResourceLoader.loadScript("/menutest/task.s", null);
        t.start("add");
        frames(2);
        assertEquals("村长在村东", BeginMidlet.taskScreen.findTask(5).description);
        t.start("del");
        frames(2);
        assertNull(BeginMidlet.taskScreen.findTask(5));
        pick(4); // task 0, set by the new game
        assertEquals("去村庄找村长打听消息。", message());
        key(RIGHT_SOFT);
        // After RIGHT_SOFT closes the menu, mask 256 on the map brings up the same task text.
        key(256);
        assertEquals("去村庄找村长打听消息。", message());
    }

    @Test
    public void helpScrollsAloneAndSoundToggles() throws Exception {
        ResourceLoader.loadScript("/menutest/task.s", null).start("help");
        frames(2);
        // Music starts off, so the toggle below must turn it on.
        GameCanvas.musicOn = false;
        pick(5);
        key(DOWN);
        key(DOWN);
        key(OK);
        assertEquals(12, s.state);
        // The empty piece between the two bars is an empty line, drawn as its own string.
        assertTrue(shown().indexOf("第一行||第三行|末行|") >= 0);
        key(DOWN);
        // DOWN on the help page scrolls the help, not the menu: the main menu's selection stays at
        // index 8.
        assertEquals(8, s.mainMenu.getSelected().index);
        key(RIGHT_SOFT);
        key(DOWN);
        key(OK);
        assertTrue(GameCanvas.musicOn);
        assertTrue(SplashScreen.soundOn);
        assertEquals("音乐开", message());
    }

    @Test
    public void exitConfirmGoesToTheTitle() throws Exception {
        MenuScreen.bridgeName = "/gamess/menu.s"; // as begin.s's main.toMenu sets it
        key(LEFT_SOFT);
        // One UP from where the menu opens reaches the exit entry.
        key(UP);
        key(OK);
        key(OK); // 确定
        assertTrue(GameCanvas.isTopLayer(BeginMidlet.menuScreen));
        // The game screen is taken out of the layers, not only covered.
        assertFalse(layers().contains(s));
    }

    /** Talks to the shop keeper of /gamess/shop.s and picks a row of its select. */
    void shop(int row) throws Exception {
        MapScene.saveState(); // as the map does when the player talks to an NPC
        // An empty listener, so bare calls from the shop script do nothing.
        ResourceLoader.loadScript("/gamess/shop.s", new TextListener() {
            public void onMessage(DataReader r, String m) {
            }
        }).start("touch");
        // Frames for the keeper's line, OK to pass it, then frames for the shop's select; row 0
        // buys and row 1 sells.
        frames(10);
        key(OK);
        frames(10);
        for (int i = 0; i < row; i++) {
            key(DOWN);
        }
        key(OK);
        frames(2);
        assertTrue(GameCanvas.isTopLayer(s));
    }

    @Test
    public void shopBuysAtThePriceAndSellsAtHalf() throws Exception {
        shop(0);
        key(OK); // 金创药 10
        key(OK); // 确定
        assertEquals(1, Hero.typeOneTable.getCount(1));
        // 15 - 10 = 5, too little for a second buy.
        assertEquals(5, Hero.money);
        key(OK);
        assertEquals("金钱不够", message());
        assertEquals(1, Hero.typeOneTable.getCount(1));
        key(RIGHT_SOFT);
        assertTrue(CONTROL.ok());
        shop(1);
        // The sell list shows the one 金创药 at half its price: 10 / 2 = 5.
        assertTrue(shown().indexOf("金创药|5  x1|") >= 0);
        key(OK);
        key(OK);
        assertEquals(0, Hero.typeOneTable.getCount(1));
        // 5 + 5 = 10.
        assertEquals(10, Hero.money);
        // With nothing left to sell, the detail text reads 无.
        assertEquals("无", get(GameScreen.class, s, "detailText"));
    }

    @Test
    public void hidingTheGameAsksToContinue() throws Exception {
        BeginMidlet.paused = false;
        ((GameCanvas) get(BeginMidlet.class, null, "screenManager")).hideNotify();
        // Polls every 250 ms until frameCount is the same on two reads, that is, the loop no
        // longer runs frames.
        for (int n = -1; n != BeginMidlet.frameCount; Thread.sleep(250)) {
            n = BeginMidlet.frameCount; // until the game loop has stopped
        }
        assertFalse(GameCanvas.active);
        assertTrue(GameCanvas.isTopLayer(s));
        assertEquals("继续游戏", ((ItemMenu) get(GameScreen.class, s, "dialogList")).getItem(0).text);
        // With active false, frame() only passes input to the shop screen, which takes the OK that
        // resumes play.
        key(OK);
        assertTrue(GameCanvas.active);
        assertTrue(CONTROL.ok());
        assertTrue(EnemySprite.running);
    }
}
