/*
 * Map box actor tied to a box id, taking its sprite and image files from MapScene; setOpened keeps
 * the opened flag and the shown sequence matched.
 */
package unnamed;

public final class MonsterEntry
    extends Actor {

    public String name;

    public int boxId;

    /** 0 closed, 1 opened; also the box sprite's sequence. */
    public int opened;

    public MonsterEntry(int boxId) {
        this.boxId = boxId;
        spriteFile = MapScene.boxSpriteFile;
        imageFile = MapScene.boxImageFile;
    }

    public final void setOpened(int value) {
        opened = value;
        setAction(value);
    }
}
