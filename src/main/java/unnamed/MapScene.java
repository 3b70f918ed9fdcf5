/*
 * Runs the overworld map: it keeps the tile map, the player, NPCs, boxes, enemies and arrows in
 * static state, moves the player cell by cell, scrolls the camera, draws actors between tile
 * layers and carries out map commands sent by scripts. Each frame, handleInput acts on state. In
 * state 1, with control enabled, handlePlayerKeys picks a step whose method queues the next cell
 * and sets state 2. In state 2, autoWalk slides the player there and, on arrival, starts a trigger
 * script or reads keys again. update moves the camera by focusMode, and paint draws the map, whose
 * layered calls come back to the five-argument paint for actors. Scripts drive the scene through
 * onMessage, reading arguments from the DataReader in a fixed order; starting a touch, box or NPC
 * script calls saveState so the player stops until state is set again.
 */
package unnamed;

import basic.BeginMidlet;

public final class MapScene extends Widget implements MapListener, TextListener {

    /**
     * The one loaded map, shared by every static method here; reads of its offsets, size and tiles
     * assume it is non-null, and it is null again after the clearMemory command until loadMap
     * runs.
     */
    public static TileMap map;
    /**
     * Camera scroll speed in thousandths of a pixel per frame: update and autoWalk divide it by
     * 1000, so 4000 moves 4 pixels a frame and any value under 1000 moves 0. autoWalk also uses
     * these as the player's walking speed, and flyMode and landMode reset them to 8000 and 4000.
     */
    public static int camSpeedX = 4000;
    public static int camSpeedY = 4000;
    /**
     * Draw list built by rebuildSprites from the player, npcs, boxes and enemies in that order,
     * and re-sorted by posY in place each time actors are painted; it goes stale if any list
     * changes without a rebuild.
     */
    private static Actor[] sprites;
    public static Player player;
    /**
     * NPCs added through addNpc or loadData; ids are looked up from the end, so with a duplicate
     * id the one added last is found.
     */
    private static java.util.Vector npcs = new java.util.Vector();
    private static java.util.Vector boxes = new java.util.Vector();
    private static java.util.Vector enemies = new java.util.Vector();
    /**
     * Arrows are kept out of sprites and drawn separately by drawArrows, before the sorted actors.
     */
    private static java.util.Vector arrows = new java.util.Vector();
    /**
     * Control state read by handleInput: 1 reads keys, 2 walks toward the chosen cell, and 0, set
     * by saveState and clearMemory, does nothing.
     */
    public static int state;
    /**
     * Camera focus mode for map: 0 = no focus (static view), 1 = follow player,
     * 2 = follow NPC.
     */
    public static int focusMode;
    /**
     * Actor followed by the camera while focusMode is 2; set by the setViewToNpc command.
     */
    private static ScriptActor focusNpc;
    /**
     * Script waiting for the camera to arrive; update resumes it with setWaiting(true) and clears
     * it.
     */
    private static DataReader pendingScript;
    /**
     * Script of the trigger cell last stepped on; autoWalk releases it before loading the next
     * one.
     */
    private static DataReader touchScript;
    /**
     * Script of the box last interacted with; interact releases it before loading another.
     */
    private static DataReader boxScript;
    public static DataReader activeScript;
    /**
     * Single saved copy for saveState: a second saveState before restoreState records the zeros
     * left by the first.
     */
    private static int savedState;
    private static int savedFocusMode;
    /**
     * Shared arrow image, loaded when the first arrow is made and cleared by releaseMap and
     * clearMemory.
     */
    public static javax.microedition.lcdui.Image arrowImage;
    private static javax.microedition.lcdui.Image boxImage;
    /**
     * Resource paths for the arrow and box sprites and images, loaded only when an arrow or box is
     * first needed.
     */
    public static String arrowSpriteFile = "/npcpic/jiantou.sprite";
    public static String arrowImageFile = "/npcpic/jiantou.png";
    public static String boxSpriteFile = "/npcpic/box.sprite";
    public static String boxImageFile = "/npcpic/box.png";
    /**
     * Id of the box whose script was started last; handed back to scripts by getBoxId.
     */
    private static int boxId;
    /**
     * Images loaded by loadImage, one SpriteEntry per name, emptied by reset, releaseMap and
     * clearMemory.
     */
    public static java.util.Vector imageCache = new java.util.Vector();
    /**
     * Gates key reading in state 1; the setControl command turns it on together with state 1 and
     * player focus.
     */
    public static boolean controlEnabled;
    /**
     * Whether drawLooks scans NPCs for look sprites; setNpcLook raises it and drawLooks drops it
     * once no NPC has one.
     */
    private static boolean showLooks;
    /**
     * Cells added by the addScriptTile command or loadData; each label is a script path that
     * autoWalk loads when the player stops on that column and row, unless the map has its own
     * event there.
     */
    private static java.util.Vector scriptTiles = new java.util.Vector();
    /**
     * Created on the first handleEvent call.
     */
    private static EventBuffer eventBuffer;
    /** Interaction mode: 1 = interact on key press, 2 = interact when walking into an obstacle. */
    private static int pathMode = 2;
    

    /**
     * Last name shown by the showMapName command.
     */
    public static String mapName = "";
    /**
     * Path from the loadMap command, reused by reloadMap.
     */
    public static String mapFile = "";
    /**
     * Loaded on first use in autoWalk and kept until reset.
     */
    private static DataReader idleScript;
    public static String idleScriptFile = "";
    /**
     * Decremented on each autoWalk call while idleScriptEnabled is set and the player is not
     * flying; below 0 it starts the idle script and is refilled with a random value between
     * idleMinFrames and idleMaxFrames.
     */
    public static int idleCountdown = 50;
    /**
     * Set by the setfScript command to the script's values times 5.
     */
    public static int idleMinFrames = 50;
    public static int idleMaxFrames = 100;
    public static boolean idleScriptEnabled;
    /**
     * Toggled by the hideEnemy and showEnemy commands.
     */
    public static boolean enemiesVisible = true;
    /**
     * Created by the first showMapName command; painted over the map by paint and advanced by
     * update.
     */
    private TextBubble mapNameBanner;
    /**
     * Cleared by releaseMap and set again by reset and at the end of reloadMap; while false,
     * handleEvent spawns nothing.
     */
    public static boolean enemyEnabled = true;

    /**
     * Removes every tile whose label equals s; walking the list from the end keeps removals from
     * shifting entries not yet visited.
     */
    private static void removeScriptTile(String s) {
        int count = scriptTiles.size() - 1;
        for (int i = count; i >= 0; i--) {
            LabelEntry tile = (LabelEntry) scriptTiles.elementAt(i);
            if (tile.label.equals(s)) {
                scriptTiles.removeElementAt(i);
            }
        }
    }

    /**
     * Returns the cached image for name, or loads it once and caches whatever ResourceLoader
     * returned. A null name matches no entry and returns null without loading.
     */
    public final javax.microedition.lcdui.Image loadImage(String name) {
        int count = imageCache.size() - 1;
        for (int i = count; i >= 0; i--) {
            SpriteEntry entry = (SpriteEntry) imageCache.elementAt(i);
            if (entry.name.equals(name)) {
                return entry.icon;
            }
        }
        if (name != null) {
            SpriteEntry entry = new SpriteEntry(this, null);
            entry.name = name;
            entry.icon = unnamed.ResourceLoader.loadImage(name);
            imageCache.addElement(entry);
            return entry.icon;
        }
        return null;
    }

    /** Remembers control and camera state and suspends both while a script runs. */
    public static void saveState() {
        // Each value is stored before it is zeroed; the zeros stop key handling in handleInput and
        // camera movement in update.
        savedState = state;
        state = 0;
        savedFocusMode = focusMode;
        focusMode = 0;
    }

    /**
     * Puts back the values stored by saveState.
     */
    public static void restoreState() {
        state = savedState;
        focusMode = savedFocusMode;
    }

    public static void setState(int state) {
        MapScene.state = state;
    }

    public static void setPlayer(Player player) {
        MapScene.player = player;
    }

    /**
     * No duplicate check, unlike addEnemy; each call rebuilds sprites so the NPC is drawn.
     */
    public static void addNpc(ScriptActor n) {
        npcs.addElement(n);
        rebuildSprites();
    }

