/*
 * Runs one enemy fighter in battle: it loads stats from numbered role fields keyed by its id,
 * places itself on a stage, moves through attack, spell, hit and death states each tick, and draws
 * a clipped sprite with an HP bar. It also chooses its moves. loadStats must run before setStage
 * and before any turn method, since those read the parsed spells, rate and chance. enemies and
 * allies must be set before enemyTurn or maybeHealAlly, which index into them. enemyTurn queues an
 * effect and a target group on the fight screen, then a skill. pickSpellTargets may drop that
 * effect and call enemyTurn again. After release, effects is null, so the object must not be
 * updated or given turns.
 */
package unnamed;

import basic.BeginMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BattleState extends Fighter {

    private String imageLabel;   // 人物图像label
    private int[] lowSpells;    // 低攻击值
    private int[] highSpells;   // 高攻击值
    /**
     * Percent of an ally's max HP below which maybeHealAlly treats the ally as low, taken from
     * field 15 divided by 100.
     */
    private int rate;     // 血量阈值百分比
    /**
     * Percent chance per maybeHealAlly call, taken from field 15 mod 100.
     */
    private int chance;   // 发动几率
    /**
     * Drops by one on every maybeHealAlly call and is set to 2 after a heal. So the next call sees
     * 1 and can't heal, and the call after that sees 0 and may.
     */
    private int cooldown;  // 发动间隔
    int attackChance;
    int goldDrop;
    /**
     * Set to a random value in setStage and cleared by onTick.
     */
    int pending;
    int turns;
    Hero[] enemies; //  攻击目标
    BattleState[] allies;
    private int clipTop; // 绘制裁剪区上沿y坐标
    private int clipHeight; // 绘制裁剪区高度
    /**
     * HP value the bar shows. draw refreshes it only while layer is at or below 0, so the bar
     * drops once a hit's delay has passed.
     */
    private int shown;

    /**
     * 初始化技能数据和状态效果。
     */
    public BattleState() {
        skillIds = new int[0];
        effects = new Vector();
        skillCount = 2;
    }

    /**
     * 加载角色状态信息。
     * @param id 角色ID
     */
    public final void loadStats(int id) {
        // 角色ID
        index = id;
        // The id as text is the key for every loadRoleField lookup below.
        String data = String.valueOf(id);
        // 1角色名称
        // 2角色力量
        // 3角色方向
        // 4移动速度
        // 5体力
        // 6魔力
        // 7攻击度
        // 8防御力
        // 9速度
        // 11图像label
        loadRoleField(data, 10);
        imageLabel = loadRoleField(data, 11);
        image = BeginMidlet.mapScreen.loadImage(imageLabel);

        label = loadRoleField(data, 1);
        // 体力
        maxHp = 10000;
        maxHp = Integer.parseInt(loadRoleField(data, 5));

        // 魔力
        maxMp = Integer.parseInt(loadRoleField(data, 6));

        hp = maxHp;
        mp = maxMp;
        System.out.println("血量：" + maxHp);
        System.out.println("MP：" + maxMp);

        // 力量
        power = Integer.parseInt(loadRoleField(data, 2));

        // 攻击度
        attackPower = Integer.parseInt(loadRoleField(data, 7));

        // 防御度
        defensePower = Integer.parseInt(loadRoleField(data, 8));

        // 速度
        agility = Integer.parseInt(loadRoleField(data, 9));

        // 血量阈值与发动几率
        int temp = Integer.parseInt(loadRoleField(data, 15));
        // Field 15 packs two values: 3040 gives rate 30 and chance 40.
        rate = temp / 100;
        chance = temp % 100;

        attackChance = Integer.parseInt(loadRoleField(data, 12));
        goldDrop = Integer.parseInt(loadRoleField(data, 4));
        experience = Integer.parseInt(loadRoleField(data, 3));
        temp = Integer.parseInt(loadRoleField(data, 13));
        // Fields 13 and 14 each pack two spell ids, so 1205 gives {12, 5}. Zero entries are
        // skipped in enemyTurn.
        lowSpells = new int[]{temp / 100, temp % 100};
        temp = Integer.parseInt(loadRoleField(data, 14));
        highSpells = new int[]{temp / 100, temp % 100};
    }

    /**
     * 根据不同地图设置角色的位置。
     * @param stage 不同地图的索引
     */
    public final void setStage(int stage) {
        spareValue = stage;
        // Stages 3 to 8 have fixed spots. Any other stage keeps the current position but still
        // takes it as home.
        if (stage == 3) {
            setPosition(30, 130);
        } else if (stage == 4) {
            setPosition(30, 200);
        } else if (stage == 5) {
            setPosition(30, 150);
        } else if (stage == 6) {
            setPosition(80, 130);
        } else if (stage == 7) {
            setPosition(80, 183);
        } else if (stage == 8) {
            setPosition(50, 190);
        }
        // Home position that state 0 snaps back to and that the step moves return to.
        baseX = getX();
        baseY = getY();
        // The clip band runs from height + 2 above baseY down to baseY, which fits an image drawn
        // with anchor 33 (HCENTER | BOTTOM). Shrinking clipHeight then hides the sprite from the
        // bottom up.
        clipTop = baseY - (getHeight() + 2);
        clipHeight = getHeight() + 2;

        spawnDamageNumber();
        pending = GameUtils.randomInRange(0, 20);
    }

    /**
     * 根据角色不同的动作状态，分别处理角色状态。
     */
    public final void update() {
        if (animation != null) {
            animation.update();
        }
        // layer counts down once per tick. It delays the state 3 recoil and freezes the HP bar
        // until it reaches 0.
        layer--;
        switch (state) {
            case 0:
                if (getX() != baseX) {
                    setX(baseX);
                }
                break;
            case 1:
                // Attack lunge: 12 px forward on tick 1, back on tick 10, then idle once
                // stateTimer passes 15.
                stepAndReturn(12);
                if (stateTimer > 15) {
                    setState(0);
                }
                break;
            case 2:
                // stepAndReturn returns false only on the tick the fighter steps back, so the
                // first effect is started exactly then.
                if (!stepAndReturn(5)) {
                    getFirstEffect().state = Magic.RUNNING;
                }
                // Stays in this state until the first effect is back to IDLE. It needs at least 10
                // ticks.
                if (stateTimer >= 10 && getFirstEffect().state == Magic.IDLE) {
                    setState(0);
                }
                getFirstEffect().update();
                break;
            case 3:
                // Hit recoil waits for layer to run out, then steps 8 px backward and returns. On
                // the return tick it goes to dying (8) if HP is gone, else to idle.
                if (layer <= 0) {
                    if (!stepAndReturn(-8)) {
                        if (getHp() <= 0) {
                            setState(8);
                            layer = 0;
                        } else {
                            setState(0);
                            layer = 0;
                        }
                    }
                }
                break;
            case 7:
                break;
            // Takes 2 px off the clip each tick. An image 40 px tall gives clipHeight 42, which
            // drops below 1 after 21 ticks; the state then settles in 7 with a 1 px band.
            case 8: // 血量耗尽后逐帧缩小显示高度
                clipHeight -= 2;
                if (clipHeight < 1) {
                    setState(7);
                    clipHeight = 1;
                }
                break;
        }
    }

    /**
     * Moves by amount on tick 1 and back on tick 10. It returns false only on tick 10; ticks past
     * 10 neither move nor return false.
     */
    private boolean stepAndReturn(int amount) {
        stateTimer++;
        if (stateTimer == 1) {
            // 前移
            moveBy(amount, 0);
        } else if (stateTimer == 10) {
            // 移回
            moveBy(-amount, 0);
            return false;
        }
        return true;
    }

    public final void onTick() {
        pending = 0;
    }

    public final void draw(Graphics g) {
        // A running animation takes priority over the static image, and only the image is clipped.
        if (animation != null) {
            animation.draw(g, posX, posY);
        } else if (image != null) {
            g.setClip(0, clipTop, GameCanvas.screenWidth, clipHeight);
            g.drawImage(image, posX, posY, 33);
            // Restores the full-screen clip so later drawing isn't cut to the sprite band.
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        if (layer <= 0) {
            shown = getHp();
        }
        // The bar is 30 px wide at full HP, rounded down: 250 of 1000 HP gives 7 px.
        int hpLength = shown * 30 / getMaxHp();
        // 显示血条
        g.setColor(0xFF0000);
        g.fillRect(getX() - 15, getY() - getHeight() + 1 - 6, hpLength, 5);
        drawDamagePopups(g);
    }

    /**
     * Last queued effect, the one pickSpellTargets inspects. An empty effects Vector makes
     * elementAt throw.
     */
    private Magic topFrame() {
        return (Magic) effects.elementAt(effects.size() - 1);
    }

    /**
     * 敌人发动的普通攻击
     */
    public final void enemyTurn() {
        int i;
        // j below 70 draws from lowSpells, otherwise from highSpells.
        int j = GameUtils.randomBelow(100);
        int spellId = 0;
        if (j < 70) {
            i = GameUtils.randomBelow(lowSpells.length);
            // Falls back to the first non-zero entry. If all entries are zero, spellId stays 0.
            if (lowSpells[i] == 0) { // 若乱数挑中的是无效值，则重选
                for (int x = 0; x < lowSpells.length; x++) {
                    if (lowSpells[x] != 0) {
                        i = x;
                        break;
                    }
                }
            }
            spellId = lowSpells[i];
        } else {
            i = GameUtils.randomBelow(highSpells.length);
            if (highSpells[i] == 0) {
                for (int x = 0; x < highSpells.length; x++) {
                    if (highSpells[x] != 0) {
                        i = x;
                        break;
                    }
                }
            }
            spellId = highSpells[i];
        }
        // A spellId of 0 means a plain attack with skill 1 on a random enemy.
        if (spellId == 0) {
            BeginMidlet.fightScreen.addGroup(enemies[GameUtils.randomBelow(enemies.length)]);
            addSkill(1);
        } else {
            System.out.println("enemy   " + spellId);
            queueEffect(spellId);
            // A rerolled turn has already queued its own skill.
            if (pickSpellTargets()) {
                addSkill(2);
            }
        }
    }

    /**
     * Returns false when the turn was rerolled.
     */
    private boolean pickSpellTargets() {
        // For hitRate 1, the target is an ally. If that ally already carries the same effect kind,
        // the queued effect is dropped and the whole turn is rerolled. Several allies are all
        // targeted.
        switch (topFrame().hitRate) {
            case 1:
                if (topFrame().hitBonus == 1) {
                    // One random ally is checked. Its effect kinds are scanned for the queued
                    // effect's damageBonus value.
                    int i = GameUtils.randomBelow(allies.length);
                    int kind = topFrame().damageBonus;
                    boolean u = false;
                    for (int k = 0; k < allies[i].getEffectCount(); k++) {
                        if (allies[i].getEffectKind(k) == kind) {
                            u = true;
                            break;
                        }
                    }
                    if (u) {
                        // The unused effect is removed before rerolling, so topFrame in the new
                        // turn sees only that turn's effect.
                        effects.removeElementAt(effects.size() - 1);
                        enemyTurn();
                        return false;
                    } else {
                        // 选中友兵
                        BeginMidlet.fightScreen.addGroup(allies[i]);
                    }

                } else {
                    BeginMidlet.fightScreen.addGroup(allies);
                }
                break;
            case 2:
                if (topFrame().hitBonus == 1) {
                    // 随机选某一个单位
                    BeginMidlet.fightScreen.addGroup(enemies[GameUtils.randomBelow(enemies.length)]);
                } else if (topFrame().hitBonus == 2) {
                    // 随机选两个单位
                    if (topFrame().hitBonus >= enemies.length) {
                        BeginMidlet.fightScreen.addGroup(enemies);
                        break;
                    }
                    Hero t[] = new Hero[2];
                    int temp = -1;
                    for (int k = 0; k < t.length; k++) {
                        int u;
                        // 防止同时选到相同的两个
                        do {
                            u = GameUtils.randomBelow(enemies.length);
                        } while (temp == u);
                        temp = u;
                        t[k] = enemies[temp];
                    }
                    BeginMidlet.fightScreen.addGroup(t);
                } else {
                    // 群体攻击
                    BeginMidlet.fightScreen.addGroup(enemies);
                }
                // Other hitRate values add no target group but still return true.
                break;
        }
        return true;
    }

    /**
     * 按几率对血量低于阈值的同伴发动技能。
     * @return 是否发动了技能
     */
    public final boolean maybeHealAlly() {
        cooldown--;
        int percent = GameUtils.randomBelow(100);
        // Both gates must pass: the random roll under chance and the cooldown at or below 0.
        if (percent < chance && cooldown <= 0) {
            for (int i = 0; i < allies.length; i++) {
                // 选第一个血量低于阈值的同伴
                if (allies[i].getHp() < (allies[i].getMaxHp() * rate) / 100) {
                    cooldown = 2;
                    queueEffect(51);
                    BeginMidlet.fightScreen.addGroup(allies[i]);
                    return true;
                }
            }
        }
        return false;
    }

    public final void release() {
        enemies = null;
        allies = null;
        effects.removeAllElements();
        effects = null;
        animation = null;
        image = null;
    }
}
