package unnamed;

/**
 * Item bag: parallel arrays of item ids and counts, in the order items were first obtained.
 * value tells which table the ids come from: 1 physic.db (consumables), 2 equip.db (equipment),
 * 3 task.db (task items).
 */
public final class IntTable {
	public int value;
	public int[] ids = new int[0];
	public int[] counts = new int[0];

	/** Adds n of item id; a new id is appended at the end. */
	public final void add(int id, int n) {
		int i = indexOf(id);
		if (i >= 0) {
			this.counts[i] += n;
			return;
		}
		put(id, n);
	}

	/** Takes n of item id away; the entry goes when its count reaches 0. */
	public final void remove(int id, int n) {
		int i = indexOf(id);
		if (i < 0)
			return;
		this.counts[i] -= n;
		if (this.counts[i] > 0)
			return;
		int[] newIds = new int[this.ids.length - 1];
		int[] newCounts = new int[newIds.length];
		System.arraycopy(this.ids, 0, newIds, 0, i);
		System.arraycopy(this.counts, 0, newCounts, 0, i);
		System.arraycopy(this.ids, i + 1, newIds, i, newIds.length - i);
		System.arraycopy(this.counts, i + 1, newCounts, i, newCounts.length - i);
		this.ids = newIds;
		this.counts = newCounts;
	}

	/** Appends an entry as read from a save. */
	public final void put(int id, int count) {
		int[] newIds = new int[this.ids.length + 1];
		int[] newCounts = new int[newIds.length];
		System.arraycopy(this.ids, 0, newIds, 0, this.ids.length);
		System.arraycopy(this.counts, 0, newCounts, 0, this.counts.length);
		newIds[this.ids.length] = id;
		newCounts[this.counts.length] = count;
		this.ids = newIds;
		this.counts = newCounts;
	}

	public final int getCount(int id) {
		int i = indexOf(id);
		return i < 0 ? 0 : this.counts[i];
	}

	/** Item names from the table that value names, in ids order. */
	public final String[] getNames() {
		String[] names = new String[this.ids.length];
		for (int i = 0; i < names.length; i++) {
			if (this.value == 1)
				names[i] = PhysicsRecord.getName(this.ids[i]);
			else if (this.value == 2)
				names[i] = EquipData.getEquipName(this.ids[i]);
			else
				names[i] = TaskTexts.getTaskDesc(this.ids[i]);
		}
		return names;
	}

	public final void clear() {
		this.ids = new int[0];
		this.counts = new int[0];
	}

	private int indexOf(int id) {
		for (int i = 0; i < this.ids.length; i++) {
			if (this.ids[i] == id)
				return i;
		}
		return -1;
	}
}
