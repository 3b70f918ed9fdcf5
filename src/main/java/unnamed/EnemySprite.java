/*
 * Drives a map enemy through a per-update state machine: state 0 picks the next tile, state 1
 * slides the pixel position to it, and state 2 keeps the enemy hidden for a while after it touches
 * the player. In state 0 it wanders within one tile of its home, or chases when the player is
 * standing still within two tiles. Touching the player saves the map state and runs a touch
 * script. Scripts configure the enemy through onMessage, and the static running flag, shared with
 * NoteScreen, pauses the AI for every enemy at once.
 */
package unnamed;

import basic.BeginMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EnemySprite
    extends Actor implements TextListener {

    /**
     * Speed in thousandths of a pixel per update, since state 1 moves speedX / 1000 pixels; 2000
     * gives 2 pixels when wandering and 4000 gives 4 when chasing.
     */
    private int speedX = 2000;

    private int speedY = 2000;

    /**
     * Tile the current move ends on; it is written to the cell only once the pixel target is
     * reached.
     */
    private int stepX;

    private int stepY;

    /**
     * Updates left in hidden state 2; set to 200 on touching the player.
     */
    private int waitTicks;

    /**
     * Pixel position that state 1 moves toward, derived from the step tile.
     */
    private int targetX;

    private int targetY;

    /**
     * Centre of the 3 by 3 tile area that wandering stays in, and the cell the enemy returns to
     * after state 2.
     */
    private int homeX;

    private int homeY;

    private int facing;

    /**
     * 0 chooses a tile, 1 is moving, 2 is hidden after a touch.
     */
    private int aiState;

    private DataReader scriptBridge;

    /**
     * Loaded from touchScript on the first touch and reused for later touches.
     */
    private DataReader scriptRunner;

    /**
     * Static switch shared by every enemy: while false, update still runs super.update but skips
     * all AI, so enemies freeze while NoteScreen pages are open.
     */
    public static boolean running = true;

    /**
     * Script name set by setTouchKsox; while it is null, a touch runs the touch label on
     * scriptBridge instead.
     */
    private String touchScript;

    private void setSpeed(int x, int y) {
        speedX = x;
        speedY = y;
    }

    public final void setFacing(int value) {
        facing = value;
    }

    public final void setHome(int x, int y) {
        homeX = x;
        homeY = y;
    }

    public final void update() {
        // Hidden enemies, enemies without a sprite, or a map with enemies switched off get no
        // update at all, not even the base one.
        if (!visible || sprite == null || !MapScene.enemiesVisible) return;
        super.update();
        if (!running) return;
        switch (aiState) {
            case 0:
                if (MapScene.state == 0 || MapScene.player == null) return;
                // 2tiles判定区域
                if (Math.abs(width - MapScene.player.width) > 2 || Math.abs(height - MapScene.player.height) > 2 || MapScene.player.moveState != 0) {
                    int dir = GameUtils.randomSmallSize(4, 7);
                    int nextX = 0;
                    int nextY = 0;
                    switch (dir) {
                        case 4:
                            nextX = width;
                            nextY = height + 1;
                            break;
                        case 5:
                            nextX = width - 1;
                            nextY = height;
                            break;
                        case 6:
                            nextX = width;
                            nextY = height - 1;
                            break;
                        case 7:
                            nextX = width + 1;
                            nextY = height;
                            break;
                        default:
                            DebugLog.log("enemy judgelogic dir wrong:" + dir);
                    }
                    // 自己的领地范围
                    boolean canMove = MapScene.isTileFree(nextX, nextY) && nextX <= homeX + 1 && nextX >= homeX - 1 && nextY <= homeY + 1 && nextY >= homeY - 1;
                    if (!canMove) return;
                    setAction(dir);
                    setSpeed(2000, 2000);
                    setStep(nextX, nextY);
                    // Target is the tile's horizontal centre and bottom edge; + binds tighter than
                    // <<, so nextY + 1 << 4 is (nextY + 1) * 16. Tile (3, 5) gives (56, 96).
                    setMoveTarget((nextX << 4) + 8, nextY + 1 << 4);
                    aiState = 1;
                    return;
                } else {
                    int nextX = width;
                    int nextY = height;
                    // Starts from speed so that no offset keeps it; a Y step overwrites an X
                    // step's direction, so a player one tile right and one below gives a diagonal
                    // step to (width + 1, height + 1) with action 4.
                    int dir = speed;
                    if (width < MapScene.player.width) {
                        nextX = width + 1;
                        dir = 7;
                    } else if (width > MapScene.player.width) {
                        nextX = width - 1;
                        dir = 5;
                    }

                    if (height < MapScene.player.height) {
                        nextY = height + 1;
                        dir = 4;
                    } else if (height > MapScene.player.height) {
                        nextY = height - 1;
                        dir = 6;
                    }

                    // Chasing checks only isWalkable and ignores the home area, so it can pull the
                    // enemy away from home.
                    if (MapScene.isWalkable(nextX, nextY)) {
                        setAction(dir);
                        setSpeed(4000, 4000);
                        setStep(nextX, nextY);
                        setMoveTarget((nextX << 4) + 8, nextY + 1 << 4);
                        aiState = 1;
                    }
                    return;
                }
            case 1:
                if (MapScene.state == 0 || MapScene.player == null) return;
                // Each axis moves at most speed / 1000 pixels and is clamped so it never passes
                // the target.
                if (posX < targetX) {
                    posX = Math.min(posX + speedX / 1000, targetX);
                } else if (posX > targetX) {
                    posX = Math.max(posX - speedX / 1000, targetX);
                }

                if (posY < targetY) {
                    posY = Math.min(targetY, posY + speedY / 1000);
                } else if (posY > targetY) {
                    posY = Math.max(targetY, posY - speedY / 1000);
                }

                if (posX == targetX && posY == targetY) {
                    // The tile position changes only on arrival, so the cell (width, height)
                    // stays on the old tile mid-move.
                    setCell(stepX, stepY);
                    aiState = 0;
                }

                // A touch is within 8 pixels on both axes while the player is standing still; the
                // check runs on every moving update, including the one that arrives.
                if (Math.abs(posX - MapScene.player.posX) <= 8 && Math.abs(posY - MapScene.player.posY) <= 8 && MapScene.player.moveState == 0) {
                    MapScene.saveState();
                    // Entering state 2 makes draw skip the enemy for the 200 updates that follow.
                    waitTicks = 200;
                    aiState = 2;
                    if (touchScript == null) {
                        callScript("touch");
                    } else {
                        if (scriptRunner == null) {
                            // Loaded only once; later touches restart the same runner at its main
                            // label.
                            scriptRunner = ResourceLoader.loadScript(touchScript, this);
                        }
                        scriptRunner.start("main");
                    }
                }
                return;
            case 2:
                // When the count runs out, the enemy reappears on its home tile, with its pixel
                // position set by the same centre-and-bottom rule as a move target.
                --waitTicks;
                if (waitTicks < 1) {
                    aiState = 0;
                    setCell(homeX, homeY);
                    setPixel((homeX << 4) + 8, homeY + 1 << 4);
                }
        }

    }

    private void setStep(int x, int y) {
        stepX = x;
        stepY = y;
    }

    private void setMoveTarget(int x, int y) {
        targetX = x;
        targetY = y;
    }

    public final void setScript(DataReader bridge) {
        scriptBridge = bridge;
    }

    public final void callScript(String label) {
        if (scriptBridge != null) {
            scriptBridge.start(label);
        }

    }

    public final void draw(Graphics graphics, int x, int y) {
        // Hidden while in state 2 or while enemies are switched off on the map.
        if (aiState != 2 && MapScene.enemiesVisible) {
            super.draw(graphics, x, y);
        }

    }

    /**
     * Script commands: getId answers with the facing value, addToMap registers the enemy with
     * MapScene, initKSpriteX reads the image file name and then the sprite file name and builds
     * the sprite, and setTouchKsox stores the touch script name for lazy loading.
     */
    public final void onMessage(DataReader bridge, String messageType) {
        if (messageType.equals("getId")) {
            bridge.replyInt(facing);
        } else if (messageType.equals("addToMap")) {
            MapScene.addEnemy(this);
        } else if (messageType.equals("initKSpriteX")) {
            imageFile = bridge.readString();
            spriteFile = bridge.readString();
            Image image = BeginMidlet.mapScreen.loadImage(imageFile);
            this.sprite = ResourceLoader.loadSprite(spriteFile, image);
        } else if (messageType.equals("setTouchKsox")) {
            touchScript = bridge.readString();
        }

    }
}
