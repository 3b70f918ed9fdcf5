/*
 * Applies a spell's status effect to one fighter, but only when the spell has a nonzero effect
 * code in damageBonus and a roll of GameUtils.randomBelow(100) comes in under magic.mpCost. A hit
 * registers the effect on the fighter, and for six of the codes it also sets a stat modifier
 * scaled from the fighter's current stat.
 */
package unnamed;

public final class EffectApplier {

    EffectApplier() {
    }

    static void applyEffect(Fighter fighter, Magic magic) {
        if (magic.damageBonus != 0) {
            if (GameUtils.randomBelow(100) < magic.mpCost) {
                fighter.addEffect(magic.damageBonus, magic.targetCount, magic.duration);
                // The spell's duration also serves as the percent of the stat to add or remove;
                // attack 120 with duration 25 gives 120 * 25 / 100 = 30.
                int percent = magic.duration;
                switch (magic.damageBonus) {
                    case 4:
                        fighter.setAttackBonus(fighter.getAttackPower() * percent / 100);
                        return;
                    case 5:
                        fighter.setAttackDebuff(fighter.getAttackPower() * percent / 100);
                        return;
                    case 6:
                        fighter.setDefenseBonus(fighter.getDefensePower() * percent / 100);
                        return;
                    case 7:
                        fighter.setDefenseDebuff(fighter.getDefensePower() * percent / 100);
                        return;
                    case 10:
                        fighter.setSpeedBonus(fighter.getAgility() * percent / 100);
                        return;
                    case 11:
                        fighter.setSpeedDebuff(fighter.getAgility() * percent / 100);
                        return;
                }
            }
        }
    }
}
