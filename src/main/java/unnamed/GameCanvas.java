/*
 * Runs the game loop on its own thread and paints a stack of Widget layers on a fixed 240x320
 * full-screen canvas. Index 0 of the shared layer Vector is the top: addLayer puts a layer there,
 * run updates every enabled layer but gives input only to the top one, and paint draws from the
 * bottom up so the top lands last. Key events become bits of KeyConfig.flags, and showNotify and
 * hideNotify pause the loop and stop music or schedule its restart through two flags.
 */
package unnamed;

import basic.BeginMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
  public static boolean active;
  public static boolean openLinkOnExit;
  private static Thread thread;
  public static final Font font;
  public static final int fontHeight;
  public static final int wideCharWidth;
  public static int screenWidth;
  public static int screenHeight;
  public static boolean musicOn;
  public static boolean pendingReload;
  public static boolean pendingResume;
  private static int frameDelay;
  private static long frameTime;
  private static long sleepMillis;
  private static Graphics currentGraphics;
  private static Vector layers;

  static {
    openLinkOnExit = musicOn = false;
    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    fontHeight = font.getHeight();
    wideCharWidth = font.stringWidth("宽");
    active = true;
    pendingReload = pendingResume = false;
    // Target frame time in milliseconds; run adapts it between 34 and 63.
    frameDelay = 34;
  }

  public GameCanvas() {
    setFullScreenMode(true);
    // getWidth and getHeight are overridden, so these are 240 and 320 whatever the device screen.
    screenWidth = getWidth();
    screenHeight = getHeight();
    layers = new Vector();
  }

  public final int getWidth() {
    return 240;
  }

  public final int getHeight() {
    return 320;
  }

  public final void startLoop() {
    (thread = new Thread(this)).start();
  }

  protected final void paint(Graphics g) {
    // Kept for resetClip, which needs paint to have run at least once.
    currentGraphics = g;
    g.setFont(font);

    for(int i = layers.size() - 1; i >= 0; --i) {
      Widget layer;
      if ((layer = (Widget)layers.elementAt(i)).visible) {
        layer.paint(g);
      }
    }

  }

  public final void run() {
    while(!BeginMidlet.skipLogo) {
      while(!BeginMidlet.paused) {
        long start = System.currentTimeMillis();
        ++BeginMidlet.frameCount;
        if (BeginMidlet.frameCount % 800 == 0) {
          System.out.println(new StringBuffer().append("System.gc():").append(BeginMidlet.frameCount).toString());
          System.gc();
        }

        // While inactive only the shop screen takes input; scripts and layers are not updated.
        if (!active) {
          BeginMidlet.shopScreen.handleInput();
        } else {
          BeginMidlet.runScripts();

          for(int i = layers.size() - 1; i >= 0; --i) {
            Widget layer;
            if ((layer = (Widget)layers.elementAt(i)).enabled) {
              try {
                layer.update();
              } catch (Exception e) {
                e.printStackTrace();
              }
            }

            // Only the top layer gets input, after its update; exceptions are caught per layer so
            // one failing layer does not stop the loop.
            if (i == 0 && layer.focusable) {
              try {
                layer.handleInput();
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }

          // Set together by showNotify, so music restarts here on the loop thread, once.
          if (pendingReload && pendingResume) {
            SoundHub.getInstance();
            SoundHub.getInstance().play();
            pendingReload = false;
            pendingResume = false;
          }
        }

        this.repaint();
        this.serviceRepaints();
        // A frame at or over budget skips the sleep; a longer one raises the budget by 1 ms up to
        // 63, e.g. a 40 ms frame on 34 makes it 35.
        if ((frameTime = System.currentTimeMillis() - start) >= frameDelay) {
          if (frameTime > frameDelay) {
            frameDelay = Math.min(frameDelay + 1, 63);
          }
          continue;
        }

        try {
          // Sleeps the rest of the budget less 2 ms, clamped at 0: a 20 ms frame on 34 sleeps 12,
          // then the budget eases back toward 34.
          if ((sleepMillis = frameDelay - frameTime - 2L) < 0L) {
            sleepMillis = 0L;
          }

          Thread.sleep(sleepMillis);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }

        frameDelay = Math.max(34, frameDelay - 1);
      }
    }

    if (BeginMidlet.forceExit) {
      if (openLinkOnExit) {
        try {
          BeginMidlet.getInstance().platformRequest(MenuScreen.moreMenuText);
        } catch (Exception e) {
          e.printStackTrace();
          BeginMidlet.getInstance().destroy();
        }
      }

      BeginMidlet.getInstance().destroy();
    }
  }

  public final void keyPressed(int keyCode) {
    int code = Math.abs(keyCode);
    System.out.println(new StringBuffer().append("").append(code).toString());
    // Bit 0 is cleared on any press and set on any release; keyCodes index 0 is never matched, so
    // a match at index 3 sets bit value 8.
    KeyConfig.flags &= -2;

    for(int i = KeyConfig.keyCodes.length - 1; i > 0; --i) {
      if (KeyConfig.keyCodes[i] == code) {
        KeyConfig.flags |= 1 << i;
        break;
      }
    }

  }

  protected final void keyReleased(int keyCode) {
    int code = Math.abs(keyCode);
    KeyConfig.flags |= 1;

    for(int i = KeyConfig.keyCodes.length - 1; i > 0; --i) {
      if (KeyConfig.keyCodes[i] == code) {
        KeyConfig.flags &= ~(1 << i);
        break;
      }
    }

  }

  public static void removeLayer(Widget layer) {
    layers.removeElement(layer);
  }

  public static void addLayer(Widget layer) {
    // Removing first keeps the layer unique and moves an existing one to the top.
    if (layers.contains(layer)) {
      layers.removeElement(layer);
    }

    layers.insertElementAt(layer, 0);
  }

  public static boolean isTopLayer(Widget layer) {
    // Needs at least one layer; Vector.elementAt throws on an empty list.
    return layers.elementAt(0).equals(layer);
  }

  public static void clearLayers() {
    layers.removeAllElements();
  }

  public static void resetClip() {
    currentGraphics.setClip(0, 0, screenWidth, screenHeight);
  }

  public final void showNotify() {
    if (BeginMidlet.paused) {
      if (isTopLayer(BeginMidlet.menuScreen) || isTopLayer(BeginMidlet.noteScreen)) {
        active = true;
        if (musicOn) {
          pendingReload = true;
          pendingResume = true;
        }
      }

      BeginMidlet.paused = false;
    }

  }

  public final void hideNotify() {
    if (!BeginMidlet.paused) {
      BeginMidlet.paused = true;
      if (musicOn) {
        SoundHub.getInstance().stop();
      }

      pendingReload = false;
      pendingResume = false;
      // Leaving from any screen but menu, note or logo deactivates play and shows the continue
      // prompt.
      if (!isTopLayer(BeginMidlet.menuScreen) && !isTopLayer(BeginMidlet.noteScreen) && !isTopLayer(BeginMidlet.logoScreen)) {
        active = false;
        BeginMidlet.showContinue();
      }

    }
  }
}
