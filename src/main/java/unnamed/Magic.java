/*
 * Holds one magic skill's stats and plays its effect animation. The stats are read column by
 * column from the /gamedb/magic.db table, keyed by the skill id. load fills the fields and then
 * closes the reader; the static getters read single columns and leave it open. draw and update act
 * only while state is RUNNING: the sprite is created on first use and advanced on each update.
 * When the animation wraps, the sprite is dropped and state returns to IDLE.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Magic
{

    public static final int IDLE     = 1;
    public static final int RUNNING  = 2;
    private boolean finished;
    Sprite  sprite;
    private int     spriteFrame;
    public  int     state;
    int     hitRate;
    int     hitBonus;
    int     damageBase;
    int     damageBonus;
    int     cooldown;
    int     mpCost;
    int     targetCount;
    int     duration;

    public Magic()
    {
        targetCount = 3;
        state = IDLE;
    }

    public final void load(int i)
    {
        loadName(i);
        spriteFrame = Integer.parseInt(TextLookup.lookupText("/gamedb/magic.db", String.valueOf(i), 2));
        // Column 3 packs two numbers into one: 1520 gives damageBase 15 and damageBonus 20.
        damageBase = Integer.parseInt(TextLookup.lookupText("/gamedb/magic.db", String.valueOf(i), 3)) / 100;
        damageBonus = Integer.parseInt(TextLookup.lookupText("/gamedb/magic.db", String.valueOf(i), 3)) % 100;
        targetCount = 3;
        // hitRate and hitBonus split column 4 the same way, by / 100 and % 100.
        hitRate = getDamageBase(i);
        hitBonus = getDamageBonus(i);
        mpCost = Integer.parseInt(TextLookup.lookupText("/gamedb/magic.db", String.valueOf(i), 7));
        duration = Integer.parseInt(TextLookup.lookupText("/gamedb/magic.db", String.valueOf(i), 6));
        cooldown = getCooldown(i);
        loadTip(i);
        // Closes the reader only after every column lookup for this id is done.
        TextLookup.closeReader();
    }

    public static String loadName(int i)
    {
        String s = TextLookup.lookupText("/gamedb/magic.db", String.valueOf(i), 1);
        if (s != null)
        {
            return s;
        } else
        {
            // A missing entry yields "" rather than null, so IdList.getNames never holds null
            // names.
            return "";
        }
    }

    public static String loadTip(int i)
    {
        return TextLookup.lookupText("/gamedb/magic.db", String.valueOf(i), 8);
    }

    public static int getDamageBase(int i)
    {
        return Integer.parseInt(TextLookup.lookupText("/gamedb/magic.db", String.valueOf(i), 4)) / 100;
    }

    public static int getDamageBonus(int i)
    {
        return Integer.parseInt(TextLookup.lookupText("/gamedb/magic.db", String.valueOf(i), 4)) % 100;
    }

    public static int getCooldown(int i)
    {
        return Integer.parseInt(TextLookup.lookupText("/gamedb/magic.db", String.valueOf(i), 7));
    }

    private void initSprite()
    {
        sprite = ResourceLoader.loadSprite("/fightUI/jineng.sprite", Fighter.baseImage);
        // Column 2 counts from 1, while sequence indexes count from 0.
        sprite.setSequenceIndex(spriteFrame - 1);
    }

    public final void draw(Graphics g, int ax, int ay)
    {
        GameCanvas.resetClip();
        switch (state)
        {
        case RUNNING:
            System.out.println((new StringBuffer("       ")).append(sprite).toString());
            if (sprite == null)
            {
                initSprite();
            }
            sprite.draw(g, ax, ay);
            break;
        }
        GameCanvas.resetClip();
    }

    public final void update()
    {
        switch (state)
        {
        case IDLE:
            break;

        case RUNNING:
            if (sprite == null)
            {
                initSprite();
            }
            sprite.update();
            // finished only marks that the last frame was reached. The reset waits until the frame
            // index has wrapped back to 0.
            if (sprite.getFrameIndex() + 1 >= sprite.getFrameCount())
            {
                finished = true;
            }
            // the animation is over once it has wrapped back to its first frame
            boolean flag = true;
            if (finished && sprite.getFrameIndex() == 0)
            {
                finished = false;
                flag = false;
            }
            if (!flag)
            {
                state = IDLE;
                sprite = null;
            }
            break;
        }
    }
}
