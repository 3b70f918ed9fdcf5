/*
 * Draws the startup screen over a solid background in one of three static modes: logos for a
 * countdown, a centered Sprite animation until its last frame, or the logos with a music yes/no
 * prompt. update counts down or advances the animation, and handleInput reads the prompt keys.
 * Each mode ends by calling parent.onEvent(depth, 0, 0). Mode, timer and panel are static and
 * shared by every instance, while the background color and images belong to each one.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 闪屏界面类，用于显示游戏启动时的闪屏画面 可显示Logo闪屏或自定义面板精灵动画
 *
 */
public final class SplashScreen extends Widget {
  private static final int IDLE = 0; // 空闲状态
  private static final int SHOW_LOGO = 1; // 显示Logo状态
  private static final int SHOW_PANEL = 2; // 显示面板状态
  private static final int SHOW_SOUND = 3;

  private static int state; // 当前状态

  private static int showTimer; // 显示计时器

  private static Sprite panel; // 面板精灵

  private static int endIndex; // 面板动画结束帧索引

  private int bgRed; // 背景红色值

  private int bgGreen; // 背景绿色值

  private int bgBlue; // 背景蓝色值

  private Image logo;
  private Image logoTop;

  public static boolean soundOn = false;

  /**
   * duration counts update calls, not milliseconds: a value of 30 ends on the 31st call, when the
   * timer drops to -1.
   */
  public static void showLogo(Image img, int x, int y, int duration) {
    state = SHOW_LOGO; // 设置为显示Logo状态
    showTimer = duration; // 设置显示时间
  }

  public static void showSoundPrompt() {
    state = SHOW_SOUND; // 设置为显示声音提示状态
  }

  public static void setPanel(Sprite panelSprite, int startIdx, int endIdx) {
    panel = panelSprite; // 设置面板精灵
    if (panelSprite != null) {
      // endIndex is the sprite's last frame, so a sprite with 8 frames ends at index 7.
      endIndex = panelSprite.getFrameCount() - 1; // 设置结束帧索引
    }
    state = SHOW_PANEL; // 设置为显示面板状态
    // A null sprite leaves the screen idle, so paint only fills the background and update sends no
    // event.
    if (panelSprite == null) {
      state = IDLE; // 如果面板精灵为空，设置为空闲状态
    }
  }

  /**
   * 设置背景颜色
   * 
   * @param red   红色值
   * @param green 绿色值
   * @param blue  蓝色值
   */
  public final void setBackground(int red, int green, int blue) {
    bgRed = red; // 设置背景红色值
    bgGreen = green; // 设置背景绿色值
    bgBlue = blue; // 设置背景蓝色值
  }

  private void drawLogos(Graphics g) {
    // Images load on the first draw and are kept until release; a failed load only prints the
    // stack trace.
    if (logo == null) {
      try {
        logo = Image.createImage("/logo_1.png");
        logoTop = Image.createImage("/logo_3.png");
      } catch (IOException error) {
        error.printStackTrace();
      }
    }

    // Anchor 17 is HCENTER|TOP and 3 is HCENTER|VCENTER, so the top logo sits 10 pixels below the
    // top edge and the main logo is centered.
    g.drawImage(logoTop, (GameCanvas.screenWidth / 2), 10, 17);
    g.drawImage(logo, (GameCanvas.screenWidth / 2), GameCanvas.screenHeight / 2, 3);
  }

  /**
   * 绘制闪屏内容
   * 
   * @param g 图形上下文对象
   */
  public final void paint(Graphics g) {
    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight); // 设置剪切区域
    g.setColor(bgRed, bgGreen, bgBlue); // 设置绘制颜色
    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight); // 填充背景矩形
    if (state == SHOW_LOGO) {
      drawLogos(g);
    } else if (state == SHOW_PANEL) {
      panel.draw(g, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2); // 绘制面板精灵
    } else if (state == SHOW_SOUND) {
      drawLogos(g);

      // setColor uses only the low 24 bits, so this draws white.
      g.setColor(0xffffffff);

      g.drawString("是否开启音乐", GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 45, Graphics.HCENTER | Graphics.BOTTOM);

      g.drawString("否", 5, GameCanvas.screenHeight - 5, Graphics.LEFT | Graphics.BOTTOM);
      g.drawString("是", GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM);
    }
  }

  /**
   * 更新闪屏状态
   */
  public final void update() {
    if (state == SHOW_LOGO) {
      if (--showTimer < 0) {
        parent.onEvent(depth, 0, 0); // 显示时间到，通知父级组件
      }
    } else if (state == SHOW_PANEL) {
      panel.update(); // 更新面板精灵动画
      if (panel.getFrameIndex() >= endIndex) {
        parent.onEvent(depth, 0, 0); // 动画结束，通知父级组件
      }
    }
  }

  public final void handleInput() {
    if (state == SHOW_SOUND) {
      // Flag 262144 declines: it stops the sound and clears the canvas music and pending
      // reload/resume flags. Flag 524288 accepts and sets soundOn. consumeFlags is checked for the
      // decline first, and either branch ends the screen through the parent.
      if (KeyConfig.consumeFlags(262144)) {
        SoundHub.getInstance().stop();

        GameCanvas.musicOn = false;
        GameCanvas.pendingReload = false;
        GameCanvas.pendingResume = false;

        parent.onEvent(depth, 0, 0);
      } else if (KeyConfig.consumeFlags(524288)) {
        soundOn = true;
        parent.onEvent(depth, 0, 0);
      }
    }
  }

  /**
   * 释放资源
   */
  public final void release() {
    // panel is static, so clearing it affects every instance; the logos are loaded again on the
    // next draw.
    panel = null; // 释放面板精灵资源
    logoTop = null;
    logo = null;
  }
}
