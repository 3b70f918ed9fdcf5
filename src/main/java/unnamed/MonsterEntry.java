package unnamed;

public final class MonsterEntry
    extends Actor {

    public String name;

    public int level;

    /**
     * The entry always uses the map's box sprite and image files.
     */
    public MonsterEntry(int lvl) {
        level = lvl;
        spriteFile = MapScene.boxSpriteFile;
        imageFile = MapScene.boxImageFile;
    }
}
