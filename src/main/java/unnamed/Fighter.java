/*
 * Holds a battle participant's stats, timed status effects, stat modifiers and floating damage
 * numbers, and leaves per-frame behaviour and drawing to subclasses through update and draw. Stat
 * changes pass through clamping methods. Effective attack, defense and agility add a non-negative
 * bonus and a non-positive debuff to the base value. Effects live in three parallel arrays that
 * addEffect and reset keep in step. Damage display runs from showDamage into spawnDamageNumber,
 * which claims one of six popup slots; drawDamagePopups then animates and frees those slots each
 * frame and calls showDamage(0) when one finishes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Fighter {
    protected int posX;
    protected int posY;
    protected Image image;
    protected Sprite animation;
    protected int layer;
    public static Image baseImage;
    protected int stateTimer;
    protected int state;
    /**
     * addSkill reads this array's length, so it must already hold an array before the first call.
     */
    int[] skillIds;
    int skillCount;
    protected String label;
    protected int index;
    protected int hp;
    protected int mp;
    protected int maxHp;
    protected int maxMp;
    protected int power;
    protected int attackPower;
    protected int defensePower;
    protected int agility;
    protected int experience;
    protected int spareValue;
    private int damageValue;
    /**
     * Parallel arrays in which entry i of kinds, values and turns describes one effect;
     * effectCount equals their length, or is 0 when they are null.
     */
    private int[] effectKinds;
    private int[] effectValues;
    private int[] effectTurns;
    private int effectCount;
    private boolean active;
    private int gaugeLimit;
    /**
     * The setters clamp bonuses to zero or more and debuffs to zero or less.
     */
    private int defenseBonus;
    private int defenseDebuff;
    private int speedBonus;
    private int speedDebuff;
    private int attackBonus;
    private int attackDebuff;
    /**
     * Popup arrays are indexed by slot, with six slots; popupY and popupTicks hold one entry per
     * character of the number shown.
     */
    private int[] popupX;
    private int[] popupValues;
    private int[][] popupY;
    private int[] popupBaseY;
    private int[][] popupTicks;
    /**
     * Horizontal gap between the characters of a popup, and vertical gap between stacked popup
     * slots and above the fighter.
     */
    public static int digitSpacing;
    public static int stackSpacing;
    /**
     * How many characters of each slot's number are currently revealed; it starts at 2 and grows
     * by one each time the newest character finishes its rise.
     */
    private int[] popupDigits;
    /**
     * Slot last filled by spawnDamageNumber; drawDamagePopups skips it while layer is positive and
     * resets it to -1 otherwise.
     */
    private int popupSlot;
    /**
     * Anchor for new popups: x is used as given, and the fighter's height is subtracted from y.
     */
    int baseX;
    int baseY;
    /**
     * The constructor leaves this queue of Magic objects null, so it must be assigned before
     * queueEffect or getFirstEffect is called.
     */
    Vector effects;

    public final int getIndex() {
        return index;
    }

    public final void setActive(boolean value) {
        active = value;
    }

    public final boolean isActive() {
        return active;
    }

    public final int getGaugeLimit() {
        return gaugeLimit;
    }

    public Fighter() {
        // Every fighter starts with a gauge limit of 70 and six empty popup slots; a zero value
        // marks a slot as free.
        gaugeLimit = 70;
        popupX = new int[6];
        popupValues = new int[6];
        popupY = new int[6][];
        popupBaseY = new int[6];
        popupTicks = new int[6][];
        popupDigits = new int[6];
    }

    /**
     * Copies into an array one element longer and appends, so duplicates are kept and order is
     * insertion order.
     */
    public final void addSkill(int skill) {
        int[] old = skillIds;
        skillIds = new int[old.length + 1];
        System.arraycopy(old, 0, skillIds, 0, old.length);
        skillIds[old.length] = skill;
    }

    /**
     * Fails if skillIds holds no element.
     */
    public final int getFirstSkill() {
        return skillIds[0];
    }

    /**
     * Without an animation sprite the request is only logged to standard output and otherwise
     * ignored.
     */
    public final void playAction(int action) {
        if (animation == null) {
            System.out.println("设置动作精灵空  " + action);
            return;
        }
        animation.setSequenceIndex(action);
    }

    /**
     * Returns -1 when there is no animation sprite.
     */
    public final int getAnimationFrame() {
        return animation != null ? animation.getSequenceIndex() : -1;
    }

    public final int getX() {
        return posX;
    }

    public final int getY() {
        return posY;
    }

    public final void setX(int x) {
        posX = x;
    }

    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    /**
     * Uses the animation frame size when a sprite is set and the static image size otherwise; one
     * of the two must be non-null.
     */
    public final int getHeight() {
        return animation != null ? animation.getFrameHeight() : image.getHeight();
    }

    public final int getWidth() {
        return animation != null ? animation.getFrameWidth() : image.getWidth();
    }

    public abstract void update();

    public final void moveBy(int dx, int dy) {
        posX += dx;
        posY += dy;
    }

    public abstract void draw(Graphics g);

    public final int getEffectKind(int index) {
        return effectKinds[index];
    }

    public final int getEffectCount() {
        return effectCount;
    }

    // An existing entry of the same kind is removed before the new one is appended.
    public final void addEffect(int kind, int value, int turns) {
        // Searches for a matching kind; on a hit the arrays are rebuilt one shorter without that
        // entry, so re-adding a kind moves it to the end with its new value and turns, e.g. kinds
        // [2,5,7] plus kind 5 gives [2,7,5].
        int i = 0;
        while (i < effectCount) {
            if (kind == effectKinds[i]) {
                int index = i;
                int[] oldKinds = effectKinds;
                int[] oldValues = effectValues;
                int[] oldTurns = effectTurns;
                effectCount--;
                effectKinds = null;
                effectValues = null;
                effectTurns = null;
                // Removing the only entry leaves the arrays null, and the append step below then
                // copies nothing from them.
                if (effectCount > 0) {
                    effectKinds = new int[effectCount];
                    effectValues = new int[effectCount];
                    effectTurns = new int[effectCount];
                    int j = 0;
                    while (j < index) {
                        effectKinds[j] = oldKinds[j];
                        effectValues[j] = oldValues[j];
                        effectTurns[j] = oldTurns[j];
                        j++;
                    }
                    j = index;
                    while (j < effectCount) {
                        effectKinds[j] = oldKinds[j + 1];
                        effectValues[j] = oldValues[j + 1];
                        effectTurns[j] = oldTurns[j + 1];
                        j++;
                    }
                } else {
                    effectCount = 0;
                }
                // At most one entry per kind can exist, so the search stops at the first match.
                break;
            }
            i++;
        }
        // Append step: grows every array by one, copies the first effectCount-1 entries and writes
        // the new effect last.
        int[] oldKinds = effectKinds;
        int[] oldValues = effectValues;
        int[] oldTurns = effectTurns;
        effectCount++;
        effectKinds = new int[effectCount];
        effectValues = new int[effectCount];
        effectTurns = new int[effectCount];
        i = 0;
        while (i < effectCount - 1) {
            effectKinds[i] = oldKinds[i];
            effectValues[i] = oldValues[i];
            effectTurns[i] = oldTurns[i];
            i++;
        }
        effectKinds[effectCount - 1] = kind;
        effectValues[effectCount - 1] = value;
        effectTurns[effectCount - 1] = turns;
    }

    /**
     * Clears every effect and all six modifiers but leaves the base stats untouched.
     */
    public final void reset() {
        effectCount = 0;
        effectKinds = null;
        effectValues = null;
        effectTurns = null;
        setDefenseBonus(0);
        setDefenseDebuff(0);
        setSpeedBonus(0);
        setSpeedDebuff(0);
        setAttackBonus(0);
        setAttackDebuff(0);
    }

    public final void setDefenseBonus(int defenseBonus) {
        this.defenseBonus = defenseBonus;
        if (this.defenseBonus < 0) {
            this.defenseBonus = 0;
        }
    }

    // Debuffs are stored as non-positive offsets.
    public final void setDefenseDebuff(int defenseDebuff) {
        // A positive amount is stored negated and a negative amount becomes 0, e.g.
        // setDefenseDebuff(3) stores -3; the attack and speed debuffs follow the same rule.
        this.defenseDebuff = -defenseDebuff;
        if (this.defenseDebuff > 0) {
            this.defenseDebuff = 0;
        }
    }

    public final void setAttackBonus(int attackBonus) {
        this.attackBonus = attackBonus;
        if (this.attackBonus < 0) {
            this.attackBonus = 0;
        }
    }

    public final void setAttackDebuff(int attackDebuff) {
        this.attackDebuff = -attackDebuff;
        if (this.attackDebuff > 0) {
            this.attackDebuff = 0;
        }
    }

    public final void setSpeedBonus(int speedBonus) {
        this.speedBonus = speedBonus;
        if (this.speedBonus < 0) {
            this.speedBonus = 0;
        }
    }

    public final void setSpeedDebuff(int speedDebuff) {
        this.speedDebuff = -speedDebuff;
        if (this.speedDebuff > 0) {
            this.speedDebuff = 0;
        }
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void onTick() {
    }

    /**
     * Clamps the result to 0..maxHp, so a delta of -50 at 30 HP gives 0, not -20.
     */
    public final void changeHp(int delta) {
        hp += delta;
        if (hp > maxHp) {
            hp = maxHp;
        }
        if (hp < 0) {
            hp = 0;
        }
    }

    /**
     * Same clamping as changeHp, over the range 0..maxMp.
     */
    public final void changeMp(int delta) {
        mp += delta;
        if (mp > maxMp) {
            mp = maxMp;
        }
        if (mp < 0) {
            mp = 0;
        }
    }

    public final int getScreenY() {
        return posY;
    }

    /**
     * Agility, attack and defense changes enforce only the lower bound of 0.
     */
    public final void changeAgility(int delta) {
        agility += delta;
        if (agility < 0) {
            agility = 0;
        }
    }

    public final void changeAttack(int delta) {
        attackPower += delta;
        if (attackPower < 0) {
            attackPower = 0;
        }
    }

    public final void changeDefense(int delta) {
        defensePower += delta;
        if (defensePower < 0) {
            defensePower = 0;
        }
    }

    public final String getLabel() {
        return label;
    }

    public final int getHp() {
        return hp;
    }

    public final int getMp() {
        return mp;
    }

    public final int getMaxHp() {
        return maxHp;
    }

    public final int getMaxMp() {
        return maxMp;
    }

    public final int getPower() {
        return power;
    }

    public final void setExperience(int experience) {
        this.experience = experience;
    }

    public final int getExperience() {
        return experience;
    }

    /**
     * Unlike changeHp, only the upper bound is enforced here, so a negative value is stored as
     * given.
     */
    public final void setHp(int value) {
        hp = value;
        if (hp > maxHp) {
            hp = maxHp;
        }
    }

    public final void setMp(int value) {
        mp = value;
        if (mp > maxMp) {
            mp = maxMp;
        }
    }

    public final int getAttackPower() {
        return attackPower;
    }

    public final int getDefensePower() {
        return defensePower;
    }

    public final int getAgility() {
        return agility;
    }

    public final int getEffectiveAgility() {
        return agility + speedBonus + speedDebuff;
    }

    /**
     * Adds the non-negative bonus and the non-positive debuff, e.g. attack 20 with bonus 3 and
     * debuff -4 gives 19; a large debuff can make the result negative.
     */
    public final int getEffectiveAttack() {
        return attackPower + attackBonus + attackDebuff;
    }

    public final int getEffectiveDefense() {
        return defensePower + defenseBonus + defenseDebuff;
    }

    /**
     * A zero value only records that no damage is pending; any other value claims a popup slot at
     * once.
     */
    public final void showDamage(int value) {
        damageValue = value;
        if (damageValue != 0) {
            spawnDamageNumber();
        }
    }

    /**
     * Restarts the state timer so that time in the new state counts from zero.
     */
    public final void setState(int state) {
        this.state = state;
        stateTimer = 0;
    }

    public final int getState() {
        return state;
    }

    /**
     * effects must already be non-null when this is called.
     */
    public final void queueEffect(int effectId) {
        Magic magic = new Magic();
        magic.load(effectId);
        effects.addElement(magic);
    }

    /**
     * Returns the oldest queued Magic; Vector.elementAt throws when the queue is empty.
     */
    public final Magic getFirstEffect() {
        return (Magic) effects.elementAt(0);
    }

    /**
     * Called every frame; each nonzero slot shows its number as a sign followed by digits and
     * reveals one character at a time.
     */
    public final void drawDamagePopups(Graphics g) {
        if (layer <= 0) {
            popupSlot = -1;
        }

        int i = 0;
        while (i < popupValues.length) {
            if (popupValues[i] == 0 || i == popupSlot) {
                i++;
            } else {
                int length;
                // Positive values get an explicit plus sign and negative ones already carry a
                // minus, so every token has at least two characters, which matches the initial
                // reveal count of 2.
                String token = String.valueOf(popupValues[i]);
                if (popupValues[i] > 0) {
                    token = "+" + String.valueOf(popupValues[i]);
                }
                char[] chars = token.toCharArray();

                length = chars.length;
                int j = 0;
                while (j < popupDigits[i]) {
                    // The digit index is the character code minus '0', so a sign character yields
                    // a negative index.
                    GameUtils.drawDigitAt(g, chars[j] - 48, popupX[i] + digitSpacing * j, popupY[i][j]);
                    j++;
                }

                // Characters from index 1 on tick each frame; after their fourth tick they sink
                // one pixel per frame until they reach the slot's base y, and the first character
                // never moves.
                j = 1;
                while (j < popupDigits[i]) {
                    popupTicks[i][j]++;

                    if (popupTicks[i][j] > 3) {
                        popupY[i][j]++;

                        if (popupY[i][j] >= popupBaseY[i]) {
                            popupY[i][j] = popupBaseY[i];
                        }
                    }
                    j++;
                }

                // The newest revealed character rises one pixel per frame for its first three
                // ticks, and on the fourth tick the next character is revealed; e.g. for -25 the
                // '5' appears four frames after the '2'.
                if (popupTicks[i][popupDigits[i] - 1] > 3) {
                    if (popupDigits[i] >= length) {
                        // Once every character is shown, the slot is freed when the last one
                        // passes 18 ticks, unless state is 3, which keeps the number on screen.
                        if (popupTicks[i][popupDigits[i] - 1] > 18 && state != 3) {
                            popupValues[i] = 0;
                            showDamage(0);
                        }
                    } else {
                        popupDigits[i]++;
                    }
                } else {
                    popupY[i][popupDigits[i] - 1]--;
                }
                i++;
            }
        }
    }

    /**
     * Takes the first free slot, or slot 0 when all six are busy, and stacks slots upward: base y
     * is baseY - height - stackSpacing*(slot+1), so baseY 100, height 40, spacing 10 and slot 1
     * give 40.
     */
    public final void spawnDamageNumber() {
        if (damageValue != 0) {
            popupSlot = 0;

            int i = 0;
            while (i < popupValues.length) {
                if (popupValues[i] == 0) {
                    popupSlot = i;
                    break;
                }
                i++;
            }

            popupValues[popupSlot] = damageValue;
            popupY[popupSlot] = new int[6];
            popupTicks[popupSlot] = new int[6];

            i = 0;

            while (i < popupY[popupSlot].length) {
                popupX[popupSlot] = baseX;
                popupBaseY[popupSlot] = baseY - getHeight() - stackSpacing - stackSpacing * popupSlot;
                popupY[popupSlot][i] = popupBaseY[popupSlot];
                popupTicks[popupSlot][i] = 0;
                i++;
            }

            // The sign and first digit are shown at once.
            popupDigits[popupSlot] = 2;
        }
    }

    /**
     * Reads the given column of the row keyed by key from the role table.
     */
    public static String loadRoleField(String key, int column) {
        return TextLookup.lookupText("/gamedb/role.db", key, column);
    }

    public final void setLayer(int layer) {
        this.layer = layer;
    }
}
