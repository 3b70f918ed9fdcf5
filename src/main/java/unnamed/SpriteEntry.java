/*
 * Pairs a name with an icon image. Neither constructor stores its scene or token argument.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class SpriteEntry
{

    String name;
    Image  icon;

    private SpriteEntry(MapScene scene)
    {
    }

    SpriteEntry(MapScene scene, AccessToken token)
    {
        this(scene);
    }
}
