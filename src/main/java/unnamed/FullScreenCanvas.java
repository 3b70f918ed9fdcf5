/*
 * Base canvas that puts itself in full-screen mode when built and each time it is shown. It gives
 * subclasses empty key and resize handlers to override. run drops the buffer, world, display and
 * screen references and asks for garbage collection.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class FullScreenCanvas extends Canvas implements Runnable {

    private Display display;
    protected World world;
    private Image buffer;
    private int[] pixels;
    private Displayable current;

    public FullScreenCanvas() {
        setFullScreenMode(true);
    }

    /**
     * Final and empty, so subclasses cannot draw through paint.
     */
    public final void paint(Graphics g) {
    }

    public void showNotify() {
        setFullScreenMode(true);
    }

    public void hideNotify() {
    }

    public void sizeChanged(int w, int h) {
    }

    /**
     * 释放引用的资源。
     */
    public void run() {
        // Any exception is swallowed so the cleanup never throws out of run.
        try {
            buffer = null;
            pixels = null;
            world = null;
            display = null;
            current = null;
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * 按下键触发的动作。
     * @param keyCode 键码
     */
    public void keyPressed(int keyCode) {
    }

    /**
     * 松开键触发的动作。
     * @param keyCode 键码
     */
    public void keyReleased(int keyCode) {
    }

    public void keyRepeated(int keyCode) {
    }
}