    /**
     * The NPC's sprite is dropped before it leaves the list; removeElement removes only the first
     * equal entry.
     */
    public static void removeNpc(ScriptActor n) {
        n.sprite = null;
        npcs.removeElement(n);
        rebuildSprites();
    }

    /**
     * Scans from the end, returning the last-added NPC with the id, or null.
     */
    private static ScriptActor findNpcById(int id) {
        int count = npcs.size() - 1;
        for (int i = count; i >= 0; i--) {
            ScriptActor n = (ScriptActor) npcs.elementAt(i);
            if (n.actorId == id) {
                return n;
            }
        }
        return null;
    }

    private static void addBox(MonsterEntry box) {
        boxes.addElement(box);
        rebuildSprites();
    }

    /**
     * Ignores an enemy already in the list by equals, so a repeated add does not draw it twice.
     */
    public static void addEnemy(EnemySprite n) {
        if (!enemies.contains(n)) {
            enemies.addElement(n);
            rebuildSprites();
        }
    }

    /**
     * Cell to pixel: x*16+8 is the column's center and (y+1)*16 the row's bottom edge, since +
     * binds tighter than <<. Cell (3,2) gives pixel (56,48). This conversion is used throughout
     * the class to place actors on cells.
     */
    public static void placePlayer(int x, int y) {
        player.setCell(x, y);
        player.setPixel((x << 4) + 8, y + 1 << 4);
    }

    /**
     * The code here keeps an actor's cell column in width and its row in height, as setCell, the
     * step methods and the occupancy checks show.
     */
    public static int playerTileX() {
        return player.width;
    }

    public static int playerTileY() {
        return player.height;
    }

    /**
     * Fills a new array sized to the current lists. A flying player (moveMode 1) gets no slot and
     * is drawn on its own; when a player exists and is not flying, slot 0 is reserved and holds
     * the player if moveMode is 0. Example: walking player, 2 NPCs, 1 box and 3 enemies give
     * length 7, with NPCs at 1-2, the box at 3 and enemies at 4-6. setPlayer does not call this.
     */
    public static void rebuildSprites() {
        int playerSlot = 0;
        if (player != null && player.moveMode != 1) {
            playerSlot = 1;
        }
        int npcCount = npcs.size();
        int boxCount = boxes.size();
        int enemyCount = enemies.size();
        int totalCount = playerSlot + npcCount + boxCount + enemyCount;

        sprites = new Actor[totalCount];

        if (player != null && player.moveMode == 0) {
            sprites[0] = player;
        }

        for (int i = 0; i < npcCount; i++) {
            sprites[i + playerSlot] = (Actor) npcs.elementAt(i);
        }

        for (int i = 0; i < boxCount; i++) {
            sprites[i + playerSlot + npcCount] = (Actor) boxes.elementAt(i);
        }

        for (int i = 0; i < enemyCount; i++) {
            sprites[i + playerSlot + npcCount + boxCount] = (Actor) enemies.elementAt(i);
        }
    }

    /**
     * Drops the previous map and the static TileMap.mapRenderer before loading, so only one map is
     * held. The new map gets this scene for both listener arguments and a view the size of the
     * screen; the player is not placed and the camera is not moved.
     */
    public final void loadMap(String path) {
        System.out.println("initBGX :" + path);
        if (map != null) {
            map.release();
            TileMap.mapRenderer = null;
            map = null;
        }
        map = unnamed.ResourceLoader.loadMap(path, this, this);
        map.setViewSize(GameCanvas.screenWidth,
                GameCanvas.screenHeight);
        EnemySprite.running = true;
    }

