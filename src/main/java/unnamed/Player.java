package unnamed;

/**
 * The player on the map. The walk between two cells is driven by MapScene, which keeps its target
 * here; scripted routes and moveTo come from ScriptActor.
 */
public final class Player extends ScriptActor {

    /** Sprite and png while flying. */
    public static String flySprite = "/npcpic/fly.sprite";
    public static String flyImage = "/npcpic/fly.png";
    /** Emotion bubble shown over the player or an NPC; the look action picks the sequence. */
    public static String lookSprite = "/npcpic/look.sprite";
    public static String lookImage = "/npcpic/look.png";
    /** Sprite and png given to main.initPlayer; landing goes back to them. */
    public static String lastImagePath;
    public static String lastImageName;

    private static int nextCellX;
    private static int nextCellY;
    private static int nextPixelX;
    private static int nextPixelY;

    /** 0 walking, 1 flying. */
    public int moveMode;
    /** 1 while the action is a walking one (4 to 7), 0 while standing. */
    public int moveState;

    public static void setNextCell(int x, int y) {
        nextCellX = x;
        nextCellY = y;
    }

    public static int targetCellX() {
        return nextCellX;
    }

    public static int targetCellY() {
        return nextCellY;
    }

    public static void setNextPixel(int x, int y) {
        nextPixelX = x;
        nextPixelY = y;
    }

    public static int targetPixelX() {
        return nextPixelX;
    }

    public static int targetPixelY() {
        return nextPixelY;
    }

    public final void setSpeed(int x, int y) {
        moveSpeedX = x;
        moveSpeedY = y;
    }

    public final void setAction(int action) {
        super.setAction(action);
        moveState = action >= 4 ? 1 : 0;
    }
}
