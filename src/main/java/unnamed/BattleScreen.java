/*
 * Runs a turn-based battle. A loader that takes one step per update brings in the party, the
 * background and the enemies; after that, each update animates every unit, advances turn gauges
 * and drives a state machine over a shared action queue. A hero whose gauge fills becomes the
 * actor, and handleInput together with the menu callback onEvent picks a command and targets,
 * which are queued. Enemies queue themselves in advanceTurns with an AI choice. State 2 sends the
 * head of the queue to attack, applyMagic, applyItem or a flee roll, and finishRound then pops it
 * and checks for victory, flight or defeat before the result pages and releaseBattle. The queue
 * and targetGroups are read in step, so each enqueue of a hero action is preceded by one addGroup
 * and each dequeue is followed by removeFirstGroup.
 */
package unnamed;

import basic.BeginMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Widget that the loop drives through update, paint and handleInput; it registers itself as the
 * ItemMenu listener so that menu events come back through onEvent, and it passes itself to
 * GameUtils.quickSort as the comparator.
 */
public final class BattleScreen
        extends Widget
        implements BattleListener, KeyListener {
    /**
     * Set through setType; a value of 2 makes every flight attempt fail in finishRound, and in
     * state 14 a value of 0 selects PhysicsRecord prices in onEvent while any other value selects
     * EquipData prices.
     */
    public int type;

    // 状态 1-等待 2-队列处理 5-普通攻击 6-法术 7-物品 8-逃跑 12-结算 13-行动结束
    private int state;
    /**
     * Set true only by finishRound on victory and reset to false at load step 2 and on defeat;
     * isWon exposes it.
     */
    private boolean won;
    /**
     * While true, advanceTurns holds every other hero's gauge and all enemy gauges, handleInput
     * accepts keys and paint draws the command bar and the arrow.
     */
    private boolean playerTurn; // 玩家回合
    private boolean inputLocked;
    private boolean showStatus = true, showParty = true;
    /**
     * Raised in state 8 once the flee animation ends; finishRound and state 12 read it to show the
     * flight result instead of the victory pages.
     */
    public boolean fleeing;
    Hero[] party;
    /**
     * Shrinks in finishRound as defeated enemies are dropped; activeEnemies keeps the full roster
     * for rewards and release.
     */
    BattleState[] enemies;
    /**
     * The hero choosing a command; paint and handleInput dereference it whenever playerTurn is
     * true, so setActor always sets both together.
     */
    private Hero actor;
    /**
     * Wraps in both directions in handleInput, so with four commands moving back from 0 lands on
     * 3.
     */
    private int cursor; // 0-攻击 1-法术 2-物品 3-逃跑
    private boolean menuOpen; // 是否打开子命令
    /**
     * Created on the first openMenu and reused for both spell and item lists.
     */
    private ItemMenu menu;
    /**
     * Header text shown above an open menu, refreshed to the tip or description of the highlighted
     * id.
     */
    private String infoText;
    private int actionKind; // 当前选择的行动种类 1-攻击 2-法术 6-物品

    private static Image arrowImage;
    /**
     * Reset to 0 by setActor and nudged by paint from the frame counter.
     */
    private int bobOffset; // 身上箭头偏移y值

    /**
     * Pool that the single-target selector cycles through; handleInput replaces it with enemies
     * when the chosen target has skillCount 2.
     */
    private Fighter[] choices; // 可选择的目标
    /**
     * Fighters that are currently marked by arrows; a single entry can be moved with keys, while a
     * whole-side array stays fixed until it is confirmed or cancelled.
     */
    private Fighter[] selected;
    private int choiceIndex;
    private boolean selecting;
    /**
     * Spell or item id remembered from the last menu confirmation, used when the target choice is
     * confirmed.
     */
    private int selectedId;

    /**
     * Enemies first, then heroes, rebuilt whenever the roster changes and sorted by screen Y on
     * each paint.
     */
    private Fighter[] allUnits;
    private int groupCount, minLevel, maxLevel, bonusRoll; // 敌人数量上限,随机范围下限,随机范围上限,首个敌人的指定参数
    /**
     * Aliases the roster produced by createEnemies; finishRound never shrinks it, so awardRewards
     * counts every enemy of the battle and releaseBattle frees them all.
     */
    private BattleState[] activeEnemies;
    private int gold; // 本场战斗掉落的金钱
    private int[] expGained; // 每个英雄本局获得的经验
    /**
     * Result messages shown two per page in state 12.
     */
    private String[] resultLines;
    /**
     * pageCount starts as the number of two-line pages, for example 5 lines give (5+1)/2 = 3.
     */
    private int pageCount, pageStart; // 用于战斗结算分页
    /**
     * Time the current result page or flight message was shown, used for the 1 s, 3 s and 500 ms
     * checks in state 12.
     */
    private long lastTime;
    /**
     * SoundHub.currentResource captured at load step 12, just before the battle track is loaded.
     */
    public String musicName;
    /**
     * Fighters waiting to act, in order; only the head is processed, and advanceTurns skips a
     * fighter while it is at the head.
     */
    private Vector queue;
    private Vector[] targetGroups; // 每个排队行动的目标列表
    private Fighter current; // 当前行动者
    private Fighter[] targets; // 当前目标
    /**
     * Background image path, read once at load step 4 whenever background is null.
     */
    private static String battleBgPath = "/fightUI/shanlin.png";
    /**
     * Shared across instances; releaseBattle clears it, so the next battle loads it again.
     */
    private static Image background;
    private boolean loaded; // 战斗资源是否已加载完成
    // 主命令字列表
    private static String[] commandNames = {
            "\u653b\u51fb", // 攻击
            "\u6cd5\u672f", // 法术
            "\u7269\u54c1", // 物品
            "\u9003\u8dd1"  // 逃跑
    };
/**
 * Stores the encounter parameters that createEnemies reads at load step 10, so it has to be called
 * before loading reaches that step. bonusRoll packs a percentage in its last two digits and a stat
 * id in the rest.
 */
public final void setEncounter(int groupCount, int minLevel, int maxLevel, int bonusRoll) {
    this.groupCount = groupCount;
    this.minLevel = minLevel;
    this.maxLevel = maxLevel;
    this.bonusRoll = bonusRoll;
}
/**
 * Chooses the enemy count from groupCount and the party size, overwriting groupCount. For 3, a
 * lone hero draws between 1 and 2 and a larger party between 2 and 3; above 3, a lone hero gets 3
 * and a larger party between 4 and 5; for other values the count is groupCount itself, because
 * step equals it.
 */
private void createEnemies() {
    int step;
    if (groupCount == 3) {
        if (party.length == 1) {
            step = 1;
            groupCount = 2;
        } else {
            step = 2;
            groupCount = 3;
        }
    } else if (groupCount > 3) {
        if (party.length == 1) {
            step = 3;
            groupCount = 3;
        } else {
            step = 4;
            groupCount = 5;
        }
    } else {
        step = groupCount;
    }
    this.enemies = new BattleState[GameUtils.randomInRange(step, groupCount)];
    for (int i = 0; i < this.enemies.length; ++i) {
        this.enemies[i] = new BattleState();
        // Only the first enemy can use bonusRoll; with bonusRoll 1530, a roll of 30 or less loads
        // stats id 15, and any other roll falls back to a random id between minLevel and maxLevel.
        if (bonusRoll != 0 && i == 0) {
            int roll;
            if ((roll = GameUtils.randomBelow(100)) <= bonusRoll % 100) {
                this.enemies[i].loadStats(bonusRoll / 100);
            } else {
                int v = GameUtils.randomInRange(minLevel, maxLevel);
                this.enemies[i].loadStats(v);
            }
        } else {
            int v = GameUtils.randomInRange(minLevel, maxLevel);
            this.enemies[i].loadStats(v);
        }
        // Gives each enemy a distinct stage value, starting at 3 for the first.
        this.enemies[i].setStage(i + 3);
    }
}

    /**
     * Loading is spread over several calls, keyed on BeginMidlet.fightLoadStep, and each call does
     * at most one step. Until step 12 sets loaded, paint shows only the loading text.
     */
    public final void update() {
        if (!this.loaded) {
            // The collector runs on every loading call, so each heavy step starts with as much
            // heap freed as possible.
            System.gc();
            // Step 2 clears the actor and the outcome flags, loads the shared arrow and skill
            // images and prepares each hero for the battle.
            if (BeginMidlet.fightLoadStep == 2) {
                this.setActor(null, false);
                this.fleeing = false;
                this.won = false;
                arrowImage = ResourceLoader.loadImage("/fightUI/zdjt.png");
                Fighter.baseImage = ResourceLoader.loadImage("/fightUI/jineng.png");
                Fighter.digitSpacing = 6;
                Fighter.stackSpacing = 7;
                this.party = BeginMidlet.getRoles();
                for (int i = 0; i < this.party.length; ++i) {
                    this.party[i].initStage();
                }
                ++BeginMidlet.fightLoadStep;
                return;
            }
            if (BeginMidlet.fightLoadStep == 4) {
                if (background == null) {
                    background = ResourceLoader.loadImage(battleBgPath);
                }
                ++BeginMidlet.fightLoadStep;
                return;
            }
            // Step 10 builds the empty action lists and the enemy roster and has no return, so it
            // reaches the shared increment below; steps other than 2, 4, 10 and 12 only advance
            // the counter.
            if (BeginMidlet.fightLoadStep == 10) {
                this.targetGroups = new Vector[0];
                for (int i = 0; i < this.targetGroups.length; ++i) {
                    this.targetGroups[i] = new Vector();
                }
                this.queue = new Vector();
                this.createEnemies();
                // The alias has to be taken before finishRound starts replacing enemies with
                // shorter arrays.
                this.activeEnemies = this.enemies;
                this.rebuildUnitList();
            } else if (BeginMidlet.fightLoadStep == 12) {
                ++BeginMidlet.fightLoadStep;
                this.musicName = SoundHub.currentResource;
                // 播放战斗音乐
                SoundHub.loadMusic("/music/fight.mid");
                // Waiting state: nothing is dispatched until a fighter is queued and finishAction
                // or advanceTurns moves to state 2.
                this.state = 1;
                this.loaded = true;
                return;
            }
            ++BeginMidlet.fightLoadStep;
            return;
        }
        // Every unit animates on each update, downed ones included, which is what lets states 5 to
        // 8 see the actor return to state 0.
        for (int i = 0; i < this.allUnits.length; ++i) {
            this.allUnits[i].update();
        }
        // Gauges keep running during action animations, so enemies can queue behind the current
        // action; only the result screen freezes them.
        if (this.state != 12) {
            advanceTurns();
        }
        switch (this.state) {
            case 1: {
                return;
            }
            // Dispatch handles only the head of the queue. A fighter already in state 7 loses its
            // action and its target group together, which keeps the two lists aligned. An unknown
            // first skill id leaves state 2 and retries on the next update.
            case 2: {
                if (this.queue.size() <= 0) {
                    return;
                }
                this.current = this.peekQueue();
                this.current.onTick();
                if (this.current.getState() == 7) {
                    this.dequeue();
                    this.removeFirstGroup();
                    this.current = null;
                    return;
                }
                if (this.current.getFirstSkill() == 1) {
                    this.attack();
                    return;
                }
                if (this.current.getFirstSkill() == 2) {
                    this.applyMagic();
                    return;
                }
                if (this.current.getFirstSkill() == 6) {
                    this.applyItem();
                    return;
                }
                // Flee roll: with getGaugeLimit 60, a roll of 45 marks the hero active, which
                // finishRound reads as a successful flight, and a roll of 75 marks it inactive.
                if (this.current.getFirstSkill() == 8) {
                    int roll;
                    if ((roll = GameUtils.randomBelow(100)) < this.current.getGaugeLimit()) {
                        ((Hero) this.current).setActive(true);
                    } else {
                        ((Hero) this.current).setActive(false);
                    }
                    this.state = 8;
                    return;
                }
                return;
            }
            // States 5 to 8 wait until the actor's animation brings its state back to 0 before
            // finishRound runs in state 13.
            case 5: {
                if (this.current.getState() == 0) {
                    this.state = 13;
                }
                return;
            }
            case 6: {
                if (this.current.getState() == 0) {
                    this.state = 13;
                    Fighter fighter = this.current;
                    // Drops the spent effect at the head of the actor's effects, so the next
                    // queued spell reads its own Magic through getFirstEffect.
                    if (fighter.effects.size() > 0) {
                        Magic magic = (Magic) fighter.effects.elementAt(0);
                        magic.sprite = null;
                        fighter.effects.removeElementAt(0);
                    }
                }
                return;
            }
            case 7: {
                if (this.current.getState() == 0) {
                    this.state = 13;
                    ((Hero) this.current).removeCurrentTask();
                }
                return;
            }
            case 8: {
                if (this.current.getState() != 0) return;
                this.state = 13;
                this.fleeing = true;
                return;
            }
            // Successful flight closes after 1 s or on key flags 131136; failed flight gives no
            // key skip and goes back to dispatch after 1 s. Otherwise, two-line pages turn every 3
            // s or on a key, and the battle is released after the last one.
            case 12: {
                if (this.fleeing) {
                    if (this.current.isActive()) {
                        long currentTime;
                        if ((currentTime = System.currentTimeMillis()) - this.lastTime > 1000L) {
                            this.releaseBattle();
                            this.parent.onEvent(this.depth, 0, 0);
                        } else if (KeyConfig.consumeFlags(131136)) {
                            this.releaseBattle();
                            this.parent.onEvent(this.depth, 0, 0);
                        }
                    } else {
                        long currentTime;
                        if ((currentTime = System.currentTimeMillis()) - this.lastTime > 1000L) {
                            this.state = 2;
                            this.fleeing = false;
                        }
                    }
                    return;
                }
                long currentTime;
                if ((currentTime = System.currentTimeMillis()) - this.lastTime > 3000L) {
                    this.pageStart += 2;
                    --this.pageCount;
                    if (this.pageCount <= 0) {
                        this.releaseBattle();
                        this.parent.onEvent(this.depth, 0, 0);
                        return;
                    }
                    this.lastTime = System.currentTimeMillis();
                    return;
                }
                if (KeyConfig.consumeFlags(131136)) {
                    --this.pageCount;
                    if (this.pageCount <= 0 && System.currentTimeMillis() - this.lastTime <= 500L) {
                        return;
                    }
                    this.pageStart += 2;
                    if (this.pageCount <= 0) {
                        this.releaseBattle();
                        this.parent.onEvent(this.depth, 0, 0);
                        return;
                    }
                    this.lastTime = System.currentTimeMillis();
                    return;
                }
                return;
            }
            case 13: {
                this.finishRound();
                return;
            }
            // When the GameScreen's returnFlag reads 1, the battle goes back to waiting with the
            // command bar and the status panels restored, and the flag is cleared.
            case 14: {
                ((GameScreen)null).handleInput();
                if (((GameScreen)null).returnFlag == 1) {
                    this.state = 1;
                    this.menuOpen = false;
                    this.playerTurn = true;
                    this.inputLocked = false;
                    this.showStatus = true;
                    this.showParty = true;
                    ((GameScreen)null).returnFlag = 0;
                }
                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Runs while state stays 13: it returns early and retries as long as any target is still
     * reacting (a state other than 0 or 7). It then pops the queue entry and its group together,
     * drops dead enemies and checks victory first, then flight, then a full party wipe. The flee
     * branch does not return, so the wipe check after it still runs.
     */
    private void finishRound() {
        int i;
        if (this.targets != null) {
            for (i = 0; i < this.targets.length; ++i) {
                if (this.targets[i] != null && this.targets[i].getState() != 0 && this.targets[i].getState() != 7) {
                    return;
                }
            }
            this.targets = null;
        }
        this.dequeue();
        this.removeFirstGroup();
        Vector vector = new Vector();
        for (i = 0; i < this.enemies.length; ++i) {
            // Enemies at 0 HP or less leave the roster and are marked 7, unless they are in state
            // 8, which keeps them listed.
            if (this.enemies[i].getHp() <= 0 && this.enemies[i].getState() != 8) {
                this.enemies[i].setState(7);
                continue;
            }
            vector.addElement(this.enemies[i]);
        }
        this.enemies = new BattleState[vector.size()];
        vector.copyInto(this.enemies);
        // Heroes are marked before the unit list is rebuilt, so drawing and targeting see their
        // new state.
        this.markDeadUnits();
        this.rebuildUnitList();
        this.state = 2;
        if (this.enemies.length == 0) {

            // 胜利结算，发放经济和经验
            this.awardRewards();
            this.won = true;
            this.state = 12; // 显示结算画面
            this.playerTurn = false;
            this.lastTime = System.currentTimeMillis();
            return;
        }
        // Flight always produces one message line, so pageCount is (1+1)/2 = 1. A type-2 battle
        // forces the hero inactive, which means failure; otherwise the isActive flag from the flee
        // roll picks the line.
        if (this.fleeing) {
            this.resultLines = new String[1];
            this.pageCount = (this.resultLines.length + 1) / 2;
            this.pageStart = 0;
            if (this.type == 2) {
                this.current.setActive(false);
            }
            if (!this.current.isActive()) {
                this.resultLines[0] = "\u9003\u8dd1\u5931\u8d25";
            } else {
                this.resultLines[0] = "\u9003\u8dd1\u6210\u529f";
            }
            this.state = 12;
            this.playerTurn = false;
            this.lastTime = System.currentTimeMillis();
        }
        // Defeat needs every hero in state 7; a single hero still standing ends the round here.
        for (i = 0; i < this.party.length; ++i) {
            if (this.party[i].getState() != 7) return;
        }
        this.resultLines = new String[1];
        this.pageCount = (this.resultLines.length + 1) / 2;
        this.pageStart = 0;
        this.resultLines[0] = "\u6218\u6597\u5931\u8d25";
        this.won = false;
        this.state = 12;
        this.playerTurn = false;
        this.lastTime = System.currentTimeMillis();
    }

    /**
     * Only heroes alive at the end gain experience and get a message line. Each one earns
     * getExperience() × expMultiple per defeated enemy. For example, two enemies giving 3 and 5
     * with a multiple of 10 add up to 80.
     */
    private void awardRewards() {
        Vector vector = new Vector();
        this.expGained = new int[this.party.length];
        // Each hero's getPower is stored before experience is added, and the second loop compares
        // against it to find who levelled up.
        int[] l = new int[this.party.length];
        int baseExp = NoteScreen.expMultiple;
        int goldMul = NoteScreen.moneyMultiple;
        for (int i = 0; i < this.party.length; ++i) {
            l[i] = this.party[i].getPower();
            if (this.party[i].getHp() <= 0) continue;
            // Only living heroes reach this point, so dead heroes get neither an experience line
            // nor an award.
            this.party[i].setState(4);
            for (int j = 0; j < this.activeEnemies.length; ++j) {
                int level = this.activeEnemies[j].getExperience();
                this.expGained[i] = this.expGained[i] + level * baseExp;
                int bonus = level * baseExp;
                // tryLevelUp runs after each enemy's award, so a hero who reaches Hero.maxLevel
                // partway through the loop has the total gathered so far reset to 0 on the next
                // enemy and gets 0 from then on.
                if (this.party[i].getPower() >= Hero.maxLevel) {
                    this.expGained[i] = 0;
                    bonus = 0;
                    StringBuffer m = new StringBuffer();
                    m.append(this.party[i].getLabel());
                    m.append("\u8fbe\u5230\u7b49\u7ea7\u4e0a\u9650");
                    m.toString();
                }
                this.party[i].addExperience(bonus);
                this.party[i].tryLevelUp();
            }
            StringBuffer m = new StringBuffer();
            m.append(this.party[i].getLabel());
            m.append("\u83b7\u5f97\u7ecf\u9a8c : ");
            m.append(this.expGained[i]);
            vector.addElement(m.toString());
        }
        // One level-up line is added for each hero whose getPower changed from the stored value.
        for (int i = 0; i < this.party.length; ++i) {
            if (this.party[i].getPower() == l[i]) continue;
            StringBuffer m = new StringBuffer();
            m.append(this.party[i].getLabel());
            m.append("\u5347\u5230\u4e86");
            m.append(this.party[i].getPower());
            m.append("\u7ea7");
            vector.addElement(m.toString());
        }
        this.gold = 0;
        // Gold is goldDrop × moneyMultiple per enemy, and it is added both to Hero.money and
        // to this battle's total. For example, drops of 4 and 6 with a multiple of 2 give 20.
        for (int i = 0; i < this.activeEnemies.length; ++i) {
            int m = this.activeEnemies[i].goldDrop;
            Hero.money += m * goldMul;
            this.gold += m * goldMul;
        }
        StringBuffer mm = new StringBuffer();
        mm.append("\u83b7\u5f97\u91d1\u94b1 : ");
        mm.append(this.gold);
        vector.addElement(mm.toString());
        // Two living heroes, one of whom levelled up, give 2 + 1 + 1 gold line = 4 lines, so
        // pageCount is (4+1)/2 = 2.
        this.resultLines = new String[vector.size()];
        vector.copyInto(this.resultLines);
        this.pageCount = (this.resultLines.length + 1) / 2;
        this.pageStart = 0;
    }

    /**
     * A hero at 0 HP or less has its battle state reset and is set to 7, the value that
     * advanceTurns, targeting and the defeat check all test.
     */
    private void markDeadUnits() {
        for (int i = 0; i < this.party.length; ++i) {
            if (this.party[i].getHp() > 0) continue;
            this.party[i].resetBattleState();
            this.party[i].setState(7);
        }
    }

    /**
     * Heroes are handled first, and the first hero whose gauge fills becomes the actor and returns
     * at once, so enemies do not advance on that update. An actor who has gone down ends the
     * player's turn. While playerTurn is true every gauge waits, and fighters at the head of the
     * queue wait too.
     */
    private void advanceTurns() {
        int i;
        for (i = 0; i < this.party.length; ++i) {
            if (this.party[i] == this.actor) {
                if (this.party[i].getState() != 7) continue;
                this.setActor(null, false);
                continue;
            }
            if (this.party[i].getState() == 7) {
                this.party[i].onTick();
                continue;
            }
            if (this.playerTurn) continue;
            if (this.party[i] == this.peekQueue()) continue;
            if (!this.party[i].advanceProgress()) continue;
            this.setActor(this.party[i], true);
            return;
        }
        for (i = 0; i < this.enemies.length; ++i) {
            if (this.playerTurn) continue;
            if (this.enemies[i] == this.peekQueue()) continue;
            if (this.enemies[i].getHp() <= 0) continue;
            BattleState e = this.enemies[i];
            // Each update adds agility+50 to turns and adds one pending for each pass over 100.
            // With agility 30 the values go 80, 160→60 (1), 140→40 (2), 120→20 (3), 100 (still 3),
            // 180→80 (4).
            e.turns += e.getAgility() + 50;
            if (e.turns > 100) {
                e.turns -= 100;
                e.pending++;
            }
            boolean bl;
            // The enemy acts when pending reaches exactly 40, and it is moved to 41 at once so the
            // test does not match again on the next update.
            if (e.pending == 40) {
                e.pending = 41;
                bl = true;
            } else {
                bl = false;
            }
            if (bl) {
                this.enqueue(this.enemies[i]);
                e = this.enemies[i];
                // The target lists are built from BeginMidlet.fightScreen. Heroes in state 7 are
                // left out, and the list becomes null when every hero is down. e.allies takes
                // every non-null enemy, living or not.
                BattleScreen temp = BeginMidlet.fightScreen;
                Hero[] party = temp.party;
                BattleState[] enemies = temp.enemies;
                Vector vector = new Vector();
                for (int j = 0; j < party.length; ++j) {
                    if (party[j].getState() != 7) {
                        vector.addElement(party[j]);
                    }
                }
                if (vector.size() > 0) {
                    e.enemies = new Hero[vector.size()];
                    vector.copyInto(e.enemies);
                    vector.removeAllElements();
                } else {
                    e.enemies = null;
                }
                for (int j = 0; j < enemies.length; ++j) {
                    if (enemies[j] == null) continue;
                    vector.addElement(enemies[j]);
                }
                e.allies = new BattleState[vector.size()];
                vector.copyInto(e.allies);
                // A heal chosen by maybeHealAlly queues skill 2; otherwise attackChance decides
                // between a plain attack on a random living hero and enemyTurn.
                if (e.maybeHealAlly()) {
                    e.addSkill(2);
                } else {
                    int roll;
                    // When the roll is under attackChance, the enemy picks one living hero at random
                    // as its target group.
                    if ((roll = GameUtils.randomBelow(100)) < e.attackChance) {
                        BeginMidlet.fightScreen.addGroup(e.enemies[GameUtils.randomBelow(e.enemies.length)]);
                        e.addSkill(1);
                    } else {
                        e.enemyTurn();
                    }
                }
                // A queue of size 1 means it was empty before this enemy, so dispatch has to be
                // started; otherwise the enemy is reached after the actions in front of it.
                if (this.queue.size() == 1) {
                    this.state = 2;
                }
                return;
            }
        }
    }

    /**
     * The current hero's task item value selects the effect for each non-null target, and the
     * amounts are percentages of the target's maximum plus a flat density. With max HP 200,
     * gravity 25 and density 10, a heal restores 200*25/100+10 = 60. Values not handled here
     * change nothing, but the action still goes on to state 7.
     */
    private void applyItem() {
        if (this.current.getState() != 6) {
            this.current.setState(6);
        }
        Hero[] heroes = new Hero[this.getFirstGroup().length];
        int i;
        for (i = 0; i < heroes.length; ++i) {
            heroes[i] = (Hero) this.getFirstGroup()[i];
        }
        this.targets = heroes;
        int target_id = ((Hero) this.current).getCurrentTaskItem().value;
        for (i = 0; i < heroes.length; i = i + 1)
        {
            if (heroes[i] != null)
            {
                int v;
                switch (target_id)
                {
                    // Value 3 first revives a downed hero with density percent of max MP (max MP
                    // 80 and density 50 give 40), then gives every target gravity percent of max
                    // HP.
                    case 3:
                        if (heroes[i].getState() == 7)
                        {
                            heroes[i].setState(0);
                            v= heroes[i].getMaxMp() * ((Hero) this.current).getCurrentTaskItem().density / 100;
                            heroes[i].changeMp(v);
                        }
                        v= heroes[i].getMaxHp() * ((Hero) this.current).getCurrentTaskItem().gravity / 100;
                        heroes[i].changeHp(v);
                        break;
                    case 8:
                        heroes[i].reset();
                        break;
                    case 2:
                        if (heroes[i].getState() != 7)
                        {
                            v= heroes[i].getMaxMp() * ((Hero) this.current).getCurrentTaskItem().gravity / 100 +
                                    ((Hero) this.current).getCurrentTaskItem().density;
                            heroes[i].showDamage(v);
                            heroes[i].changeMp(v);
                        }
                        break;
                    case 0:
                        if (heroes[i].getState() != 7)
                        {
                            v= heroes[i].getMaxHp() * ((Hero) this.current).getCurrentTaskItem().gravity / 100 +
                                    ((Hero) this.current).getCurrentTaskItem().density;
                            heroes[i].showDamage(v);
                            heroes[i].changeHp(v);
                        }
                        break;
                    case 9:
                        if (heroes[i].getState() != 7)
                        {
                            v= heroes[i].getMaxHp() * ((Hero) this.current).getCurrentTaskItem().gravity / 100 +
                                    ((Hero) this.current).getCurrentTaskItem().density;
                            heroes[i].showDamage(v);
                            heroes[i].changeHp(v);
                        }
                        break;
                    // Value 4 restores HP and MP with the same gravity and density, each applied
                    // to its own maximum, and shows only the HP amount.
                    case 4:
                        if (heroes[i].getState() != 7)
                        {
                            v= heroes[i].getMaxHp() *
                                    ((Hero) this.current).getCurrentTaskItem().gravity / 100 +
                                    ((Hero) this.current).getCurrentTaskItem().density;
                            int mpValue = heroes[i].getMaxMp() *
                                    ((Hero) this.current).getCurrentTaskItem().gravity / 100 +
                                    ((Hero) this.current).getCurrentTaskItem().density;
                            heroes[i].showDamage(v);
                            heroes[i].changeHp(v);
                            heroes[i].changeMp(mpValue);
                        }
                        break;


                }

            }
        }
        this.state = 7;
    }

    /**
     * damageBase of the first queued effect selects the mode for every target, and each amount is
     * a percentage given by the effect's duration. The targets array, with downed entries set to
     * null, is stored so paint draws the spell only where it applies.
     */
    private void applyMagic() {
        if (this.current.getState() != 2) {
            this.current.setState(2);
        }
        Fighter[] fighters = new Fighter[this.getFirstGroup().length];
        int i;
        int damageMode = this.current.getFirstEffect().damageBase;
        for (i = 0; i < fighters.length; i = i + 1)
        {
            fighters[i] = this.getFirstGroup()[i];
            // Downed targets are replaced with null, except for a revive spell (mode 3). No other
            // mode reaches them, and the spell animation skips them.
            if (fighters[i].getState() == 7 && damageMode != 3)
            {
                fighters[i] = null;
                continue;
            }
            // Raises each affected target's layer while the spell plays.
            fighters[i].setLayer(20);
        }
        this.targets = fighters;
        for (i = 0; i < fighters.length; i = i + 1)
        {
            if (fighters[i] != null)
            {
                switch (damageMode)
                {
                    case 1:
                    {
                        // 恢复生命
                        if (fighters[i].getState() != 7)
                        {
                            // A heal of duration percent of max HP, for example 300 max HP with
                            // duration 20 gives 60.
                            int v= fighters[i].getMaxHp();
                            v= v * this.current.getFirstEffect().duration / 100;
                            fighters[i].showDamage(v);
                            fighters[i].changeHp(v);
                        }
                        break;
                    }
                    case 2:
                    {
                        // 纯法系攻击
                        int damage;
                        // Damage is attack scaled by duration percent, minus defense, never below
                        // 1: attack 80 and duration 150 against defense 45 give 120-45 = 75.
                        if ((damage = this.current.getEffectiveAttack() * this.current.getFirstEffect().duration/100
                                - fighters[i].getEffectiveDefense()) <= 0) damage = 1;
                        fighters[i].showDamage(-damage);
                        fighters[i].changeHp(-damage);
                        fighters[i].setState(3);
                        EffectApplier.applyEffect(fighters[i], this.current.getFirstEffect());
                        break;
                    }
                    case 3:
                    {
                        // 复活
                        if (fighters[i].getState() == 7) {
                            fighters[i].setState(0);
                        }
                        // A revive refills duration percent of both HP and MP, and standing
                        // targets receive the same refill.
                        int h = fighters[i].getMaxHp() * this.current.getFirstEffect().duration / 100;
                        int m = fighters[i].getMaxMp() * this.current.getFirstEffect().duration / 100;
                        fighters[i].changeHp(h);
                        fighters[i].changeMp(m);
                        break;
                    }
                    case 4:
                        EffectApplier.applyEffect(fighters[i], this.current.getFirstEffect());
                        break;
                    // Mode 5 resets the target, and a target that is still standing also gets full
                    // HP.
                    case 5:
                        fighters[i].reset();
                        if (fighters[i].getState() != 7) {
                            fighters[i].setHp(fighters[i].getMaxHp());
                        }
                        break;
                }

            }
        }
        // The MP cost comes from the same value that the menu shows and that onEvent
        // checks against.
        this.current.changeMp(-this.current.getFirstEffect().cooldown);
        this.state = 6;
    }

    /**
     * Hits the first fighter of the head target group for attack minus defense, never below 1, so
     * attack 50 against defense 65 deals 1. ft is a copy, so retargeting changes only this action,
     * not the stored group.
     */
    private void attack() {
        if (this.current.getState() != 1) {
            this.current.setState(1);
        }
        Fighter[] ft = this.getFirstGroup();
        int damage;
        Fighter actor = this.current;
        // When the attacker's skillCount is 1, a downed target is replaced by a random entry of
        // enemies; otherwise it is replaced by the first hero not in state 7.
        if (actor.skillCount == 1) {
            if (ft[0].getState() == 7) {
                ft[0] = this.enemies[GameUtils.randomBelow(this.enemies.length)];
            }
        } else if (ft[0].getState() == 7) {
            for (int i = 0; i < this.party.length; ++i) {
                if (this.party[i].getState() == 7) continue;
                ft[0] = this.party[i];
                break;
            }
        }
        this.targets = ft;
        if ((damage = this.current.getEffectiveAttack() - this.targets[0].getEffectiveDefense()) <= 0) damage = 1;
        this.targets[0].changeHp(-damage);
        this.targets[0].showDamage(-damage);
        this.targets[0].setState(3);
        ft[0].setLayer(13);
        this.state = 5;
    }

    /**
     * Until loading finishes, only the centred loading text is drawn (anchor 33 is
     * HCENTER|BOTTOM). Afterwards, units are drawn from back to front, then the status panels,
     * then the overlay for the current state, then the player's command, menu or target UI.
     */
    public final void paint(Graphics g)
    {
        int i;
        if (!this.loaded)
        {
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(0xFFFFFF);
            g.drawString("\u8f7d\u5165\u4e2d...", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 33);
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawImage(background, 0, 0, 0);
        // An ascending sort on screen Y, through compare type 100, draws units lower on screen
        // last, so they overlap those above them.
        GameUtils.quickSort(this.allUnits, 0, this.allUnits.length - 1, false, 100, this);
        for (i = 0; i < this.allUnits.length; ++i) {
            Fighter e;
            // Downed units with skillCount 2 are not drawn at all; other downed units still are.
            if (this.allUnits[i].getState() == 7 && ( e = this.allUnits[i]).skillCount == 2) {
                continue;
            }
            this.allUnits[i].draw(g);
        }
        if (this.showStatus) {
            ResourceLoader.painter.paint(g, 0, GameCanvas.screenHeight - 80, GameCanvas.screenWidth, 80);
        }
        if (this.showParty) {
            for (i = 0; i < this.party.length; ++i) {
                this.party[i].paintProgressBar(g);
                this.party[i].paintStats(g);
            }
        }
        switch (this.state) {
            case 6: {
                Fighter actor = this.current;
                Magic cmd;
                if (this.queue.size() > 0 && actor.getState() == 2 && (cmd = actor.getFirstEffect()) != null && cmd.state == Magic.RUNNING) {
                    for (i = 0; i < this.targets.length; ++i) {
                        if (this.targets[i] == null) continue;
                        cmd.draw(g, this.targets[i].getX(), this.targets[i].getY());
                    }
                }
                break;
            }
            case 7: {
                Magic task = (( Hero) this.current).getCurrentTask();
                if (task != null && task.state == Magic.RUNNING) {
                    for (i = 0; i < this.targets.length; ++i) {
                        if (this.targets[i] == null) continue;
                        task.draw(g, this.targets[i].getX(), this.targets[i].getY());
                    }
                }
                break;
            }
            // The result window is ten wide characters wide and tall enough for two text lines; it
            // shows lines pageStart and pageStart+1, stopping early on a shorter last page.
            case 12: {
                int windowX = GameCanvas.screenWidth / 2 - GameCanvas.wideCharWidth * 10 / 2 - 4;
                int windowWidth = GameCanvas.wideCharWidth * 10 + 8;
                // 窗口高度
                int windowHeight = (GameCanvas.fontHeight + 1 << 1) + 8;
                int windowY = GameCanvas.screenHeight / 2 - windowHeight / 2;
                ResourceLoader.painter.paintWithFill(g, windowX, windowY, windowWidth, windowHeight, 1);
                int endLine;
                if ((endLine = this.pageStart + 2) > this.resultLines.length) {
                    endLine = this.resultLines.length;
                }
                for (int line = this.pageStart; line < endLine; ++line) {
                    if (this.resultLines == null || this.resultLines[line] == null) continue;
                    g.drawString(this.resultLines[line], GameCanvas.screenWidth / 2, windowY + 4 + (GameCanvas.fontHeight + 1) * (line - this.pageStart), 17);
                }
                break;
            }
            case 14: {
                g.setColor(9600381);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                ((GameScreen)null).paint(g);
                break;
            }
        }
        // From 0, frame 9 moves the arrow to -1 and frame 19 back to 0, so it bobs by one pixel
        // every ten frames.
        if (this.playerTurn) {
            if (BeginMidlet.frameCount % 20 == 19) {
                this.bobOffset++;
            } else if (BeginMidlet.frameCount % 10 == 9) {
                this.bobOffset--;
            }
            if (this.selecting) {
                ResourceLoader.painter.paint(g, 0, 0, GameCanvas.screenWidth, GameCanvas.fontHeight + 8);
                if (this.selected.length == 1) {
                    String name = this.selected[0].getLabel();
                    Fighter e;
                    // Single targets with skillCount 2 show getPower after their label.
                    if (( e = this.selected[0]).skillCount == 2) {
                        StringBuffer m = new StringBuffer();
                        m.append(name);
                        m.append(" ");
                        m.append(this.selected[0].getPower());
                        name = m.toString();
                    }
                    g.drawString(name, 4, 4, 0);
                } else if (this.selected.length > 1) {
                    g.drawString("\u5168\u4f53", 4, 4, 0);
                }
                for (i = 0; i < this.selected.length; ++i) {
                    g.drawImage(BattleScreen.arrowImage, this.selected[i].getX(), this.selected[i].getY() - this.selected[i].getHeight() + this.bobOffset, 33);
                }
                return;
            }
            if (this.menuOpen) {
                this.menu.paint(g);
                ResourceLoader.painter.paint(g, 0, 0, GameCanvas.screenWidth, GameCanvas.fontHeight + 8);
                g.setColor(5912584);
                g.drawString(this.infoText, 4, 4, 0);
                return;
            }
            // Command boxes are two wide characters plus a 4-pixel gap apart: with wideCharWidth
            // 12, cursor 2 puts the highlight at x = 3+28*2 = 59 and the third label at 4*3+24*2 =
            // 60.
            ResourceLoader.painter.paint(g, 0, GameCanvas.screenHeight - GameCanvas.fontHeight - 8 - 60, GameCanvas.screenWidth, GameCanvas.fontHeight + 8);
            g.drawImage(BattleScreen.arrowImage, this.actor.getX(), this.actor.getY() - this.actor.getHeight() + this.bobOffset, 33);
            g.setColor(10395029);
            g.fillRect(3 + (4 + (GameCanvas.wideCharWidth << 1)) * this.cursor, GameCanvas.screenHeight - GameCanvas.fontHeight - 5 - 60, (GameCanvas.wideCharWidth << 1) + 2, GameCanvas.fontHeight + 2);
            i = 0;
            while (i < commandNames.length) {
                if (i == this.cursor) {
                    g.setColor(15855325);
                } else {
                    g.setColor(5912584);
                }
                g.drawString(commandNames[i], 4 * (i + 1) + (GameCanvas.wideCharWidth * i << 1), GameCanvas.screenHeight - GameCanvas.fontHeight - 4 - 60, 0);
                ++i;
            }
        }
    }

    /**
     * Only sort type 100 is handled, ordering by getScreenY and flipping the sign when descending;
     * all other types and equal Y values give 0.
     */
    public final int compare(Object left, Object right, int type, boolean descending) {
        if (type == 100) {
            Fighter u1;
            Fighter u2;
            if ((u1 = (Fighter) left).getScreenY() < (u2 = (Fighter) right).getScreenY()) {
                return descending ? 1 : -1;
            }
            if (u1.getScreenY() > u2.getScreenY()) {
                return descending ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Enemies come first and heroes after them: with 2 enemies and 3 heroes, heroes fill indices 2
     * to 4 as party[i-2].
     */
    private void rebuildUnitList() {
        allUnits = new Fighter[enemies.length + party.length];
        int i = 0;
        for (; i < this.enemies.length; ++i) {
            this.allUnits[i] = this.enemies[i];
        }
        for (i = this.enemies.length; i < this.allUnits.length; ++i) {
            this.allUnits[i] = this.party[i - this.enemies.length];
        }
    }

    /**
     * Called with (null, false) to end a hero's turn, which resumes the gauges; it also clears the
     * cursor, the menu, the target selection and the arrow offset.
     */
    private void setActor(Hero actor, boolean playerTurn) {
        this.playerTurn = playerTurn;
        this.actor = actor;
        this.cursor = 0;
        this.selecting = false;
        this.menuOpen = false;
        this.bobOffset = 0;
    }

    private void enqueue(Fighter fighter) {
        this.queue.addElement(fighter);
    }

    /**
     * Returns null on an empty queue, so advanceTurns can compare fighters against it at any time.
     */
    private Fighter peekQueue() {
        Fighter e;
        if (this.queue.size() > 0) {
            e = (Fighter) this.queue.elementAt(0);
        } else {
            e = null;
        }
        return e;
    }

    /**
     * Removes the head fighter and drops its first skill id, so {1, 2} becomes {2}; an empty id
     * array is left as it is. The queue must not be empty.
     */
    private void dequeue() {
        Fighter ft = (Fighter) this.queue.elementAt(0);
        int[] ids;
        if ((ids = ft.skillIds).length > 0) {
            int[] tmp = new int[ids.length - 1];
            ft.skillIds = tmp;
            if (ids.length > 1) {
                System.arraycopy(ids, 1, ft.skillIds, 0, ft.skillIds.length);
            }
        }
        this.queue.removeElementAt(0);
    }

    /**
     * Grows targetGroups by copying and appends a one-fighter group for the next queued action.
     */
    public final void addGroup(Fighter fighter) {
        Vector[] old = this.targetGroups;
        this.targetGroups = new Vector[old.length + 1];
        for (int i = 0; i < old.length; ++i) {
            this.targetGroups[i] = old[i];
        }
        this.targetGroups[old.length] = new Vector();
        this.targetGroups[old.length].addElement(fighter);
    }

    /**
     * Same as the single-fighter form, but the new group holds every element of fighters in order.
     */
    public final void addGroup(Fighter[] fighters) {
        Vector[] old = this.targetGroups;
        this.targetGroups = new Vector[old.length + 1];
        for (int i = 0; i < old.length; ++i) {
            this.targetGroups[i] = old[i];
        }
        this.targetGroups[old.length] = new Vector();
        for (int i = 0; i < fighters.length; ++i) {
            this.targetGroups[old.length].addElement(fighters[i]);
        }
    }

    /**
     * Returns a copy of the head group, so attack and applyMagic can change entries without
     * touching the stored Vector; at least one group must exist.
     */
    private Fighter[] getFirstGroup() {
        Fighter[] result = new Fighter[this.targetGroups[0].size()];
        this.targetGroups[0].copyInto(result);
        return result;
    }

    /**
     * Does nothing when no groups remain.
     */
    private void removeFirstGroup() {
        Vector[] old;
        if ((old = this.targetGroups).length > 0) {
            this.targetGroups = new Vector[old.length - 1];
            for (int i = 1; i < old.length; ++i) {
                this.targetGroups[i - 1] = old[i];
            }
        }
    }

    public final void setType(int t) {
        this.type = t;
    }

    /**
     * Frees the full enemy roster, clears every hero's battle state and drops the shared images,
     * so the next battle reloads them. loaded goes back to false, while BeginMidlet.fightLoadStep
     * is left as it is.
     */
    private void releaseBattle() {
        int i = 0;
        for (; i < this.activeEnemies.length; ++i) {
            this.activeEnemies[i].release();
        }
        this.enemies = null;
        this.activeEnemies = null;
        for (i = 0; i < this.party.length; ++i) {
            this.party[i].clearState();
        }
        BattleScreen.background = null;
        this.party = null;
        this.targetGroups = null;
        this.queue = null;
        this.allUnits = null;
        BattleScreen.arrowImage = null;
        Fighter.baseImage = null;
        this.loaded = false;
    }

    public final boolean isWon() {
        return this.won;
    }

    /**
     * Only works during a hero's turn, and the target selector takes priority over an open menu,
     * so cancelling a selection returns to the menu that is still open. Menu keys go to ItemMenu,
     * which reports back through onEvent.
     */
    public final void handleInput()
    {
        if (!this.playerTurn)
        {
            return;
        }
        if (this.selecting)
        {
            if (this.selected.length == 1)
            {
                Fighter first = this.selected[0];
                // A single target with skillCount 2 is chosen among enemies, and a downed pick is
                // replaced by the first enemy.
                if (first.skillCount == 2)
                {
                    this.choices = this.enemies;
                    if (this.selected[0].getState() == 7)
                    {
                        this.selected[0] = this.enemies[0];
                    }
                }
                // Key flags 8200 and 16896 step through choices with wraparound: with 3 choices,
                // stepping back from 0 lands on 2.
                if(KeyConfig.consumeFlags(8200))
                {
                    this.choiceIndex--;
                    if (this.choiceIndex < 0) {
                        this.choiceIndex = this.choices.length - 1;
                    }
                    this.selected = new Fighter[1];
                    this.selected[0] = this.choices[this.choiceIndex];
                }else if(KeyConfig.consumeFlags(16896))
                {
                    ++this.choiceIndex;
                    if (this.choiceIndex >= this.choices.length) {
                        this.choiceIndex = 0;
                    }
                    this.selected = new Fighter[1];
                    this.selected[0] = this.choices[this.choiceIndex];
                }
            }
            // Confirming stores the targets, the action kind and, for spells and items, the id.
            // The item count is removed from typeOneTable now, when the action is queued, not when
            // it runs.
            if(KeyConfig.consumeFlags(131136) || KeyConfig.consumeFlags(262144))
            {
                this.addGroup(this.selected);
                this.actor.addSkill(this.actionKind);
                if (this.actionKind == 2) {
                    this.actor.queueEffect(this.selectedId);
                } else if (this.actionKind == 6) {
                    this.actor.addTask(this.selectedId);
                    Hero.typeOneTable.remove(this.selectedId, 1);
                }
                this.finishAction();
            }else if (KeyConfig.consumeFlags(524288))
            {
                this.selecting = false;
            }
            return;
        }
        if (this.menuOpen)
        {
            this.menu.handleInput();
            return;
        }
        if(KeyConfig.consumeFlags(32800))
        {
            --this.cursor;
            if (this.cursor < 0)
            {
                this.cursor = commandNames.length - 1;
            }
        }else if(KeyConfig.consumeFlags(65664))
        {
            ++this.cursor;
            if (this.cursor > commandNames.length - 1)
            {
                this.cursor = 0;
            }
        }else if(KeyConfig.consumeFlags(131136))
        {
            // An attack opens the selector on the first enemy with no menu in between.
            if (this.cursor == 0)
            {
                this.choices = this.enemies;
                this.selected = new Fighter[1];
                this.selected[0] = this.choices[0];
                this.choiceIndex = 0;
                this.selecting = true;
                this.actionKind = 1;
            }else if (this.cursor == 1){

                // Spells come from the actor's equip stats, each labelled with its name and the MP
                // cost that onEvent checks.
                if (this.actor.getEquipStatValues().length > 0)
                {
                    String[] arrstring = new String[this.actor.getEquipStatValues().length];
                    int i = 0;
                    while (i < arrstring.length)
                    {
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append(this.actor.getEquipStats().getNames()[i]);
                        stringBuffer.append("  ");
                        stringBuffer.append(Magic.getCooldown(this.actor.getEquipStatValues()[i]));
                        arrstring[i] = stringBuffer.toString();
                        ++i;
                    }
                    this.openMenu(this.actor.getEquipStatValues(), arrstring, 17);
                    this.infoText = Magic.loadTip(this.actor.getEquipStatValues()[0]);
                    this.actionKind = 2;
                }else
                {
                    this.infoText = "\u65e0";
                    BeginMidlet.showMessage("\u6ca1\u6709\u9b54\u6cd5", 0, 500);
                }

            }else if (this.cursor == 2){

            if (Hero.typeOneTable.ids.length > 0) {
                String[] arrstring = new String[Hero.typeOneTable.ids.length];
                int i = 0;
                while (i < arrstring.length) {
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(Hero.typeOneTable.getNames()[i]);
                    stringBuffer.append("  ");
                    stringBuffer.append(Hero.typeOneTable.counts[i]);
                    arrstring[i] = stringBuffer.toString();
                    ++i;
                }
                this.openMenu(Hero.typeOneTable.ids, arrstring, 17);
                this.infoText = PhysicsRecord.getDescription(Hero.typeOneTable.ids[0]);
                this.actionKind = 6;
            } else {
                this.infoText = "\u65e0";
                BeginMidlet.showMessage("\u6ca1\u6709\u7269\u54c1", 0, 500);
            }
        }else if (this.cursor == 3){
            // Fleeing queues at once, with the actor as its own target group, skipping target
            // selection.
            this.addGroup(this.actor);
            this.actor.addSkill(8);
            this.finishAction();
        }
        }

    }

    /**
     * The menu is created once with this screen as listener, then cleared and refilled for each
     * list.
     */
    private void openMenu(int[] items, String[] labels, int colCount)
    {
        if (this.menu == null)
        {
            this.menu = new ItemMenu();
            this.menu.setListener(this);
        }
        this.menu.clear();
        this.menu.setItems(items, labels, 17, 3);
        this.menuOpen = true;
    }

    /**
     * Menu callback. Moves refresh the info text for the highlighted id. Confirming a spell checks
     * MP, then builds choices by target mode (2 enemies, 1 party, otherwise none) and selects one
     * target when the bonus is 1 and the whole side otherwise; an item targets the whole party for
     * priority 9 and the first hero otherwise. selectedId is recorded even when MP is short.
     */
    public final void onEvent(int keyCode, int l, int id)
    {
        if (this.menuOpen)
        {
            if(keyCode == 8200 || keyCode == 16896)
            {
                GameUtils.layoutItems(this.menu, keyCode, l);
                if (this.actionKind == 6)
                {
                    this.infoText = PhysicsRecord.getDescription(id);
                    return;
                } if(this.actionKind == 2) {
                    this.infoText = Magic.loadTip(id);
                    return;
                }
            }else if(keyCode == 131136)
            {
                if (this.actionKind == 2)
                {
                    if (this.actor.getMp() >= Magic.getCooldown(id))
                    {
                        int targetMode = Magic.getDamageBase(id);
                        int v = Magic.getDamageBonus(id);
                        this.choices = new Fighter[0];
                        if (targetMode == 2)
                        {
                            this.choices = this.enemies;
                        }else if(targetMode == 1)
                        {
                            this.choices = this.party;
                        }
                        if (v == 1)
                        {
                            this.selected = new Fighter[1];
                            this.selected[0] = this.choices[0];
                        }else {
                            this.selected = this.choices;
                        }
                        this.choiceIndex = 0;
                        this.selecting = true;
                    }
                    else
                    {
                        BeginMidlet.showMessage("\u5185\u529b\u4e0d\u8db3", 0, 500);
                    }
                }else if(this.actionKind == 6) {
                    int targetMode = PhysicsRecord.getPriority(id);
                    this.choices = this.party;
                    if (targetMode == 9) {
                        this.selected = this.party;
                    } else {
                        this.selected = new Fighter[1];
                        this.selected[0] = this.party[0];
                    }
                    this.choiceIndex = 0;
                    this.selecting = true;
                }
                // In state 14, the price comes from PhysicsRecord when type is 0 and from
                // EquipData otherwise, and a message appears when Hero.money would go below zero.
                if(this.state == 14)
                {

                    int cost = 0;
                    if (this.type == 0)
                    {
                        cost = PhysicsRecord.getPrice(id);
                    }else
                    {
                        cost = EquipData.getEquipPrice(id);
                    }
                    if (Hero.money - cost < 0)
                    {
                        BeginMidlet.showMessage("\u91d1\u94b1\u4e0d\u591f", 0, 500);
                    }else
                    {
                        String[] arrstring = new String[]{"\u786e\u5b9a", "\u53d6\u6d88"};
                    }
                }
                this.selectedId = id;
            }else if (keyCode == 524288)
            {
                this.menuOpen = false;
            }
        }
    }

    /**
     * Queues the hero's action, whose target group was added just before. Dispatch starts only
     * when the queue was empty and enemies exist; clearing the actor resumes the gauges.
     */
    private void finishAction()
    {
        this.enqueue(this.actor);
        if (this.queue.size() == 1 && this.activeEnemies.length != 0)
        {
            this.state = 2;
        }
        this.setActor(null, false);
    }

    /**
     * A NoteScreen state of 1 shows a single defeat line. A state of 2 revives and refills every
     * hero, levels those not at Hero.maxLevel or Hero.scoreBase, and empties the queue and the
     * groups together before going back to waiting. Any other state only disables NoteScreen.
     */
    public final void onBattleResult()
    {
        int flag = NoteScreen.getNoteState();
        NoteScreen.enabled = false;
        if (flag == 1)
        {
            this.resultLines = new String[1];
            this.pageCount = (this.resultLines.length + 1) / 2;
            this.pageStart = 0;
            this.resultLines[0] = "\u6218\u6597\u5931\u8d25";
            this.won = false;
            this.state = 12;
            this.playerTurn = false;
            this.lastTime = System.currentTimeMillis();
        }else if(flag == 2)
        {
            for (int i = 0; i < party.length; i = i + 1)
            {
                if (this.party[i].getState() == 7)
                {
                    this.party[i].setState(0);
                }
                if (this.party[i].getPower() != Hero.maxLevel && this.party[i].getPower() != Hero.scoreBase)
                {
                    this.party[i].levelUp();
                }
                this.party[i].setHp(this.party[i].getMaxHp());
                this.party[i].setMp(this.party[i].getMaxMp());
            }
            this.targetGroups = new Vector[0];
            for (int i = 0; i < this.targetGroups.length; i = i + 1)
            {
                this.targetGroups[i] = new Vector();
            }
            this.queue = new Vector();
            this.state = 1;
            this.setActor(null, false);
            this.lastTime = System.currentTimeMillis();
        }
    }
}
