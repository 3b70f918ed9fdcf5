/*
 * Full-screen transition overlay. Kinds 1 to 4 draw a black block with two thin trailing bars at
 * the edge set by offset, and kinds 50 to 59 fill the screen with the color GameUtils.getColor
 * gives for kind % 10. handleInput moves offset 8 px per call toward 0 for kinds 1 and 4, or
 * toward limit for kinds 2 and 3. Once offset is at that end, it calls the listener's onEvent with
 * id and kind. setParent must be called before the end is reached.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Transition extends Widget {

    private int id;    // 过渡画面ID号
    private KeyListener listener;
    public int offset; // 过渡动画的进度
    public int kind;   // 过渡动画的种类
    public int limit;  // 过渡动画的结束点

    public final void setDepth(int depth) {
        id = depth;
    }

    public final void setParent(KeyListener listener) {
        this.listener = listener;
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0);
        if (kind == 1 || kind == 2) {
            g.fillRect(offset, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.fillRect(offset - 10, 0, 7, GameCanvas.screenHeight);
            g.fillRect(offset - 15, 0, 3, GameCanvas.screenHeight);
        } else if (kind == 3 || kind == 4) {
            g.fillRect(0, 0, offset, GameCanvas.screenHeight);
            g.fillRect(offset + 5, 0, 7, GameCanvas.screenHeight);
            g.fillRect(offset + 15, 0, 3, GameCanvas.screenHeight);
        } else if (kind / 10 == 5) {
            g.setColor(GameUtils.getColor(kind % 10));
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

    public final void update() {
        // 占位
    }

    /**
     * 根据过渡种类推进动画进度，到达结束点时通知监听者。
     */
    public final void handleInput() {
        switch (kind) {
            case 1:
            case 4:
                // The check comes before the step, so the event fires on the call after offset
                // reaches 0 and on every later call.
                if (offset == 0) {
                    listener.onEvent(id, kind, 0);
                }
                offset = Math.max(0, offset - 8);
                break;
            case 2:
            case 3:
                if (offset == limit) {
                    listener.onEvent(id, kind, 0);
                }
                // Capped at limit so the equality check above can match.
                offset = Math.min(offset + 8, limit);
        }
    }
}
