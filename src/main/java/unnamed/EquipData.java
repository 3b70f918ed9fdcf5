/*
 * Reads equipment rows from the "/gamedb/equip.db" text table through TextLookup.lookupText, keyed
 * by the decimal id plus a column number. loadEquip fills one instance's fields from a row, and
 * each static getter reads a single column.
 */
package unnamed;

public final class EquipData extends ValueHolder {
	public int hpBonus;
	public int mpBonus;
	public int agilityBonus;
	public int attackBonus;
	public int defenseBonus;
	public int skillId;

	/**
	 * Column 2 goes to value and columns 5 to 10 to hpBonus through skillId. The reader is closed
	 * only after the last lookup.
	 */
	public final void loadEquip(int id) {
		String key = String.valueOf(id);
		TextLookup.lookupText("/gamedb/equip.db", key, 1);
		// Column 2 is the same column getEquipKind reads, so value ends up holding the equipment
		// kind.
		this.value = Integer.parseInt(TextLookup.lookupText("/gamedb/equip.db", key, 2));
		// Columns 3 and 4 are parsed and then dropped, so they must still hold integers or
		// NumberFormatException ends the load.
		Integer.parseInt(TextLookup.lookupText("/gamedb/equip.db", key, 3));
		Integer.parseInt(TextLookup.lookupText("/gamedb/equip.db", key, 4));
		Integer.parseInt(TextLookup.lookupText("/gamedb/equip.db", key, 4));
		this.hpBonus = Integer.parseInt(TextLookup.lookupText("/gamedb/equip.db", key, 5));
		this.mpBonus = Integer.parseInt(TextLookup.lookupText("/gamedb/equip.db", key, 6));
		this.attackBonus = Integer.parseInt(TextLookup.lookupText("/gamedb/equip.db", key, 7));
		this.defenseBonus = Integer.parseInt(TextLookup.lookupText("/gamedb/equip.db", key, 8));
		this.agilityBonus = Integer.parseInt(TextLookup.lookupText("/gamedb/equip.db", key, 9));
		this.skillId = Integer.parseInt(TextLookup.lookupText("/gamedb/equip.db", key, 10));
		TextLookup.lookupText("/gamedb/equip.db", key, 11);
		TextLookup.closeReader();
	}

	public static int getEquipPrice(int index){
		// There is no null check here, and Integer.parseInt(null) throws NumberFormatException, so
		// an unknown id fails instead of returning -1.
		return Integer.parseInt(TextLookup.lookupText("/gamedb/equip.db", String.valueOf(index), 3));
	}
	public static int getEquipKind(int equipID) {
		String value;
		return (value = TextLookup.lookupText("/gamedb/equip.db", String.valueOf(equipID), 2)) != null ? Integer.parseInt(value) : -1;
	}

	public static String getEquipDescription(int equipID) {
		return TextLookup.lookupText("/gamedb/equip.db", String.valueOf(equipID), 11);
	}

	public static String getEquipName(int equipID) {
		String value;
		return (value = TextLookup.lookupText("/gamedb/equip.db", String.valueOf(equipID), 1)) != null ? value : "";
	}

	public static int getEquipLevel(int equipID) {
		String value;
		// Column 4 is divided by 100 with integer division, so a stored 250 gives level 2, and a
		// missing row gives -1.
		return (value = TextLookup.lookupText("/gamedb/equip.db", String.valueOf(equipID), 4)) != null ? Integer.parseInt(value)/100 : -1;
	}
}
