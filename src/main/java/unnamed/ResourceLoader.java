package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's resources from the jar and holds the shared box painters.
 */
public final class ResourceLoader {

    /** Panel frame: a light box that dark-brown text is drawn on; the inner ring is dark brown. */
    public static BorderPainter painter;
    /** Selection highlight: a dark bar behind the focused entry. */
    public static BorderPainter iconPainter;

    public static void init() {
        painter = new BorderPainter();
        painter.setStyle(2, new int[] { 0xC8A060, 0x5A3808 }, 0xF1EEDD);
        iconPainter = new BorderPainter();
        iconPainter.setStyle(1, new int[] { 0x3A2004 }, 0x7A4A10);
        // Digit strip of the battle numbers: 13 cells of 6x7 px, 0-9, '/', '+', '-'.
        GameUtils.setDigitImage(loadImage("/fightUI/num.png"));
    }

    public static InputStream openStream(String path) {
        return "".getClass().getResourceAsStream(path);
    }

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            DebugLog.log("loadImage can not found !" + path);
            return null;
        }
    }

    public static Sprite loadSprite(String spriteFile, Image image) {
        Sprite sprite = new Sprite();
        sprite.load(spriteFile, image);
        return sprite;
    }

    public static Sprite loadSprite(String spriteFile, String imageFile) {
        return loadSprite(spriteFile, loadImage(imageFile));
    }

    /** Loads a script bound to its owner; null (and a log line) when it cannot be loaded. */
    public static DataReader loadScript(String path, TextListener listener) {
        DataReader reader = null;
        try {
            reader = ScriptRunner.create().load(path, listener);
        } catch (Exception e) {
            DebugLog.log("载入脚本错误:" + path);
            e.printStackTrace();
        }
        return reader;
    }

    /**
     * The renderer and event handler are set before the map file is read, because its objects are
     * handed to the handler while it loads. Null if the map cannot be loaded.
     */
    public static TileMap loadMap(String path, MapScene renderer, MapScene handler) {
        TileMap map = new TileMap();
        map.setRenderer(renderer);
        map.setEventHandler(handler);
        if (!map.loadMap(path)) {
            return null;
        }
        return map;
    }

    public static Config loadConfig(String path) {
        Config config = new Config();
        config.load(path);
        return config;
    }
}
