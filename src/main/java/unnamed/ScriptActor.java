/*
 * Drives a scripted map actor: onMessage carries out named commands from its DataReader script,
 * and update, run once per tick, walks the actor along a route of two-character steps or greedily
 * cell by cell toward a target cell. The code reads the current cell column and row from width and
 * height and the current action from speed. Walking actions are 4 to 7 (down, left, up, right),
 * and standing actions 0 to 3 face the same directions. Both kinds of movement slide posX and posY
 * toward a pixel target and then commit the cell with setCell. A script that asked to wait is
 * paused with setWaiting(false) and resumed with setWaiting(true) when the movement ends.
 */
package unnamed;

import basic.BeginMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScriptActor extends Actor implements TextListener {

    /**
     * Script running for this actor; startScript releases it and loads a new one.
     */
    public DataReader script;

    /**
     * Shared by every ScriptActor and read as a standing action code by faceToPlayer and
     * backToPlayer; nothing in this class writes it.
     */
    public static int playerDirection;

    public int actorId;
    public String scriptName = "";

    /**
     * Script paused until the current route or moveTo finishes; null when no script waits.
     */
    private DataReader waitingScript;

    /**
     * 0 idle, 1 following route, 2 moving toward targetCellX and targetCellY.
     */
    public int actionState;
    /**
     * During moveTo, 1 means choose the next cell and 2 means slide to it.
     */
    private int moveState;
    private int targetCellX;
    private int targetCellY;

    /**
     * Thousandths of a pixel per tick: 8000 moves 8 px, so a 16 px cell takes 2 ticks. Values
     * below 1000 give a step of 0.
     */
    protected int moveSpeedX = 8000;
    protected int moveSpeedY = 8000;

    /**
     * Route split into two-character steps. routePhase 1 reads the step at routeStep, and 2 slides
     * toward the pixel target.
     */
    private String[] route;
    private int routeStep;
    private int routePhase;
    /**
     * Pixel goal for cell (c, r) is (c * 16 + 8, (r + 1) * 16), the bottom centre of a 16 px cell;
     * for example, cell (3, 5) gives (56, 96).
     */
    private int pixelTargetX;
    private int pixelTargetY;
    /**
     * Cell committed with setCell once the pixel target is reached.
     */
    private int nextCellX;
    private int nextCellY;

    public Sprite lookDrawable;

    private int reserved1 = 0;

    private int reserved2 = 0;

    /**
     * Cell left by the last moveTo step; heuristicCost scores it as the worst choice so the actor
     * does not turn straight back.
     */
    private int lastCellX;
    private int lastCellY;
    /**
     * Action read by moveTo and applied on arrival.
     */
    private int moveDirection;

    /**
     * Set together by the setTempScriptSite message.
     */
    public boolean tempScriptEnabled;
    public int tempSiteX;
    public int tempSiteY;

    public DataReader linkedScript;
    /**
     * Name stored by the setTouchKsox message.
     */
    public String touchKsoxName;

    /**
     * Logs instead of failing when lookDrawable is unset.
     */
    @Override
    public final void setLookAction(int action) {
        if (null != lookDrawable) {
            lookDrawable.setSequenceIndex(action);
        } else {
            DebugLog.log("setLookAction wrong: null");
        }
    }

    /**
     * Advances the look animation before drawing, so each call moves it one frame; lookDrawable
     * must be set.
     */
    @Override
    public final void paintLook(Graphics g, int x, int y) {
        lookDrawable.update();
        lookDrawable.draw(g, x, y);
    }

    /**
     * The parent update runs first on every tick.
     */
    @Override
    public final void update() {
        super.update();// 执行父类的此方法
//actionState   0:无动作，  1：按路线移动，  2：moveTo事件
        switch (actionState) {
            case 0:// 无动作
                return;
            // Phase 1 starts at most one step per tick. A count of 0 only turns the actor and
            // advances, so "U0R2" faces up, then walks 2 cells right.
            case 1:// 按路线移动
                //routeLogic
                if (routePhase == 1) {
                    // Route finished: go idle and resume any waiting script.
                    if (this.routeStep >= this.route.length) {
                        this.actionState = 0;
                        if (this.waitingScript != null) {
                            this.waitingScript.setWaiting(true);
                            this.waitingScript = null;
                        }
                        break;
                    }

                    char dirChar = this.route[this.routeStep].charAt(0);
                    char countChar = this.route[this.routeStep].charAt(1);
                    // Subtracting '0' (48) maps digit characters to 0 to 9; any other character is
                    // logged and routeStep is left unchanged.
                    int stepCount = countChar - 48;
                    if ((0 > stepCount) || (9 < stepCount)) {
                        DebugLog.log("routeLogic step wrong:"
                                + this.route[this.routeStep]);
                        break;
                    }
                    // Each letter pairs a standing action for count 0 with a walking action and a
                    // target count cells away. For example, at cell (4, 6) the step "L3" targets
                    // cell (1, 6) at pixel (24, 112).
                    switch (dirChar) {
                        case 'U':
                        case 'u':
                            if (stepCount == 0) {
                                setAction(2);
                                this.routeStep += 1;
                            } else {
                                setAction(6);
                                setNextCell(width, height
                                        - stepCount);
                                setPixelTarget((width
                                        << 4) + 8, height
                                        - stepCount + 1 << 4);
                                this.routePhase = 2;
                            }
                            break;
                        case 'D':
                        case 'd':
                            if (stepCount == 0) {
                                setAction(0);
                                this.routeStep += 1;
                            } else {
                                setAction(4);
                                setNextCell(width, height
                                        + stepCount);
                                setPixelTarget((width
                                        << 4) + 8, (height
                                        + stepCount + 1) << 4);
                                this.routePhase = 2;
                            }
                            break;
                        case 'R':
                        case 'r':
                            if (stepCount == 0) {
                                setAction(3);
                                this.routeStep += 1;
                            } else {
                                setAction(7);
                                setNextCell(
                                        width + stepCount,
                                        height);
                                setPixelTarget((width
                                        + stepCount << 4) + 8, height
                                        + 1 << 4);
                                this.routePhase = 2;
                            }
                            break;
                        case 'L':
                        case 'l':
                            if (stepCount == 0) {
                                setAction(1);
                                this.routeStep += 1;
                            } else {
                                setAction(5);
                                setNextCell(
                                        width - stepCount,
                                        height);
                                setPixelTarget((width
                                        - stepCount << 4) + 8, height
                                        + 1 << 4);
                                this.routePhase = 2;
                            }
                            break;
                        // An unknown letter is logged and routeStep is left unchanged.
                        default:
                            DebugLog.log("routeLogic dir wrong:"
                                    + this.route[this.routeStep]);
                            return;
                    }
                } else {
                    // Each coordinate moves by moveSpeed / 1000 and is clamped at the target, so
                    // it never overshoots.
                    if (routePhase == 2) {
                        if (posX < pixelTargetX) {
                            posX = Math.min(posX + moveSpeedX / 1000, pixelTargetX);
                        } else if (posX > pixelTargetX) {
                            posX = Math.max(posX - moveSpeedX / 1000, pixelTargetX);
                        }
                        if (posY < pixelTargetY) {
                            posY = Math.min(pixelTargetY, posY + moveSpeedY / 1000);
                        } else if (posY > pixelTargetY) {
                            posY = Math.max(pixelTargetY, posY - moveSpeedY / 1000);
                        }
                        // On arrival the code advances to the next step, commits the cell, returns
                        // to reading steps and turns the walking action into the matching standing
                        // one.
                        if ((posX == pixelTargetX) && (posY == pixelTargetY)) {
                            routeStep += 1;
                            setCell(nextCellX, nextCellY);
                            routePhase = 1;
                            faceMoveDirection();
                        }
                    }

                }
                break;

            //moveTo事件
            case 2:

                //moveToLogic
                updateMoveTo();
                break;

            default:
                break;
        }
    }

    //moveToLogic
    private void updateMoveTo() {
        // In state 2 the actor slides toward the chosen cell. On arrival it records the cell being
        // left, commits the new one and recurses once into state 1, so the next cell is picked in
        // the same tick without a pause.
        if (moveState != 1) {
            if (moveState == 2) {
                if (posX < pixelTargetX) {
                    posX = Math.min(posX + moveSpeedX / 1000, pixelTargetX);
                } else if (posX > pixelTargetX) {
                    posX = Math.max(posX - moveSpeedX / 1000, pixelTargetX);
                }
                if (posY < pixelTargetY) {
                    posY = Math.min(pixelTargetY, posY + moveSpeedY / 1000);
                } else if (posY > pixelTargetY) {
                    posY = Math.max(pixelTargetY, posY - moveSpeedY / 1000);
                }
                if ((posX == pixelTargetX) && (posY == pixelTargetY)) {
                    this.lastCellX = this.width;
                    this.lastCellY = this.height;
                    setCell(this.nextCellX, this.nextCellY);
                    moveState = 1;
                    updateMoveTo();
                }
            }
            return;
        }
        // At the target the actor goes idle and resumes the waiting script. faceMoveDirection runs
        // first, then the action read by moveTo is applied and takes effect last.
        if ((this.width == this.targetCellX) && (this.height == this.targetCellY)) {
            this.actionState = 0;
            if (this.waitingScript != null) {
                this.waitingScript.setWaiting(true);
            }
            faceMoveDirection();
            setAction(this.moveDirection);
            return;
        }
        // A neighbour is a candidate only if it is walkable and not farther from the target on its
        // own axis. Its cost is heuristicCost minus one when preferred. A vertical step is
        // preferred when the vertical distance after it exceeds the horizontal one, or when the
        // actor already walks that way; horizontal steps use the mirror rule. Strict < keeps the
        // first of equal costs in the order up, down, left, right.
        int targetX = this.targetCellX;
        int targetY = this.targetCellY;
        int curX = this.width;
        int curY = this.height;
        int bestX = curX;
        int bestY = curY;
        int minCost = Integer.MAX_VALUE;
        // If no neighbour qualifies, the best cell stays the current one with the current action,
        // so the actor re-targets its own cell and tries again on arrival.
        int minDir = this.speed;

        if ((MapScene.isWalkable(curX, curY - 1)) && (curY >= targetY)) {
            int cost = heuristicCost(curX, curY - 1, targetX, targetY);
            if (Math.abs(curX - targetX) >= Math.abs(curY - 1 - targetY)) {
                if (speed == 6) {
                    cost--;
                }
            } else {
                cost--;
            }
            if (cost < minCost) {
                minDir = 6;
                minCost = cost;
                bestX = curX;
                bestY = curY - 1;
            }
        }

        if ((MapScene.isWalkable(curX, curY + 1)) && (curY <= targetY)) {
            int cost = heuristicCost(curX, curY + 1, targetX, targetY);
            if (Math.abs(curX - targetX) >= Math.abs(curY + 1 - targetY)) {
                if (speed == 4) {
                    cost--;
                }
            } else {
                cost--;
            }
            if (cost < minCost) {
                minDir = 4;
                minCost = cost;
                bestX = curX;
                bestY = curY + 1;
            }
        }

        if ((MapScene.isWalkable(curX - 1, curY)) && (curX >= targetX)) {
            int cost = heuristicCost(curX - 1, curY, targetX, targetY);
            if (Math.abs(curX - 1 - targetX) <= Math.abs(curY - targetY)) {
                if (speed == 5) {
                    cost--;
                }
            } else {
                cost--;
            }
            if (cost < minCost) {
                minDir = 5;
                minCost = cost;
                bestX = curX - 1;
                bestY = curY;
            }
        }

        // Example: at (2, 2) heading for (5, 3) with open cells, the axis tests exclude up and
        // left. Down costs 30 and right 29 after its bonus, so the actor walks right.
        if ((MapScene.isWalkable(curX + 1, curY)) && (curX <= targetX)) {
            int cost = heuristicCost(curX + 1, curY, targetX, targetY);
            if (Math.abs(curX + 1 - targetX) <= Math.abs(curY - targetY)) {
                if (speed == 7) {
                    cost--;
                }
            } else {
                cost--;
            }
            if (cost < minCost) {
                minDir = 7;
                bestX = curX + 1;
                bestY = curY;
            }
        }


        // Slide toward the chosen cell's bottom-centre pixel point.
        setNextCell(bestX, bestY);
        setPixelTarget((bestX << 4) + 8, (bestY + 1) << 4);
        setAction(minDir);
        moveState = 2;
    }

    //移动的目标像素X，像素Y
    private void setPixelTarget(int pixelX, int pixelY) {
        this.pixelTargetX = pixelX;
        this.pixelTargetY = pixelY;
    }

    //到达目标像素后要设置的格子X，格子Y
    private void setNextCell(int nextX, int nextY) {
        this.nextCellX = nextX;
        this.nextCellY = nextY;
    }

    /**
     * Releases the current script, loads scriptName with this actor passed to the loader, and
     * starts it at label; scriptName must be set first.
     */
    public final void startScript(String label) {


        System.out.println("脚本对象：" + script);
        System.out.println("脚本名称：" + this.scriptName);
        BeginMidlet.releaseScript(script);

        script = ResourceLoader.loadScript(this.scriptName, this);

        script.start(label);

    }

    /**
     * onMessage处理脚本
     *
     * @param reader
     * @param message
     */
    public final void onMessage(DataReader reader, String message) {

        // Each command reads its arguments from reader in a fixed order, which the script data
        // must match.
        if (message.equals("addToMap")) {
            MapScene.addNpc(this);
            return;
        }
        if (message.equals("removeToMap")) {
            MapScene.removeNpc(this);
            return;
        }
        // Reads the image file name and then the sprite file name, and builds sprite from both.
        if (message.equals("initKSpriteX")) {

            imageFile = reader.readString();
            spriteFile = reader.readString();
            Image image = BeginMidlet.mapScreen.loadImage(imageFile);
            sprite = ResourceLoader.loadSprite(spriteFile, image);

        } else if (message.equals("faceToPlayer")) {

            // Turns to face the player: player code 0 gives 2, 1 gives 3, 2 gives 0 and 3 gives 1.
            // Any other code leaves the action unchanged.
            switch (ScriptActor.playerDirection) {
                case 0:
                    setAction(2);
                    break;
                case 1:
                    setAction(3);
                    break;
                case 2:

                    setAction(0);
                    break;
                case 3:

                    setAction(1);
                default:

            }


        } else if (message.equals("backToPlayer")) {

            // Takes the player's own code, so the actor faces the same way as the player.
            setAction(ScriptActor.playerDirection);

        } else if (message.equals("setAction")) {

            setAction(reader.readInt());

        } else if (message.equals("getId")) {

            reader.replyInt(this.actorId);

        } else if (message.equals("setRoute")) {

            // Route text is pairs of a direction letter and a digit. An odd length is logged and
            // the previous route state is kept.
            boolean waitForRoute = reader.readBoolean();
            String routeText = reader.readString();

            int length = routeText.length();
            if (length % 2 != 0) {

                DebugLog.log("setRoute wrong:" + routeText);
                return;
            }
            int count = length / 2;
            this.route = new String[count];
            for (int idx = 0; idx < count; idx++) {
                // For example, "R3U0" becomes {"R3", "U0"}.
                this.route[idx] = routeText.substring(idx << 1, (idx << 1) + 2);
            }
            this.routeStep = 0;
            this.routePhase = 1;
            this.actionState = 1;
            // When waiting is requested, the reader itself is paused until the route ends.
            if (!waitForRoute) {
                this.waitingScript = null;
            } else {
                this.waitingScript = reader;
                this.waitingScript.setWaiting(false);
            }


        } else {
            if (message.equals("moveTo")) {
                // Arguments arrive as direction, wait flag, row, then column.
                this.moveDirection = reader.readInt();
                boolean waitForScript = reader.readBoolean();
                this.targetCellY = reader.readInt();
                this.targetCellX = reader.readInt();
                if (waitForScript) {
                    this.waitingScript = reader;
                    this.waitingScript.setWaiting(false);
                } else {
                    this.waitingScript = null;
                }
                // moveState 1 makes the next update choose a first cell at once.
                this.actionState = 2;
                this.moveState = 1;
                return;
            }

            if (message.equals("setSpeed")) {

                // The Y speed is read before the X speed.
                this.moveSpeedY = reader.readInt();
                this.moveSpeedX = reader.readInt();

            } else if (message.equals("setTempScriptSite")) {

                // Reads X, then Y, then enables the temporary site.
                this.tempSiteX = reader.readInt();
                this.tempSiteY = reader.readInt();
                this.tempScriptEnabled = true;

            } else if (message.equals("setTouchKsox")) {
                this.touchKsoxName = reader.readString();

            }
        }
    }

    // 曼哈顿距离估价，回到上一个格子时返回最大值
    private int heuristicCost(int curX, int curY, int targetX, int targetY) {
        // Manhattan distance times 10, so (3, 2) to (5, 3) costs 30. The previous cell scores
        // Integer.MAX_VALUE, which can win only when no other neighbour qualifies and it also gets
        // the one-point bonus.
        int cost = Math.abs(curX - targetX) * 10 + Math.abs(curY - targetY) * 10;
        if ((curX == this.lastCellX) && (curY == this.lastCellY)) {
            return Integer.MAX_VALUE;
        }


        return cost;
    }

    //根据移动动作切换为同方向的站立动作
    public final void faceMoveDirection() {//转向


        // Maps walking actions 4 to 7 to standing actions 0 to 3 with the same facing; any other
        // current action is left alone.
        if (speed == 4) {
            setAction(0);
        } else if (speed == 6) {
            setAction(2);
        }
        if (speed == 5) {
            setAction(1);
        }
        if (speed == 7) {
            setAction(3);
        }
    }

}