    /**
     * Writes four count-prefixed sections in a fixed order: NPCs (id, script, column, row,
     * visible, temp script flag, temp site x and y), arrows (pixel x, pixel y, speed, kind), boxes
     * (id, script, column, row, opened) and script tiles (label, column, row). loadData reads the
     * same order, so a field added here must be added there at the same place. Each section has
     * its own try, so an exception ends only that section.
     */
    public final void saveData(RecordFile file) {
        int savedCount;
        ScriptActor n;
        Arrow arrow;
        MonsterEntry box;
        LabelEntry tile;
        int count;

        count = npcs.size();
        try {
            savedCount = count;
            file.writeInt(savedCount);
            for (int i = 0; i < savedCount; i++) {
                n = (ScriptActor) npcs.elementAt(i);
                file.writeInt(n.actorId);
                file.writeUTF(n.scriptName);
                file.writeInt(n.width);
                file.writeInt(n.height);
                file.writeBoolean(n.visible);
                file.writeBoolean(n.tempScriptEnabled);
                file.writeInt(n.tempSiteX);
                file.writeInt(n.tempSiteY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            count = arrows.size();
            file.writeInt(count);
            for (int i = 0; i < count; i++) {
                arrow = (Arrow) arrows.elementAt(i);
                file.writeInt(arrow.posX);
                file.writeInt(arrow.posY);
                // The arrow's speed field is what loadData passes back to setAction, as reloadMap
                // and flyMode do with speed for other actors.
                file.writeInt(arrow.speed);
                file.writeInt(arrow.kind);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            count = boxes.size();
            file.writeInt(count);
            for (int i = 0; i < count; i++) {
                box = (MonsterEntry) boxes.elementAt(i);
                file.writeInt(box.boxId);
                file.writeUTF(box.name);
                file.writeInt(box.width);
                file.writeInt(box.height);
                file.writeInt(box.opened);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            count = scriptTiles.size();
            file.writeInt(count);
            for (int i = 0; i < count; i++) {
                tile = (LabelEntry) scriptTiles.elementAt(i);
                file.writeUTF(tile.label);
                file.writeInt(tile.col);
                file.writeInt(tile.row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs after the saved map was loaded again, which has already made the map's own objects.
     * So saved NPCs with the map-object id 1000 are skipped (the map's copy adds itself), and the
     * saved arrows replace the current ones; other entries are appended. Each NPC's script is
     * loaded and its "main" started before its position is restored.
     */
    public final void loadData(RecordFile file) {
        int savedCount;
        int x;
        int y;
        boolean visible;
        MonsterEntry box;
        LabelEntry tile;
        Arrow arrow;

        try {
            savedCount = file.readInt();
            for (int i = 0; i < savedCount; i++) {
                ScriptActor n = new ScriptActor();
                n.actorId = file.readInt();
                n.scriptName = file.readUTF();
                // These six reads match the fields saveData writes after id and name, so the
                // stream stays aligned for the next NPC.
                if (n.actorId == 1000) {
                    file.readInt();
                    file.readInt();
                    file.readBoolean();
                    file.readBoolean();
                    file.readInt();
                    file.readInt();
                    continue;
                }
                n.script = unnamed.ResourceLoader.loadScript(n.scriptName, n);
                n.startScript("main");
                x = file.readInt();
                y = file.readInt();
                visible = file.readBoolean();
                n.setCell(x, y);
                n.setPixel((x << 4) + 8, y + 1 << 4);
                n.visible = visible;
                n.tempScriptEnabled = file.readBoolean();
                n.tempSiteX = file.readInt();
                n.tempSiteY = file.readInt();
                addNpc(n);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            savedCount = file.readInt();
            // Arrows are cleared only after the count is read, so a failed read leaves the current
            // ones.
            arrows.removeAllElements();
            if (savedCount > 0 && arrowImage == null) {
                arrowImage = unnamed.ResourceLoader.loadImage(arrowImageFile);
            }
            for (int i = 0; i < savedCount; i++) {
                arrow = new Arrow();
                arrow.sprite = unnamed.ResourceLoader.loadSprite(arrowSpriteFile, arrowImage);
                // Arguments evaluate left to right, so x is read before y, matching saveData.
                arrow.setPixel(file.readInt(), file.readInt());
                arrow.setAction(file.readInt());
                arrow.kind = file.readInt();
                arrows.addElement(arrow);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            savedCount = file.readInt();
            if (savedCount > 0 && boxImage == null) {
                boxImage = unnamed.ResourceLoader.loadImage(boxImageFile);
            }
            for (int i = 0; i < savedCount; i++) {
                // The first int is the box id, written first by saveData.
                box = new MonsterEntry(file.readInt());
                box.sprite = unnamed.ResourceLoader.loadSprite(boxSpriteFile, boxImage);
                box.name = file.readUTF();
                x = file.readInt();
                y = file.readInt();
                box.setCell(x, y);
                box.setPixel((x << 4) + 8, y + 1 << 4);
                // The saved opened value is applied as written, and addBox then rebuilds sprites.
                box.setOpened(file.readInt());
                addBox(box);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            savedCount = file.readInt();
            for (int i = 0; i < savedCount; i++) {
                String label = file.readUTF();
                x = file.readInt();
                y = file.readInt();
                tile = new LabelEntry(this, label, x, y);
                scriptTiles.addElement(tile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes ActorRegistry.labels and then boxOpened, each as a length followed by its values;
     * loadBoxState reads them back in the same order.
     */
    public static void saveBoxState(RecordFile file) {
        int savedCount;

        try {
            savedCount = unnamed.ActorRegistry.labels.length;
            file.writeInt(savedCount);
            for (int i = 0; i < savedCount; i++) {
                file.writeInt(unnamed.ActorRegistry.labels[i]);
            }

            savedCount = unnamed.ActorRegistry.boxOpened.length;
            file.writeInt(savedCount);
            for (int i = 0; i < savedCount; i++) {
                file.writeBoolean(unnamed.ActorRegistry.boxOpened[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces both registry arrays with new ones of the saved lengths; if a read fails partway,
     * the array being filled keeps 0 or false in its remaining slots.
     */
    public static void loadBoxState(RecordFile file) {
        int savedCount;

        try {
            savedCount = file.readInt();
            unnamed.ActorRegistry.labels = new int[savedCount];
            for (int i = 0; i < savedCount; i++) {
                unnamed.ActorRegistry.labels[i] = file.readInt();
            }

            savedCount = file.readInt();
            unnamed.ActorRegistry.boxOpened = new boolean[savedCount];
            for (int i = 0; i < savedCount; i++) {
                unnamed.ActorRegistry.boxOpened[i] = file.readBoolean();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the screen to black (color 0), draws the map, then draws the map-name banner so it
     * stays on top.
     */
    public final void paint(javax.microedition.lcdui.Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth,
                GameCanvas.screenHeight);
        if (map != null) {
            map.paint(g);
        }
        if (mapNameBanner != null) {
            mapNameBanner.paint(g);
        }
    }

    /**
     * Walks from the end. Arrows outside isOffScreen's bounds are neither updated nor drawn, so
     * their animation holds until they come into view. Screen position is map position minus the
     * map offset.
     */
    private void drawArrows(javax.microedition.lcdui.Graphics g) {
        int count = arrows.size() - 1;
        for (int i = count; i >= 0; i--) {
            Arrow arrow = (Arrow) arrows.elementAt(i);
            if (!isOffScreen(arrow.posX, arrow.posY)) {
                arrow.update();
                arrow.draw(g, arrow.posX - map.getOffsetX(), arrow.posY - map.getOffsetY());
            }
        }
    }

    /**
     * Culls by an actor's anchor point, which sits at the bottom center of its cell. The right
     * edge allows 16 extra pixels and the bottom 32; the left and top allow none. Example: screen
     * width 240 and offset x 100 keep x from 100 to 356.
     */
    private static boolean isOffScreen(int mapX, int mapY) {
        return mapX < map.getOffsetX() || mapX > map.getOffsetX() + GameCanvas.screenWidth + 16
                || mapY < map.getOffsetY() || mapY > map.getOffsetY() + GameCanvas.screenHeight + 32;
    }

    /**
     * Moves the camera toward a target that centers the followed actor: clamped to 0, then to the
     * map's pixel size minus the screen, and stepped by at most camSpeed/1000 pixels per axis per
     * frame. Example: posX 300, screen width 240 and 20 columns give 180, capped to 320-240 = 80.
     * On a map narrower than the screen the cap goes below 0, and the camX < 0 test then releases
     * a waiting script at once.
     */
    public final void update() {
        if (focusMode == 1) {
            if (player != null) {
                int viewX = player.posX - GameCanvas.screenWidth / 2;
                int viewY = player.posY - GameCanvas.screenHeight / 2;
                int camX = Math.max(viewX, 0);
                int camY = Math.max(viewY, 0);
                camX = Math.min(camX, (map.getColumns() << 4) - GameCanvas.screenWidth);
                camY = Math.min(camY, (map.getRows() << 4) - GameCanvas.screenHeight);
                if (map.getOffsetY() < camY) {
                    // Each axis steps by the speed but never past the target, so the last step can
                    // be shorter.
                    map.scrollBy(0, Math.min(camSpeedY / 1000, camY - map.getOffsetY()));
                } else if (map.getOffsetY() > camY) {
                    map.scrollBy(0, Math.max(-camSpeedY / 1000, camY - map.getOffsetY()));
                }
                if (map.getOffsetX() < camX) {
                    map.scrollBy(Math.min(camSpeedX / 1000, camX - map.getOffsetX()), 0);
                } else if (map.getOffsetX() > camX) {
                    map.scrollBy(Math.max(-camSpeedX / 1000, camX - map.getOffsetX()), 0);
                }
                // the waiting script resumes once the camera has arrived
                if ((map.getOffsetX() == camX && map.getOffsetY() == camY || camX < 0 || camY < 0)
                        && pendingScript != null) {
                    pendingScript.setWaiting(true);
                    pendingScript = null;
                }
            }
        } else if (focusMode == 2 && focusNpc != null) {
            int viewX = focusNpc.posX - GameCanvas.screenWidth / 2;
            int viewY = focusNpc.posY - GameCanvas.screenHeight / 2;
            int camX = Math.max(viewX, 0);
            int camY = Math.max(viewY, 0);
            camX = Math.min(camX, (map.getColumns() << 4) - GameCanvas.screenWidth);
            camY = Math.min(camY, (map.getRows() << 4) - GameCanvas.screenHeight);
            if (map.getOffsetY() < camY) {
                map.scrollBy(0, Math.min(camSpeedY / 1000, camY - map.getOffsetY()));
            } else if (map.getOffsetY() > camY) {
                map.scrollBy(0, Math.max(-camSpeedY / 1000, camY - map.getOffsetY()));
            }
            if (map.getOffsetX() < camX) {
                map.scrollBy(Math.min(camSpeedX / 1000, camX - map.getOffsetX()), 0);
            } else if (map.getOffsetX() > camX) {
                map.scrollBy(Math.max(-camSpeedX / 1000, camX - map.getOffsetX()), 0);
            }
            if ((map.getOffsetX() == camX && map.getOffsetY() == camY || camX < 0 || camY < 0)
                    && pendingScript != null) {
                pendingScript.setWaiting(true);
                pendingScript = null;
            }
        }
        if (map != null) {
            // Tile updates run every frame whatever the focus mode.
            map.updateTiles();
        }
        // A walking player is in sprites and is updated when the actors are painted; only the
        // flying one is left out of that list.
        if (player != null && player.moveMode == 1) {
            player.update();
        }
        if (mapNameBanner != null) {
            mapNameBanner.update();
        }
    }

    /**
     * Jumps straight to the clamped position that update would scroll toward, with no stepping;
     * does nothing without a player.
     */
    public static void centerCamera() {
        if (player == null) {
            return;
        }
        int camX = player.posX - GameCanvas.screenWidth / 2;
        int camY = player.posY - GameCanvas.screenHeight / 2;
        camX = Math.max(camX, 0);
        camY = Math.max(camY, 0);
        camX = Math.min(camX, (map.getColumns() << 4) - GameCanvas.screenWidth);
        camY = Math.min(camY, (map.getRows() << 4) - GameCanvas.screenHeight);
        map.setOffset(camX, camY);
    }

    /**
     * Tries the cell to the west. If it is walkable, the step is queued through Player's static
     * next cell and pixel, action 5 is set, and state 2 hands movement to autoWalk. If only
     * terrain blocks it, the player slides around the corner: with the cells south of both target
     * and player open it steps south, otherwise north. Example: at (5,5), with (4,5) a wall and
     * (4,6) and (5,6) open, it moves to (5,6). Failing both, the player turns and, in pathMode 2,
     * interacts.
     */
    private void stepWest() {
        int cellX = player.width;
        int cellY = player.height;
        int x = cellX - 1;
        int y = cellY;
        if (isWalkable(x, y)) {
            Player.setNextCell(x, y);
            Player.setNextPixel((x << 4) + 8, y + 1 << 4);
            player.setAction(5);
            state = 2;
            return;
        }
        if (isFreeOfNpc(x, y) && isFreeOfBox(x, y)) {
            // The corner test already requires the side step's target to be walkable, so the
            // called method takes its first branch and the calls stop after one hop.
            if (isWalkable(x, y + 1) && isWalkable(x + 1, y + 1)) {
                stepSouth();
            } else if (isWalkable(x, y - 1) && isWalkable(x + 1, y - 1)) {
                stepNorth();
            } else {
                player.setAction(5);
                player.faceMoveDirection();
                if (pathMode == 2) {
                    interact();
                }
            }
        } else {
            player.setAction(5);
            player.faceMoveDirection();
            if (pathMode == 2) {
                interact();
            }
        }
    }

    /**
     * Mirror of stepWest for the east cell with action 7; the corner checks use the cells below
     * and above both the target and the player's column.
     */
    private void stepEast() {
        int cellX = player.width;
        int cellY = player.height;
        int x = cellX + 1;
        int y = cellY;
        if (isWalkable(x, y)) {
            Player.setNextCell(x, y);
            Player.setNextPixel((x << 4) + 8, y + 1 << 4);
            player.setAction(7);
            state = 2;
            return;
        }
        if (isFreeOfNpc(x, y) && isFreeOfBox(x, y)) {
            if (isWalkable(x, y + 1) && isWalkable(x - 1, y + 1)) {
                stepSouth();
            } else if (isWalkable(x, y - 1) && isWalkable(x - 1, y - 1)) {
                stepNorth();
            } else {
                player.setAction(7);
                player.faceMoveDirection();
                if (pathMode == 2) {
                    interact();
                }
            }
        } else {
            player.setAction(7);
            player.faceMoveDirection();
            if (pathMode == 2) {
                interact();
            }
        }
    }

    /**
     * North step with action 6; when only terrain blocks, it slides west, then east, checking the
     * side cell in both the target row and the player's row.
     */
    private void stepNorth() {
        int cellX = player.width;
        int cellY = player.height;
        int x = cellX;
        int y = cellY - 1;
        if (isWalkable(x, y)) {
            Player.setNextCell(x, y);
            Player.setNextPixel((x << 4) + 8, y + 1 << 4);
            player.setAction(6);
            state = 2;
            return;
        }
        if (isFreeOfNpc(x, y) && isFreeOfBox(x, y)) {
            if (isWalkable(x - 1, y) && isWalkable(x - 1, y + 1)) {
                stepWest();
            } else if (isWalkable(x + 1, y) && isWalkable(x + 1, y + 1)) {
                stepEast();
            } else {
                player.setAction(6);
                player.faceMoveDirection();
                if (pathMode == 2) {
                    interact();
                }
            }
        } else {
            player.setAction(6);
            player.faceMoveDirection();
            if (pathMode == 2) {
                interact();
            }
        }
    }

    /**
     * South step with action 4, sliding west or east on terrain blocks in the same way as
     * stepNorth.
     */
    private void stepSouth() {
        int cellX = player.width;
        int cellY = player.height;
        int x = cellX;
        int y = cellY + 1;
        if (isWalkable(x, y)) {
            Player.setNextCell(x, y);
            Player.setNextPixel((x << 4) + 8, y + 1 << 4);
            player.setAction(4);
            state = 2;
            return;
        }
        if (isFreeOfNpc(x, y) && isFreeOfBox(x, y)) {
            if (isWalkable(x - 1, y) && isWalkable(x - 1, y - 1)) {
                stepWest();
            } else if (isWalkable(x + 1, y) && isWalkable(x + 1, y - 1)) {
                stepEast();
            } else {
                player.setAction(4);
                player.faceMoveDirection();
                if (pathMode == 2) {
                    interact();
                }
            }
        } else {
            player.setAction(4);
            player.faceMoveDirection();
            if (pathMode == 2) {
                interact();
            }
        }
    }

    /**
     * Cells outside the map are never walkable. Inside it, a flying player passes everything;
     * otherwise the tile layers, boxes and NPCs must all be clear. Enemies and arrows are not
     * checked.
     */
    public static boolean isWalkable(int x, int y) {
        if (x < 0 || x >= map.getColumns()) return false;
        if (y < 0 || y >= map.getRows()) return false;
        if (player.moveMode == 1) return true;
        if (!isTileOpen(x, y)) return false;
        if (!isFreeOfBox(x, y)) return false;
        if (!isFreeOfNpc(x, y)) return false;
        return true;
    }

    /**
     * Same as isWalkable without the flying shortcut, so it gives the ground answer whatever the
     * player's mode.
     */
    public static boolean isTileFree(int x, int y) {
        if (x < 0 || x >= map.getColumns()) return false;
        if (y < 0 || y >= map.getRows()) return false;
        if (!isTileOpen(x, y)) return false;
        if (!isFreeOfBox(x, y)) return false;
        if (!isFreeOfNpc(x, y)) return false;
        return true;
    }

    /**
     * Occupancy by cell, comparing the NPC's width and height as its column and row.
     */
    private static boolean isFreeOfNpc(int mapX, int mapY) {
        int count = npcs.size() - 1;
        for (int i = count; i >= 0; i--) {
            ScriptActor n = (ScriptActor) npcs.elementAt(i);
            if (n.width == mapX && n.height == mapY) return false;
        }
        return true;
    }

    private static boolean isFreeOfBox(int mapX, int mapY) {
        int count = boxes.size() - 1;
        for (int i = count; i >= 0; i--) {
            MonsterEntry box = (MonsterEntry) boxes.elementAt(i);
            if (box.width == mapX && box.height == mapY) return false;
        }
        return true;
    }

    /**
     * Every layer with a tile at the cell must allow passage. With TileMap.renderLayers set, any
     * tile on a layer above 0 blocks as well.
     */
    private static boolean isTileOpen(int mapX, int mapY) {
        if (mapX >= 0 && mapX < map.getColumns() && mapY >= 0 && mapY < map.getRows()) {
            int total = map.getLayerCount();
            for (int i = 0; i < total; ++i) {
                FrameData tile = map.getTile(i, mapX, mapY);
                if (tile != null) {
                    // A tile blocks when its passable value is 0.
                    boolean isPassable = tile.passable != 0;
                    if (!isPassable) return false;
                    if (TileMap.renderLayers && tile.getLayer() > 0) return false;
                }
            }
            return true;
        }
        return false;
    }

    /** Switches the player to fly mode (moveMode 1); swaps the sprite and raises the camera speed. */
    public final void flyMode() {
        if (player.moveMode == 1) return;
        player.moveMode = 1;
        // speed holds the current facing; it is reapplied after the sprite swap so the flying
        // sprite faces the same way.
        int dir = player.speed;
        Sprite newSprite = unnamed.ResourceLoader.loadSprite(Player.flySprite,
                BeginMidlet.mapScreen.loadImage(Player.flyImage));
        player.sprite = newSprite;
        player.spriteFile = Player.flySprite;
        player.imageFile = Player.flyImage;
        player.setAction(dir);
        camSpeedX = 8000;
        camSpeedY = 8000;
        // Rebuilding drops the player from sprites, since a flying player is drawn in the separate
        // pass of paint.
        rebuildSprites();
    }

    /**
     * Inverse of flyMode: restores the walking sprite from Player.lastImagePath and lastImageName,
     * resets the camera speed to 4000 and puts the player back into sprites. Returns at once if
     * moveMode is already 0.
     */
    public final void landMode() {
        if (player.moveMode == 0) return;
        player.moveMode = 0;
        int dir = player.speed;
        Sprite newSprite = unnamed.ResourceLoader.loadSprite(Player.lastImagePath,
                BeginMidlet.mapScreen.loadImage(Player.lastImageName));
        player.sprite = newSprite;
        player.spriteFile = Player.lastImagePath;
        player.imageFile = Player.lastImageName;
        player.setAction(dir);
        camSpeedX = 4000;
        camSpeedY = 4000;
        rebuildSprites();
    }

    /**
     * Reads at most one direction per call, testing west, east, north and south in that order;
     * with none held, the player just turns. The action keys after that form a chain in which the
     * first test that passes ends it.
     */
    private void handlePlayerKeys() {
        
        if (unnamed.KeyConfig.isFlagSet(32800)) {
            stepWest();
        } else if (unnamed.KeyConfig.isFlagSet(65664)) {
            stepEast();
        } else if (unnamed.KeyConfig.isFlagSet(8200)) {
            stepNorth();
        } else if (unnamed.KeyConfig.isFlagSet(16896)) {
            stepSouth();
        } else {
            player.faceMoveDirection();
        }
        // consumeFlags runs before the pathMode test, so in pathMode 2 this flag is consumed and
        // the chain goes on to the next test.
        if (unnamed.KeyConfig.consumeFlags(131136) && pathMode == 1) {
            interact();
        } else if (unnamed.KeyConfig.consumeFlags(1024)) {
            // Landing uses ground rules. moveMode is set to 0 so isWalkable tests terrain, boxes
            // and NPCs at the current cell, then set back to 1 because landMode returns early when
            // it is already 0. On a blocked cell the player stays in the air.
            if (player.moveMode == 0) {
                MapScene.this.flyMode();
            } else {
                player.moveMode = 0;
                if (isWalkable(player.width, player.height)) {
                    player.moveMode = 1;
                    MapScene.this.landMode();
                } else {
                    player.moveMode = 1;
                }
            }
        } else if (unnamed.KeyConfig.consumeFlags(2048)) {
            // consumed without action
        } else if (unnamed.KeyConfig.consumeFlags(262148)) {
            BeginMidlet.showMainMenu();
        } else if (unnamed.KeyConfig.consumeFlags(256)) {
          // Shows the description of task 0 as a message.
          TaskInfo task = BeginMidlet.taskScreen.findTask(0);
          BeginMidlet.showMessage(task.description, 0, 500);
        } else if (!unnamed.KeyConfig.consumeFlags(524288)) {
            unnamed.KeyConfig.consumeFlags(16);
        }
    }

    /**
     * Acts on the cell the player faces, taken from speed: 0 south, 1 west, 2 north, 3 east; other
     * values, and actionState 1, do nothing. A box there wins over an NPC. An opened box shows a
     * fixed message. An unopened one replaces boxScript, pauses control with saveState only if the
     * script loaded, and records boxId for the getBoxId command. An NPC gets the player's facing
     * in ScriptActor.playerDirection before its script starts.
     */
    private void interact() {
        if (player.actionState == 1) {
            return;
        }
        int dir = player.speed;
        int nextX = 0;
        int nextY = 0;
        switch (dir) {
            case 0:
                nextY = player.height + 1;
                nextX = player.width;
                break;
            case 1:
                nextY = player.height;
                nextX = player.width - 1;
                break;
            case 2:
                nextY = player.height - 1;
                nextX = player.width;
                break;
            case 3:
                nextY = player.height;
                nextX = player.width + 1;
                break;
            default:
                return;
        }
        if (!isFreeOfBox(nextX, nextY)) {
            int count = boxes.size() - 1;
            for (int i = count; i >= 0; i--) {
                MonsterEntry box = (MonsterEntry) boxes.elementAt(i);
                if (box.width == nextX && box.height == nextY) {
                    if (ActorRegistry.isBoxOpened(box.boxId)) {
                        BeginMidlet.showMessage("\u7a7a\u7bb1\u5b50", 0, 500);
                        return;
                    }
                    if (boxScript != null) {
                        BeginMidlet.releaseScript(boxScript);
                    }
                    boxScript = unnamed.ResourceLoader.loadScript(box.name, this);
                    if (boxScript != null) {
                        saveState();
                        boxId = box.boxId;
                        boxScript.start("main");
                    }
                    return;
                }
            }
            return;
        }
        if (!isFreeOfNpc(nextX, nextY)) {
            int count = npcs.size() - 1;
            for (int i = count; i >= 0; i--) {
                ScriptActor n = (ScriptActor) npcs.elementAt(i);
                if (n.width == nextX && n.height == nextY) {
                    saveState();
                    ScriptActor.playerDirection = dir;
                    // An NPC with a touch script name runs that script, loaded once and kept in
                    // linkedScript; otherwise its own "touch" entry runs.
                    if (n.touchKsoxName != null) {
                        if (n.linkedScript == null) {
                            n.linkedScript = unnamed.ResourceLoader.loadScript(
                                    n.touchKsoxName, this);
                        }
                        n.linkedScript.start("main");
                        return;
                    }
                    n.startScript("touch");
                    return;
                }
            }
        }
    }

    /**
     * Moves the player toward Player's target pixel by up to camSpeed/1000 on each axis. An axis
     * counts as arrived only when it was already on target at entry, so arrival is handled on the
     * call after the last move: speed 4 from x 40 to 56 steps 44, 48, 52, 56 and arrives on the
     * fifth call. On arrival the player snaps to the target, state returns to 1, and either a
     * trigger script starts or keys are read again.
     */
    private void autoWalk() {
        boolean arrivedX = false;
        boolean arrivedY = false;
        int pixX = player.posX;
        int pixY = player.posY;
        if (player.posX < Player.targetPixelX()) {
            pixX = Math.min(player.posX + MapScene.camSpeedX / 1000, Player.targetPixelX());
            player.setPixel(pixX, player.posY);
        } else if (player.posX > Player.targetPixelX()) {
            pixX = Math.max(player.posX - MapScene.camSpeedX / 1000, Player.targetPixelX());
            player.setPixel(pixX, player.posY);
        } else {
            arrivedX = true;
        }
        if (player.posY < Player.targetPixelY()) {
            pixY = Math.min(Player.targetPixelY(), player.posY + MapScene.camSpeedY / 1000);
            player.setPixel(player.posX, pixY);
        } else if (player.posY > Player.targetPixelY()) {
            pixY = Math.max(Player.targetPixelY(), player.posY - MapScene.camSpeedY / 1000);
            player.setPixel(player.posX, pixY);
        } else {
            arrivedY = true;
        }
        // When the idle countdown fires, the call returns before the arrival check, so arrival
        // waits for the next call.
        if (idleScriptEnabled && player.moveMode != 1) {
            --idleCountdown;
            if (idleCountdown < 0) {
                if (idleScript == null) {
                    idleScript = unnamed.ResourceLoader.loadScript(idleScriptFile, this);
                }
                idleScript.start("main");
                idleCountdown = GameUtils.randomInRange(idleMinFrames, idleMaxFrames);
                return;
            }
        }
        if (arrivedX && arrivedY) {
            player.setPixel(Player.targetPixelX(), Player.targetPixelY());
            player.setCell(Player.targetCellX(), Player.targetCellY());
            state = 1;
            int cx = player.width;
            int cy = player.height;
            // A map event on the cell counts first; script tiles are checked only when there is
            // none.
            boolean hasTerrainTrigger = map.findEvent(cx, cy) != null;
            if (!hasTerrainTrigger) {
                int sz = scriptTiles.size() - 1;
                for (int j = sz; j >= 0; j--) {
                    LabelEntry entry = (LabelEntry) scriptTiles.elementAt(j);
                    if (entry.col == cx && entry.row == cy) {
                        hasTerrainTrigger = true;
                        break;
                    }
                }
            }
            if (hasTerrainTrigger) {
                player.faceMoveDirection();
                int tx = Player.targetCellX();
                int ty = Player.targetCellY();
                // The previous trigger script is released even when no new one loads.
                if (touchScript != null) {
                    BeginMidlet.releaseScript(touchScript);
                    touchScript = null;
                }
                ResourceEntry trigger = map.findEvent(tx, ty);
                if (trigger != null) {
                    touchScript = unnamed.ResourceLoader.loadScript(trigger.path, this);
                }
                if (touchScript == null) {
                    // no map trigger script: fall back to a script tile on this cell
                    int sz = scriptTiles.size() - 1;
                    for (int j = sz; j >= 0; j--) {
                        LabelEntry entry = (LabelEntry) scriptTiles.elementAt(j);
                        if (entry.col == tx && entry.row == ty) {
                            touchScript = unnamed.ResourceLoader.loadScript(entry.label, this);
                            // saveState runs only when the script loaded, so a missing script
                            // leaves the player free to move.
                            if (touchScript != null) {
                                saveState();
                                touchScript.start("main");
                            }
                            return;
                        }
                    }
                    return;
                }
                saveState();
                touchScript.start("main");
            } else {
                // With no trigger, keys are read at once, and this call does not check
                // controlEnabled. If a new step was queued, the recursive call starts moving in
                // this same frame, so continuous walking has no idle frame between cells.
                handlePlayerKeys();
                if (Player.targetPixelX() != player.posX || Player.targetPixelY() != player.posY) {
                    autoWalk();
                }
            }
        }
    }

    /**
     * States other than 1 and 2, including 0 while a script runs, leave the player untouched.
     */
    public final void handleInput() {
        switch (state) {
            case 2:
                autoWalk();
                break;
            case 1:
                if (controlEnabled) {
                    handlePlayerKeys();
                }
                break;
        }
    }

    /**
     * TileMap.paint passes the layer index, the frame layer of the pass just drawn (-1 before the
     * first) and the frame layer of the pass about to be drawn (-1 after the last).
     * The map parameter hides the static field, so offsets here come from the map passed in. With
     * TileMap.renderLayers set, everything is drawn in the (-1, -1, -1) call and all other calls
     * draw nothing. Otherwise that call draws only the flying player and the look sprites, and
     * actors are drawn on the other argument combinations tested below.
     */
    public final void paint(javax.microedition.lcdui.Graphics g, int layerIdx, int prevLayer, int curLayer, TileMap map) {
        if (TileMap.renderLayers) {
            if (layerIdx == -1 && prevLayer == -1 && curLayer == -1) {
                drawArrows(g);
                if (sprites != null) {
                    // Ascending posY order (sortType 0, not descending) draws actors lower on
                    // screen last, over those above them.
                    GameUtils.quickSort(sprites, 0, sprites.length - 1, false, 0, this);
                    int sz = sprites.length;
                    for (int j = 0; j < sz; ++j) {
                        if (sprites[j] != null) {
                            // Actors are updated here before culling, so off-screen actors keep
                            // animating, unlike arrows.
                            sprites[j].update();
                            if (!isOffScreen(sprites[j].posX, sprites[j].posY)) {
                                sprites[j].draw(
                                        g,
                                        sprites[j].posX - map.getOffsetX(),
                                        sprites[j].posY - map.getOffsetY());
                            }
                        }
                    }
                }
                if (player != null && player.moveMode == 1) {
                    player.draw(g, player.posX - map.getOffsetX(),
                            player.posY - map.getOffsetY());
                }
                drawLooks(g);
            }
            return;
        }
        if (layerIdx == -1 && prevLayer == -1 && curLayer == -1) {
            if (player != null && player.moveMode == 1) {
                player.draw(g, player.posX - map.getOffsetX(),
                        player.posY - map.getOffsetY());
            }
            drawLooks(g);
            return;
        }
        // Actors are drawn once layer 1's pass hands over to a pass whose frame layer is above 0,
        // so that pass covers them.
        if (layerIdx == 1 && curLayer > 0) {
            drawArrows(g);
            if (sprites != null) {
                GameUtils.quickSort(sprites, 0, sprites.length - 1, false, 0, this);
                int sz = sprites.length;
                for (int j = 0; j < sz; ++j) {
                    sprites[j].update();
                    if (!isOffScreen(sprites[j].posX, sprites[j].posY)) {
                        sprites[j].draw(
                                g,
                                sprites[j].posX - map.getOffsetX(),
                                sprites[j].posY - map.getOffsetY());
                    }
                }
            }
        } else if ((layerIdx == 1 && curLayer == -1 && prevLayer <= 0)
                || (layerIdx == 100 && prevLayer == 100 && curLayer == 100)) {
            // Otherwise they are drawn when layer 1 ends with no later pass and the previous pass
            // was at most 0, or on the (100, 100, 100) call.
            drawArrows(g);
            if (sprites != null) {
                GameUtils.quickSort(sprites, 0, sprites.length - 1, false, 0, this);
                int sz = sprites.length;
                for (int j = 0; j < sz; ++j) {
                    sprites[j].update();
                    if (!isOffScreen(sprites[j].posX, sprites[j].posY)) {
                        sprites[j].draw(
                                g,
                                sprites[j].posX - map.getOffsetX(),
                                sprites[j].posY - map.getOffsetY());
                    }
                }
            }
        }
    }

    /**
     * The player's look is drawn whenever it exists; NPC looks only while showLooks is set. A pass
     * that finds no NPC look clears showLooks, so later frames skip the scan until setNpcLook
     * raises it again.
     */
    private static void drawLooks(javax.microedition.lcdui.Graphics g) {
        if (player != null && player.lookDrawable != null) {
            player.paintLook(g, player.posX - map.getOffsetX(),
                    player.posY - map.getOffsetY());
        }
        if (!showLooks) {
            return;
        }
        int count = npcs.size();
        boolean allNull = true;
        for (int i = count - 1; i >= 0; i--) {
            ScriptActor n = (ScriptActor) npcs.elementAt(i);
            if (n.lookDrawable != null) {
                n.paintLook(g, n.posX - map.getOffsetX(),
                        n.posY - map.getOffsetY());
                allNull = false;
            }
        }
        if (allNull) {
            showLooks = false;
        }
    }

    /**
     * Handles map object codes 1 (NPC script), 4 (arrow) and 44 (enemy); other codes are ignored,
     * and the result is always true. Each snaps the pixel position to its cell, so pixel (40,70)
     * becomes cell (2,4) and anchor (40,80).
     */
    public final boolean handleEvent(int code, int layer, int pixelX, int pixelY, String str, int param) {
        if (eventBuffer == null) {
            eventBuffer = new EventBuffer();
        }
        switch (code) {
            case 1: {
                // start an NPC script at the given pixel position; the NPC is not added to the map.
                // enemyEnabled is false while reloadMap reloads the map after a battle: its NPCs
                // and arrows are still there, so none are made again.
                if (!enemyEnabled) {
                    break;
                }
                int npcCellX = pixelX / 16;
                int npcCellY = pixelY / 16;
                ScriptActor newNpc = new ScriptActor();
                newNpc.actorId = 1000;
                newNpc.scriptName = str;
                newNpc.setCell(npcCellX, npcCellY);
                newNpc.setPixel((npcCellX << 4) + 8, npcCellY + 1 << 4);
                newNpc.script = unnamed.ResourceLoader.loadScript(newNpc.scriptName, newNpc);
                newNpc.startScript("main");
                break;
            }
            case 4: {
                // spawn an arrow at the given pixel position, facing param
                if (!enemyEnabled) {
                    break;
                }
                if (arrowImage == null) {
                    arrowImage = unnamed.ResourceLoader.loadImage(arrowImageFile);
                }
                int arrowCellX = pixelX / 16;
                int arrowCellY = pixelY / 16;
                Arrow arrow = new Arrow();
                // kind is not set here, so the arrow keeps its default kind.
                arrow.setPixel((arrowCellX << 4) + 8, arrowCellY + 1 << 4);
                arrow.sprite = unnamed.ResourceLoader.loadSprite(arrowSpriteFile, arrowImage);
                arrow.setAction(param);
                arrows.addElement(arrow);
                break;
            }
            case 44: {
                // spawn an enemy at the given pixel position running script str
                if (enemyEnabled) {
                    int enemyCellX = pixelX / 16;
                    int enemyCellY = pixelY / 16;
                    EnemySprite enemy = new EnemySprite();
                    // Enemies from map events always get facing 2000, and their home is the spawn
                    // cell; the addEnemy command supplies its own facing.
                    enemy.setFacing(2000);
                    enemy.setCell(enemyCellX, enemyCellY);
                    enemy.setHome(enemyCellX, enemyCellY);
                    enemy.setPixel((enemyCellX << 4) + 8, enemyCellY + 1 << 4);
                    enemy.setScript(unnamed.ResourceLoader.loadScript(str, enemy));
                    enemy.callScript("main");
                    addEnemy(enemy);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Dispatches script commands by name. Arguments come from module in a fixed order, mostly row
     * before column, so a new command must read them in the order the script supplies them.
     * Commands that look up an NPC by id log and return when it is missing; several forward module
     * to the actor so it reads the remaining arguments.
     */
    public final void onMessage(DataReader module, String message) {

        System.out.println("mapDraw callApi:" + message);
        if (message.equals("addArrow")) {
            if (arrowImage == null) {
                arrowImage = unnamed.ResourceLoader.loadImage(arrowImageFile);
            }
            // Read order is kind, row, column.
            int kind = module.readInt();
            int yPos = module.readInt();
            int xPos = module.readInt();
            Arrow newArrow = new Arrow();
            newArrow.setPixel((xPos << 4) + 8, yPos + 1 << 4);
            newArrow.sprite = unnamed.ResourceLoader.loadSprite(arrowSpriteFile, arrowImage);
            // Only setAction is given the value read as kind; the arrow's own kind field keeps
            // its default.
            newArrow.setAction(kind);
            arrows.addElement(newArrow);
            return;
        }
        if (message.equals("addBox")) {
            if (boxImage == null) {
                boxImage = unnamed.ResourceLoader.loadImage(boxImageFile);
            }
            int boxYPos = module.readInt();
            int boxXPos = module.readInt();
            // The script path is read between the two ints and the id, so moving any of these reads shifts
            // every argument after it.
            String boxName = module.readString();
            int newBoxId = module.readInt();
            MonsterEntry newBox = new MonsterEntry(newBoxId);
            newBox.setCell(boxXPos, boxYPos);
            newBox.setPixel((boxXPos << 4) + 8, boxYPos + 1 << 4);
            newBox.sprite = unnamed.ResourceLoader.loadSprite(boxSpriteFile, boxImage);
            newBox.name = boxName;
            // The opened flag comes from ActorRegistry, so a box opened before the map was
            // reloaded shows opened.
            if (ActorRegistry.isBoxOpened(newBoxId)) {
                newBox.setOpened(1);
            } else {
                newBox.setOpened(0);
            }
            addBox(newBox);
            return;
        }
        if (message.equals("openBox")) {
            // The registry is updated first, so the box stays opened on later loads even when no
            // box on this map has the id; that case is only logged.
            int targetBoxId = module.readInt();
            ActorRegistry.openBox(targetBoxId);
            int boxCount = boxes.size() - 1;
            for (int k = boxCount; k >= 0; k--) {
                MonsterEntry currentBox = (MonsterEntry) boxes.elementAt(k);
                if (currentBox.boxId == targetBoxId) {
                    currentBox.setOpened(1);
                    return;
                }
            }
            DebugLog.log("openBox :" + targetBoxId + "没有找到");
            return;
        }
        if (message.equals("setMapView")) {
            int viewYPos = module.readInt();
            int viewXPos = module.readInt();
            // Centers the view on the cell's center. Example: cell (10,3) on a 240-wide screen
            // gives x = 168-120 = 48. Setting focusMode to 0 afterwards keeps update from moving
            // the view.
            int adjustedX = viewXPos * 16 + 8 - GameCanvas.screenWidth / 2;
            int adjustedY = viewYPos * 16 + 8 - GameCanvas.screenHeight / 2;
            int boundedY = Math.min(adjustedY, (MapScene.map.getRows() << 4) - GameCanvas.screenHeight);
            MapScene.map.setOffset(adjustedX, boundedY);
            TileMap.initRenderer(MapScene.map);
            focusMode = 0;
            return;
        }
        if (message.equals("addNpc")) {
            // Unlike handleEvent code 1, the NPC is added to npcs and sprites; read order is row,
            // column, script, id.
            int npcYPos = module.readInt();
            int npcXPos = module.readInt();
            String npcScript = module.readString();
            int npcId = module.readInt();
            ScriptActor newNpc = new ScriptActor();
            newNpc.actorId = npcId;
            newNpc.scriptName = npcScript;
            newNpc.setCell(npcXPos, npcYPos);
            newNpc.setPixel((npcXPos << 4) + 8, npcYPos + 1 << 4);
            newNpc.script = unnamed.ResourceLoader.loadScript(newNpc.scriptName, newNpc);
            newNpc.startScript("main");
            addNpc(newNpc);
            return;
        }
        if (message.equals("removeNpc")) {
            // An unknown id is ignored.
            int removeId = module.readInt();
            ScriptActor npcToRemove = findNpcById(removeId);
            if (npcToRemove != null) {
                removeNpc(npcToRemove);
            }
            return;
        }
        if (message.equals("setNpcSite")) {
            int siteYPos = module.readInt();
            int siteXPos = module.readInt();
            int siteId = module.readInt();
            // The NPC object is unchanged, so sprites needs no rebuild.
            ScriptActor npcToMove = findNpcById(siteId);
            if (npcToMove != null) {
                npcToMove.setCell(siteXPos, siteYPos);
                npcToMove.setPixel((siteXPos << 4) + 8, siteYPos + 1 << 4);
            }
            return;
        }
        if (message.equals("addEnemy")) {
            // Read order is row, column, script, facing; the enemy's home is its spawn cell.
            int enemyYPos = module.readInt();
            int enemyXPos = module.readInt();
            String enemyScript = module.readString();
            int enemyFacing = module.readInt();
            EnemySprite newEnemy = new EnemySprite();
            newEnemy.setFacing(enemyFacing);
            newEnemy.setCell(enemyXPos, enemyYPos);
            newEnemy.setHome(enemyXPos, enemyYPos);
            newEnemy.setPixel((enemyXPos << 4) + 8, enemyYPos + 1 << 4);
            newEnemy.setScript(unnamed.ResourceLoader.loadScript(enemyScript, newEnemy));
            newEnemy.callScript("main");
            addEnemy(newEnemy);
            return;
        }
        if (message.equals("getBoxId")) {
            // Replies with the id recorded by interact when it last started a box script.
            module.replyInt(boxId);
            return;
        }
        if (message.equals("setViewToNpc")) {
            boolean waitForArrival = module.readBoolean();
            int npcId = module.readInt();
            ScriptActor targetNpc = findNpcById(npcId);
            if (targetNpc == null) {
                DebugLog.log("setViewToNpc id 错误：" + npcId);
                return;
            }
            focusMode = 2;
            focusNpc = targetNpc;
            // When the script asks to wait, it gets setWaiting(false) now and setWaiting(true) from
            // update once the camera reaches its target. An unknown id returns before focus or
            // pendingScript change.
            if (!waitForArrival) {
                pendingScript = null;
            } else {
                pendingScript = module;
                module.setWaiting(false);
            }
        } else if (message.equals("setViewToPlayer")) {
            // focusMode changes before the flag is read, so the camera starts following at once
            // either way.
            focusMode = 1;
            boolean waitForArrival = module.readBoolean();
            if (!waitForArrival) {
                pendingScript = null;
            } else {
                pendingScript = module;
                module.setWaiting(false);
            }
        } else {
            if (message.equals("setNpcAction")) {
                // The id is read first; the actor's onMessage reads the rest of the arguments from
                // the same module.
                int npcId = module.readInt();
                ScriptActor targetNpc = findNpcById(npcId);
                if (targetNpc == null) {
                    DebugLog.log("setNpc id :" + npcId);
                    DebugLog.log("setNpcAction wrong:" + npcId);
                    return;
                }
                targetNpc.onMessage(module, "setAction");
                return;
            }
            if (message.equals("setNpcRoute")) {
                int npcId = module.readInt();
                ScriptActor targetNpc = findNpcById(npcId);
                if (targetNpc == null) {
                    DebugLog.log("setNpcRoute wrong:" + npcId);
                    return;
                }
                targetNpc.onMessage(module, "setRoute");
                return;
            }
            if (message.equals("setControl")) {
                boolean isEnabled = module.readBoolean();
                // Enabling also sets state 1 and player focus; disabling only clears the flag,
                // leaving state and focus as they were.
                if (isEnabled) {
                    controlEnabled = true;
                    MapScene.state = 1;
                    focusMode = 1;
                } else {
                    controlEnabled = false;
                }
            } else {
                if (message.equals("loadMap")) {
                    // reset runs before loadMap, so the old lists and cached scripts are gone
                    // before the new map's objects arrive; the player is not moved.
                    mapFile = module.readString();
                    MapScene.this.reset();
                    MapScene.this.loadMap(mapFile);
                    return;
                }
                if (message.equals("setPlayerTo")) {
                    // Read order is the flag, then row, then column.
                    boolean disableCentering = module.readBoolean();
                    int playerYPos = module.readInt();
                    int playerXPos = module.readInt();
                    MapScene.placePlayer(playerXPos, playerYPos);
                    if (!disableCentering) {
                        MapScene.centerCamera();
                    }
                    return;
                }
                if (message.equals("setPlayerAction")) {
                    MapScene.player.setAction(module.readInt());
                    return;
                }
                if (message.equals("toFly")) {
                    MapScene.this.flyMode();
                    return;
                }
                if (message.equals("toLand")) {
                   MapScene.this.landMode();
                    return;
                }
                if (message.equals("setPlayerRoute")) {
                    MapScene.player.onMessage(module, "setRoute");
                    return;
                }
                if (message.equals("setNpcLook")) {
                    int lookAction = module.readInt();
                    int npcId = module.readInt();
                    ScriptActor targetNpc = findNpcById(npcId);
                    if (targetNpc == null) {
                        DebugLog.log("setNpcLook id wrong:" + npcId);
                        return;
                    }
                    showLooks = true;
                    // Look sprites come from Player's shared look files through the image cache.
                    targetNpc.lookDrawable = unnamed.ResourceLoader.loadSprite(
                            Player.lookSprite,
                            loadImage(Player.lookImage));
                    targetNpc.setLookAction(lookAction);
                    return;
                }
                if (message.equals("closeNpcLook")) {
                    int npcId = module.readInt();
                    ScriptActor targetNpc = findNpcById(npcId);
                    if (targetNpc == null) {
                        DebugLog.log("closeNpcLook id wrong:" + npcId);
                        return;
                    }
                    // showLooks stays set; drawLooks clears it once no NPC has a look.
                    targetNpc.lookDrawable = null;
                    return;
                }
                if (message.equals("setPlayerLook")) {
                    int lookAction = module.readInt();
                    if (MapScene.player != null) {
                        MapScene.player.lookDrawable = unnamed.ResourceLoader.loadSprite(
                                Player.lookSprite,
                                loadImage(Player.lookImage));
                        MapScene.player.setLookAction(lookAction);
                    }
                    return;
                }
                if (message.equals("closePlayerLook")) {
                    if (MapScene.player != null) {
                        MapScene.player.lookDrawable = null;
                        return;
                    }
                } else {
                    if (message.equals("addScriptTile")) {
                        // Read order is row, column, label; tiles are not checked for duplicates.
                        int tileYPos = module.readInt();
                        int tileXPos = module.readInt();
                        String tileLabel = module.readString();
                        LabelEntry newTile = new LabelEntry(this, tileLabel, tileXPos, tileYPos);
                        scriptTiles.addElement(newTile);
                        return;
                    }
                    if (message.equals("delectScriptTile")) {
                        // Removes every tile with this label.
                        String tileLabel = module.readString();
                        removeScriptTile(tileLabel);
                        return;
                    }
                    if (message.equals("hideEnemy")) {
                        enemiesVisible = false;
                        return;
                    }
                    if (message.equals("showEnemy")) {
                        enemiesVisible = true;
                        return;
                    }
                    if (message.equals("moveNpcTo")) {
                        int npcId = module.readInt();
                        ScriptActor targetNpc = findNpcById(npcId);
                        if (targetNpc == null) {
                            DebugLog.log("moveNpcTo id wrong:" + npcId);
                            return;
                        }
                        targetNpc.onMessage(module, "moveTo");
                        return;
                    }
                    if (message.equals("movePlayerTo")) {
                        MapScene.player.onMessage(module, "moveTo");
                        return;
                    }
                    if (message.equals("setNpcSpeed")) {
                        int npcId = module.readInt();
                        ScriptActor targetNpc = findNpcById(npcId);
                        if (targetNpc == null) {
                            DebugLog.log("setNpcSpeed id wrong:" + npcId);
                            return;
                        }
                        targetNpc.onMessage(module, "setSpeed");
                        return;
                    }
                    if (message.equals("setPlayerSpeed")) {
                        // Read as Y then X, but passed to setSpeed as (x, y).
                        int walkSpeedY = module.readInt();
                        int walkSpeedX = module.readInt();
                        MapScene.player.setSpeed(walkSpeedX, walkSpeedY);
                        return;
                    }
                    if (message.equals("setCameraSpeed")) {
                        // Values are in thousandths of a pixel per frame, since update and
                        // autoWalk divide by 1000.
                        camSpeedY = module.readInt();
                        camSpeedX = module.readInt();
                        return;
                    }
                    if (message.equals("clearMemory")) {
                        // The calling script is released first. Afterwards map is null and the
                        // player is kept, so loadMap must run before any code that reads map.
                        BeginMidlet.releaseScript(module);
                        MapScene.state = 0;
                        MapScene.map.release();
                        MapScene.map = null;
                        MapScene.sprites = null;
                        MapScene.npcs.removeAllElements();
                        MapScene.boxes.removeAllElements();
                        MapScene.enemies.removeAllElements();
                        MapScene.arrows.removeAllElements();
                        MapScene.focusNpc = null;
                        MapScene.arrowImage = null;
                        MapScene.boxImage = null;
                        MapScene.imageCache.removeAllElements();
                        MapScene.scriptTiles.removeAllElements();
                        return;
                    }
                    if (message.equals("showMapName")) {
                        mapName = module.readString();
                        if (mapNameBanner == null) {
                            mapNameBanner = new TextBubble();
                            mapNameBanner.background = unnamed.ResourceLoader.painter;
                        }
                        mapNameBanner.show(mapName, 2, 2000);
                        return;
                    }
                    if (message.equals("setfScript")) {
                        // Read order is max, min, script path. Both bounds are multiplied by 5, so
                        // 20 and 10 become 100 and 50. idleCountdown is not reset, so the current
                        // count runs out first.
                        int maxFrames = module.readInt();
                        int minFrames = module.readInt();
                        String idleScript = module.readString();
                        idleMaxFrames = maxFrames * 5;
                        idleMinFrames = minFrames * 5;
                        idleScriptFile = idleScript;
                        idleScriptEnabled = true;
                        return;
                    }
                    if (message.equals("setIsf")) {
                        // Turns the idle script on or off without changing its file or bounds.
                        idleScriptEnabled = module.readBoolean();
                        return;
                    }
                    if (message.equals("hidePlayer")) {
                        MapScene.player.visible = false;
                        return;
                    }
                    if (message.equals("showPlayer")) {
                        MapScene.player.visible = true;
                    }
                }
            }
        }
    }

    /**
     * Orders actors by posY only when sortType is 0. Ties and other sort types give 0. descending
     * reverses the order.
     */
    public final int compare(Object o1, Object o2, int sortType, boolean descending) {
        if (sortType == 0) {
            Actor lhs = (Actor) o1;
            Actor rhs = (Actor) o2;
            if (lhs.posY < rhs.posY) {
                return descending ? 1 : -1;
            }
            if (lhs.posY > rhs.posY) {
                return descending ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Empties every actor list, the image cache and the script tiles, and forgets the cached box,
     * touch and idle scripts without releasing them. Actors in sprites lose their sprite except
     * the player, which keeps its sprite into the next map. The map, player, state and focus are
     * left as they are, and enemy spawning is re-enabled.
     */
    public static void reset() {
        npcs.removeAllElements();
        boxes.removeAllElements();
        enemies.removeAllElements();
        arrows.removeAllElements();
        imageCache.removeAllElements();
        scriptTiles.removeAllElements();
        boxScript = null;
        touchScript = null;
        idleScript = null;
        if (sprites != null) {
            for (int i = 0; i < sprites.length; ++i) {
                if (sprites[i] != null) {
                    if (sprites[i] == player) continue;
                    MapScene.sprites[i].sprite = null;
                }
            }
            sprites = null;
        }
        enemyEnabled = true;
    }

    /**
     * Frees the map and every listed actor's sprite, including a walking player's, but keeps the
     * actor lists so reloadMap can rebuild their graphics. Spawning is turned off so the map
     * reload does not add its objects again. map must be non-null.
     */
    public static void releaseMap() {
        enemyEnabled = false;
        map.release();
        if (sprites != null) {
            for (int i = 0; i < sprites.length; ++i) {
                if (sprites[i] == null) {
                    continue;
                }
                sprites[i].sprite = null;
            }
        }
        imageCache.removeAllElements();
        boxImage = null;
        arrowImage = null;
    }

    /**
     * Reloads the map and rebuilds each actor's sprite from its spriteFile and imageFile, skipping
     * actors with no imageFile. setAction applies the saved facing to the new sprite.
     */
    public final void reloadMap() {
        // enemyEnabled is still false from releaseMap here, so handleEvent skips the map's spawns
        // during this load.
        loadMap(mapFile);
        MapScene.centerCamera();
        if (sprites != null) {
            for (int i = 0; i < sprites.length; ++i) {
                if (sprites[i] == null || sprites[i].imageFile == null) {
                    continue;
                }
                Sprite newSprite = unnamed.ResourceLoader.loadSprite(sprites[i].spriteFile,
                        BeginMidlet.mapScreen.loadImage(
                                sprites[i].imageFile));
                sprites[i].sprite = newSprite;
                MapScene.sprites[i].setAction(sprites[i].speed);
            }
        }
        enemyEnabled = true;
    }
}
