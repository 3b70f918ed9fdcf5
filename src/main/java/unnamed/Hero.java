/*
 * Holds a party member's battle stats, which loadStats reads from the role table and which levelUp
 * and equipment bonuses then raise. For a battle, initStage places the sprite by party slot
 * (spareValue) and creates the effect and task queues. After that, update advances one state per
 * frame, and advanceProgress fills the turn gauge until it reports a ready turn. Equipment sits in
 * five slot entries, with -1 meaning empty, and equip and unequip move items between equipSlots
 * and the shared typeTwoTable inventory. tryLevelUp, addExperience and experienceForNextLevel all
 * use the same formula, based on power and maxLevel, for the experience a level needs.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Hero extends Fighter {
	private int level;
	/**
	 * Turn gauge from 0 to 41: advanceProgress stops at 41, and the value is also the pixel width
	 * of the green bar.
	 */
	private int progress;
	/**
	 * Carries agility points from one advanceProgress call to the next; each time it passes 100,
	 * the gauge gains one step.
	 */
	private int tickAccumulator;
	private Vector taskQueue;
	private Magic currentTask;
	public static int money = 100000;
	public static int scoreBase = 0;
	public static int maxLevel = 30;
	public static IntTable typeOneTable;
	public static IntTable typeTwoTable;
	public static IntTable typeThreeTable;
	private IdList equipStats;
	private int[] equipSlots;
	/**
	 * Stat panels sit in columns slotWidth pixels apart, one per party slot; barY is fixed at 30
	 * pixels above the screen bottom when the hero is created.
	 */
	private int barX = 5;
	private int slotWidth = 80;
	private int barY = GameCanvas.screenHeight - 30;
	private String heroName;
	private String heroTitle;

	public Hero() {
		this.equipStats = new IdList();
		// Five slots, indexed by EquipData.getEquipKind.
		this.equipSlots = new int[] { -1, -1, -1, -1, -1 };
		this.skillCount = 1;
	}

	public final void setSlot(int value) {
		this.spareValue = value;
	}

	public final void loadStats(int id) {
		this.index = id;
		String key = String.valueOf(id);
		this.label = loadRoleField(key, 1);
		this.maxHp = Integer.parseInt(loadRoleField(key, 5));
		this.maxMp = Integer.parseInt(loadRoleField(key, 6));
		this.hp = this.maxHp;
		this.mp = this.maxMp;
		// Field 2 packs two numbers: its last two decimal digits are power and the rest is level,
		// so 1205 gives power 5 and level 12.
		this.power = (Integer.parseInt(loadRoleField(key, 2)) % 100);
		this.level = (Integer.parseInt(loadRoleField(key, 2)) / 100);
		this.experience = 0;
		this.attackPower = Integer.parseInt(loadRoleField(key, 7));
		this.defensePower = Integer.parseInt(loadRoleField(key, 8));
		this.agility = Integer.parseInt(loadRoleField(key, 9));
		this.heroName = loadRoleField(key, 10);
		this.heroTitle = loadRoleField(key, 11);
		// The role reader is closed only after every field has been read.
		TextLookup.closeReader();
	}

	public final void initStage() {
		System.out.println("   " + this.heroName);
		this.animation = ResourceLoader.loadSprite(this.heroName, this.heroTitle);
		// Party slot 0, 1 or 2 picks a fixed screen position; any other value keeps the current
		// position.
		if (this.spareValue == 0)
			setPosition(185, 170);
		else if (this.spareValue == 1)
			setPosition(210, 220);
		else if (this.spareValue == 2)
			setPosition(210, 120);
		this.baseX = getX();
		this.baseY = getY();
		getWidth();
		getHeight();
		this.effects = new Vector();
		this.taskQueue = new Vector();
		this.skillIds = new int[0];
		reset();
		this.progress = 0;
		// Replaces the zero set above with a random start from GameUtils.randomInRange(0, 39).
		this.progress = GameUtils.randomInRange(0, 39);
		setState(0);
		setActive(false);
		// A hero that starts a battle with no hp gets 1.
		if (getHp() <= 0)
			setHp(1);
	}

	/**
	 * Does the same queue and state reset as initStage, but without reloading the sprite, moving
	 * the hero or randomizing the gauge, which goes back to 0.
	 */
	public final void resetBattleState() {
		this.effects = new Vector();
		this.taskQueue = new Vector();
		this.skillIds = new int[0];
		reset();
		this.progress = 0;
		setState(0);
	}

	public final void update() {
		if (this.animation != null)
			this.animation.update();
		// layer drops by one every frame; state 3 waits until it reaches 0 or below before
		// stepping.
		this.layer -= 1;
		switch (getState()) {
		case 0:
			if (getAnimationFrame() != 0)
				playAction(0);
			break;
		// Steps 12 pixels left for ticks 1 to 9, steps back on tick 10 and returns to idle after
		// tick 15.
		case 1:
			tickAction(-12);
			if (this.stateTimer > 15)
				setState(0);
			break;
		case 2:
			// The first effect must exist in this state. It is set to RUNNING when the step
			// back happens, and the state ends once the effect reports IDLE.
			if (!tickAction(-8)) {
				Magic effect = getFirstEffect();
				effect.state = Magic.RUNNING;
			}
			if (this.stateTimer >= 10) {
				Magic effect = getFirstEffect();
				if (effect.state == Magic.IDLE)
					setState(0);
			}
			getFirstEffect().update();
			break;
		case 3:
			// The && keeps tickAction from running, and stateTimer from counting, until layer is 0
			// or below; the step is 8 pixels to the right, and the state ends on tick 10.
			if ((this.layer <= 0) && (!tickAction(8))) {
				setState(0);
				this.layer = 0;
			}
			break;
		case 4:
			break;
		case 6:
			// Works like state 2 but with a 5-pixel step and the effect that addTask builds, so
			// addTask must run before the hero enters this state.
			if (!tickAction(-5)) {
				this.currentTask.state = Magic.RUNNING;
			}
			if (this.stateTimer >= 10) {
				if (this.currentTask.state == Magic.IDLE)
					setState(0);
			}
			this.currentTask.update();
			break;
		case 7:
			if (getAnimationFrame() != 1)
				playAction(1);
			break;
		default:
			break;
		// Mirror of state 1, stepping 12 pixels right.
		case 8:
			tickAction(12);
			if (this.stateTimer > 15)
				setState(0);
		}
	}

	/**
	 * Counts one tick in stateTimer, moves the hero by offset on tick 1 and back on tick 10, and
	 * returns false only on tick 10, which callers treat as the end of the step. Ticks after 10
	 * move nothing and return true.
	 */
	private boolean tickAction(int offset) {
		this.stateTimer += 1;
		if (this.stateTimer == 1)
			moveBy(offset, 0);
		else if (this.stateTimer == 10) {
			moveBy(-offset, 0);
			return false;
		}
		return true;
	}

	/**
	 * The animation takes priority over the static image; anchor 33 is Graphics.HCENTER |
	 * Graphics.BOTTOM.
	 */
	public final void draw(Graphics g) {
		if (this.animation != null)
			this.animation.draw(g, this.posX, this.posY);
		else if (this.image != null)
			g.drawImage(this.image, this.posX, this.posY, 33);
		drawDamagePopups(g);
	}

	/**
	 * Calls levelUp once for each missing point, so target 8 from power 5 gives three level-ups;
	 * experience is not changed, and a target at or below power does nothing.
	 */
	public final void advanceTo(int target) {
		int i = this.power;
		while (i < target) {
			levelUp();
			i++;
		}
	}

	public final void paintStats(Graphics g) {
		// The panel moves right by slotWidth per party slot, so slot 2 draws at 5 + 80 * 2 = 165,
		// with MP 10 pixels below HP.
		int i = this.barX + this.slotWidth * this.spareValue;
		int j = this.barY;
		String hpValue = String.valueOf(getHp());
		String hpText = hpValue + "/" + getMaxHp();
		GameUtils.drawDigits(g, hpText, i, j, 0);
		String mpValue = String.valueOf(getMp());
		String mpText = mpValue + "/" + getMaxMp();
		j += 10;
		GameUtils.drawDigits(g, mpText, i, j, 0);
	}

	public final void paintProgressBar(Graphics g) {
		// The name sits above the gauge, with anchor 36 being Graphics.LEFT | Graphics.BOTTOM.
		g.setColor(9728330);
		String name = this.label;
		int i = this.barX + 1 + this.slotWidth * this.spareValue - 1;
		int j = this.barY - 10 - 3;
		g.drawString(name, i, j, 36);
		g.setColor(0);
		// The outline covers 43 by 7 pixels, so a fill of up to 41 by 5 pixels starting one pixel
		// in stays inside it.
		g.drawRect(this.barX + 1 + this.slotWidth * this.spareValue - 1, this.barY - 10 - 1, 42, 6);
		g.setColor(65280);
		g.fillRect(this.barX + 1 + this.slotWidth * this.spareValue, this.barY - 10, this.progress,
				5);
	}

	/**
	 * Adds agility + 50 per call and moves the gauge one step each time the total passes 100; with
	 * agility 30 each call adds 80, and the first 6 calls give 4 steps because exactly 100 does
	 * not count. It returns true once, when the gauge hits 40, and then parks it at 41, where
	 * nothing more builds up until onTick clears it.
	 */
	public final boolean advanceProgress() {
		if (this.progress != 41) {
			this.tickAccumulator += getEffectiveAgility() + 50;
			if (this.tickAccumulator > 100) {
				this.tickAccumulator -= 100;
				this.progress += 1;
			}
		}
		if (this.progress == 40) {
			this.progress = 41;
			return true;
		}
		return false;
	}

	/**
	 * Empties the gauge so the wait for the next ready turn starts again.
	 */
	public final void onTick() {
		this.progress = 0;
	}

	/**
	 * At max level experience is capped at the requirement for maxLevel:
	 * 30 gives 4 * 5... i = 4, so 5 * 900 + 10 = 4510.
	 */
	public final void addExperience(int amount) {
		this.experience += amount;
		if (this.power >= maxLevel) {
			int i = (1 + (maxLevel - 1) / 15) * 2;
			i = (i + 1) * maxLevel * maxLevel + 10;
			if (this.experience > i)
				this.experience = i;
		}
	}

	/**
	 * Power p needs more than (2 * (1 + (p - 1) / 15) + 1) * p * p + 10 experience, so p = 5 needs
	 * more than 85 and p = 16 more than 1290. The surplus carries over, and the recursive call
	 * keeps levelling while it still exceeds the next requirement and power is below maxLevel.
	 */
	public final void tryLevelUp() {
		if (this.power < maxLevel) {
			int i = (1 + (getPower() - 1) / 15) * 2;
			i = (i + 1) * getPower() * getPower() + 10;
			if (this.experience > i) {
				this.experience -= i;
				levelUp();
				tryLevelUp();
			}
		}
	}

	/**
	 * Uses the same formula as tryLevelUp; at power 1 it returns 3 * 1 + 10 = 13.
	 */
	public final int experienceForNextLevel() {
		int i = (1 + (getPower() - 1) / 15) * 2;
		return (i + 1) * getPower() * getPower() + 10;
	}

	/**
	 * Refills hp and mp to the raised maxima; agility does not change.
	 */
	public final void levelUp() {
		this.maxHp += 6;
		this.maxMp += 5;
		this.hp = this.maxHp;
		this.mp = this.maxMp;
		this.attackPower += 4;
		this.defensePower += 2;
		this.power += 1;
	}

	public final String[] getEquipNames() {
		String[] names = new String[this.equipSlots.length];
		int i = 0;
		while (i < names.length) {
			String name = EquipData.getEquipName(this.equipSlots[i]);
			// An empty name is replaced by a fixed placeholder string.
			if (name.equals(""))
				name = "\u65e0";
			names[i] = name;
			i++;
		}
		return names;
	}

	public final int[] getEquipSlots() {
		// Returns the live slot array, so writes through it change the hero's equipment without
		// adjusting any stats.
		return this.equipSlots;
	}

	/**
	 * Kind -1 means not equippable, so the call is ignored. Each bonus raises the stat it names
	 * and skillId joins equipStats.
	 */
	public final void equip(int itemId) {
		int i = EquipData.getEquipKind(itemId);
		if (i != -1) {
			// The old item is taken off first, which removes its bonuses and returns it to
			// typeTwoTable before the new item counts.
			if (this.equipSlots[i] != -1)
				unequip(this.equipSlots[i]);
			this.equipSlots[i] = itemId;
			EquipData equipData = new EquipData();
			equipData.loadEquip(itemId);
			int j = 0;
			// A hero at full hp stays full after the maximum rises; otherwise hp keeps its value.
			if (this.hp == this.maxHp)
				j = 1;
			this.maxHp += equipData.hpBonus;
			if (j != 0)
				this.hp = this.maxHp;
			j = 0;
			if (this.mp == this.maxMp)
				j = 1;
			this.maxMp += equipData.mpBonus;
			if (j != 0)
				this.mp = this.maxMp;
			this.equipStats.add(equipData.skillId);
			changeAttack(equipData.attackBonus);
			changeDefense(equipData.defenseBonus);
			changeAgility(equipData.agilityBonus);
			// Removes one unit of the item from the shared inventory.
			typeTwoTable.remove(itemId, 1);
		}
	}

	public final void unequipSlot(int slot) {
		if (slot > 4)
			System.out.println("\u8131\u88c5\u5907\u8d8a\u754c  " + slot);
		unequip(this.equipSlots[slot]);
	}

	public final void unequip(int itemId) {
		if (itemId == -1)
			return;
		// Only the first slot holding itemId is cleared; an item that is not worn leaves
		// everything unchanged.
		int i = 0;
		while (i < this.equipSlots.length) {
			if (this.equipSlots[i] == itemId) {
				typeTwoTable.add(itemId, 1);
				EquipData equipData = new EquipData();
				equipData.loadEquip(itemId);
				this.maxHp -= equipData.hpBonus;
				// Lowering a maximum caps the current hp or mp at the new value.
				if (this.hp > this.maxHp)
					this.hp = this.maxHp;
				this.maxMp -= equipData.mpBonus;
				if (this.mp > this.maxMp)
					this.mp = this.maxMp;
				this.equipStats.remove(equipData.skillId);
				changeAttack(-equipData.attackBonus);
				changeDefense(-equipData.defenseBonus);
				changeAgility(-equipData.agilityBonus);
				this.equipSlots[i] = -1;
				break;
			}
			i++;
		}
	}

	public final void applyItemEffect(int itemId) {
		// The record's priority picks the effect: gravity is a percentage of the maximum and
		// density a flat amount, so maxHp 200, gravity 10 and density 30 heal 20 + 30 = 50 for
		// kinds 0, 9 and 4.
		int i = PhysicsRecord.getPriority(itemId);
		PhysicsRecord record = new PhysicsRecord();
		record.load(itemId);
		switch (i) {
		case 4:
			int j = getMaxHp() * record.gravity / 100;
			int k = j + record.density;
			int m = getMaxMp() * record.gravity / 100;
			int n = m + record.density;
			changeHp(k);
			changeMp(n);
			break;
		case 3:
			int i1 = getMaxHp() * record.gravity / 100;
			// In this kind, density is also a percentage, applied to maxMp.
			int i3 = getMaxMp() * record.density / 100;
			changeHp(i1);
			changeMp(i3);
			break;
		case 0:
			int i4 = getMaxHp() * record.gravity / 100;
			int i5 = i4 + record.density;
			changeHp(i5);
			break;
		case 9:
			int i2 = getMaxHp() * record.gravity / 100;
			int i8 = i2 + record.density;
			changeHp(i8);
			break;
		case 2:
			int i6 = getMaxMp() * record.gravity / 100;
			int i7 = i6 + record.density;
			changeMp(i7);
			break;
		case 8:
			reset();
			break;
		// Other kinds have no effect.
		default:
			break;
		}
	}

	public final void addStatA(int value) {
		this.equipStats.add(value);
	}

	public final void addStatB(int value) {
		this.equipStats.remove(value);
	}

	public final IdList getEquipStats() {
		return this.equipStats;
	}

	public final int[] getEquipStatValues() {
		return this.equipStats.ids;
	}

	/**
	 * Each call queues the record and replaces currentTask with a new Magic loaded from entry 2,
	 * so the state 6 effect always belongs to the latest call while the queue keeps every record.
	 */
	public final void addTask(int itemId) {
		PhysicsRecord record = new PhysicsRecord();
		record.load(itemId);
		this.taskQueue.addElement(record);
		this.currentTask = new Magic();
		this.currentTask.load(2);
	}

	public final PhysicsRecord getCurrentTaskItem() {
		// Vector.elementAt(0) throws ArrayIndexOutOfBoundsException when the queue is empty, so
		// callers need a queued task; removeCurrentTask, by contrast, ignores an empty queue.
		return (PhysicsRecord) this.taskQueue.elementAt(0);
	}

	public final void removeCurrentTask() {
		if (this.taskQueue.size() > 0)
			this.taskQueue.removeElementAt(0);
	}

	public final Magic getCurrentTask() {
		return this.currentTask;
	}

	/**
	 * After this, update and addTask need initStage or resetBattleState first, because the queues
	 * are null.
	 */
	public final void clearState() {
		this.effects = null;
		this.taskQueue = null;
		this.skillIds = new int[0];
		reset();
		showDamage(0);
		this.image = null;
		this.animation = null;
	}

	public final int getLevel() {
		return this.level;
	}

	public final void setAttack(int value) {
		this.attackPower = value;
	}

	public final void setDefense(int value) {
		this.defensePower = value;
	}
}
