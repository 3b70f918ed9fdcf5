/*
 * Loads a tile map from a config file and draws its visible part, optionally sorting tiles by
 * depth. The map is made of tilesets, layers, an event table and object records. loadMap checks
 * every required key and loads each resource into locals, then commits them to the fields. After
 * that it resets tile animation and primes the shared static mapRenderer buffer. Callers set the
 * view size and offset, call updateTiles each tick, and call paint, which calls back into the
 * MapScene given to setRenderer around each layer pass. release drops the arrays and the static
 * renderer, so the next loadMap rebuilds it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap extends Size
{
    /**
     * This is static, so it reflects the last loadMap call on any instance, even one that then
     * failed. Layer, event and object paths are appended to it with no separator added.
     */
    private static String mapDirectory;

    /**
     * When true, paint relies on mapRenderer plus the renderer callbacks. When false, it also
     * draws layers from index 1 tile by tile in depth passes. initRenderer copies this value into
     * hasSecondLayer.
     */
    public static boolean renderLayers = true;
    /**
     * Map size in 16-pixel cells, taken from the SIZE key. paint clamps its cell range to these
     * values.
     */
    private int        columns;
    private int        rows;
    /**
     * Scroll position in pixels. setOffset keeps it between 0 and the map size minus the view
     * size.
     */
    private int        offsetX;
    private int        offsetY;
    /**
     * Size of the drawn area in pixels. It is never negative.
     */
    private int        viewWidth;
    private int        viewHeight;
    private SpriteSheet   tilesets[];
    private TileLayer      layers[];
    private ResourceEntry      events[];
    private MapScene renderer;
    /**
     * Receives each object record while loadMap runs. renderer, by contrast, receives the paint
     * callbacks.
     */
    private MapScene eventHandler;
    /**
     * Shared by all instances. It is created by the first loadMap after startup or after release,
     * and reused otherwise.
     */
    public static TiledMap        mapRenderer;

    public static String getMapDirectory()
    {
        return mapDirectory;
    }

    public TileMap()
    {
    }

    public final void setEventHandler(MapScene eventhandler)
    {
        eventHandler = eventhandler;
    }

    public final int getLayerCount()
    {
        return layers.length;
    }

    public static void initRenderer(TileMap tilemap)
    {
        mapRenderer = new TiledMap(tilemap);
        mapRenderer.hasSecondLayer = renderLayers;
        // The viewport is capped so it never exceeds either the screen or the map.
        mapRenderer.setViewport(0, 0, Math.min(GameCanvas.screenWidth, tilemap.getWidth()), Math.min(GameCanvas.screenHeight, tilemap.getHeight()));
        int i = GameCanvas.screenWidth;
        int j = GameCanvas.screenHeight;
        // Adds one spare column, plus another when the screen width is not a multiple of the tile
        // width. For example, 176 / 16 gives 11 + 1 = 12, while 180 / 16 gives 11 + 1 + 1 = 13,
        // leaving room for a partly visible column when scrolled.
        mapRenderer.cellsX = i / mapRenderer.tileWidth + 1;
        if (i % mapRenderer.tileWidth != 0)
        {
            mapRenderer.cellsX++;
        }
        mapRenderer.cellsY = j / mapRenderer.tileHeight + 1;
        if (j % mapRenderer.tileHeight != 0)
        {
            mapRenderer.cellsY++;
        }
        mapRenderer.bufferWidth = mapRenderer.cellsX * mapRenderer.tileWidth;
        mapRenderer.bufferHeight = mapRenderer.cellsY * mapRenderer.tileHeight;
        // The buffer holds whole cells. It is built once per renderer and reused by later loadMap
        // calls.
        mapRenderer.image = Image.createImage(mapRenderer.bufferWidth, mapRenderer.bufferHeight);
        mapRenderer.graphics = mapRenderer.image.getGraphics();
    }

    public final boolean loadMap(String mapPath)
    {
        Config config;
        String mapName;
        String sizeStr;
        String tilesetStr;
        String layerStr;
        String eventStr;
        String objectStr;
        int columns;
        int rows;
        String sizeParts[];
        String tilesetParts[];
        String layerParts[];
        SpriteSheet tilesets[];
        TileLayer layers[];
        ResourceEntry events[];
        InputStream is;
        rows = 0;

        // /maps/town.map gives /maps. A path whose only slash is at index 0, or that has no slash,
        // gives "".
        int idx = mapPath.lastIndexOf('/');
        mapDirectory = null;
        if (idx < 1)
        {
            mapDirectory = "";
        }
        else
        {
            mapDirectory = mapPath.substring(0, idx);
        }

        // Every key is checked, and every resource loaded into locals, before any field is
        // assigned. So a false return leaves this instance's previous map in place; only the
        // static mapDirectory has changed.
        config = new Config();
        if (!config.load(mapPath))
        {
            DebugLog.log((new StringBuffer("不能打开地图文件:")).append(mapPath).toString());
            return false;
        }
        mapName = config.getString("NAME", null);
        if (mapName == null)
        {
            DebugLog.log((new StringBuffer("找不到地图名称字段:")).append(mapPath).toString());
            return false;
        }
        sizeStr = config.getString("SIZE", null);
        if (sizeStr == null)
        {
            DebugLog.log((new StringBuffer("找不到地图大小字段:")).append(mapPath).toString());
            return false;
        }
        sizeParts = GameUtils.split(sizeStr, ',');
        if (sizeParts == null)
        {
            DebugLog.log((new StringBuffer("解析地图大小字段出错:")).append(mapPath).toString());
            return false;
        }
        // SIZE is columns[,rows]. Without a second value rows stays 0, giving the map zero height.
        columns = Integer.parseInt(sizeParts[0]);
        if (sizeParts.length > 1)
        {
            rows = Integer.parseInt(sizeParts[1]);
        }
        tilesetStr = config.getString("TILESET", null);
        if (tilesetStr == null)
        {
            DebugLog.log((new StringBuffer("找不到图块集字段:")).append(mapPath).toString());
            return false;
        }
        tilesetParts = GameUtils.split(tilesetStr, ',');
        if (tilesetParts == null)
        {
            DebugLog.log((new StringBuffer("解析图块集字段出错:")).append(mapPath).toString());
            return false;
        }
        layerStr = config.getString("LAYER", null);
        if (layerStr == null)
        {
            DebugLog.log((new StringBuffer("找不到图层字段:")).append(mapPath).toString());
            return false;
        }
        layerParts = GameUtils.split(layerStr, ',');
        if (layerParts == null)
        {
            DebugLog.log((new StringBuffer("解析图层字段出错:")).append(mapPath).toString());
            return false;
        }
        eventStr = config.getString("EVENT", null);
        if (eventStr == null)
        {
            DebugLog.log((new StringBuffer("找不到事件字段:")).append(mapPath).toString());
            return false;
        }
        objectStr = config.getString("OBJECT", null);
        if (objectStr == null)
        {
            DebugLog.log((new StringBuffer("找不到事件字段:")).append(mapPath).toString());
            return false;
        }
        tilesets = new SpriteSheet[tilesetParts.length];
        for (int k = 0; k < tilesetParts.length; k++)
        {
            // Tileset paths are "/tilesets" plus the entry, not paths relative to mapDirectory.
            tilesets[k] = SpriteSheet.load((new StringBuffer("/tilesets")).append(tilesetParts[k]).toString());
            if (tilesets[k] == null)
            {
                DebugLog.log((new StringBuffer("不能加载图块集:")).append(mapPath).append(",").append("/tilesets").append(tilesetParts[k]).toString());
                return false;
            }
        }

        layers = new TileLayer[layerParts.length];
        for (int k = 0; k < layerParts.length; k++)
        {
            layers[k] = TileLayer.load((new StringBuffer(mapDirectory)).append(layerParts[k]).toString());
            if (layers[k] == null)
            {
                DebugLog.log((new StringBuffer("不能加载图层:")).append(mapPath).append(",").append(mapDirectory).append(layerParts[k]).toString());
                return false;
            }
        }
        events = ResourceEntry.loadTable((new StringBuffer(mapDirectory)).append(eventStr).toString());
        is = "".getClass().getResourceAsStream((new StringBuffer(mapDirectory)).append(objectStr).toString());
        // A missing object file is not an error: the map simply loads with no object records.
        if (is != null)
        {
            try
            {
                // object file: "BOBJ" header, version byte, then the object records
                if (GameUtils.readInt(is, 0) != 0x424f424a)
                {
                    return false;
                }
                // If the header or version does not match, loadMap returns false, and the finally
                // block still closes the stream.
                if (GameUtils.readByte(is) != 1)
                {
                    return false;
                }
                // Each record is passed to eventHandler as soon as it is read, in file order. A
                // record holds a type byte, a subtype byte, x and y shorts, a script string and an
                // int param. So setEventHandler must come before loadMap whenever the file has
                // records.
                int count = GameUtils.readShort(is, 1);
                for (int k = 0; k < count; k++)
                {
                    int typeId = GameUtils.readByte(is);
                    int subType = GameUtils.readByte(is);
                    int x = GameUtils.readShort(is, 1);
                    int y = GameUtils.readShort(is, 1);
                    String script = GameUtils.readString(is, 0);
                    int param = GameUtils.readInt(is, 1);
                    eventHandler.handleEvent(typeId, subType, x, y, script, param);
                }
            }
            catch (IOException ioexception)
            {
                // A read error partway through is only logged. Records already passed on stay
                // handled, and the load still goes on to succeed.
                DebugLog.log((new StringBuffer("对象加载出错:")).append(mapPath).append(",").append(mapDirectory).append(objectStr).toString());
            }
            finally
            {
                try
                {
                    is.close();
                }
                catch (IOException ioexception)
                {
                    ioexception.printStackTrace();
                }
            }
        }
        this.columns = columns;
        this.rows = rows;
        this.tilesets = tilesets;
        this.layers = layers;
        this.events = events;
        // Cells are 16 pixels here, so 20 columns give a width of 320.
        width = columns << 4;
        height = rows << 4;
        // Animated tiles restart from their first frame for the new map.
        resetTiles();
        if (mapRenderer == null)
        {
            initRenderer(this);
        }
        mapRenderer.setViewport(0, 0, Math.min(GameCanvas.screenWidth, getWidth()), Math.min(GameCanvas.screenHeight, getHeight()));
        // The buffer is cleared to opaque black before any tiles are drawn. It is then filled
        // starting from the cell under the scroll position: scrollX 40 with 16-pixel tiles starts
        // at column 2.
        mapRenderer.init();
        mapRenderer.graphics.setColor(0xff000000);
        mapRenderer.graphics.fillRect(0, 0, mapRenderer.image.getWidth(), mapRenderer.image.getHeight());
        int k1 = mapRenderer.scrollX / mapRenderer.tileWidth;
        int l1 = mapRenderer.scrollY / mapRenderer.tileHeight;
        mapRenderer.drawTileRange(k1, l1, k1 + mapRenderer.cellsX, l1 + mapRenderer.cellsY);
        return true;
    }

    private void resetTiles()
    {
        // Rewinds each animated frame (frame count not zero) to index 0 and sets nextTime to -1,
        // which updateTiles treats as not yet started. order is reset so that each slot j shows
        // frame j.
        for (int i = 0; i < tilesets.length; i++)
        {
            SpriteSheet tileset = tilesets[i];
            for (int j = 0; j < tileset.frames.length; j++)
            {
                FrameData frame;
                if ((frame = tileset.frames[j]).getFrameCount() != 0)
                {
                    frame.frameIndex = 0;
                    frame.nextTime = -1L;
                }
                tileset.order[j] = j;
            }
        }
    }

    /**
     * order[j] holds the frame id currently shown for slot j. An unstarted frame begins at index
     * 0, timed from now. A started one advances a single step only once now reaches nextTime,
     * wrapping by modulo: with 3 frames, index 2 becomes 0.
     */
    public final void updateTiles()
    {
        // tilesets is null before any loadMap and after release.
        if (tilesets == null)
        {
            return;
        }
        for (int i = 0; i < tilesets.length; i++)
        {
            SpriteSheet tileset = tilesets[i];
            for (int j = 0; j < tileset.frames.length; j++)
            {
                FrameData frame;
                if ((frame = tileset.frames[j]).getFrameCount() != 0)
                {
                    if (frame.nextTime == -1L)
                    {
                        frame.frameIndex = 0;
                        int frameId = frame.getFrameId();
                        int duration = frame.getDuration();
                        frame.nextTime = duration + GameUtils.now();
                        tileset.order[j] = frameId;
                    }
                    else if (GameUtils.now() >= frame.nextTime)
                    {
                        frame.frameIndex = (frame.frameIndex + 1) % frame.getFrameCount();
                        int frameId = frame.getFrameId();
                        int duration = frame.getDuration();
                        frame.nextTime = duration + GameUtils.now();
                        tileset.order[j] = frameId;
                    }
                }
            }
        }
    }

    public final void paint(Graphics g)
    {
        // The renderer callbacks receive layer numbers: -1 as the current layer ends one layer,
        // and -1 for all three ends the frame.
        MapScene tilemaprenderer = renderer;
        int ox = 0;
        int oy = 0;
        // The visible cells use a fixed 16-pixel grid. offsetX 40 with viewWidth 176 gives columns
        // 2 to 13, and startX = 32 - 40 = -8, so the first column is partly off the left edge.
        int startCol = offsetX / 16;
        int startRow = offsetY / 16;
        int endCol = (offsetX + viewWidth) / 16;
        int endRow = (offsetY + viewHeight) / 16;
        // The range is clamped to the map's cells, so a view larger than the map never asks for
        // cells past its edges.
        int clipStartCol = Math.max(0, startCol);
        clipStartCol = Math.min(columns - 1, clipStartCol);
        int clipEndCol = Math.max(0, endCol);
        clipEndCol = Math.min(columns - 1, clipEndCol);
        int clipStartRow = Math.max(0, startRow);
        clipStartRow = Math.min(rows - 1, clipStartRow);
        int clipEndRow = Math.max(0, endRow);
        clipEndRow = Math.min(rows - 1, clipEndRow);
        // The caller's clip is saved here and restored on exit.
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        int startX = ox + (clipStartCol << 4) - offsetX;
        int startY = oy + (clipStartRow << 4) - offsetY;
        // clipRect intersects the current clip, so drawing stays inside both the view and the
        // caller's area.
        g.clipRect(ox, oy, viewWidth, viewHeight);
        if (renderLayers)
        {
            if (mapRenderer != null)
            {
                mapRenderer.hasSecondLayer = true;
                mapRenderer.setPosition(offsetX, offsetY);
                mapRenderer.scroll();
                mapRenderer.paint(g);
                // After the buffer is painted, the clip opens to the full screen, so the callbacks
                // that follow are not limited to the view rectangle.
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }
            tilemaprenderer.paint(g, 100, 100, 100, this);
        }
        else
        {
            if (mapRenderer != null)
            {
                mapRenderer.hasSecondLayer = false;
                mapRenderer.setPosition(offsetX, offsetY);
                mapRenderer.scroll();
                mapRenderer.paint(g);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }
            int prevLayer = -1;
            int nextLayer = -1;
            int curLayer = 0;
            // The loop starts at index 1, so layer 0 is never drawn tile by tile here.
            if (layers != null)
            {
                for (int layerIdx = 1; layerIdx < layers.length; layerIdx++)
                {
                    TileLayer layer = getLayer(layerIdx);
                    int tileWidth = layer.tileWidth;
                    int tileHeight = layer.tileHeight;
                    prevLayer = -1;
                    curLayer = 0;
                    // Each pass draws only frames whose getLayer equals curLayer, and records the
                    // smallest higher layer it sees as nextLayer. Passes repeat until none is
                    // higher. Frames on layers 0, 2 and 5 give passes 0, 2, then 5, then stop.
                    do
                    {
                        if (tilemaprenderer != null)
                        {
                            tilemaprenderer.paint(g, layerIdx, prevLayer, curLayer, this);
                        }
                        nextLayer = -1;
                        // Cells advance by the layer's tileWidth and tileHeight, not by a fixed 16.
                        for (int rowIdx = startY, row = clipStartRow; row <= clipEndRow; rowIdx += tileHeight, row++)
                        {
                            for (int cx = startX, col = clipStartCol; col <= clipEndCol; cx += tileWidth, col++)
                            {
                                // tile value: bits 12-15 tileset index + 1, bits 9-11 transform, bits 0-8 frame + 1
                                int value = layer.getTile(col, row);
                                int tilesetIdx = value >> 12 & 0xf;
                                // Tileset bits of zero mark an empty cell.
                                if (tilesetIdx != 0)
                                {
                                    SpriteSheet tileset;
                                    if ((tileset = getTileset(tilesetIdx - 1)) != null)
                                    {
                                        int frameId = (value & 0x1ff) - 1;
                                        // These transform bits are passed unchanged to drawFrame.
                                        int flag = value >> 9 & 7;
                                        FrameData frame;
                                        if ((frame = tileset.getFrame(frameId)) != null)
                                        {
                                            int frameLayer;
                                            if ((frameLayer = frame.getLayer()) == curLayer)
                                            {
                                                tileset.drawFrame(g, cx, rowIdx, frameId, flag);
                                            }
                                            else if (frameLayer > curLayer && (nextLayer == -1 || nextLayer > frameLayer))
                                            {
                                                nextLayer = frameLayer;
                                            }
                                        }

                                    }
                                }
                            }

                        }

                        prevLayer = curLayer;
                        curLayer = nextLayer;
                    }
                    while (nextLayer != -1);
                    // After the last pass, prevLayer holds the last layer drawn, and -1 marks the
                    // end of this map layer.
                    if (tilemaprenderer != null)
                    {
                        tilemaprenderer.paint(g, layerIdx, prevLayer, -1, this);
                    }
                }

                // Final callback, made once after every layer is done.
                if (tilemaprenderer != null)
                {
                    tilemaprenderer.paint(g, -1, -1, -1, this);
                }
            }
        }
        // With layer rendering off, the layer loop above has already made this call.
        if (renderLayers || layers == null)
        {
            tilemaprenderer.paint(g, -1, -1, -1, this);
        }
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    /**
     * Searches from the end, so when entries share coordinates the last one wins. It compares i
     * with each entry's width and j with its height, and returns null when none match.
     */
    public final ResourceEntry findEvent(int i, int j)
    {
        for (int k = events.length - 1; k >= 0; k--)
        {
            ResourceEntry mapevent = (k >= 0 && k <= events.length) ? events[k] : null;
            if (mapevent.width == i && mapevent.height == j)
            {
                return mapevent;
            }
        }

        return null;
    }

    public final int getColumns()
    {
        return columns;
    }

    public final int getRows()
    {
        return rows;
    }

    public final void setRenderer(MapScene tilemaprenderer)
    {
        renderer = tilemaprenderer;
    }

    public final TileLayer getLayer(int i)
    {
        if (i >= 0 && i <= layers.length)
        {
            return layers[i];
        } else
        {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Returns null before any load, after release, or for an index past the end. paint and getTile
     * treat null as nothing to draw.
     */
    public final SpriteSheet getTileset(int i)
    {
        if (tilesets != null && i <= tilesets.length - 1)
        {
            return tilesets[i];
        } else
        {
            return null;
        }
    }

    /**
     * Decodes the same tile value as paint. Returns null when the cell's tileset bits are zero,
     * its tileset is missing, or its frame bits are zero; otherwise returns that tileset's frame.
     */
    public final FrameData getTile(int mapZ, int x, int y)
    {
        TileLayer layer;
        if (mapZ >= 0 && mapZ <= layers.length)
        {
            layer = layers[mapZ];
            int value;
			int index;
            if ((index=(((value = layer.getTile(x, y)) >> 12) & 15) - 1) >= 0)
			{
                SpriteSheet tileset;
                if ((tileset = getTileset(index)) == null)
                {
                    return null;
                }
                if ((index =(((value = layer.getTile(x, y)) & 511) - 1)) >= 0)
				{
                    return tileset.getFrame(index);
				}
			}
		}
		else
		{
            throw new IndexOutOfBoundsException();
		}
        return null;
    }

    /**
     * Each axis is clamped between 0 and the map size minus the view size, or to 0 when the map is
     * smaller than the view. With width 320 and viewWidth 176, i = 200 gives 144. It uses the
     * current view size, so a later setViewSize does not re-clamp.
     */
    public final void setOffset(int i, int j)
    {
        if (i < 0)
        {
            offsetX = 0;
        } else
        if (i + viewWidth > width)
        {
            offsetX = width - viewWidth;
            if (offsetX < 0)
            {
                offsetX = 0;
            }
        } else
        {
            offsetX = i;
        }
        if (j < 0)
        {
            offsetY = 0;
        } else
        if (j + viewHeight > height)
        {
            offsetY = height - viewHeight;
            if (offsetY < 0)
            {
                offsetY = 0;
            }
        } else
        {
            offsetY = j;
        }
    }

    /**
     * Negative sizes become 0. The current offset is left as it is.
     */
    public final void setViewSize(int i, int j)
    {
        if (i < 0)
        {
            viewWidth = 0;
        } else
        {
            viewWidth = i;
        }
        if (j < 0)
        {
            viewHeight = 0;
        } else
        {
            viewHeight = j;
        }
    }

    /**
     * Moves relative to the current offset with the same clamping, so scrolling past an edge stops
     * at the edge.
     */
    public final void scrollBy(int i, int j)
    {
        setOffset(offsetX + i, offsetY + j);
    }

    public final int getOffsetX()
    {
        return offsetX;
    }

    public final int getOffsetY()
    {
        return offsetY;
    }

    /**
     * Nulls the static renderer, so the next loadMap builds a new buffer, and drops the tileset
     * images and arrays. updateTiles then returns early, but getLayerCount, getLayer and findEvent
     * need a new loadMap first.
     */
    public final void release()
    {
        mapRenderer = null;
        if (tilesets != null)
        {
            int i = tilesets.length;
            for (int j = 0; j < i; j++)
            {
                SpriteSheet tileset;
                (tileset = tilesets[j]).image = null;
            }
        }
        tilesets = null;
        layers = null;
        events = null;
    }
}
